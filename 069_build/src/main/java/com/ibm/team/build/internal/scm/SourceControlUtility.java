/*
 * Static helpers that a build uses to work with source-control workspaces. They find workspaces
 * and snapshots by name, push a snapshot's component baselines into a delivery target, load a
 * workspace's components into a local directory, work out when each top-level local folder last
 * changed, and accept incoming changes from a workspace's flow targets. Callers usually pass a
 * RepositoryManager and a BuildWorkspaceDescriptor, and each public method first gets a workspace
 * connection from them before doing the real work in a private or overloaded method. Apart from
 * the platform startup in the static block, no state is shared between calls.
 */
package com.ibm.team.build.internal.scm;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILoadRule;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UnshareDilemmaHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentOp;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class SourceControlUtility {

    static {
        // Runs once, when the class is first used, so that every static method finds the team
        // platform already started without any setup by the caller.
        if (! TeamPlatform.isStarted()) {
            TeamPlatform.startup();
            new SourceControlUtility();
        }
    }

    /**
     * Private so that the class is only ever used through its static methods.
     */
    private SourceControlUtility() {
    }

    /**
     * Looks a workspace up by exact name. It asks the workspace manager for at most 10 matches and
     * fully fetches only the first, so when names repeat, which workspace comes back depends on
     * the order the search returns. Returns null when nothing matches.
     */
    public static IWorkspace getWorkspace(ITeamRepository repository,
            String workspaceName, IProgressMonitor monitor) throws TeamRepositoryException {
        // Two ticks of progress: one for the search and one for fetching the item.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IWorkspaceSearchCriteria criteria= IWorkspaceSearchCriteria.FACTORY.newInstance();
        criteria.setExactName(workspaceName);
        List<IWorkspaceHandle> result = SCMPlatform.getWorkspaceManager(repository).findWorkspaces(criteria, 10, progress.newChild(1));
        if (! result.isEmpty()) {
            IWorkspaceHandle r = result.get(0);
            return (IWorkspace)repository.itemManager().fetchCompleteItem(r, 0, progress.newChild(1));
        }
        return null;
    }
    
    /**
     * Makes the deliver target's component configuration match the snapshot. Components are sorted
     * into three groups: those in the target but absent from the snapshot (remove), those chosen
     * for delivery but absent from the target (add), and those chosen for delivery and already in
     * the target (replace with the snapshot's baseline). For example, if the target holds A and B,
     * the snapshot holds B and C, and deliverAllComponents is true, then A is removed, C is added
     * and B is replaced. All operations go to the server in one batch, and the report names each
     * component that was queued.
     */
    public static AutoDeliverReport autoDeliverComponentsToTarget(RepositoryManager manager, IBaselineSet acceptSnapshot, BuildWorkspaceDescriptor buildWorkspace, BuildWorkspaceDescriptor deliverTarget, 
    		boolean deliverAllComponents, Collection<IComponentHandle> componentsToDeliverSubset, boolean addComponents, boolean removeComponents, ISynchronizationInfo syncInfo,
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	
        // The build workspace connection is used only to read its name for the report. All other
        // reads and changes go through the target connection.
        IWorkspaceConnection buildWorkspaceConnection = buildWorkspace.getConnection(manager, false, monitor);
        IWorkspaceConnection deliverTargetConnection = deliverTarget.getConnection(manager, false, monitor);
        
        // Holds the snapshot's components from baselines that could be fetched. Later it may be
        // filtered in place, because it doubles as the delivery list when every component is
        // delivered.
        List<IComponentHandle> snapshotComponentHandles = new ArrayList();
        HashSet<UUID> snapshotComponentHandleIds = new HashSet<UUID>();
        
        // Map between the component's item handle and its corresponding baseline's item handle
        @SuppressWarnings("unchecked")
        ItemHandleAwareHashMap<IComponentHandle, IBaselineHandle> componentToBaseline = new ItemHandleAwareHashMap();
        
        // create view of the acceptSnapshot from the build workspace perspective
        @SuppressWarnings("unchecked")
        Iterator iterator = acceptSnapshot.getBaselines().iterator();
        while (iterator.hasNext()) {
            
            IBaselineHandle baselineHandle = (IBaselineHandle) iterator.next();
            
            // Baselines are fetched through the target's repository, so the snapshot has to be
            // readable from there. An item that does not come back as an IBaseline adds nothing to
            // the three snapshot collections.
            Object object = deliverTargetConnection.teamRepository().itemManager().fetchCompleteItem(baselineHandle, 1, monitor);
            
            if (object instanceof IBaseline) {
            	
                IBaseline baseline = (IBaseline) object;
                // This mapping is used later to find the baseline for each added or replaced
                // component. Lookups go by handle, through the item-handle-aware map.
                componentToBaseline.put(baseline.getComponent(), baselineHandle);
                
                snapshotComponentHandles.add(baseline.getComponent());
                snapshotComponentHandleIds.add(baseline.getComponent().getItemId());
            }
            
            // if the baseline the set refers to can't be found, keep iterating; its component
            // will not be part of the delivery to the deliverTarget.
        }
        
        // create a list of the components to deliver
        Collection<IComponentHandle> actualComponentsToDeliver;
        
        // When all components are delivered, the subset argument is ignored. Otherwise only the
        // caller's subset is considered, and a null subset delivers nothing.
        if (deliverAllComponents) {
            actualComponentsToDeliver = snapshotComponentHandles;
        } else {
            actualComponentsToDeliver = componentsToDeliverSubset;
        }
        
        if (actualComponentsToDeliver == null) {
            actualComponentsToDeliver = Collections.EMPTY_LIST;
        }
        
        // remove any component from the list that is not part of the acceptSnapshot
        for (Iterator iComponents = actualComponentsToDeliver.iterator(); iComponents.hasNext();) {
            
            IComponentHandle componentHandle = (IComponentHandle) iComponents.next();
            if (! snapshotComponentHandleIds.contains(componentHandle.getItemId())) {
                iComponents.remove();
            }
        }
        
        List<IComponentHandle> componentsToRemove = new ArrayList();
        List<IComponentHandle> componentsToReplace = new ArrayList();
        List<IComponentHandle> componentsToAdd = new ArrayList();
        
        HashSet<UUID> componentsToRemoveIds = new HashSet<UUID>();
        
        // determine which components need to be removed from the deliver target
        Collection<IComponentHandle> deliverTargetComponents = deliverTargetConnection.getComponents();
        HashSet<UUID> deliverTargetComponentsIds = new HashSet<UUID>();
        
        // A target component is marked for removal only when the snapshot has no baseline for it.
        // Whether it was in the delivery subset makes no difference.
        for (IComponentHandle componentHandle : deliverTargetComponents) {
            
            deliverTargetComponentsIds.add(componentHandle.getItemId());
            
            if (! snapshotComponentHandleIds.contains(componentHandle.getItemId())) {
                componentsToRemove.add(componentHandle);
                componentsToRemoveIds.add(componentHandle.getItemId());
            }
        }
        
        HashSet<UUID> componentsToAddIds = new HashSet<UUID>();
        
        // determine which components need to be added to the deliver target
        for (IComponentHandle componentHandle : actualComponentsToDeliver) {
            
            if (! deliverTargetComponentsIds.contains(componentHandle.getItemId())) {
                componentsToAdd.add(componentHandle);
                componentsToAddIds.add(componentHandle.getItemId());
            }
        }
        
        HashSet<UUID> componentsToReplaceIds = new HashSet<UUID>();
        
        // determine which components need to be replaced in the deliver target
        for (IComponentHandle componentHandle : actualComponentsToDeliver) {
            
            if ((! componentsToAddIds.contains(componentHandle.getItemId())) &&
                (! componentsToRemoveIds.contains(componentHandle.getItemId()))) {
                componentsToReplace.add(componentHandle);
                componentsToReplaceIds.add(componentHandle.getItemId());
            }
        }
        
        // update the last deliver time since we are not updating this component in the deliver target.
        if (syncInfo != null) {
            for (IComponentHandle componentHandle : deliverTargetComponents) {
                if (!componentsToReplaceIds.contains(componentHandle.getItemId())) {
                    syncInfo.addChangeHistoryTime(
                            deliverTargetConnection.getResolvedWorkspace(), 
                            componentHandle, 
                            ISyncTime.TIME_NONE
                    );
                }
            }
        }
        
        // deliver components based on specified criteria
        AutoDeliverReport autoDeliverReport = new AutoDeliverReport();
        autoDeliverReport.setSnapshotUUID(acceptSnapshot.getItemId());
        autoDeliverReport.setSnapshotName(acceptSnapshot.getName());
        
        autoDeliverReport.setWorkspaceUUID(buildWorkspace.getWorkspaceHandle().getItemId());
        autoDeliverReport.setWorkspaceName(buildWorkspaceConnection.getName());
        
        autoDeliverReport.setDeliverTargetUUID(deliverTarget.getWorkspaceHandle().getItemId());
        autoDeliverReport.setDeliverTargetName(deliverTargetConnection.getName());
        
        // Remove, add and replace operations are gathered into one list and applied together at
        // the end. The order of entries follows the order of the loops below.
        ArrayList<IComponentOp> componentOperations = new ArrayList<IFlowNodeConnection.IComponentOp>();
        
        // When removeComponents is false, components that would be removed stay in the target and
        // are not reported.
        if (removeComponents) {
            
            for (IComponentHandle componentHandle : componentsToRemove) {
                componentOperations.add(
                        deliverTargetConnection.componentOpFactory().removeComponent(
                                componentHandle,
                                false)
                );
                
                // find component name
                Object component = deliverTargetConnection.teamRepository().itemManager().fetchCompleteItem(
                        componentHandle, 1, monitor);
                
                if (component instanceof IComponent) {
                    autoDeliverReport.addComponentRemoval(componentHandle.getItemId(), ((IComponent) component).getName());
                }
            }
        }
        
        // When addComponents is false, new components are neither added nor reported. The replace
        // step below still runs regardless of both flags.
        if (addComponents) {
            
            for (IComponentHandle componentHandle : componentsToAdd) {
                // The new component starts from the baseline the snapshot recorded for it, looked
                // up through the handle map built above.
                IBaselineConnection baselineConnection = SCMPlatform.getWorkspaceManager(
                        deliverTargetConnection.teamRepository()).getBaselineConnection(
                        		componentToBaseline.get(componentHandle), 
                        		monitor);
            
                componentOperations.add(
                        deliverTargetConnection.componentOpFactory().addComponent(
                                componentHandle,
                                baselineConnection,
                                false)
                );
                
                // find component name
                Object component = deliverTargetConnection.teamRepository().itemManager().fetchCompleteItem(
                        componentHandle, 1, monitor);
                
                if (component instanceof IComponent) {
                    autoDeliverReport.addComponentAdd(componentHandle.getItemId(), ((IComponent) component).getName());
                }
            }
        }
        
        for (IComponentHandle componentHandle : componentsToReplace) {
        	// The replacement takes the component to the snapshot's baseline, which discards
        	// whatever configuration the target held for it.
        	IBaselineConnection baselineConnection = SCMPlatform.getWorkspaceManager(
                    deliverTargetConnection.teamRepository()).getBaselineConnection(
                    		componentToBaseline.get(componentHandle), 
                    		monitor);
            
        	
        	componentOperations.add(
                    deliverTargetConnection.componentOpFactory().replaceComponent(
                            componentHandle,
                            baselineConnection,
                            false)
            );
        	
        	// find component name
            Object component = deliverTargetConnection.teamRepository().itemManager().fetchCompleteItem(
                    componentHandle, 1, monitor);
            
            if (component instanceof IComponent) {
                autoDeliverReport.addComponentReplace(componentHandle.getItemId(), ((IComponent) component).getName());
            }
        }
        
        // With no queued operations, nothing is sent. The report is still returned, holding only
        // the snapshot, workspace and target details.
        if (!componentOperations.isEmpty()) {
        	try {
        		// With sync info, the apply call also gets the change-history times recorded
        		// above.
        		if (syncInfo != null) {
        			deliverTargetConnection.applyComponentOperations(componentOperations, false, 
        					syncInfo, monitor);
        		} else {
        			deliverTargetConnection.applyComponentOperations(componentOperations, false, monitor);
        		}
        	} catch (StaleDataException e) {
        		autoDeliverReport.setIsStaleDataExceptionThrownDuringAutoDeliver(true);
        	}
        }
        
        return autoDeliverReport;
    }

	/**
	 * Loads a build workspace into a directory using exclusion semantics. The given components are
	 * the ones left out, and an empty collection loads every component. No load rules and no
	 * synchronized load are used.
	 */
	public static void updateFileCopyArea(RepositoryManager manager, BuildWorkspaceDescriptor workspace, String destinationPath,
			boolean createFoldersForComponents, Collection<IComponentHandle> components,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// One tick to get the connection and one for the load.
		SubMonitor progress = SubMonitor.convert(monitor, 2);
        IWorkspaceConnection workspaceConnection = workspace.getConnection(manager, false, progress.newChild(1));
        
        updateFileCopyArea(workspaceConnection, destinationPath, false, components, false, Collections.EMPTY_LIST,
        		createFoldersForComponents, progress.newChild(1));
	}
	
    /**
     * Loads a workspace connection's components into destinationPath and unshares, deleting the
     * files, any of this workspace's components already loaded there that are no longer wanted. If
     * includedComponents is true, components lists what to load. If it is false, components lists
     * what to exclude, and an empty list means all. Components that have load rules are loaded
     * only through those rules; the rest are loaded whole from their root.
     */
    public static void updateFileCopyArea(IWorkspaceConnection workspaceConnection, String destinationPath,
    		boolean includedComponents, Collection<IComponentHandle> components, boolean synchronizeLoad, Collection<ILoadRule> loadRules,
    		boolean createFoldersForComponents, IProgressMonitor monitor) throws TeamRepositoryException {
        
        File localRoot = new File(destinationPath);
        IPath rootPath;
        try {
            // The canonical path is used so that the sandbox lookup below works from the resolved
            // location of the directory. An IOException here is reported as an invalid root path.
            rootPath = new Path(localRoot.getCanonicalPath());
        } catch (IOException e) {
        	throw new TeamRepositoryException(NLS.bind(ScmMessages.SourceControlUtility_INVALID_ROOT_PATH, localRoot), e);
        }
        
        // Creates the root directory and any missing parents before the sandbox is opened.
        localRoot.mkdirs();
        
        // The connection is refreshed only for a normal load. For a synchronized load, the times
        // recorded below come from the connection as it already stands.
        if (!synchronizeLoad) { 
            workspaceConnection.refresh(monitor);
        }
        
        // Answers the load's questions without asking anyone. A collision with exactly one
        // candidate location is sent there. Uncommitted content under shares that are going away
        // is confirmed for deletion. Backups are turned off.
        LoadDilemmaHandler handler = new LoadDilemmaHandler() {
			@SuppressWarnings("deprecation")
			public int collision(Collection<ICollision> collisions,
					Collection<IRemovedShare> removedShares,
					Collection<IShareOutOfSync> sharesOutOfSync) {
				for (ICollision collision : collisions) {
		            // Returns 2 as soon as any collision has more than one candidate location,
		            // even if later collisions in the collection could have been resolved.
		            if (collision.getLocations().size() > 1) {
		                // more than one possible load location
		                return 2;
		            } else {
		                collision.setLoadLocation((ILoadLocation) (((Collection) collision.getLocations()).iterator().next()));
		            }
		        }
		        for (IRemovedShare removedShare : removedShares) {
		            // There are locally uncommitted files which will be deleted when
		            // removing these shares. Confirm the action.
		            removedShare.isToBeDeleted(true);
		        }
		        return 0;
			}
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return new BackupDilemmaHandler() {
					public boolean backupEnabled() {
						return false;
					}
				};
			}
		};
		
        ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(handler);
        
        // Item ids of the components to load. For example, if the workspace holds A, B and C and
        // components is {B}, the set is {B} when includedComponents is true and {A, C} when it is
        // false.
        HashSet<UUID> componentsToLoad = new HashSet<UUID>();
        if (includedComponents) {
        	for (IComponentHandle component : components) {
        		// In included mode, components are not checked against the workspace here, so an
        		// id the workspace lacks can still end up in the set.
        		componentsToLoad.add(component.getItemId());
        	}
        } else {
	        if (components.isEmpty()) {
	        	for (IComponentHandle component : workspaceConnection.getComponents()) {
	        		componentsToLoad.add(component.getItemId());
	        	}
	        } else {
	        	HashSet<UUID> componentIds = new HashSet<UUID>();
	        	for (IComponentHandle component : components) {
	        		componentIds.add(component.getItemId());
	        	}
	        	for (IComponentHandle component : workspaceConnection.getComponents()) {
	        		if (!componentIds.contains(component.getItemId())) {
	        			componentsToLoad.add(component.getItemId());
	        		}
	        	}
	        }
        }
        
        if (synchronizeLoad) {
        	// Pins the load to each selected component's configuration time and to the workspace's
        	// time, so that every component is loaded from the same point even if the workspace
        	// changes during the load.
        	ISynchronizationInfo synchronizationInfo = ISynchronizationInfo.FACTORY.newInstance();
        
        	for (ICurrentComponentInfo componentInfo : workspaceConnection.getComponentsInfo()) {
        		if (componentsToLoad.contains(componentInfo.getComponent().getItemId())) {
        			synchronizationInfo.addConfigurationTime(workspaceConnection.getResolvedWorkspace(),
        				componentInfo.getComponent(), componentInfo.configurationTime());
        		}
        	}
        
        	synchronizationInfo.addWorkspaceTime(workspaceConnection.getResolvedWorkspace(), workspaceConnection.getVTime());
        	
        	loadOp.setSychronizationInfo(synchronizationInfo);
        }
        
        // Each load rule must name a component in the load set; otherwise the whole load fails
        // before anything on disk changes. Ids of components that have rules are collected so
        // those components are not loaded a second time in full below.
        HashSet<UUID> componentIdsFromLoadRules = new HashSet<UUID>();
        for (ILoadRule loadRule : loadRules) {
        	if (componentsToLoad.contains(loadRule.getComponent().getItemId())) {
        		componentIdsFromLoadRules.add(loadRule.getComponent().getItemId());
        	} else {
	        	Object component = null;
	        	try {
	        		// The component is fetched only to put its name in the error. A failed fetch
	        		// is ignored and leads to the message without a name.
	        		component = workspaceConnection.teamRepository().itemManager().fetchCompleteItem(loadRule.getComponent(), 0, monitor);
	        	} catch (TeamRepositoryException e) {
	        	}
	        	
	        	if (component instanceof IComponent) {
	        		throw new TeamRepositoryException(NLS.bind(ScmMessages.SourceControlUtility_LOAD_RULE_FOR_NAMED_UNLOADED_COMPONENT,
	        			((IComponent)component).getName()));
	        	} else {
	        		throw new TeamRepositoryException(ScmMessages.SourceControlUtility_LOAD_RULE_FOR_UNLOADED_COMPONENT);
	        	}
        	}
        }

        // Shares already present in the destination are examined so that components from this
        // workspace that are no longer in the load set can be removed.
        ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(new PathLocation(rootPath), false);
        
        IShare shares[] = sandbox.allShares(monitor); 
        	
        List<IShare> toUnshareList = new ArrayList<IShare>();
        for (int i=0;i<shares.length;i++) {
        	// A share is dropped only when it belongs to this workspace connection and its
        	// component is outside the load set. Shares from other workspaces are left alone.
        	if ((shares[i].getSharingDescriptor().getConnectionHandle().sameItemId(workspaceConnection.getContextHandle())) &&
        			(!componentsToLoad.contains(shares[i].getSharingDescriptor().getComponent().getItemId()))) {
        		toUnshareList.add(shares[i]);
        	}
        }
        if (!toUnshareList.isEmpty()) {
	        IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(UnshareDilemmaHandler.getDefault());
	        unshareOp.requestUnshareShares(toUnshareList);
	        // Content is deleted along with the share, so local files of the dropped components
	        // are removed from disk.
	        unshareOp.setDeleteContent(true);
	        unshareOp.run(monitor);
        }
        
        IRelativeLocation relativeLocation = null;
        // With component folders, each rule is loaded under a folder named after its component. A
        // rule whose component cannot be fetched as an IComponent is left out of the load, with no
        // error.
        if (createFoldersForComponents) {
        	for (ILoadRule loadRule : loadRules) {
	        	Object component = null;
	        	try {
	        		component = workspaceConnection.teamRepository().itemManager().fetchCompleteItem(loadRule.getComponent(), 1, monitor);
	        	} catch (TeamRepositoryException e) {
	        	}
	        	
	        	if (component instanceof IComponent) {
		        	relativeLocation = new RelativeLocation(((IComponent)component).getName());
		  
		            // Each rule is requested on its own so that it can get its own relative
		            // location.
		            loadOp.requestLoad(sandbox, relativeLocation, Arrays.asList(loadRule), monitor);
	        	}
        	}
        } else {
        	// Without component folders, all rules are loaded in one request at the sandbox root,
        	// shown by the null relative location.
        	loadOp.requestLoad(sandbox, relativeLocation, loadRules, monitor);
        }
        
        // Selected components that have no load rule are loaded in full from the children of their
        // root folder.
        for (IComponentHandle component : workspaceConnection.getComponents()) {
        	if ((componentsToLoad.contains(component.getItemId())) &&
     		   (!componentIdsFromLoadRules.contains(component.getItemId()))) {
	        	IConfiguration configuration = workspaceConnection.configuration(component);
	        
	        	Map children = configuration.childEntriesForRoot(null);

	        	// Reset on every pass so that a component whose name cannot be fetched is loaded
	        	// at the sandbox root and not under the folder of the previous component.
	        	relativeLocation = null;
	        	if (createFoldersForComponents) {
	        		Object completeComponent = workspaceConnection.teamRepository().itemManager().fetchCompleteItem(
	        				component, 1, monitor);
	
	        		if (completeComponent instanceof IComponent) {
	        			relativeLocation = new RelativeLocation(((IComponent)completeComponent).getName());
	        		}
	        	}
	        	
	            loadOp.requestLoad(sandbox, relativeLocation, workspaceConnection, component, children.values());
        	}
        }

        
        try {
        	// Every request queued above is carried out here. Until this call, nothing has been
        	// loaded.
        	loadOp.run(monitor);
        } catch (final FileSystemStatusException exception) {
        	/**
        	 * Handle to print FileSystemStatusException information of the child statuses also.
        	 */
        	@SuppressWarnings("serial")
			FileSystemStatusException fileSystemStatusException = new FileSystemStatusException(exception.getStatus()) {
        		@Override
        		public String getMessage() {
        			StringBuffer messages = new StringBuffer(super.getMessage());
        			messages.append(System.getProperty("line.separator"));
        			getChildStatusMessages(new IStatus[] { exception.getStatus() }, messages);
        			return messages.toString();
        		}
        	};
        	throw fileSystemStatusException;
        } catch (StaleDataException e) {
			throw new TeamBuildException(ScmMessages.SourceControlUtility_LOAD_STALE_DATA, e);
		}
    }

    /**
     * Populates the messages buffer with all the child statuses.
     * 
     * @param children the statuses for which child status messages are fetched.
     * @param messages the buffer containing the child status messages.
     */
	private static void getChildStatusMessages(IStatus[] children, StringBuffer messages) {
		// Walks the tree depth-first: a status, then its children, then their children. Each
		// message is followed by the platform line separator. For a status with two children that
		// have no children of their own, three lines are added in total.
		String newLine = System.getProperty("line.separator");
		for (IStatus status : children) {
			messages.append(status.getMessage());
			messages.append(newLine);
			getChildStatusMessages(status.getChildren(), messages);
		}
	}
	
    /**
     * Maps each top-level folder name in sourceDirectory to the creation date of the most recent
     * baseline that affected that folder. Folders that cannot be matched to this workspace are
     * left out of the map.
     */
    public static Map<String, Date> getLastModifiedTimes(ITeamRepository repository, File sourceDirectory, IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException {
    	Map<FolderEntry, IBaseline> lastModifiedBaselines = fetchLastModified(repository, sourceDirectory, workspace, monitor);
        
        Map<String, Date> lastModifiedTimes = new HashMap<String, Date>(lastModifiedBaselines.size());
        Iterator it = lastModifiedBaselines.keySet().iterator();
        while (it.hasNext()) {
        	// Names come from the local folders, so two entries with the same name would collapse
        	// into one key here.
        	FolderEntry entry = (FolderEntry)it.next();
        	IBaseline baseline = lastModifiedBaselines.get(entry);
        	lastModifiedTimes.put(entry.getFolderName(), baseline.getCreationDate());
        }
        
        return lastModifiedTimes;
    }
    
    /**
     * Same lookup as the name-keyed variant, but keyed by the repository folder handle and keeping
     * the whole baseline.
     */
    public static Map<IFolderHandle, IBaseline> getLastModifiedBaselines(ITeamRepository repository, File sourceDirectory, IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException {
    	Map<FolderEntry, IBaseline> lastModifiedBaselines = fetchLastModified(repository, sourceDirectory, workspace, monitor);
        
        Map<IFolderHandle, IBaseline> lastModifiedTimes = new HashMap<IFolderHandle, IBaseline>(lastModifiedBaselines.size());
        Iterator it = lastModifiedBaselines.keySet().iterator();
        while (it.hasNext()) {
        	FolderEntry entry = (FolderEntry)it.next();
        	IBaseline baseline = lastModifiedBaselines.get(entry);
        	lastModifiedTimes.put(entry.getFolderHandle(), baseline);
        }
        
        return lastModifiedTimes;
    }
    
    /**
     * Finds the most recent baseline affecting each top-level folder of a loaded sandbox. The
     * directory is registered as a sandbox, each immediate subdirectory is matched to a folder in
     * one of this workspace's components, the folders are grouped by component, and one baseline
     * query is made per component.
     */
    private static Map<FolderEntry, IBaseline> fetchLastModified(ITeamRepository repository, File sourceDirectory, IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException {

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // The directory must already exist; nothing is created here.
        if (!sourceDirectory.exists()) {
        	throw new TeamRepositoryException(NLS.bind(ScmMessages.SourceControlUtility_DIRECTORY_DOES_NOT_EXIST,
        			sourceDirectory.getAbsolutePath()));
        }
        
        try {
        	ISharingManager sharingManager = FileSystemCore.getSharingManager();
        	
            // Register the sandbox
            ISandbox sandbox = sharingManager.getSandbox(new PathLocation(sourceDirectory.getAbsolutePath()), false);
            // Registering the sandbox lets locateFolder find shares under this directory. A
            // file-system failure is reported as an invalid sandbox.
            sharingManager.register(sandbox, true, monitor);
        } catch (FileSystemException e) {
        	throw new TeamRepositoryException(NLS.bind(ScmMessages.SourceControlUtility_INVALID_SANDBOX,
        			sourceDirectory.getAbsolutePath()), e);
        }
        
        final File[] rootFolders = sourceDirectory.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				// Only directories are considered, and those whose names begin with .jazz are
				// skipped.
				if (pathname.isDirectory() && (!pathname.getName().startsWith(".jazz"))) {
					return true;
				} else {
					return false;
				}
			}
        });
 
        IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(workspace,
        	    progress.newChild(1));        
        
        // The connection is refreshed so that the baseline queries below see the workspace's
        // current components.
        connection.refresh(progress.newChild(1));
        
        IComponentHandle startComponent = null;
        
        Map<UUID, List<IFolderHandle>> entriesGroupedByComponent = new HashMap<UUID, List<IFolderHandle>>();
        Map<UUID, String> folderNames = new HashMap<UUID, String>();
        
        // Progress is rescaled to one tick per folder for locating and one per component for
        // baseline queries. There are never more components than folders, so twice the folder
        // count covers both.
        progress.setWorkRemaining(rootFolders.length*2);
        for (int i=0;i<rootFolders.length;i++) {
        	File folder = rootFolders[i];
    		Map<IComponentHandle, IVersionableHandle> location = locateFolder(connection, folder, progress.newChild(1));
    		// locateFolder returns either null or a map with one entry, so this check in effect
    		// keeps every folder that was found in this workspace.
    		if ((location != null) && (location.size() == 1)) {
    			startComponent = location.keySet().iterator().next();
	        	IVersionableHandle folderHandle = location.values().iterator().next();

	        	// Folders are grouped by component item id because the baseline query below works
	        	// on one component at a time.
	        	List<IFolderHandle> entries = entriesGroupedByComponent.get(startComponent.getItemId());
	    		if (entries == null) {
	    			entries = new ArrayList<IFolderHandle>();
	    			entriesGroupedByComponent.put(startComponent.getItemId(), entries);
	    		}
				entries.add((IFolderHandle)folderHandle);

				// Remembers the local folder name for each repository folder id, used later to
				// label the result entries.
				folderNames.put(folderHandle.getItemId(), folder.getName());
    		}
        }
        
        Map<FolderEntry, IBaseline> lastModifiedTimes = new HashMap<FolderEntry, IBaseline>(folderNames.size());

    	Iterator it = entriesGroupedByComponent.keySet().iterator();
    	while (it.hasNext()) {
    		UUID componentUUID = (UUID)it.next();
    		IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentUUID, null);
    		List<IFolderHandle> folders = entriesGroupedByComponent.get(componentUUID);
            // One server call per component returns the latest baselines affecting its folders.
            List<IBaseline> baselines = connection.getMostRecentBaselinesAffecting(componentHandle, folders, progress.newChild(1));
            
            for (int i=0;i<baselines.size();i++ ) {
            	IBaseline baseline = baselines.get(i);
            	// Results are paired with folders by position, so the returned list is taken to be
            	// in the same order as folders.
            	FolderEntry entry = new FolderEntry(folders.get(i), (IComponentHandle)baseline.getComponent(), 
            			folderNames.get(folders.get(i).getItemId()));
            	lastModifiedTimes.put(entry, baseline);
            }
    	}
        
        return lastModifiedTimes;
    }
    
    /**
     * Matches one local folder to a repository folder. The lookup goes through the sandbox rooted
     * at the folder's parent, and the result maps the folder's component to its versionable
     * handle.
     */
    private static Map<IComponentHandle, IVersionableHandle> locateFolder(IWorkspaceConnection workspaceConnection, File folder, IProgressMonitor monitor) throws TeamRepositoryException {
    	SubMonitor progress = SubMonitor.convert(monitor, 2);

    	ISharingManager manager = FileSystemCore.getSharingManager();
    	ISandbox sandbox = manager.getSandbox(new PathLocation(new Path(folder.getParentFile().getAbsolutePath())), false);

    	IShareable shareable = sandbox.findShareable(new RelativeLocation(folder.getName()), ResourceType.FOLDER);

    	// Returns null when the folder is not a shared folder in the sandbox, when it has no
    	// versionable, when its share belongs to another workspace, or when its component is not
    	// in this workspace.
    	if (shareable == null) {
    		return null;
    	}
    	
    	IVersionableHandle versionableHandle = shareable.getVersionable(progress.newChild(1));
    	if (versionableHandle == null) {
    		return null;
    	}
    	
		IShare iShare = shareable.getShare(progress.newChild(1));
		if (!iShare.getSharingDescriptor().getConnectionHandle().sameItemId(workspaceConnection.getContextHandle())) {
			return null;
		}
		
		IComponentHandle componentHandle = iShare.getSharingDescriptor().getComponent();
		try {
			// Called only for the ComponentNotInWorkspaceException it throws. The returned info is
			// not used.
			workspaceConnection.getComponentInfo(componentHandle);
		} catch (ComponentNotInWorkspaceException e) {
			return null;
		}

		HashMap<IComponentHandle, IVersionableHandle> returnVersionable = new HashMap<IComponentHandle, IVersionableHandle>(1);
		returnVersionable.put(componentHandle, versionableHandle);
		
		return returnVersionable;
    }
    
    /**
     * Reports what accepting would do without changing the workspace: it runs the accept in
     * check-only mode with an empty snapshot name, so no snapshot is created either. Unlike
     * acceptAllIncoming, a stale-data exception here is passed on unchanged.
     */
    public static AcceptReport checkForIncoming(RepositoryManager manager, BuildWorkspaceDescriptor workspace,
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	SubMonitor progress = SubMonitor.convert(monitor, 2);
        IWorkspaceConnection workspaceConnection = workspace.getConnection(manager, true, progress.newChild(1));
    	return acceptAllIncoming(manager, workspaceConnection, "", true, progress.newChild(1)); //$NON-NLS-1$
    }
   
    /**
     * Accepts everything incoming from the workspace's accept sources and, when snapshotName is
     * not empty, creates a snapshot of the result. A stale-data failure is rethrown as a build
     * exception.
     */
    public static AcceptReport acceptAllIncoming(RepositoryManager manager, BuildWorkspaceDescriptor workspace, String snapshotName,
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	SubMonitor progress = SubMonitor.convert(monitor, 2);
        IWorkspaceConnection workspaceConnection = workspace.getConnection(manager, true, progress.newChild(1));
        try {
        	return acceptAllIncoming(manager, workspaceConnection, snapshotName, false, progress.newChild(1));
        } catch (StaleDataException e) {
        	throw new TeamBuildException(ScmMessages.SourceControlUtility_STALE_DATA, e);
        }
	}
    
    /**
     * Brings a workspace in line with each of its accept sources. For every workspace source, it
     * compares the components in scope, adds components the build workspace lacks, and replaces
     * components that have any incoming or outgoing change sets. It then removes build-workspace
     * components that no source covers. With checkOnly, the same report is filled in but nothing
     * is changed and no baselines are recorded.
     */
    private static AcceptReport acceptAllIncoming(RepositoryManager repositoryManager, 
    		IWorkspaceConnection workspaceConnection, String snapshotName, boolean checkOnly,
    		IProgressMonitor monitor) 
    throws TeamRepositoryException {
    	// Accepting into a stream is not allowed and fails before any source is contacted.
    	if (workspaceConnection.isStream()) {
    		throw new TeamRepositoryException(
    				NLS.bind(ScmMessages.SourceControlUtility_CANNOT_ACCEPT_INTO_STREAM, workspaceConnection.getName()));
        }
    	
    	// Remote repositories that this method logs into are remembered here so that the finally
    	// block can log out of them.
    	List<ITeamRepository> toLogout = new ArrayList<ITeamRepository>();
    	
    	try {
    		AcceptReport acceptReport = new AcceptReport();
	    	IFlowTable flowTable = workspaceConnection.getFlowTable();
	    	Iterator acceptSourceIter = flowTable.acceptSources().iterator();
	    	// Gathers the item ids of every component that some source supplies. A component
	    	// claimed by two sources is an error, and any workspace component missing from this
	    	// set is removed at the end.
	    	HashSet<UUID> incomingComponentIds = new HashSet<UUID>(workspaceConnection.getComponents().size());
	    	SubMonitor mon = SubMonitor.convert(monitor);
	    	while (acceptSourceIter.hasNext()) {
	    	    /*
	    	     * 1. get a workspace connection on the source workspace
	    	     * 2. get the in-scope components in that workspace, adding their ids to the incomingComponentIds
	    	     * 3. add in-scope, out-of-notify-zone components
	    	     * 4. if the source is not a workspace (a stream), skip it.
	    	     */
	    		IFlowEntry flowEntry = (IFlowEntry)acceptSourceIter.next();
	    	IFlowNodeHandle source = flowEntry.getFlowNode();
	        ITeamRepository sourceRepository;
	        String remoteRepositoryURI = flowEntry.getRemoteRepositoryURI();
	        // A source without a remote repository URI lives in the same repository as the build
	        // workspace.
	        if (remoteRepositoryURI == null) {
	    	    sourceRepository = workspaceConnection.teamRepository();
	        } else {
	    	    // A remote repository must already be known to the manager. The error says whether
	    	    // an earlier login to it failed or whether no credentials were ever given.
	    	    sourceRepository = repositoryManager.getRepository(remoteRepositoryURI, false);
	    	    if (sourceRepository == null) {
	    		if (repositoryManager.hasAuthenticationFailure(remoteRepositoryURI)) {
	    		    throw new TeamRepositoryException(
	    			    NLS.bind(ScmMessages.SourceControlUtility_WORKSPACE_FLOW_HAD_PREVIOUS_AUTH_FAILURE, 
	    				    workspaceConnection.getName(), 
	    				    new Object[] {remoteRepositoryURI}));
	    		}
	    		throw new TeamRepositoryException(
	    			NLS.bind(ScmMessages.SourceControlUtility_FLOW_WORKSPACE_AUTH_MISSING, 
				    workspaceConnection.getName(), 
				    new Object[]{remoteRepositoryURI}));
	    	    }
	    	    // Only repositories that were logged out before are logged into here, so sessions
	    	    // the caller already had are not closed at the end.
	    	    if (!sourceRepository.loggedIn()) {
	    	    	repositoryManager.login(sourceRepository, mon.newChild(1));
	    		toLogout.add(sourceRepository);
	    	    }
	        }
	        // Sources that are not workspaces are skipped, but their repositories may already have
	        // been logged into above.
	        if (source instanceof IWorkspaceHandle) {
	            // get connection for source
	    	    IWorkspaceConnection sourceWorkspaceConnection = SCMPlatform.getWorkspaceManager(sourceRepository).getWorkspaceConnection((IWorkspaceHandle)source, mon.newChild(10));
	            // refresh the source
	    	    sourceWorkspaceConnection.refresh(mon.newChild(10));
	    	    IChangeHistorySyncReport report;
	    	    // determine the source components that should be compared
	            List componentScopes = determineComponents(flowTable, source, sourceWorkspaceConnection);
	            if (!componentScopes.isEmpty()) {
	        		HashSet componentIds = new HashSet();
	        		ArrayList exclusions = new ArrayList();
	        		// Every build-workspace component outside the scope is passed as an exclusion,
	        		// so the comparison reports changes only for scoped components.
	        		for (Iterator iComponents = componentScopes.iterator(); iComponents.hasNext();) {
	        		    IComponentHandle component = (IComponentHandle) iComponents.next();
	        		    componentIds.add(component.getItemId());
	        		}
	        		for (Iterator wsComponents = workspaceConnection.getComponents().iterator(); wsComponents.hasNext();) {
	        		    IComponentHandle component = (IComponentHandle) wsComponents.next();
	        		    if (!componentIds.contains(component.getItemId())) {
	        			exclusions.add(component);
	        		    }
	        		}
	        		// The monitor passed in is used for the comparison and for the helper calls
	        		// below, instead of a child of mon.
	        		report = workspaceConnection.compareTo(sourceWorkspaceConnection, 0, exclusions, monitor);
	        	    } else {
	        	        /*
	        	         * No component scopes were found for this source. Compare without exclusions and
	        	         * use the source's components as the scope.
	        	         */
	        	        report = workspaceConnection.compareTo(sourceWorkspaceConnection, 0, Collections.EMPTY_LIST, monitor);
	        	        // With no scope, the source's components as reported by the comparison
	        	        // become the scope. This list goes on to the add and replace steps and to
	        	        // the duplicate check.
	        	        componentScopes.addAll(report.remoteComponents());
	        	    }
	    	    
	    	    for (Iterator iComponentScopes = componentScopes.iterator(); iComponentScopes.hasNext();) {
	        		IComponentHandle componentHandle = (IComponentHandle) iComponentScopes.next();
	        		// add returns false when the id was already claimed by an earlier source. Two
	        		// sources supplying the same component is an error.
	        		if (!incomingComponentIds.add(componentHandle.getItemId())) {
	        		    String componentName = "";
	        		    try {
	        			// The component is fetched only to name it in the error. A failed fetch
	        			// leaves the name empty.
	        			IComponent component = (IComponent) workspaceConnection.teamRepository().itemManager().fetchCompleteItem(componentHandle, 0,
	        				monitor);
	        			componentName = component.getName();
	        		    } catch (TeamRepositoryException e) {
	        			// keep the empty component name
	        		    }
	        		    throw new TeamRepositoryException(NLS.bind(ScmMessages.SourceControlUtility_MULTIPLE_COMPONENT_ACCEPT_FLOWS, componentName));
	        		}
	        		
	    	    }
	    	
	    	    // addComponents removes newly added components from componentScopes, so the
	    	    // following replace step works only on components that were already in the
	    	    // workspace. These two calls must stay in this order.
	    	    addComponents(report, workspaceConnection, sourceWorkspaceConnection, componentScopes, checkOnly, acceptReport, monitor);
	    	    acceptAllFromComponents(report, workspaceConnection, sourceWorkspaceConnection, componentScopes, checkOnly, acceptReport, monitor);
	        }
	        }
	    	// Removal runs only when there is at least one accept source. A workspace with no
	    	// sources keeps all its components.
	    	if (!flowTable.acceptSources().isEmpty()) {
	    	    removeComponents(workspaceConnection, incomingComponentIds, checkOnly, acceptReport, monitor);
	    	}
	    	
	    	if (!checkOnly) {
	 		    // A null or empty name means no snapshot. The new snapshot is fully fetched so
	 		    // that the report holds the item itself.
	 		    if (snapshotName != null && snapshotName.length() > 0) {
	 		    	//create new snapshot
	 			    IBaselineSetHandle snapshot = workspaceConnection.createBaselineSet(Collections.EMPTY_LIST,
	 				    snapshotName, ScmMessages.SourceControlUtility_SNAPSHOT_CREATED_BY_BUILD, true, monitor);
	 			    acceptReport.addSnapshot((IBaselineSet) workspaceConnection.teamRepository().itemManager().fetchCompleteItem(snapshot, 0,
	 				    monitor));
	 	    	}
	 		
	 		    // After accepting, the basis baseline of every workspace component is recorded in
	 		    // the report.
	 		    for (Iterator iComponents = workspaceConnection.getComponents().iterator(); iComponents.hasNext();) {
	 			IComponentHandle componentHandle = (IComponentHandle) iComponents.next();
	 			IBaselineHandle baselineHandle = workspaceConnection.getComponentInfo(componentHandle).basis(); 
	 			calculateBaseline(workspaceConnection, componentHandle, baselineHandle, acceptReport, monitor);
	 		    }
	    	}
	    	return acceptReport;
    	} finally {
	    	// Runs even when the accept fails, so that remote sessions opened by this method are
	    	// always closed.
	    	for (ITeamRepository sourceRepository : toLogout) {
	    		if (sourceRepository.loggedIn()) {
	    		    sourceRepository.logout();
	    		}
	    	}
    	}
    }

    /**
     * Returns the components of the source workspace that are in the flow table's component scope for the source.
     */
    private static List determineComponents(IFlowTable flowTable, IFlowNodeHandle source, IWorkspaceConnection sourceWorkspaceConnection) throws TeamRepositoryException {
        // Takes the intersection of the source workspace's components and the flow table's scope
        // for this source, keeping the source's handles. An empty scope gives an empty list, which
        // the caller treats as covering every component. Because a HashMap is used, the order of
        // the result is not defined.
        List componentScopes = new ArrayList();
        Map allComponents = new HashMap(sourceWorkspaceConnection.getComponents().size());
        for (Iterator wsComponents = sourceWorkspaceConnection.getComponents().iterator(); wsComponents.hasNext();) {
    	IComponentHandle component = (IComponentHandle) wsComponents.next();
    	allComponents.put(component.getItemId(), component);
        }
        Set toRetain = new HashSet();
        for (Iterator sourceComponents = flowTable.getComponentScopes(source).iterator(); sourceComponents.hasNext();) {
    	IComponentHandle component = (IComponentHandle) sourceComponents.next();
    	toRetain.add(component.getItemId());
        }
        allComponents.keySet().retainAll(toRetain);
        componentScopes.addAll(allComponents.values());
        return componentScopes;
    }

    /**
     * Removes from the workspace each component that no accept source supplied. The removals are
     * reported even in check-only mode, where no operation is queued.
     */
    private static void removeComponents(IWorkspaceConnection workspaceConnection, HashSet<UUID> incomingComponentIds, boolean checkOnly,
	    AcceptReport acceptReport, IProgressMonitor monitor) throws TeamRepositoryException {
        List components = workspaceConnection.getComponents();
        ArrayList<IFlowNodeConnection.IComponentOp> dropOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
        for (Iterator iComponents = components.iterator(); iComponents.hasNext();) {
    	IComponentHandle componentHandle = (IComponentHandle) iComponents.next();
    	if (!incomingComponentIds.contains(componentHandle.getItemId())) {
    	    if (!checkOnly) {
    		dropOps.add(workspaceConnection.componentOpFactory().removeComponent(componentHandle, false));
    	    }
    	    acceptReport.componentRemoval(componentHandle);
    	}
        }
        if (!dropOps.isEmpty()) {
    	// All removals are applied in one call, and only when at least one was queued.
    	workspaceConnection.applyComponentOperations(dropOps, monitor);
        }
    }

    /**
     * Records every incoming change set as accepted and every outgoing one as discarded, across
     * all components in the report. Unless checkOnly is set, it then replaces each listed
     * component that has either kind with the source's configuration.
     */
    private static void acceptAllFromComponents(IChangeHistorySyncReport syncReport, IWorkspaceConnection workspaceConnection, 
    	IWorkspaceConnection sourceWorkspaceConnection, List components, boolean checkOnly,
	    AcceptReport acceptReport, IProgressMonitor monitor) throws TeamRepositoryException {
        acceptReport.addAcceptChangeSets(syncReport.incomingChangeSets());
        acceptReport.addDiscardChangeSets(syncReport.outgoingChangeSets());
        if (checkOnly) {
    	return;
        }
        ArrayList<IFlowNodeConnection.IComponentOp> replaceOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
        for (Iterator iComponents = components.iterator(); iComponents.hasNext();) {
    	    IComponentHandle componentHandle = (IComponentHandle) iComponents.next();
    	    List incomingChanges = syncReport.incomingChangeSets(componentHandle);
    	    List outgoingChanges = syncReport.outgoingChangeSets(componentHandle);
    	    // Components with no change sets in either direction are left as they are.
    	    if (incomingChanges.isEmpty() && outgoingChanges.isEmpty()) {
    		continue;
    	    }
    	    // Replacing with the source's configuration drops any outgoing change sets, which is
    	    // why they are reported as discarded above.
    	    replaceOps.add(workspaceConnection.componentOpFactory().replaceComponent(componentHandle, sourceWorkspaceConnection, false));
        }
        if (!replaceOps.isEmpty()) {
    	workspaceConnection.applyComponentOperations(replaceOps, monitor);
        }
    }

    /**
     * Adds scoped components that the build workspace lacks, based on the comparison's list of
     * local components, and removes them from the passed list. This mutation is what keeps the
     * caller's later replace step to existing components.
     */
    private static void addComponents(IChangeHistorySyncReport report, IWorkspaceConnection workspaceConnection, IFlowNodeConnection sourceWorkspaceConnection, List components, boolean checkOnly,
	    AcceptReport acceptReport, IProgressMonitor monitor) throws TeamRepositoryException {
        ArrayList<IFlowNodeConnection.IComponentOp> addOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
        for (Iterator iter = components.iterator(); iter.hasNext();) {
            IComponentHandle componentHandle = (IComponentHandle) iter.next();
            if (!componentExists(componentHandle, report.localComponents())) {
        	if (!checkOnly) {
        	    addOps.add(workspaceConnection.componentOpFactory().addComponent(componentHandle, sourceWorkspaceConnection, false));
        	}
        	acceptReport.componentAdd(componentHandle);
        	// Removed from the list even in check-only mode, so the later active change set step
        	// never touches a component that would be newly added.
        	iter.remove();
            }
        }
        if (!addOps.isEmpty()) {
            workspaceConnection.applyComponentOperations(addOps, monitor);
        }
        // Active change sets on the remaining components are closed so that these components can
        // then be replaced.
        if (!checkOnly) {
            // Close active change sets on the components that were not newly added
            for (Iterator componentIter = components.iterator(); componentIter.hasNext();) {
                IComponentHandle componentHandle = (IComponentHandle) componentIter.next();
                List activeCS = workspaceConnection.activeChangeSets(componentHandle);
                if (!activeCS.isEmpty()) {
                    workspaceConnection.closeChangeSets(activeCS, monitor);
                }
            }
        }
    }

    /**
     * Fetches the full baseline and adds it to the report. A null handle fails the assertion
     * before any fetch is made.
     */
    private static void calculateBaseline(IWorkspaceConnection workspaceConnection, IComponentHandle componentHandle, IBaselineHandle baselineHandle,
	    AcceptReport acceptReport, IProgressMonitor monitor) throws TeamRepositoryException {
	Assert.isNotNull(baselineHandle);
	IBaseline baselineOfComponent = (IBaseline) workspaceConnection.teamRepository().itemManager().fetchCompleteItem(baselineHandle,
		0, monitor);
	acceptReport.addComponentBaseline(baselineOfComponent);
    }

    /**
     * Linear search by item id, because handles for the same component may be different objects.
     */
    private static boolean componentExists(IComponentHandle componentHandle, Collection components) {
	for (Iterator iter = components.iterator(); iter.hasNext();) {
	    IComponentHandle existingComponentHandle = (IComponentHandle) iter.next();
	    if (existingComponentHandle.getItemId().equals(componentHandle.getItemId())) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns every snapshot whose name matches exactly. Integer.MAX_VALUE places no practical
     * limit on the number of results.
     */
    public static List<IBaselineSetHandle> getSnapshotsFromName(ITeamRepository teamRepository, String name, IProgressMonitor monitor)
	    throws TeamRepositoryException {
	IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();
	criteria.setExactName(name);
	return SCMPlatform.getWorkspaceManager(teamRepository).findBaselineSets(criteria, Integer.MAX_VALUE, monitor);
    }
}
