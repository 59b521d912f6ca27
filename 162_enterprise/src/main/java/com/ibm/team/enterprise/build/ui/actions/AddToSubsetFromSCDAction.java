/*
 * Turns selected query results for system definition artifacts into buildable subset file
 * descriptors. Each selected SelectResult carries named bindings: repositoryId picks the
 * repository in initialize, and fileItemId, componentId and streamId locate a file in a stream.
 * calculateBuildableFileDescs fetches each file from its stream and keeps it only if
 * BuildUtils.isBuildableFile accepts it against the system definition client. Stream connections
 * are opened once per stream and reused for later files in the same call.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildUtils;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adds selected SCD artifacts to a buildable subset.
 */
public class AddToSubsetFromSCDAction extends AbstractSubsetFromArtifactAction {

	public AddToSubsetFromSCDAction() {
		setText(Messages.AddToSubsetFromSCDAction_LABEL);
	}
	
	/**
	 * The break leaves only the binding loop, so every later SelectResult with a repositoryId
	 * binding assigns repository again, and the last one read decides the value, null included if
	 * it matches no known repository.
	 */
	protected void initialize(List selection) throws TeamRepositoryException {
		
		for (Object o : selection) {
			if (o instanceof SelectResult) {
				SelectResult result = (SelectResult) o;
				List<Binding> bindings = result.getBindings();
				for (Binding binding : bindings) {
					if ("repositoryId".equals(binding.getName())) {
						repository = findRepositoryById(binding.getValue());
						if (repository != null) {
							break;
						}
					}
				}
				
			}
		}
	}

	/**
	 * Parses the id into a UUID and returns the matching repository known to the team repository
	 * service, or null if there is none.
	 */
	private ITeamRepository findRepositoryById(String repositoryId) {
		UUID repositoryUUID = UUID.valueOf(repositoryId);
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repo : repos) {
			if(repo.getId().equals(repositoryUUID)){
				return repo;
			}
		}
		return null;
	}

	@Override
	protected boolean createNewSubset() {
		return false;
	}

	/**
	 * Non-SelectResult elements and results without a streamId are skipped; cancellation is
	 * checked after each element, so a cancelled run returns a partial set.
	 */
	protected Set<ISubsetFileDesc> calculateBuildableFileDescs(List<Object> elements, IProgressMonitor monitor) throws Exception {
		Set<ISubsetFileDesc> descs = new HashSet<ISubsetFileDesc>();
		ISystemDefinitionModelClient sysDefClient = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
		
		Map<String, IWorkspaceConnection> workspaceConnections = new HashMap<String, IWorkspaceConnection>();
		for (Object element : elements) {
			if (element instanceof SelectResult) {
				SelectResult result = (SelectResult) element;
				String fileUUID = null;
				String componentUUID = null;
				String streamUUID = null;
				List<Binding> bindings = result.getBindings();
				for (Binding binding : bindings) {
					if ("fileItemId".equals(binding.getName())) {
						fileUUID = binding.getValue();
					} else if ("componentId".equals(binding.getName())) {
						componentUUID = binding.getValue();
					} else if ("streamId".equals(binding.getName())) {
						streamUUID = binding.getValue();
					}
					// Stops reading bindings once all three ids are found; if a name repeats
					// later, that later value is never seen.
					if (fileUUID != null && componentUUID != null && streamUUID != null) {
						break;
					}
				}
				
				if (streamUUID != null) {
					IWorkspaceConnection connection = workspaceConnections.get(streamUUID);
					// Opens a connection to the stream only on its first use, keyed by the stream
					// UUID string.
					if (connection == null) {
						IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID),
								null);
						connection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(streamHandle, null);
						workspaceConnections.put(streamUUID, connection);
					}
					
					if (isBuildableFile(fileUUID, componentUUID, connection, sysDefClient)) {
						descs.add(BuildableSubsetUtil.createFileDesc(componentUUID, fileUUID));
					}
				}
			}
			
			if (monitor.isCanceled()) {
				break;
			}
		}
		return descs;
	}

	/**
	 * Returns false when either id is missing; otherwise fetches the full file item from the
	 * stream's configuration of that component, and lets BuildUtils decide using the system
	 * definition client.
	 */
	private boolean isBuildableFile(String fileUUID, String componentUUID, IWorkspaceConnection connection, ISystemDefinitionModelClient sysDefClient) throws TeamRepositoryException {
		if (fileUUID != null && componentUUID!= null) {
			IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileUUID),
					null);
			IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentUUID),
					null);
			IConfiguration configuration = connection.configuration(component);
			IFileItem fileItem = (IFileItem) configuration.fetchCompleteItem(fileItemHandle, null);
			return BuildUtils.isBuildableFile(fileItem, sysDefClient);
		} else {
			return false;
		}
	}


}
