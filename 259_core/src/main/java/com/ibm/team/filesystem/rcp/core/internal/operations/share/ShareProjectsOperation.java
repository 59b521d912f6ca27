package com.ibm.team.filesystem.rcp.core.internal.operations.share;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemManager;
import com.ibm.team.filesystem.client.internal.FileSystemServiceProxy;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.CopyFileAreaLockUtil;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.OverlapDescription;
import com.ibm.team.filesystem.common.internal.dto.OverlapRequest;
import com.ibm.team.filesystem.common.internal.dto.OverlapResponse;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.IShareProjectsOperation;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class ShareProjectsOperation extends FileSystemOperation implements IShareProjectsOperation {

	private ShareDilemmaHandler problemHandler;
	/**
	 * Requests are grouped by workspace connection, then by target configuration. The null
	 * configuration key holds requests whose component is still to be created.
	 */
	private HashMap<IWorkspaceConnection, HashMap<ConfigurationDescriptor, List<ShareRequest>>> shareRequests = new HashMap<IWorkspaceConnection, HashMap<ConfigurationDescriptor,List<ShareRequest>>>();
	/**
	 * Holds every project name requested so far, across all share calls. A duplicate throws, but
	 * names added earlier in the same failing call stay recorded.
	 */
	private HashSet<String> projectNames = new HashSet<String>();
	private HashMap<ConfigurationDescriptor, List<ReshareProject>> reshares;
	private HashMap<ConfigurationDescriptor, List<ShareProjects>> shares;
	private HashMap<UUID, IChangeSetHandle> changeSetsCommitted; 
	
	public ShareProjectsOperation(ShareDilemmaHandler problemHandler) {
		super(problemHandler);
		// super receives the handler as passed, possibly null, while this class always uses a
		// non-null handler.
		this.problemHandler = problemHandler == null ? ShareDilemmaHandler.getDefault_2() : problemHandler;
		this.changeSetsCommitted = new HashMap<UUID, IChangeSetHandle>();
	}
	
	public void share(IWorkspaceConnection workspace, IChangeSetHandle changeSet, IComponentHandle component, List<IProject> projects, boolean overwrite) {
		// With no parent folder and no new folders, the projects are placed directly under the
		// component root.
		addShareRequest(workspace, changeSet, component, null, new String[0], projects, overwrite);
	}
	
	public void share(IWorkspaceConnection workspace, IChangeSetHandle changeSet, IComponentHandle component, IFolderHandle parentFolder, String[] newFolderUnderParent, List<IProject> projects, boolean overwrite) {
		if(parentFolder == null)
			throw new IllegalArgumentException();
		if(newFolderUnderParent == null)
			throw new IllegalArgumentException();
		
		addShareRequest(workspace, changeSet, component, parentFolder, newFolderUnderParent, projects, overwrite);
	}
	
	/**
	 * Creates a new component named componentName. Unlike the other overloads, the projects are
	 * not checked to exist.
	 */
	public void share(IWorkspaceConnection workspace, String componentName, String[] newFolderUnderRoot, List<IProject> projects, boolean overwrite) {
		if(workspace == null)
			throw new IllegalArgumentException();
		if(componentName == null)
			throw new IllegalArgumentException();
		if(newFolderUnderRoot == null)
			throw new IllegalArgumentException();
		for(String name : newFolderUnderRoot) {
			if(name == null)
				throw new IllegalArgumentException();
		}
		if(projects == null)
			throw new IllegalArgumentException();

		// Verify that each project that is to be shared doesn't already have a request to share
		for(IProject project : projects) {
			if(project == null)
				throw new IllegalArgumentException("Project can not be null");
			if(!projectNames.add(project.getName()))
				throw new IllegalArgumentException("Project " + project.getName() + " is already being requested to be shared");
		}
		
		// Add to the map
		HashMap<ConfigurationDescriptor, List<ShareRequest>> requestsByConnection = shareRequests.get(workspace);
		if(requestsByConnection == null) {
			requestsByConnection = new HashMap<ConfigurationDescriptor, List<ShareRequest>>();
			shareRequests.put(workspace, requestsByConnection);
		}
		// A null descriptor key groups every new-component request for this workspace. execute
		// removes that entry and re-files each request under the descriptor of the component it
		// creates.
		ConfigurationDescriptor descriptor = null;
		List<ShareRequest> requests = requestsByConnection.get(descriptor);
		if(requests == null) {
			requests = new ArrayList<ShareRequest>();
			requestsByConnection.put(descriptor, requests);
		}
		requests.add(new ShareRequest(workspace, componentName, newFolderUnderRoot, projects, overwrite));
	}
	
	private void addShareRequest(IWorkspaceConnection workspace, IChangeSetHandle changeSet, IComponentHandle component, IFolderHandle parentFolder, String[] newFolderUnderParent, List<IProject> projects, boolean overwrite) {
		if(workspace == null)
			throw new IllegalArgumentException();
		if(component == null)
			throw new IllegalArgumentException();
		if(newFolderUnderParent == null)
			throw new IllegalArgumentException();
		for(String name : newFolderUnderParent) {
			if(name == null)
				throw new IllegalArgumentException();
		}
		if(projects == null)
			throw new IllegalArgumentException();
		
		
		// Verify that each project that is to be shared doesn't already have a request to share
		for(IProject project : projects) {
			if(project == null)
				throw new IllegalArgumentException("Project can not be null");
			if(!project.exists())
				throw new IllegalArgumentException("Project " + project.getName() + " does not exist");
			if(!projectNames.add(project.getName()))
				throw new IllegalArgumentException("Project " + project.getName() + " is already being requested to be shared");
		}
		
		// Add to the map
		HashMap<ConfigurationDescriptor, List<ShareRequest>> requestsByConnection = shareRequests.get(workspace);
		if(requestsByConnection == null) {
			requestsByConnection = new HashMap<ConfigurationDescriptor, List<ShareRequest>>();
			shareRequests.put(workspace, requestsByConnection);
		}
		// Requests for the same workspace and component share one list, so determineReshares sees
		// them together.
		ConfigurationDescriptor descriptor = new ConfigurationDescriptor(workspace, component);
		List<ShareRequest> requests = requestsByConnection.get(descriptor);
		if(requests == null) {
			requests = new ArrayList<ShareRequest>();
			requestsByConnection.put(descriptor, requests);
		}
		requests.add(new ShareRequest(workspace, changeSet, component,parentFolder, newFolderUnderParent, projects, overwrite));
	}
	
	protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		monitor.setTaskName(Messages.ShareProjectsOperation_4);
		// Running without any share call is a usage error.
		if(shareRequests.isEmpty())
			throw new IllegalStateException();
		
		// Acquire the affected configurations so that we can exclusive ownership of them.
		// Also acquire the flow locks
		Set<ConfigurationDescriptor> configurations = new HashSet<ConfigurationDescriptor>();
		Collection<IContextHandle> contexts = new ArrayList<IContextHandle>();
		getAffectedConfigurations(configurations, contexts);
		FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(configurations, contexts, Collections.EMPTY_LIST);
		try {
			// The anonymous runnable's run may only throw CoreException, so a
			// TeamRepositoryException is parked in this one-slot array and rethrown once the
			// workspace run has returned.
			final TeamRepositoryException[] repositoryException = new TeamRepositoryException[1];
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// The top-level split is 5 for component creation, 1 for the copy file area
					// lock, 5 for overlap detection, 88 for sharing and 1 for the release, which
					// totals 100.
					SubMonitor reporter = SubMonitor.convert(monitor, 100);
					SubMonitor subProgress = reporter.newChild(5);
					// Each connection that creates components uses 90 for creation and 10 for
					// adding them to the workspace, so 100 units are reserved per connection.
					subProgress.setWorkRemaining(shareRequests.size() * 100);
					try {
						// If the someone wishes to create a component, their must be a request with a null 
						// ConfigurationDescriptor and the configuration will not be in all affected. So we must add
						// the workspace's configuration that was created.
						for(Map.Entry<IWorkspaceConnection, HashMap<ConfigurationDescriptor, List<ShareRequest>>> entryByConnection : shareRequests.entrySet()) {
							// Removing the null-keyed entry takes new-component requests out
							// before the overlap loop below walks the descriptors. They come back
							// under real descriptors once their components exist.
							List<ShareRequest> sharesForNewComponents = entryByConnection.getValue().remove(null);
							if(sharesForNewComponents != null) {
								SubMonitor iterProgress = subProgress.newChild(90);
								iterProgress.setWorkRemaining(sharesForNewComponents.size());
								List<IFlowNodeConnection.IComponentAdditionOp> componentOps = new ArrayList<IFlowNodeConnection.IComponentAdditionOp>(sharesForNewComponents.size());
								IWorkspaceConnection workspace = entryByConnection.getKey();
								IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(workspace.teamRepository());
								for(ShareRequest request : sharesForNewComponents) {
									// The created component is stored back on the request, which
									// is why ShareRequest.component is not final.
									request.component = manager.createComponent(request.getComponentName(), workspace.teamRepository().loggedInContributor(), iterProgress.newChild(1));
									componentOps.add(workspace.componentOpFactory().addComponent(request.component, false));
								}
								// Components are created one by one but added to the workspace in
								// a single batch.
								workspace.applyComponentOperations(componentOps, subProgress.newChild(10));
								
								for(ShareRequest request : sharesForNewComponents) {
									// Each new component gets its own one-request list, so one
									// ShareRequest maps to exactly one new descriptor.
									List shares = new ArrayList(1);
									shares.add(request);
									ConfigurationDescriptor configuration = new ConfigurationDescriptor(workspace, request.component);
									entryByConnection.getValue().put(configuration, shares);
									// These configurations are added after the workspace lock was
									// taken, so that the copy file area lock below includes the
									// new components.
									configurations.add(configuration);
								}
							}
						}

						// Acquire a lock on the CopyFileAreas of the configurations being shared into
						ISchedulingRule cfaLock = CopyFileAreaLockUtil.getWorkspaceComponentLock(CopyFileAreaStore.getDefaultCopyFileArea(), configurations, reporter.newChild(1));
						try {
							// Get the share information from the workspace that is being shared.
							/*
							 * (a) Separate out how much of this hierarchy are we going to have to reshare
							 * (b) Separate out the sharing we have to do
							 * (c) Step through each sharing request scenario and compare to the overlapping projects to determine if we
							 *     we have overlap.
							 * (d) For each set the user is satisfied with, update the hierarchy as needed if support for re-share is
							 *     not enabled.
							 */
							HashMap<ConfigurationDescriptor, HashMap<UUID, IShare>> organizedShares = organizeShares();
							// Rebuilt on each run; determineReshares and buildOverlapRequest rely
							// on these being non-null.
							reshares = new HashMap<ConfigurationDescriptor, List<ReshareProject>>();
							shares = new HashMap<ConfigurationDescriptor, List<ShareProjects>>();
							
							// Overlaps are keyed by project name, so a project appears once no
							// matter how many conflicts it has. Project names are unique across
							// requests because of projectNames.
							HashMap<String, ShareOverlap> overlaps = new HashMap<String, ShareOverlap>();
							subProgress = reporter.newChild(5);
							subProgress.setWorkRemaining(shareRequests.size() * 10);
							for(Map.Entry<IWorkspaceConnection, HashMap<ConfigurationDescriptor, List<ShareRequest>>> entryByConnection : shareRequests.entrySet()) {
								// Build a list of overlaps that we need to check
								IWorkspaceConnection connection = entryByConnection.getKey();
								List<OverlapRequest> overlapRequests = new ArrayList<OverlapRequest>(entryByConnection.getValue().size());
								
								SubMonitor subSubProgress = subProgress.newChild(9); // Arbitrary percentage cause no one is going to see it ;)
								subSubProgress.setWorkRemaining(entryByConnection.getValue().size());
								for(Map.Entry<ConfigurationDescriptor, List<ShareRequest>> entry : entryByConnection.getValue().entrySet()) {
									ConfigurationDescriptor descriptor = entry.getKey();
									List<ShareRequest> requests = entry.getValue();
									
									// determineReshares must run before buildOverlapRequest for
									// the same descriptor, because the request is built from the
									// shares and reshares that it has just filled in.
									determineReshares(connection, descriptor.componentHandle, requests, subSubProgress.newChild(1));
									
									overlapRequests.add(buildOverlapRequest(connection, descriptor, organizedShares, overlaps));
								}
								subSubProgress.done(); // Incase there was less to do than the requested progress.
								
								// Perform the overlap query against the repository
								FileSystemManager fsm = (FileSystemManager)FileSystemCore.getFileSystemManager(connection.teamRepository());
								FileSystemServiceProxy fss = fsm.getFileSystemService();
								// There is one overlap query per connection, covering all its
								// configurations. Responses are matched back to configurations by
								// component in recordOverlaps.
								List<OverlapResponse> overlapResults = fss.detectOverlap(overlapRequests, null, subProgress.newChild(1));
								
								recordOverlaps(connection, organizedShares, overlapResults, overlaps);
								
							}
							subProgress.done();
							
							// Ask how we should handle the overlap problems. Record which overlaps we can let occur and remove
							// those projects from their shares. (e.g. if we're allowed to create nested shares)
							if(!overlaps.isEmpty()) {
								// 1 cancels the whole operation and 0 proceeds. Any other value
								// fails with an error status and nothing is shared.
								int response = problemHandler.overlappingShareRequests(overlaps.values());
								switch(response) {
								case 1:
									throw new OperationCanceledException();
								case 0:
									// We can proceed
									updateSharesToDo(overlaps);
									break;
								default:
									throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.ShareProjectsOperation_0));
								}
							}
							
							
							
							// Begin to perform the sharing and any necessary resharing needed to be performed
							subProgress = reporter.newChild(88); // Arbitrary percentage cause no one is going to see it ;)
							
							// Each ShareProjects consumes work equal to its project count and each
							// reshare consumes 1. A ShareProjects emptied by updateSharesToDo
							// therefore gets a zero-sized child.
							int totalSize = 0;
							for(List<ShareProjects> shareList : shares.values()) {
								for(ShareProjects share : shareList) {
									totalSize += share.getProjectCount();
								}
							}
							for(List<ReshareProject> reshareList : reshares.values()) {
								totalSize += reshareList.size();
							}
							subProgress.setWorkRemaining(totalSize);
							
							// On the first folder being created under a parent, we need to return the handle of the folder created.
							Map<ConfigurationDescriptor, Map<UUID, Map<String, IFolder>>> newFolders = new HashMap<ConfigurationDescriptor, Map<UUID, Map<String,IFolder>>>();
							for(Map.Entry<ConfigurationDescriptor, List<ShareProjects>> sharesEntry : shares.entrySet()) {
								List<ShareProjects> pendingShareProjects = sharesEntry.getValue();
								ConfigurationDescriptor descriptor = sharesEntry.getKey();
								for(ShareProjects shareProjects : pendingShareProjects) {
									Map<String, IFolder> foldersCreated = getNewFoldersCreatedUnderParent(descriptor, shareProjects, newFolders);
									
									Collection<IChangeSetHandle> csCommitted = shareProjects.share(foldersCreated, subProgress.newChild(shareProjects.getProjectCount()));
									for(IChangeSetHandle changeSet : csCommitted) {
										// Keyed by item id, so a change set committed by more than
										// one share is recorded only once.
										changeSetsCommitted.put(changeSet.getItemId(), changeSet);
									}
								}
							}
							// Reshares run only after every new share has been performed.
							for(List<ReshareProject> pendingReshareProjects : reshares.values()) {
								for(ReshareProject reshareProject : pendingReshareProjects) {
									reshareProject.reShare(subProgress.newChild(1));
								}
							}
							subProgress.done();
						} finally {
							CopyFileAreaStore.getDefaultCopyFileArea().release(cfaLock, reporter.newChild(1));
						}
					} catch(TeamRepositoryException e) {
						repositoryException[0] = e;
					}
				}

				private Map<String, IFolder> getNewFoldersCreatedUnderParent(
						ConfigurationDescriptor descriptor,
						ShareProjects shareProjects,
						Map<ConfigurationDescriptor, Map<UUID, Map<String, IFolder>>> newFolders) {
					Map<String, IFolder> foldersCreated;
					if(shareProjects.newFolderUnderParent.length > 0) {
						Map<UUID, Map<String, IFolder>> newFoldersUnderParents = newFolders.get(descriptor);
						if(newFoldersUnderParents == null) {
							newFoldersUnderParents = new HashMap<UUID, Map<String, IFolder>>();
							newFolders.put(descriptor, newFoldersUnderParents);
						}
						
						// parentFolder is never null here because determineReshares substitutes
						// the component root.
						foldersCreated = newFoldersUnderParents.get(shareProjects.parentFolder.getItemId());
						if(foldersCreated == null) {
							foldersCreated = new HashMap<String, IFolder>();
							newFoldersUnderParents.put(shareProjects.parentFolder.getItemId(), foldersCreated);
						}
					} else {
						// Shares with no new folders get an immutable empty map that is not shared
						// with other parents.
						foldersCreated = Collections.emptyMap();
					}
					return foldersCreated;
				}

				private void updateSharesToDo(
						HashMap<String, ShareOverlap> overlaps) {
					for(ShareOverlap shareOverlap : overlaps.values()) {
						// The descriptor is rebuilt from the overlap so that it matches the keys
						// used in reshares and shares.
						ConfigurationDescriptor descriptor = new ConfigurationDescriptor(shareOverlap.getConnection(), shareOverlap.getComponent());
						IProject project = shareOverlap.getProject();
						
						// If the project is being shown in a reshare and only that reshare, we want to remove the re-share
						List<ReshareProject> pendingReshares = reshares.get(descriptor);
						if(pendingReshares != null) { // Is it okay to assume this?
							Iterator<ReshareProject> reshareIterator = pendingReshares.iterator();
							while(reshareIterator.hasNext()) {
								ReshareProject reshareProject = reshareIterator.next();
								// Removes every reshare of that project in this configuration, not
								// just the first.
								if(reshareProject.localProject.equals(project)) {
									reshareIterator.remove();
								}
							}
						}
						
						List<ShareProjects> pendingShares = shares.get(descriptor);
						if(pendingShares != null) {
							// There are share projects in this component
							for(ShareProjects shareProjects : pendingShares) {
								shareProjects.removeProject(project);
							}
						}
					}
					
					
				}

			}, ResourcesPlugin.getWorkspace().getRoot(), 1, monitor);
			if(repositoryException[0] != null)
				throw repositoryException[0];
		} catch (CoreException e) {
			collectStatus(FileSystemStatus.getStatusFor(e));
		} finally {
			// The workspace lock is released whether the run succeeded, failed or was cancelled.
			WorkspaceLockUtil.release(workspaceLock);
		}
	}
	
	/**
	 * The group lists the parent folder of each pending share, the remote folder of each reshare
	 * and the root of each existing share in this configuration. An existing share rooted exactly
	 * at a pending parent is also recorded against every project going there.
	 */
	public OverlapRequest buildOverlapRequest(IConnection connection, ConfigurationDescriptor descriptor, HashMap<ConfigurationDescriptor, HashMap<UUID, IShare>> organizedShares, HashMap<String, ShareOverlap> overlaps) {
		OverlapRequest overlapRequest = FilesystemDTOFactory.eINSTANCE.createOverlapRequest();
		overlapRequest.setContext(descriptor.connectionHandle);
		overlapRequest.setComponent(descriptor.componentHandle);
		List<IVersionableHandle> toVerfiyForOverlap = overlapRequest.getGroup();
		HashMap<UUID, IShare> existingShares = organizedShares.get(descriptor);
		
		// Build the list of things to verify for overlap
		List<ShareProjects> pendingShareProjects = shares.get(descriptor);
		if(pendingShareProjects != null) { // Is it okay to assume this?
			for(ShareProjects shareProjects : pendingShareProjects) {
				toVerfiyForOverlap.add(shareProjects.parentFolder);
				
				if(existingShares != null) {
					IShare share = existingShares.get(shareProjects.parentFolder.getItemId());
					if(share != null) {
						// The root is already shared
						ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
						// The parent folder is already in the group, so skipping here only skips
						// recording the share as an overlap.
						if(!sharingDescriptor.isAssociatedWithConnection(connection) || 
								!sharingDescriptor.getComponent().sameItemId(descriptor.componentHandle)) {
							// However, it is not associated with the connection requested so bail
							continue;
						}
						
						for(IProject project : shareProjects.getProjects()) {
							ShareOverlap overlap = overlaps.get(project.getName());
							if(overlap == null) {
								overlap = new ShareOverlap(connection, descriptor.componentHandle, project);
								overlaps.put(project.getName(), overlap);
							}
							overlap.addShareOverlap(share);
						}
					}
				}
				
			}
		}
		List<ReshareProject> pendingReshareProject = reshares.get(descriptor);
		if(pendingReshareProject != null) { // Is it okay to assume this?
			for(ReshareProject reshareProject : pendingReshareProject) {
				toVerfiyForOverlap.add(reshareProject.remoteProject);
			}
		}
		if(existingShares != null) {
			for(IShare share : existingShares.values()) {
				// Add them for verification against new shares
				toVerfiyForOverlap.add(share.getSharingDescriptor().getRootFolder());
			}
		}
		return overlapRequest;
	}
	
	/**
	 * When a reshared project overlaps something, the two projects are linked in both directions.
	 * That includes projects of pending shares whose parent is the overlapped item. When an
	 * existing share overlaps something, that share is recorded against each affected project.
	 */
	public void recordOverlaps(IWorkspaceConnection connection, HashMap<ConfigurationDescriptor, HashMap<UUID, IShare>> organizedShares, List<OverlapResponse> overlapResults, HashMap<String, ShareOverlap> overlaps) {

		for (OverlapResponse response : overlapResults) {

			ConfigurationDescriptor descriptor = new ConfigurationDescriptor(connection, response.getComponent());
			HashMap<UUID, IShare> existingShares = organizedShares.get(descriptor);
			for(OverlapDescription overlapDescription : response.getOverlapDescriptions()) {
				// A null result means the element is not the remote folder of any reshare in this
				// configuration.
				IProject project = getResharedProject(descriptor, overlapDescription.getElement());
				if(project != null) {
					ShareOverlap overlap = overlaps.get(project.getName());
					if(overlap == null) {
						overlap = new ShareOverlap(connection, response.getComponent(), project);
						overlaps.put(project.getName(), overlap);
					}
					
					for(IVersionableHandle versionableOverlapped : overlapDescription.getOverlappedChildren()) {
						IProject overlappedProject = getResharedProject(descriptor, versionableOverlapped);
						if(overlappedProject != null) {
							overlap.addProjectOverlap(overlappedProject);
							ShareOverlap overlap2 = overlaps.get(overlappedProject.getName());
							if(overlap2 == null) {
								overlap2 = new ShareOverlap(connection, response.getComponent(), overlappedProject);
								overlaps.put(overlappedProject.getName(), overlap2);
							}
							overlap2.addProjectOverlap(project);
						}
						
						// There may be a share being done on this project that is overlapped
						// by something outside of what we're doing.
						Collection<ShareProjects> sharesForParent = getSharesForParent(descriptor, versionableOverlapped);
						for(ShareProjects shareProjects : sharesForParent) {
							for(IProject otherProject : shareProjects.getProjects()) {
								overlap.addProjectOverlap(otherProject);
								ShareOverlap overlap2 = overlaps.get(otherProject.getName());
								if(overlap2 == null) {
									overlap2 = new ShareOverlap(connection, response.getComponent(), otherProject);
									overlaps.put(otherProject.getName(), overlap2);
								}
								overlap2.addProjectOverlap(project);
							}
						}
						
						// existingShares is null when the configuration has no shares in the
						// sharing manager.
						IShare share = existingShares == null ? null : existingShares.get(versionableOverlapped.getItemId());
						if(share != null) {
							overlap.addShareOverlap(share);
						}
						
					}

				} else if(existingShares != null) {
					// It's not a project but an actual share
					IShare share = existingShares.get(overlapDescription.getElement().getItemId());
					if(share != null) {
						for(IVersionableHandle versionableOverlapped : overlapDescription.getOverlappedChildren()) {
							IProject overlappedProject = getResharedProject(descriptor, versionableOverlapped);
							if(overlappedProject != null) {
								ShareOverlap overlap2 = overlaps.get(overlappedProject.getName());
								if(overlap2 == null) {
									overlap2 = new ShareOverlap(connection, response.getComponent(), overlappedProject);
									overlaps.put(overlappedProject.getName(), overlap2);
								}
								overlap2.addShareOverlap(share);
							}
							
							// There may be a share being done in the descriptor and overlapping with the one that was
							// just created.
							Collection<ShareProjects> sharesForParent = getSharesForParent(descriptor, versionableOverlapped);
							for(ShareProjects shareProjects : sharesForParent) {
								for(IProject otherProject : shareProjects.getProjects()) {
									ShareOverlap overlap2 = overlaps.get(otherProject.getName());
									if(overlap2 == null) {
										overlap2 = new ShareOverlap(connection, response.getComponent(), otherProject);
										overlaps.put(otherProject.getName(), overlap2);
									}
									overlap2.addShareOverlap(share);
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Never returns null; the list is empty when no pending share targets that folder.
	 */
	private Collection<ShareProjects> getSharesForParent(ConfigurationDescriptor descriptor, IVersionableHandle versionableOverlapped) {
		ArrayList<ShareProjects> result = new ArrayList<ShareProjects>();
		List<ShareProjects> currentShares = shares.get(descriptor);
		if(currentShares != null) {
			for(ShareProjects shareProjects : currentShares) {
				if(shareProjects.parentFolder.sameItemId(versionableOverlapped)) {
					result.add(shareProjects);
				}
			} 
		}
		return result;
	}

	/**
	 * Returns the local project of the first reshare whose remote folder is the given item, or
	 * null.
	 */
	private IProject getResharedProject(ConfigurationDescriptor descriptor, IVersionableHandle versionable) {
		List<ReshareProject> currentReshares = reshares.get(descriptor);
		if(currentReshares != null) {
			for(ReshareProject reshareProject : currentReshares) {
				if(reshareProject.remoteProject.sameItemId(versionable)) {
					return reshareProject.localProject;
				}
			}
		}
		return null;
	}

	
	/**
	 * For each request, a project name that matches an existing folder under the parent becomes a
	 * reshare. A missing name becomes a new share, and a non-folder entry with that name is an
	 * error. With a new-folder path, all projects become new shares, but the first path segment
	 * must not already exist.
	 */
	private void determineReshares(IConnection connection, IComponentHandle component, List<ShareRequest> requests, IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IComponent fullComponent = (IComponent)connection.teamRepository().itemManager().fetchCompleteItem(component, IItemManager.DEFAULT, monitor.newChild(2));
		
		ArrayList<IFolderHandle> foldersToRetrieve = new ArrayList<IFolderHandle>(requests.size());
		for(ShareRequest request : requests) {
			IFolderHandle parentFolderForShare = request.parentFolder;
			if(parentFolderForShare == null) {
				parentFolderForShare = fullComponent.getRootFolder();
			} 
			foldersToRetrieve.add(parentFolderForShare);
		}
		
		IConfiguration configuration;
		// Only workspace and baseline connections are handled; any other connection type fails the
		// cast.
		if (connection instanceof IWorkspaceConnection) {
			configuration = ((IWorkspaceConnection)connection).configuration(component);
		} else {
			configuration = ((IBaselineConnection)connection).configuration();
		}
		ConfigurationDescriptor descriptor = new ConfigurationDescriptor(connection, component);

		// childEntries answers in the same order as foldersToRetrieve, so index i here belongs to
		// request i. A null entry means the parent folder could not be read.
		List<Map<String, IVersionableHandle>> folderChildren = configuration.childEntries(foldersToRetrieve, monitor);
		for(int i = 0; i < requests.size(); i++) {
			Map<String, IVersionableHandle> children = folderChildren.get(i);
			if(children == null) {
				// Can't handle this situation here as we don't know in what context
				// they performed and remove of the underlying component or configuration.
				throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.ShareProjectsOperation_1));
			}
			
			ShareRequest request = requests.get(i);
			// The parent is resolved exactly as when building foldersToRetrieve, which keeps the
			// indexes in step.
			IFolderHandle parentFolderForShare = request.parentFolder;
			if(parentFolderForShare == null) {
				parentFolderForShare = fullComponent.getRootFolder();
			}
			
			if(request.newFolderUnderParent.length > 0) {
				// We need to make sure that the first new folder does not already exist under the parent
				IVersionableHandle result = children.get(request.newFolderUnderParent[0]);
				if(result != null) {
					throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.ShareProjectsOperation_2, new Object[] { PathUtils.getString(request.newFolderUnderParent) } )));
				}
			}
			
			ShareProjects shareProjects = new ShareProjects(request.workspace, request.changeSet, fullComponent, parentFolderForShare, request.newFolderUnderParent, request.overwrite, problemHandler);
			
			// Now go through each project that we're going to re-share and see if it's already a remote resource
			for(IProject project : request.projects) {
				if(request.newFolderUnderParent.length > 0) {
					shareProjects.addProject(project);
				} else {
					IVersionableHandle child = children.get(project.getName());
					if(child == null) {
						// It's a new addition
						shareProjects.addProject(project);
					} else {
						if(!(child instanceof IFolderHandle)) {
							// Something other than a folder already has the project's name
							throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.ShareProjectsOperation_3, new Object[] { project.getName() })));
						}
						
						List<ReshareProject> currentReshares = reshares.get(descriptor);
						if(currentReshares == null) {
							currentReshares = new ArrayList<ReshareProject>();
							reshares.put(descriptor, currentReshares);
						}
						currentReshares.add(new ReshareProject(connection, fullComponent, (IFolderHandle)child, project, request.overwrite));
					}
				}
			}
			
			//Add the request to the list!
			if(shareProjects.getProjectCount() != 0) {
				List<ShareProjects> currentShares = shares.get(descriptor);
				if(currentShares == null) {
					currentShares = new ArrayList<ShareProjects>();
					shares.put(descriptor, currentShares);
				}
				currentShares.add(shareProjects);
			}
			
			// There should now be a list of shares and reshares to be performed
		}
		
	}
	
	/**
	 * Fills both collections. The workspace's own context is locked only when a component will be
	 * created, because adding it changes the workspace configuration.
	 */
	private Set<ConfigurationDescriptor> getAffectedConfigurations(Set<ConfigurationDescriptor> configurations, Collection<IContextHandle> contexts) {
		// For all configurations, I need to acquire a lock
		for(Map.Entry<IWorkspaceConnection, HashMap<ConfigurationDescriptor, List<ShareRequest>>> sharesByConnection : shareRequests.entrySet()) {
			
			IWorkspaceConnection workspace = sharesByConnection.getKey();
			HashMap<ConfigurationDescriptor, List<ShareRequest>> shares = sharesByConnection.getValue();
			for(Map.Entry<ConfigurationDescriptor, List<ShareRequest>> requestsByConfiguration : shares.entrySet()) {
				List<ShareRequest> requests = requestsByConfiguration.getValue();
				for(ShareRequest request : requests) {
					configurations.addAll(request.getConfigurationAffected());
				}
				
				// If the governing configuration is null, it needs to be a new component meaning that the workspace's configuration will change..
				if(requestsByConfiguration.getKey() == null) {
					contexts.add(workspace.getContextHandle());
				}
			}
		}
		return configurations;
	}
	
	/**
	 * Shares without a sharing descriptor are skipped. Within one configuration, a later share
	 * with the same root folder replaces an earlier one.
	 */
	private HashMap<ConfigurationDescriptor, HashMap<UUID, IShare>> organizeShares() throws FileSystemClientException {
		HashMap<ConfigurationDescriptor, HashMap<UUID, IShare>> result = new HashMap<ConfigurationDescriptor, HashMap<UUID,IShare>>();
		IShare[] allShares = SharingManager.getInstance().allShares();
		for(IShare share : allShares) {
			// Remember, there are shares that might not be associated with anything.
			if(share.getSharingDescriptor() != null) {
				ISharingDescriptor shareDesc = share.getSharingDescriptor();
				
				ConfigurationDescriptor descriptor = new ConfigurationDescriptor(shareDesc.getRepositoryId(), shareDesc.getRepositoryUri(), shareDesc.getConnectionHandle(), shareDesc.getComponent());
				HashMap<UUID, IShare> sharesForDescriptor = result.get(descriptor);
				if(sharesForDescriptor == null) {
					sharesForDescriptor = new HashMap<UUID, IShare>();
					result.put(descriptor, sharesForDescriptor);
				}
				sharesForDescriptor.put(shareDesc.getRootFolder().getItemId(), share);
			}
		}
		return result;
	}
	
	/**
	 * Returns a live view of the map, in no particular order.
	 */
	public Collection<IChangeSetHandle> getCommittedChangeSets() {
		return changeSetsCommitted.values();
	}
	
	
	/**
	 * There are two forms of request. One targets an existing component and leaves componentName
	 * null. The other creates a component, with component, changeSet and parentFolder null until
	 * execute creates it.
	 */
	private class ShareRequest {
		/*
		 * The workspace that is performing this request. 
		 */
		private final IWorkspaceConnection workspace;
		
		/*
		 * The handle to the change set on which this request is performed (may be null)
		 */
		private final IChangeSetHandle changeSet;
		
		/*
		 * The component in which the folder hierarchy exists.
		 */
		private IComponentHandle component;
		
		/*
		 * The name of the component that will be created (may be null)
		 */
		private String componentName; // discriminator
		
		/*
		 * The parent folder to place the projects in.
		 */
		private IFolderHandle parentFolder;
		
		/*
		 * If newFolderUnderParent.length > 0, then the share is to be performed in the newly
		 * created (range of folders).
		 */
		private String[] newFolderUnderParent;
		
		/*
		 * Indicates whether projects currently existing under parentFolder should be overwritten 
		 */
		private final boolean overwrite;
		
		/*
		 * The list of projects to be shared.
		 */
		private final List<IProject> projects;
		
		ShareRequest(IWorkspaceConnection workspace, IChangeSetHandle changeSet, IComponentHandle component, IFolderHandle parentFolder, String[] newFolderUnderParent, List<IProject> projects, boolean overwrite) {
			super();
			this.workspace = workspace;
			this.changeSet = changeSet;
			this.component = component;
			this.parentFolder = parentFolder;
			this.newFolderUnderParent = newFolderUnderParent;
			this.projects = projects;
			this.overwrite = overwrite;
		}
		 
		/**
		 * Constructor for when the component does not yet exist
		 * @param workspace
		 * @param componentName
		 * @param newFolderUnderRoot
		 * @param projects
		 * @param overwrite
		 */
		public ShareRequest(IWorkspaceConnection workspace, String componentName, String[] newFolderUnderRoot, List<IProject> projects, boolean overwrite) {
			this.workspace = workspace;
			this.changeSet = null;
			this.componentName = componentName;
			this.parentFolder = null;
			this.newFolderUnderParent = newFolderUnderRoot;
			this.projects = projects;
			this.overwrite = overwrite;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		Collection<ConfigurationDescriptor> getConfigurationAffected() {
			// Without overwrite only the target configuration is locked, and a new-component
			// request adds none.
			if(!overwrite) {
				if(component == null) {
					return Collections.EMPTY_LIST;
				}
				ConfigurationDescriptor configuration = new ConfigurationDescriptor(workspace, component);
				return Collections.singletonList(configuration);
			} 
			
			// If we are overwriting, then we need to have a lock on the component that might be affected by the overwrite
			ArrayList<ConfigurationDescriptor> configurations = new ArrayList<ConfigurationDescriptor>(2);
			if(component != null) {
				ConfigurationDescriptor configuration = new ConfigurationDescriptor(workspace, component);
				configurations.add(configuration);
			}
			// Overwriting may change the configurations the projects are shared into now, so those
			// are locked as well.
			for(IProject project : projects) {
				IShareable shareable = (IShareable)project.getAdapter(IShareable.class);
				IShare share = shareable.getShare();
				if(share != null) {
					ISharingDescriptor descriptor = share.getSharingDescriptor();
					configurations.add(new ConfigurationDescriptor(descriptor.getRepositoryId(), descriptor.getRepositoryUri(), descriptor.getConnectionHandle(), descriptor.getComponent()));
				}
			}
			return configurations;
		}

		String getComponentName() {
			return componentName;
		}
	}

}
