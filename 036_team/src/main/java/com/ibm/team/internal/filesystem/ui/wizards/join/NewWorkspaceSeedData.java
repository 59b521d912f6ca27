package com.ibm.team.internal.filesystem.ui.wizards.join;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.INewWorkspaceConfigurationData;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Holds the reference data used while creating a new workspace.
 */
public class NewWorkspaceSeedData {
    private ITeamRepository repository;
    /* 
     * The team repository to use for resolving information about the 
     * workspace (e.g. existing names).
     */
    private ITeamRepository workspaceRepository;
	private IWorkspace stream;
	private IReadScope readScope;
	protected List<WorkspaceComponentWrapper> availableComponents = null;
	private Set<String> existingWorkspaceNames = null;
	private INewWorkspaceConfigurationData configurationData;

	/**
	 * Construct
	 */
	public NewWorkspaceSeedData(ITeamRepository teamRepository, IWorkspace stream, IReadScope readScope) {
		this.repository = teamRepository;
		this.stream = stream;
		this.readScope = readScope;
		// Names are checked against this repository. It starts equal to the stream's repository,
		// but it is kept in its own field.
		this.workspaceRepository = teamRepository;
	}

	/**
	 * Get Team Repository
	 * @return team repository
	 */
	public ITeamRepository getTeamRepository() {
		return repository;
	}

	/**
	 * Gets stream
	 * @return stream
	 */
	public IWorkspace getStream() {
		return stream;
	}
	
	/**
	 * Get suggest initial name of workspace.
	 * @return name
	 */
	public String getSuggestedWorkspaceName() {
		if (getStream() == null) {
			return Messages.JoinWorkspaceNamePage_defaultWorkspaceName;
		}
		// configurationData is only set by initialize() when there is a stream. Until then the
		// default name built from the stream's name is used.
		if (this.configurationData != null) {
			return this.configurationData.getProposedName();
		}
		return getDefaultWorkspaceName(getStream().getName());
	}
	
	/**
	 * Gets read scope
	 * @return read scope
	 */
	public IReadScope getReadScope() {
		return readScope;
	}
	
	/**
	 * Gets existing workspace names
	 */
	public Set<String> getExistingWorkspaceNames() {
		return existingWorkspaceNames;
	}

	public static String getDefaultWorkspaceName(String name) {
		return NLS.bind(Messages.JoinOperation_0, name);
	}
	
	/**
	 * Initialize
	 * @param monitor
	 * @throws TeamRepositoryException
	 * @throws FileSystemException 
	 */
	public void initialize(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException, OperationFailedException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Components are loaded only once per stream. Calling initialize() again skips these
		// fetches but still refreshes the existing names below.
		if (this.stream != null && this.availableComponents == null) {
			IWorkspaceConnection streamConnection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(stream, progress.newChild(30));
			// initialize components
			this.availableComponents = WorkspaceUtil.getComponentWrappers(streamConnection, progress.newChild(40));
			// initialized configuration data and other stuff
			this.configurationData = streamConnection.getNewWorkspaceConfigurationData(progress.newChild(30));
			// The read scope from the constructor stays unless the stream's configuration supplies
			// its own.
			if (this.configurationData.getReadScope() != null) {
				this.readScope = this.configurationData.getReadScope();
			}
		} else {
			// With no stream there is nothing to flow with, so the component list is cleared.
			this.availableComponents = null;
		}
		// initialize workspaces names already in use
		if (workspaceRepository != null) {
			// If initialize() has not run, or there is no workspaceRepository,
			// getExistingWorkspaceNames() returns null.
			existingWorkspaceNames = SCMPlatform.getWorkspaceManager(workspaceRepository).findAllWorkspaceNames(
                workspaceRepository.loggedInContributor(), progress.newChild(30));
		}
	}

	/**
	 * Get available components
	 * @return List of components
	 */
	public List<WorkspaceComponentWrapper> getAvailableComponents() {
		return availableComponents;
	}
	
	/**
	 * Check if same
	 * @param newStream
	 * @param teamRepository
	 * @return true if same
	 */
	public boolean sameAs(IWorkspace newStream, ITeamRepository teamRepository) {
		// Two null streams match only if the repository is the identical instance. If only one
		// stream is null, there is no match. Two non-null streams are compared by item id alone,
		// and the repository is ignored.
		if (stream == null && newStream == null) {
			if (teamRepository == this.repository) {
				return true;
			}
			return false;
		} else if (stream != null && newStream == null) {
			return false;
		} else if (newStream != null && stream == null) {
			return false;
		}
		return this.stream.sameItemId(newStream);
	}
	
	/**
	 * Checks if the given workspaceName is already taken by another workspace of the logged in user. 
	 * @param workspaceName
	 * @return true if workspace name is already in use by another workspace
	 * @throws TeamRepositoryException
	 */
	public boolean checkExistingWorkspaceName(final String workspaceName, IProgressMonitor monitor) throws TeamRepositoryException {
	    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(this.workspaceRepository);
        IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
        // The match is on the exact name, limited to workspaces owned by the logged-in
        // contributor.
        criteria.setExactName(workspaceName);
        criteria.getFilterByOwnerOptional().add(this.workspaceRepository.loggedInContributor());
        List<IWorkspaceHandle> workspaces = workspaceManager.findWorkspaces(criteria, 1, monitor);
        // Only whether any workspace came back matters, so one result is enough.
        return !workspaces.isEmpty();
	}
}
