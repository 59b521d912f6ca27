/*
 * Collects requests to put Eclipse projects under source control in a repository component, then
 * carries them all out in one run. Each request is sorted into either a new share, for a project
 * whose name is not yet a child of the target folder, or a reshare, for a project whose name
 * matches an existing remote folder. Before any work, the planned folders and the roots of
 * existing local shares are sent to the file system service for overlap detection, and any
 * conflicts are passed to the dilemma handler, which can cancel, abort or drop the conflicting
 * projects. The shares and reshares left then run under a workspace write lock, a copy file area
 * lock and an Eclipse workspace operation, and the IDs of committed change sets are kept for the
 * caller.
 */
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
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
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
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class ShareProjectsOperation extends FileSystemOperation implements
        IShareProjectsOperation {

    /**
     * Never null after construction; a null argument is replaced with the handler's default.
     */
    private ShareDilemmaHandler problemHandler;

    /**
     * Pending requests, keyed first by workspace connection and then by the connection and
     * component pair, so all requests for one component are sent to the server in a single overlap
     * request.
     */
    private HashMap<IWorkspaceConnection, HashMap<ConfigurationDescriptor, List<ShareRequest>>> shareRequests;
    /**
     * Existing remote folders to be reshared; rebuilt at the start of each run by
     * determineReshares and trimmed by updateSharesToDo.
     */
    private HashMap<ConfigurationDescriptor, List<ReshareProject>> reshares;
    /**
     * Projects to share as new folders, grouped per target parent folder; rebuilt and trimmed like
     * reshares.
     */
    private HashMap<ConfigurationDescriptor, List<ShareProjects>> shares;
    /**
     * Change sets committed by new shares, keyed by item ID so a change set reported by several
     * ShareProjects is stored once.
     */
    private HashMap<UUID,IChangeSetHandle> changeSetsCommitted;

    /**
     * Constructor for sharing a project
     * 
     */
    public ShareProjectsOperation(ShareDilemmaHandler problemHandler) {
        // The superclass receives the argument as given, which may be null, while this class keeps
        // a non-null handler.
        super(problemHandler);
        this.shareRequests = new HashMap<IWorkspaceConnection, HashMap<ConfigurationDescriptor,List<ShareRequest>>>();
        this.problemHandler = problemHandler == null ? ShareDilemmaHandler
                .getDefault_2() : problemHandler;
        changeSetsCommitted = new HashMap<UUID, IChangeSetHandle>();
    }

    /**
     * Adds a share request which will be executed during the run method.
     * 
     * @param workspace
     * @param changeSet
     * @param component
     * @param projects
     * @param overwrite
     */
    public void share(IWorkspaceConnection workspace, IChangeSetHandle changeSet,
            IComponentHandle component, List<IProject> projects,
            boolean overwrite) {
        // A null parent folder means the component's root folder, resolved later in
        // determineReshares; the empty path means projects are placed directly under that folder.
        addShareRequest(workspace, changeSet, component, null, new String[0], projects, overwrite);
    }

    /**
     * Adds a share request which will be executed during the run method.
     * 
     * @param workspace
     * @param changeSet
     * @param component
     * @param parentFolder
     * @param newFolderUnderParent
     * @param projects
     */
    public void share(IWorkspaceConnection workspace, IChangeSetHandle changeSet,
            IComponentHandle component, IFolderHandle parentFolder, String[] newFolderUnderParent,
            List<IProject> projects, boolean overwrite) {
        // This overload demands an explicit parent; callers sharing into the root use the shorter
        // overload.
        if (parentFolder == null) {
            throw new IllegalArgumentException();
        }
        if (newFolderUnderParent == null) {
            throw new IllegalArgumentException();
        }
        addShareRequest(workspace, changeSet, component, parentFolder, newFolderUnderParent, projects, overwrite);
    }
    
    private void addShareRequest(IWorkspaceConnection workspace, IChangeSetHandle changeSet,
            IComponentHandle component, IFolderHandle parentFolder, String[] newFolderUnderParent,
            List<IProject> projects, boolean overwrite) {
        if (workspace == null) {
            throw new IllegalArgumentException();
        }
        if (component == null) {
            throw new IllegalArgumentException();
        }
        if (newFolderUnderParent == null) {
            throw new IllegalArgumentException();
        }
        if (projects == null) {
            throw new IllegalArgumentException();
        }
        // A null element in the list is rejected here so later loops over request projects can
        // call methods on every project.
        for (IProject project : projects) {
            if (project == null) {
                throw new IllegalArgumentException();
            }
        }
        // Several calls for the same workspace and component append separate ShareRequest entries
        // to one list rather than merging them.
        HashMap<ConfigurationDescriptor,List<ShareRequest>> requestsByConnection = this.shareRequests.get(workspace);
        if (requestsByConnection == null) {
            requestsByConnection = new HashMap<ConfigurationDescriptor, List<ShareRequest>>();
            this.shareRequests.put(workspace, requestsByConnection);
        }
        ConfigurationDescriptor descriptor = new ConfigurationDescriptor(workspace, component);
        List<ShareRequest> requests = requestsByConnection
                .get(descriptor);
        if (requests == null) {
            requests = new ArrayList<ShareRequest>();
            requestsByConnection.put(descriptor, requests);
        }
        requests.add(new ShareRequest(workspace, changeSet, component, parentFolder, newFolderUnderParent, projects, overwrite));
    }

    @Override
    protected void execute(IProgressMonitor monitor)
            throws TeamRepositoryException, FileSystemClientException {

        // Fails fast when share was never called, before any lock is taken.
        monitor.setTaskName(Messages.ShareProjectsOperation_4);

        if (this.shareRequests.isEmpty()) {
            throw new IllegalStateException();
        }

        // With overwrite set, this also includes the configurations of the projects' current
        // shares, so those are locked as well.
        final Set<ConfigurationDescriptor> configurations = getAffectedConfigurations();
        
        // Held across the whole Eclipse workspace run and released in the outer finally, including
        // when a CoreException returns early.
        final FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(configurations);
        try {
            // IWorkspaceRunnable.run may only throw CoreException, so a repository failure inside
            // it is stashed in this one-element array and rethrown once run returns.
            final TeamRepositoryException[] repositoryException = new TeamRepositoryException[1];
            ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable(){
            
                public void run(IProgressMonitor monitor) throws CoreException {
                    
                    // The 100 units are split as 1 for taking the copy file area lock, 5 for
                    // reshare detection and overlap checks, 93 for the shares and reshares, and 1
                    // for releasing the lock.
                    SubMonitor reporter = SubMonitor.convert(monitor, 100);
                    ISchedulingRule cfaLock = CopyFileAreaLockUtil.getWorkspaceComponentLock(CopyFileAreaStore.getDefaultCopyFileArea(), configurations, reporter.newChild(1));
                    try {
                
                        // Built once per run and reused for every connection, keyed by
                        // configuration and then by share root folder ID.
                        HashMap<ConfigurationDescriptor, HashMap<UUID, IShare>> organizedShares = organizeShares();
                
                        // Fresh maps on every run, so a second execute does not repeat work
                        // planned by the first.
                        reshares = new HashMap<ConfigurationDescriptor, List<ReshareProject>>();
                        shares = new HashMap<ConfigurationDescriptor, List<ShareProjects>>();
                
                        // Keyed by project name, so a project met in several places gets one
                        // ShareOverlap collecting all its conflicts.
                        HashMap<String,ShareOverlap> overlaps = new HashMap<String, ShareOverlap>();
                        SubMonitor subProgress = reporter.newChild(5);
                        // Ten units per connection: 9 split across its components for reshare
                        // detection and 1 for the server overlap call; for example, two
                        // connections give 20 units.
                        subProgress.setWorkRemaining(shareRequests.size() * 10);
                        for (Map.Entry<IWorkspaceConnection,HashMap<ConfigurationDescriptor, List<ShareRequest>>> entryByConnection : shareRequests.entrySet()) {
                            IWorkspaceConnection connection = entryByConnection.getKey();
                            List<OverlapRequest> overlapRequests = new ArrayList<OverlapRequest>(entryByConnection.getValue().size());
                            SubMonitor subSubProgress = subProgress.newChild(9);
                            subSubProgress.setWorkRemaining(entryByConnection.getValue().size());
                            for(Map.Entry<ConfigurationDescriptor, List<ShareRequest>> entry : entryByConnection.getValue().entrySet()) {
                                ConfigurationDescriptor descriptor = entry.getKey();
                                List<ShareRequest> requests = entry.getValue();
                                // Must come before buildOverlapRequest for the same descriptor,
                                // because that method reads the shares and reshares this call
                                // fills in.
                                determineReshares(connection, descriptor.componentHandle, requests, subSubProgress.newChild(1));
                                overlapRequests.add(buildOverlapRequest(connection,descriptor,organizedShares,overlaps));
                            }
                            subSubProgress.done();
                            FileSystemManager fsm = (FileSystemManager) FileSystemCore.getFileSystemManager(connection.teamRepository());
                            FileSystemServiceProxy fss = fsm.getFileSystemService();
                            // One server call per connection covers every component of that
                            // connection, and each response is matched back to the pending work by
                            // recordOverlaps.
                            List<OverlapResponse> overlapResults = fss.detectOverlap(overlapRequests, null, subProgress.newChild(1));
                            recordOverlaps(connection,organizedShares,overlapResults,overlaps);
                        }
                        subProgress.done();
                
                        if (!overlaps.isEmpty()) {
                            // The handler sees every overlap found across all connections at once.
                            int response = problemHandler.overlappingShareRequests(overlaps.values());
                            // 1 cancels, 0 skips the overlapping projects
                            if (response == 1) {
                                throw new OperationCanceledException();
                            } else if (response != 0) {
                                throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.ShareProjectsOperation_0));
                            } else {
                                // Figure out what Shares/ReShares are left and still do that work
                                updateSharesToDo(overlaps);
                            }
                        }
                        
                        subProgress = reporter.newChild(93);
                        // Counted after overlaps are removed, so progress matches the work that
                        // remains; for example, two pending shares of 3 and 1 projects plus 2
                        // reshares give 6 units.
                        int totalSize = 0;
                        for(List<ShareProjects> ls : shares.values()) {
                            for(ShareProjects s : ls) {
                                totalSize += s.getProjectCount();
                            }
                        }
                        for(List<ReshareProject> s : reshares.values()) {
                            totalSize += s.size();
                        }
                        subProgress.setWorkRemaining(totalSize);

                        // Folders created under a parent, kept per configuration and parent folder
                        // ID, so every ShareProjects with the same parent gets the same map
                        // instance and sees what earlier ones put into it.
                        Map<ConfigurationDescriptor, Map<UUID, Map<String, IFolder>>> newFolders = new HashMap<ConfigurationDescriptor,Map<UUID,Map<String,IFolder>>>();
                        for (Map.Entry<ConfigurationDescriptor, List<ShareProjects>> sharesEntry : shares.entrySet()) {
                            List<ShareProjects> pendingShareProjects = sharesEntry.getValue();
                            ConfigurationDescriptor descriptor = sharesEntry.getKey();
                            for (ShareProjects shareProjects : pendingShareProjects) {
                                Map<String,IFolder> foldersCreated = getNewFoldersCreatedUnderParent(descriptor, shareProjects, newFolders);
                                // Each pending share gets progress in proportion to its project
                                // count, matching the total computed above.
                                Collection<IChangeSetHandle> csCommitted = shareProjects.share(foldersCreated,subProgress.newChild(shareProjects.getProjectCount()));
                                for(IChangeSetHandle changeSet : csCommitted) {
                                    changeSetsCommitted.put(changeSet.getItemId(),changeSet);
                                }
                            }
                        }
                        // Reshares run only after all new shares have finished, one progress unit
                        // each.
                        for (List<ReshareProject> pendingReshareProjects : reshares.values()) {
                            for (ReshareProject reshareProject : pendingReshareProjects) {
                                reshareProject.reShare(subProgress.newChild(1));
                            }
                        }
                        subProgress.done();
                    
                    } catch (TeamRepositoryException e) {
                        // Stored rather than thrown; the copy file area lock is still released in
                        // the finally below before execute rethrows it.
                        repositoryException[0] = e;
                    } finally {
                        // Releasing inside the runnable keeps the copy file area lock nested
                        // within the workspace write lock, which is released later.
                        CopyFileAreaStore.getDefaultCopyFileArea().release(cfaLock, reporter.newChild(1));
                    }
                }
        
                // Returns the shared folder map for the descriptor and parent folder, creating
                // empty maps on first use; a request with no new folder path gets an immutable
                // empty map, so nothing created for it is shared.
                private Map<String, IFolder> getNewFoldersCreatedUnderParent(ConfigurationDescriptor descriptor, ShareProjects shareProjects, Map<ConfigurationDescriptor, Map<UUID, Map<String, IFolder>>> newFolders) {
                    Map<String,IFolder> foldersCreated;
                    if (shareProjects.newFolderUnderParent.length > 0) {
                        Map<UUID, Map<String, IFolder>> newFoldersUnderParents = newFolders.get(descriptor);
                        if (newFoldersUnderParents == null) {
                            newFoldersUnderParents = new HashMap<UUID, Map<String,IFolder>>();
                            newFolders.put(descriptor, newFoldersUnderParents);
                        }
                        foldersCreated = newFoldersUnderParents.get(shareProjects.parentFolder.getItemId());
                        if (foldersCreated == null) {
                            foldersCreated = new HashMap<String, IFolder>();
                            newFoldersUnderParents.put(shareProjects.parentFolder.getItemId(), foldersCreated);
                        }
                    } else {
                        foldersCreated = Collections.emptyMap();
                    }
                    return foldersCreated;
                }

                // Drops every project named in an overlap from the pending reshares and from every
                // pending share of the same connection and component, matching on the IProject
                // itself.
                private void updateSharesToDo(HashMap<String, ShareOverlap> overlaps) {
                    for (ShareOverlap shareOverlap : overlaps.values()) {
                        ConfigurationDescriptor descriptor = new ConfigurationDescriptor(shareOverlap.getConnection(), shareOverlap.getComponent());
                        IProject project = shareOverlap.getProject();
                        List<ReshareProject> pendingReshares = reshares.get(descriptor);
                        if (pendingReshares != null) {
                            Iterator<ReshareProject> iterator = pendingReshares.iterator();
                            while (iterator.hasNext()) {
                                ReshareProject reshareProject = iterator.next();
                                // An iterator is used so matching entries can be removed while
                                // walking the list; more than one reshare for the same project is
                                // removed too.
                                if (reshareProject.localProject.equals(project)) {
                                    iterator.remove();
                                }
                            }
                        }
                        
                        List<ShareProjects> pendingShares = shares.get(descriptor);
                        if (pendingShares != null) {
                            for (ShareProjects shareProjects : pendingShares) {
                                shareProjects.removeProject(project);
                            }
                        }
                    }
                }
                
            }, ResourcesPlugin.getWorkspace().getRoot(), IWorkspace.AVOID_UPDATE, monitor);
            if (repositoryException[0] != null) {
                throw repositoryException[0];
            }
        } catch (CoreException e) {
            // A workspace failure is recorded as the operation's status rather than thrown; the
            // finally still releases the workspace lock.
            collectStatus(FileSystemStatus.getStatusFor(e));
            return;
        } finally {
            WorkspaceLockUtil.release(workspaceLock);
        }
        
    }

    /**
     * Builds the server request for one connection and component, listing pending parent folders,
     * reshare folders and existing share roots so the server can check them against one another.
     * It also records at once any pending share whose parent folder is itself the root of an
     * existing share on the same connection and component, since that needs no server check.
     */
    public OverlapRequest buildOverlapRequest(IConnection connection, ConfigurationDescriptor descriptor,
    		HashMap<ConfigurationDescriptor,HashMap<UUID,IShare>> organizedShares,
    		HashMap<String,ShareOverlap> overlaps) {

        OverlapRequest overlapRequest = FilesystemDTOFactory.eINSTANCE.createOverlapRequest();
        overlapRequest.setContext(descriptor.connectionHandle);
        overlapRequest.setComponent(descriptor.componentHandle);
        // The returned group list is filled in place, so adding to it fills the request.
        List<IVersionableHandle> toVerfiyForOverlap = overlapRequest.getGroup();
        
        HashMap<UUID,IShare> existingShares = organizedShares.get(descriptor);

        List<ShareProjects> pendingShareProjects = shares.get(descriptor);
        if (pendingShareProjects != null) {
	        for (ShareProjects shareProjects : pendingShareProjects) {
	            // The parent folder is checked, not each project, because new projects do not yet
	            // exist as remote folders.
	            toVerfiyForOverlap.add(shareProjects.parentFolder);
	            // While we're generating the overlap request collect up the overlaps
	            if (existingShares != null) {
		            IShare share = existingShares.get(shareProjects.parentFolder.getItemId());
		            if (share != null) {
		            	ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
		            	// An existing share with the same root folder ID counts only when it
		            	// belongs to this connection and component; a share of another workspace
		            	// with a matching ID is ignored.
		            	if (sharingDescriptor.isAssociatedWithConnection(connection) &&
		            			sharingDescriptor.getComponent().sameItemId(descriptor.componentHandle)) {
		            		for (IProject project : shareProjects.getProjects()) {
								ShareOverlap overlap = overlaps.get(project.getName());
								if (overlap == null) {
									overlap = new ShareOverlap(connection, descriptor.componentHandle, project);
									overlaps.put(project.getName(), overlap);
								}
								// Every project of the pending share is marked as overlapping that
								// existing share.
								overlap.addShareOverlap(share);
		            		}
		            	}
		            }
	            }
	        }
        }
        List<ReshareProject> pendingReshareProject = reshares.get(descriptor);
        if (pendingReshareProject != null) {
	        for (ReshareProject reshareProject : pendingReshareProject) {
	            toVerfiyForOverlap.add(reshareProject.remoteProject);
	        }
        }
        if (existingShares != null) {
	    	for (IShare share : existingShares.values()) {
	            // Existing shares are included so the server can report pending folders that lie
	            // inside or above already shared roots.
	            toVerfiyForOverlap.add(share.getSharingDescriptor().getRootFolder());
	        }
        }
        return overlapRequest;
    }

    /**
     * Turns the server's overlap descriptions into ShareOverlap entries. When the reported element
     * is a reshare folder, that project is linked both ways with reshare projects and
     * pending-share projects found among the overlapped children, and with any existing share
     * rooted at a child. When the element is instead an existing share root, each reshare or
     * pending-share project found among its children is marked as overlapping that share.
     */
    public void recordOverlaps(IWorkspaceConnection connection, HashMap<ConfigurationDescriptor,HashMap<UUID,IShare>> organizedShares,
    		List<OverlapResponse> overlapResults, HashMap<String,ShareOverlap> overlaps) {
        for (OverlapResponse response : overlapResults) {
        	// Built from the response's component, so each response is matched to the right
        	// configuration even though one call covers many components.
        	ConfigurationDescriptor descriptor = new ConfigurationDescriptor(connection, response.getComponent());
        	HashMap<UUID,IShare> existingShares = organizedShares.get(descriptor);
            for (OverlapDescription overlapDescription : response.getOverlapDescriptions()) {
	            // Null when the element is not the remote folder of a pending reshare.
	            IProject project = getResharedProject(descriptor, overlapDescription.getElement());
	            if (project != null) {
	            	ShareOverlap overlap = overlaps.get(project.getName());
	            	if (overlap == null) {
	            		overlap = new ShareOverlap(connection, response.getComponent(), project);
	            		overlaps.put(project.getName(), overlap);
	            	}
	            	for (IVersionableHandle versionableOverlapped : overlapDescription.getOverlappedChildren()) {
	            		IProject p = getResharedProject(descriptor, versionableOverlapped);
	            		if (p != null) {
	            			// Links are added in both directions so each project's ShareOverlap
	            			// lists the other.
	            			overlap.addProjectOverlap(p);
			            	ShareOverlap overlap2 = overlaps.get(p.getName());
			            	if (overlap2 == null) {
			            		overlap2 = new ShareOverlap(connection, response.getComponent(), p);
			            		overlaps.put(p.getName(), overlap2);
			            	}
			            	overlap2.addProjectOverlap(project);
	            		}
		            	// A child may be the parent folder of pending shares, in which case every
		            	// project those shares will create is in conflict.
		            	Collection<ShareProjects> sharesForParent = getSharesForParent(descriptor, versionableOverlapped);
		            	for (ShareProjects shareProjects : sharesForParent) {
		            		for (IProject p2 : shareProjects.getProjects()) {
		            			overlap.addProjectOverlap(p2);
				            	ShareOverlap overlap2 = overlaps.get(p2.getName());
				            	if (overlap2 == null) {
				            		overlap2 = new ShareOverlap(connection, response.getComponent(), p2);
				            		overlaps.put(p2.getName(), overlap2);
				            	}
				            	overlap2.addProjectOverlap(project);
		            		}
		            	}
	            		// Guarded because no local share may exist for this configuration.
	            		IShare share = existingShares != null ? existingShares.get(versionableOverlapped.getItemId()) : null;
	            		if (share != null) {
	            			overlap.addShareOverlap(share);
	            		}
	            	}
	            } else if (existingShares != null) {
	            	// The element here is matched against existing share roots by item ID; an
	            	// element that is neither a reshare folder nor a share root is ignored.
	            	IShare share = existingShares.get(overlapDescription.getElement().getItemId());
	            	if (share != null) {
	                	for (IVersionableHandle versionableOverlapped : overlapDescription.getOverlappedChildren()) {
			            	IProject p = getResharedProject(descriptor, versionableOverlapped);
			            	if (p != null) {
			            		ShareOverlap overlap2 = overlaps.get(p.getName());
			            		if (overlap2 == null) {
			            			overlap2 = new ShareOverlap(connection, response.getComponent(), p);
			            			overlaps.put(p.getName(), overlap2);
			            		}
			            		overlap2.addShareOverlap(share);
			            	}
			            	Collection<ShareProjects> sharesForParent = getSharesForParent(descriptor, versionableOverlapped);
			            	for (ShareProjects shareProjects : sharesForParent) {
			            		for (IProject p2 : shareProjects.getProjects()) {
			            			ShareOverlap overlap2 = overlaps.get(p2.getName());
			            			if (overlap2 == null) {
			            				overlap2 = new ShareOverlap(connection, response.getComponent(), p2);
			            				overlaps.put(p2.getName(), overlap2);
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
     * Linear scan of the pending shares for the descriptor, collecting every share whose parent
     * folder has the same item ID; an empty list, never null, when none match.
     */
    private Collection<ShareProjects> getSharesForParent(ConfigurationDescriptor descriptor, IVersionableHandle versionableOverlapped) {
    	ArrayList<ShareProjects> result = new ArrayList<ShareProjects>();
    	List<ShareProjects> currentShares = shares.get(descriptor);
    	if (currentShares != null) {
    		for (ShareProjects shareProjects : currentShares) {
    			if (shareProjects.parentFolder.sameItemId(versionableOverlapped)) {
    				result.add(shareProjects);
    			}
    		}
    	}
		return result;
	}

	/**
	 * Returns the local project of the first pending reshare whose remote folder has the same item
	 * ID, or null when there is none.
	 */
	private IProject getResharedProject(ConfigurationDescriptor descriptor, IVersionableHandle versionable) {
    	List<ReshareProject> currentReshares = reshares.get(descriptor);
    	if (currentReshares != null) {
    		Iterator<ReshareProject> iterator = currentReshares.iterator();
    		while (iterator.hasNext()) {
    			ReshareProject reshareProject = iterator.next();
    			if (reshareProject.remoteProject.sameItemId(versionable)) {
    				return reshareProject.localProject;
    			}
    		}
    	}
		return null;
	}

	/**
	 * Splits requests for one component into new shares and reshares by listing the children of
	 * each request's parent folder. For example, if the parent holds a folder "app" and a file
	 * "lib", projects app, lib and web give a reshare, an error and a new share.
	 */
	private void determineReshares(IConnection connection,
            IComponentHandle component, List<ShareRequest> requests,
            IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
        SubMonitor monitor = SubMonitor.convert(progress,100);
        // The full component is fetched to learn its root folder, which stands in for any missing
        // parent folder.
        IComponent fullComponent = (IComponent)connection.teamRepository().itemManager().fetchCompleteItem(component, 0, monitor.newChild(2));

        // Built in the same order as requests, because childEntries returns its results in that
        // order and the loop below matches them by index.
        ArrayList<IFolderHandle> foldersToRetrieve = new ArrayList<IFolderHandle>(requests.size());
        for (ShareRequest request : requests) {
        	IFolderHandle parentFolderForShare = request.parentFolder;
        	if (parentFolderForShare == null) {
        		parentFolderForShare = fullComponent.getRootFolder();
        	}
        	foldersToRetrieve.add(parentFolderForShare);
        }
        IConfiguration configuration;
        // Any other connection type is treated as a baseline connection.
        if (connection instanceof IWorkspaceConnection) {
        	configuration = ((IWorkspaceConnection)connection).configuration(component);
        } else {
        	configuration = ((IBaselineConnection)connection).configuration();
        }
        ConfigurationDescriptor descriptor = new ConfigurationDescriptor(connection, component);
        List<Map<String,IVersionableHandle>> folderChildren = configuration.childEntries(foldersToRetrieve, monitor);

        for (int i = 0; i < requests.size(); i++) {
        	Map<String,IVersionableHandle> children = folderChildren.get(i);
        	// A null entry means the parent folder was not found in the configuration, and the
        	// whole run fails.
        	if (children == null) {
        		throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.ShareProjectsOperation_1));
        	}
        	ShareRequest request = requests.get(i);
        	IFolderHandle parentFolderForShare = request.parentFolder;
        	if (parentFolderForShare == null) {
        		parentFolderForShare = fullComponent.getRootFolder();
        	}

        	// Only the first segment of the new path is checked; if a child with that name already
        	// exists, the new folder cannot be created and the run fails.
        	if (request.newFolderUnderParent.length > 0) {
        		if (children.get(request.newFolderUnderParent[0]) != null) {
        			throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.ShareProjectsOperation_2, new Object[]{PathUtils.getString(request.newFolderUnderParent)})));
        		}
        	}

        	ShareProjects shareProjects = new ShareProjects(request.workspace, request.changeSet, fullComponent, parentFolderForShare, request.newFolderUnderParent, request.overwrite, problemHandler);
	        for (IProject project : request.projects) {
        		// With a new folder path, every project becomes a new share, because the new
        		// folder holds no children yet.
        		if (request.newFolderUnderParent.length > 0) {
        			shareProjects.addProject(project);
        		} else {
	        		IVersionableHandle child = children.get(project.getName());
	        		if (child == null) {
	        			shareProjects.addProject(project);
	        		} else if (child instanceof IFolderHandle) {
	        			List<ReshareProject> currentReshares = reshares.get(descriptor);
	        			if (currentReshares == null) {
	        				currentReshares = new ArrayList<ReshareProject>();
	        				reshares.put(descriptor, currentReshares);
	        			}
	        			currentReshares.add(new ReshareProject(connection, fullComponent, (IFolderHandle) child, project, request.overwrite));
		           	} else {
		           		// A child with the project's name that is not a folder blocks the share.
		           		throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.ShareProjectsOperation_3, new Object[]{project.getName()})));
		           	}
        		}
        	}
        	// Requests whose projects all became reshares add no empty ShareProjects.
        	if (shareProjects.getProjectCount() != 0) {
	        	List<ShareProjects> currentShares = shares.get(descriptor);
	        	if (currentShares == null) {
	        		currentShares = new ArrayList<ShareProjects>();
	        		shares.put(descriptor, currentShares);
	        	}
	           	currentShares.add(shareProjects);
        	}
        }
    }
    
    /**
     * Union of every configuration touched by any request, used to choose which configurations are
     * locked.
     */
    private Set<ConfigurationDescriptor> getAffectedConfigurations(){
        Set<ConfigurationDescriptor> configurations = new HashSet<ConfigurationDescriptor>();
        for (HashMap<ConfigurationDescriptor,List<ShareRequest>> sharesByConnection : shareRequests.values()) {
        	for(List<ShareRequest> requestsByConfiguration : sharesByConnection.values()) {
	        	for (ShareRequest request : requestsByConfiguration) {
	                configurations.addAll(request.getConfigurationAffected());
	            }
        	}
        }
        return configurations;
    }

	private HashMap<ConfigurationDescriptor, HashMap<UUID, IShare>> organizeShares() throws FileSystemClientException {
    	HashMap<ConfigurationDescriptor, HashMap<UUID, IShare>> result = new HashMap<ConfigurationDescriptor, HashMap<UUID,IShare>>();
    	// Shares without a sharing descriptor are skipped; for shares rooted at the same folder ID
    	// within one configuration, the last one seen wins.
    	for (IShare share : SharingManager.getInstance().allShares()) {
    		if (share.getSharingDescriptor() != null) {
    			ISharingDescriptor shareDesc = share.getSharingDescriptor();
    			ConfigurationDescriptor descriptor = new ConfigurationDescriptor(shareDesc.getRepositoryId(), shareDesc.getRepositoryUri(),
    					shareDesc.getConnectionHandle(), shareDesc.getComponent());
    			HashMap<UUID, IShare> sharesForDescriptor = result.get(descriptor);
    			if (sharesForDescriptor == null) {
    				sharesForDescriptor = new HashMap<UUID, IShare>();
    				result.put(descriptor, sharesForDescriptor);
    			}
    			sharesForDescriptor.put(shareDesc.getRootFolder().getItemId(), share);
    		}
    	}
    	return result;
    }
    
    /**
     * Empty until execute has committed change sets; the returned collection is a view of the
     * map's values.
     */
    public Collection<IChangeSetHandle> getCommittedChangeSets() {
    	return changeSetsCommitted.values();
    }

    /**
     * Immutable record of one share call, holding the caller's arguments until execute.
     */
    private class ShareRequest {
        
        private final IWorkspaceConnection workspace;
        private final IChangeSetHandle changeSet;
        private final IComponentHandle component;
        private final IFolderHandle parentFolder;
        private String[] newFolderUnderParent;
        private final boolean overwrite;
        private final List<IProject> projects;
        
        ShareRequest(IWorkspaceConnection workspace, IChangeSetHandle changeSet,
                IComponentHandle component, IFolderHandle parentFolder, String[] newFolderUnderParent, List<IProject> projects,
                boolean overwrite) {
            this.workspace = workspace;
            this.changeSet = changeSet;
            this.component = component;
            this.parentFolder = parentFolder;
            this.newFolderUnderParent = newFolderUnderParent;
            this.projects = projects;
            this.overwrite = overwrite;
        }
        
        /**
         * Without overwrite only the target configuration is touched; with overwrite the
         * configurations that currently own each project are added, since those shares are
         * affected too.
         */
        Collection<ConfigurationDescriptor> getConfigurationAffected(){
            ConfigurationDescriptor configuration = new ConfigurationDescriptor(workspace, component);
            if (!overwrite) {
                return Collections.singletonList(configuration);
            }
            ArrayList<ConfigurationDescriptor> configurations = new ArrayList<ConfigurationDescriptor>();
            configurations.add(configuration);
            for (IProject project : projects) {
                IShareable shareable = (IShareable) project.getAdapter(IShareable.class);
                IShare share = shareable.getShare();
                if (share != null) {
                    ISharingDescriptor descriptor = share.getSharingDescriptor();
                    configurations.add(new ConfigurationDescriptor(descriptor.getRepositoryId(), descriptor.getRepositoryUri(), descriptor.getConnectionHandle(),
                        descriptor.getComponent()));
                }
            }
            return configurations;
        }
    }
}
