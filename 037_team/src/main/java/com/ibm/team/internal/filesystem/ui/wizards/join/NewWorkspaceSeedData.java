/*
 * Holds what a new-workspace wizard learns from a repository and an optional stream: the stream's
 * components, its proposed configuration and read scope, and the workspace names the logged-in
 * contributor already owns. The constructor only records the repository, stream and starting read
 * scope. initialize must run before getAvailableComponents, getExistingWorkspaceNames or the
 * configured suggested name return anything but null or a fallback. With a stream, initialize
 * fetches components and configuration through one stream connection. sameAs lets a caller check
 * whether this data was built for a given stream and repository.
 */
package com.ibm.team.internal.filesystem.ui.wizards.join;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.INewWorkspaceConfigurationData;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class NewWorkspaceSeedData {

	private ITeamRepository repository;
	private ITeamRepository workspaceRepository;
	private IWorkspace stream;
	private IReadScope readScope;
	protected List<WorkspaceComponentWrapper> availableComponents = null;
	private Set<String> existingWorkspaceNames = null;
	private INewWorkspaceConfigurationData configurationData;

	public NewWorkspaceSeedData(ITeamRepository teamRepository, IWorkspace stream, IReadScope readScope) {
		this.repository = teamRepository;
		this.stream = stream;
		this.readScope = readScope;
		// Starts equal to the team repository and is the repository searched for existing
		// workspace names in initialize.
		this.workspaceRepository = teamRepository;
	}

	/**
	 * @return Returns the repository.
	 */
	public ITeamRepository getTeamRepository() {
		return repository;
	}

	/**
	 * @return the stream for the joined workspace.  May be <code>null</code> in the
	 * case that the workspace is remote only and doesn't join a stream.
	 */
	public IWorkspace getStream() {
		return stream;
	}
	
	/**
	 * Fallback order: with no stream, a fixed default name; once initialize has loaded
	 * configuration data, the name it proposes; otherwise the stream name bound into
	 * JoinOperation_0.
	 */
	public String getSuggestedWorkspaceName() {
		if (getStream() == null)
			return Messages.JoinWorkspaceNamePage_defaultWorkspaceName;
		if (configurationData != null) 
			return configurationData.getProposedName();
		return getDefaultWorkspaceName(getStream().getName());
	}
	
	public IReadScope getReadScope() {
		return readScope;
	}
	
	public Set<String> getExistingWorkspaceNames() {
		return existingWorkspaceNames;
	}

	/**
	 * Get the default workspace name for the given stream name
	 * @param streamName
	 * @return the default workspace name for the given stream name
	 */
	public static String getDefaultWorkspaceName(String streamName) {
		return NLS.bind(Messages.JoinOperation_0, streamName);
	}
	
	public void initialize(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException, OperationFailedException {
		// The stream branch splits its 100 units as 30 for the connection, 40 for the components
		// and 30 for the configuration data; the name lookup below asks for another 30.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (stream != null && availableComponents == null) {
			// A single connection feeds both the component list and the configuration data.
			IWorkspaceConnection streamConnection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(stream, progress.newChild(30));
			availableComponents = WorkspaceUtil.getComponentWrappers(streamConnection, progress.newChild(40));
	    	configurationData = streamConnection.getNewWorkspaceConfigurationData(progress.newChild(30));
	    	// The configured read scope replaces the constructor's scope only when it is non-null;
	    	// otherwise the scope passed in is kept.
	    	if (configurationData.getReadScope() != null) {
	    		readScope = configurationData.getReadScope();
	    	}
		} else {
			// Without a stream there are no components, so getAvailableComponents returns null.
			availableComponents = null;
		}
		// Skipped only when the repository given to the constructor was null.
		if (workspaceRepository != null) {
			existingWorkspaceNames = SCMPlatform.getWorkspaceManager(workspaceRepository).
				findAllWorkspaceNames(workspaceRepository.loggedInContributor(), progress.newChild(30));
		}
	}
	
    public List<WorkspaceComponentWrapper> getAvailableComponents() {
        return availableComponents;
    }

    /**
     * Both streams null compares repositories by reference, so an equal but distinct repository
     * object gives false. Exactly one null stream gives false. Two streams compare by item id only
     * and ignore the repository, so the same stream reached through another repository gives true.
     */
    public boolean sameAs(IWorkspace newStream, ITeamRepository teamRepository) {
    	if (stream == null && newStream == null) {
    		if (teamRepository == repository)
    			return true;
    		return false;
    	}
    	if (stream != null && newStream == null)
    		return false;
    	if (newStream != null && stream == null)
    		return false;
    	return stream.sameItemId(newStream);
    }
}
