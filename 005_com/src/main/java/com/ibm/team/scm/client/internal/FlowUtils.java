package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers over workspace flow tables. Methods that change a table edit a working copy and
 * persist it with setFlowTable. A component has sync state when it is listed in the source's
 * deliver entry for the target.
 */
public class FlowUtils {
    /**
     * Returns the component op changes necessary to synchronize this workspace with the supplied target workspace for the supplied components
     * <p> Compares the component sync state to the supplied report and generates a list of component operations necessary to make the two workspaces'
     * components match.</p>
     * <p>If the syncWithFlowState is true, will use the flow table of the sourceWorkspace connection
     * to find the syncstate of all components as well.</p>
     * @param syncWithFlowState - indicates if the flow table should be used to determine which components to add and remove.
     * @param components - The list of components to consider.  Usually the selected components from the UI
     * @param sourceWorkspace - the source workspace conenction
     * @param targetWorkspace - the target workspace connection.  ONLY the flow state for this target will be used when syncing.
     * @param syncReport - a valid {@link IChangeHistorySyncReport} indicating the local remote items for each side.
     */
    public static List<IFlowNodeConnection.IComponentOp> getComponentSynchronizationOps(boolean syncWithFlowState, List<? extends IComponentHandle> components, IWorkspaceConnection sourceWorkspace, IWorkspaceConnection targetWorkspace, IChangeHistorySyncReport syncReport) {
        // Handles are reduced to item ids so membership can be tested with contains; each test is
        // a linear scan of the list.
        List/*<ItemId<IComponent>>*/ remoteComponentIds = ItemLists.handlesToIds(syncReport.remoteComponents());
        List/*<ItemId<IComponent>>*/ localComponentIds = ItemLists.handlesToIds(syncReport.localComponents());

        // Collecting the ids in a set ensures we only act on a component once.
        Set sysItemIds = new HashSet();
        sysItemIds.addAll(ItemLists.handlesToIds(components));
        
        if (syncWithFlowState) {
            // With flow state, components already recorded in the source's deliver entry for the
            // target become candidates too, even if they were not passed in.
            sysItemIds.addAll(ItemLists.handlesToIds(getComponentsSyncState(sourceWorkspace.getFlowTable(), targetWorkspace.getResolvedWorkspace())));
        }

        List componentOps = new ArrayList();

        for (Iterator iter = sysItemIds.iterator(); iter.hasNext();) {
            IFlowNodeConnection.IComponentOp makeSync = null;

            ItemId sysItemId = (ItemId) iter.next();

            boolean localContains = localComponentIds.contains(sysItemId);
            boolean remoteContains = remoteComponentIds.contains(sysItemId);

            if (localContains && remoteContains) {
                // No changes ever necessary.  The two are in sync for this item
            } else {
                IComponentHandle handle = (IComponentHandle) sysItemId.toHandle();

                // Reads the source's table for its deliver entry toward the target.
                boolean hasSyncState = hasComponentSyncState(handle, sourceWorkspace, targetWorkspace);

                // Deliver rule: a local-only component is always added to the target, but a
                // remote-only one is removed only when it has sync state. A component on neither
                // side yields no operation.
                if (localContains && !remoteContains) {
                    // local does, remote doesn't.  This means we need to add the component to the remote
                    makeSync = targetWorkspace.componentOpFactory().addComponent(handle, sourceWorkspace, false);
                } else if (!localContains && remoteContains) {
                    // remote has this item, local doesn't.  This really means we need to remove this from
                    // the remote workspace
                    if (hasSyncState) {
                        // remove the component in the remote accordingly.  This is ONLY done when
                        // the sync state contains this component.  This ensures that we don't
                        // remove any components accidentally from the remote side.
                        makeSync = targetWorkspace.componentOpFactory().removeComponent(handle, false);
                    }
                }
                
                // A null op means nothing is needed for this component. Ops are returned in set
                // iteration order, which is unspecified.
                if (makeSync != null) {
                    componentOps.add(makeSync);
                }
            }
        }

        return componentOps;
    }

    /**
     * @param sourceWorkspace - the workspace which is a member of all component changes
     * @param targetWorkspace - the workspace which is retrieved from for mismatches
     * @param syncReport
     * @return - the component operations necessary to be applied AFTER the flow table items have been
     * removed
     * @throws TeamRepositoryException 
     */
    public static List<IFlowNodeConnection.IComponentOp> getAcceptComponentSynchronizationOps(boolean syncWithFlowState, Collection<? extends IComponentHandle> components, IWorkspaceConnection sourceWorkspace, IWorkspaceConnection targetWorkspace, IChangeHistorySyncReport syncReport) throws TeamRepositoryException {
        // Accept counterpart of the method above. Ops are still built on the target's factory,
        // with the source as the workspace to add from.
        List/*<ItemId<IComponent>>*/ remoteComponentIds = ItemLists.handlesToIds(syncReport.remoteComponents());
        List/*<ItemId<IComponent>>*/ localComponentIds = ItemLists.handlesToIds(syncReport.localComponents());

        // Collecting the ids in a set ensures we only act on a component once.
        Set sysItemIds = new HashSet();
        sysItemIds.addAll(ItemLists.handlesToIds(components));

        // Unlike the deliver variant, this adds all of the source's components, not only those
        // recorded in a flow entry.
        if (syncWithFlowState) {
            // the flow state of each of these components is checked below
            sysItemIds.addAll(ItemLists.handlesToIds(sourceWorkspace.getComponents()));
        }

        List componentOps = new ArrayList();

        for (Iterator iter = sysItemIds.iterator(); iter.hasNext();) {
            IFlowNodeConnection.IComponentOp makeSync = null;

            ItemId sysItemId = (ItemId) iter.next();

            boolean localContains = localComponentIds.contains(sysItemId);
            boolean remoteContains = remoteComponentIds.contains(sysItemId);

            if (localContains && remoteContains) {
                // No changes ever necessary.  The two are in sync for this item
            } else {
                IComponentHandle handle = (IComponentHandle) sysItemId.toHandle();

                // The arguments are swapped compared with the deliver variant: this reads the
                // target's table for its deliver entry toward the source.
                boolean hasSyncState = hasComponentSyncState(handle, targetWorkspace, sourceWorkspace);

                // Here a local-only component is removed only with sync state, and a remote-only
                // one is added only without it. This is the opposite of the deliver rule for
                // additions.
                if (localContains && !remoteContains) {
                    // local does, remote doesn't.  This really means we need to remove this from
                    // the local workspace
                    if (hasSyncState) {
                        // remove the component in the local accordingly.  This is ONLY done when
                        // the sync state contains this component.  This ensures that we don't
                        // remove any components accidentally.
                        makeSync = targetWorkspace.componentOpFactory().removeComponent(handle, false);
                    }

                } else if (!localContains && remoteContains) {
                    // remote has this item, local doesn't.  This really means we need to add this to
                    // the local workspace
                    if (!hasSyncState) {
                        // add the component in the local accordingly.  This is ONLY done when
                        // the sync state doesn't contain this component.
                        makeSync = targetWorkspace.componentOpFactory().addComponent(handle, sourceWorkspace, false);
                    }
                }

                if (makeSync != null) {
                    componentOps.add(makeSync);
                }
            }
        }        


        return componentOps;
    }

    
    /**
     * checks in the agreement table of source to see whether component is set to sync state with target
     */
    public static boolean hasComponentSyncState(IComponentHandle component, IWorkspaceConnection source, IWorkspaceConnection target) {
        // Reads the persisted table, not a working copy, so unsaved edits made elsewhere are not
        // seen.
        IFlowTable table = source.getFlowTable();

        IWorkspaceHandle targetWorkspaceHandle = target.getResolvedWorkspace();

        List componentHandles = getComponentsSyncState(table, targetWorkspaceHandle);

        // Matches by item id, so a handle to a different state of the same component still counts.
        // An empty or missing entry gives false.
        for (Iterator iter = componentHandles.iterator(); iter.hasNext();) {
            IComponentHandle agreementHandle = (IComponentHandle) iter.next();
            if (component.sameItemId(agreementHandle)) {
                return true;
            }
        }

        return false;
    }

    public static List getComponentsSyncState(IFlowTable table, IWorkspaceHandle workspace) {
        // The cast requires the concrete FlowTable; any other IFlowTable implementation throws
        // ClassCastException. When no deliver entry exists, the empty list returned is immutable.
        IFlowEntry agreement = ((FlowTable) table).getDeliverFlow(workspace, true);

        return agreement == null ? Collections.EMPTY_LIST : agreement.getComponentScopes();
    }

    
    /**
     * adds component to the agreement table for component syncing between workspace source and target
     * @throws TeamRepositoryException 
     */
    public static void addComponentSyncState(IWorkspaceConnection sourceConn, IConnection targetConn, IComponentHandle component, IProgressMonitor mon) throws TeamRepositoryException {
        // Baseline targets are ignored. Any other IConnection is cast to a workspace connection,
        // which throws ClassCastException if it is not one.
        if (targetConn instanceof IBaselineConnection) {
            // do nothing
            return;
        }
        
        IWorkspaceConnection targetWorkspaceConn = (IWorkspaceConnection) targetConn;
        
        IFlowTable workingTable = sourceConn.getFlowTable().getWorkingCopy();
        IWorkspaceHandle targetWorkspace = (IWorkspaceHandle) targetWorkspaceConn.getResolvedWorkspace().getItemHandle();
        // The check reads the persisted table. When the component is already recorded,
        // setFlowTable is skipped, so no write happens.
        if (!hasComponentSyncState(component, sourceConn, targetWorkspaceConn)) {
            addComponentSyncState(workingTable, targetWorkspace, component);
            sourceConn.setFlowTable(workingTable, mon);            
        }     
    }
    private static void addComponentSyncState(IFlowTable flowTable, IWorkspaceHandle targetWorkspace, IComponentHandle component) {
        FlowTable ft = (FlowTable) flowTable;
        IFlowEntry flowEntry = ft.getDeliverFlow(targetWorkspace, true);
        // Sync state can only be recorded on an existing deliver entry, such as one created by
        // addFlowTarget.
        if (flowEntry == null) {
            throw new IllegalStateException("Flow table does not contain entry"); //$NON-NLS-1$
        }
        flowEntry.addComponent(component);
    }


    /**
     * removes component from the agreement table for component syncing between workspace source and target
     * @throws TeamRepositoryException 
     */
    public static void removeComponentSyncState(IWorkspaceConnection sourceConn, IConnection targetConn, IComponentHandle component, IProgressMonitor mon) throws TeamRepositoryException {
        if (targetConn instanceof IBaselineConnection) {
            // return doing nothing since there is no corresponding agreement table between workspace and baseline
            return;
        }
        IWorkspaceConnection targetWorkspaceConn = (IWorkspaceConnection) targetConn;
      
        IFlowTable workingTable = sourceConn.getFlowTable().getWorkingCopy();
        IWorkspaceHandle targetWorkspace = (IWorkspaceHandle) targetWorkspaceConn.getResolvedWorkspace().getItemHandle();
        // Unlike the add variant, this writes the table back without first checking whether the
        // component is recorded.
        removeComponentSyncState(workingTable, targetWorkspace, component);
        sourceConn.setFlowTable(workingTable, mon);
        
    }
    
    private static void removeComponentSyncState(IFlowTable flowTable, IWorkspaceHandle targetWorkspace, IComponentHandle component) {
        FlowTable ft = (FlowTable) flowTable;
        IFlowEntry flowEntry = ft.getDeliverFlow(targetWorkspace, true);
        if (flowEntry == null) {
            throw new IllegalStateException("Flow table does not contain entry"); //$NON-NLS-1$
        }
        flowEntry.removeComponent(component);
    }

    
    // Flow table methods

    /**
     * Gets the default flow target from the given flow entries.
     * 
     * @param defaultFlow
     *            the default flow entry, may be <code>null</code>.
     * @param flowEntries
     *            the flow entries to search if the default is not a workspace.
     * @param repository
     *            the repository used when the entry has no remote repository.
     * @param mon
     *            the progress monitor.
     * @return the default {@link IWorkspaceConnection}, or <code>null</code> if there is no workspace flow target.
     * @throws TeamRepositoryException 
     */
    private static IWorkspaceConnection getDefaultFlowTarget(IFlowEntry defaultFlow, List flowEntries, ITeamRepository repository, IProgressMonitor mon) throws TeamRepositoryException {
        // The default entry wins only when it points at a workspace. Otherwise the first workspace
        // entry in list order is used, and entries for other node types are skipped.
        if (defaultFlow != null && defaultFlow.getFlowNode() instanceof IWorkspaceHandle)
            return getConnectionFromFlowEntry(defaultFlow, repository, mon);

        // Try to find a local flow target
        for (Iterator it = flowEntries.iterator(); it.hasNext();) {
            IFlowEntry flow = (IFlowEntry) it.next();
            if (flow.getFlowNode() instanceof IWorkspaceHandle) {
                return getConnectionFromFlowEntry(flow, repository, mon);
            }
        }
            
        return null;
        
    }
    
    /**
     * Gets the default incoming flow target for the workspace.
     * 
     * @param conn
     *            the workspace connection.
     * @param mon
     *            the progress monitor.
     * @return the default {@link IWorkspaceConnection}, or <code>null</code> if there is no workspace flow target.
     * @throws TeamRepositoryException 
     */
    public static IWorkspaceConnection getDefaultIncomingFlowTarget(IWorkspaceConnection conn, IProgressMonitor mon) throws TeamRepositoryException {
        IFlowTable table = conn.getFlowTable();
        
        return getDefaultFlowTarget(table.getDefaultAcceptFlow(), table.acceptSources(), conn.teamRepository(), mon);
               
    }

    /**
     * Gets the default outgoing flow target for the workspace.
     * 
     * @param conn
     *            the workspace connection.
     * @param mon
     *            the progress monitor.
     * @return the default {@link IWorkspaceConnection}, or <code>null</code> if there is no workspace flow target.
     * @throws TeamRepositoryException 
     */
    public static IWorkspaceConnection getDefaultOutgoingFlowTarget(IWorkspaceConnection conn, IProgressMonitor mon) throws TeamRepositoryException {
        IFlowTable table = conn.getFlowTable();

        return getDefaultFlowTarget(table.getDefaultDeliverFlow(), table.deliverTargets(), conn.teamRepository(), mon);        
    }
    
    /**
     * Gets a Connection descriptor for the default flow target from the given flow entries.
     * This implementation never connects to the repository as opposed to
     * {@link FlowUtils#getDefaultFlowTarget(IFlowEntry, List, ITeamRepository, IProgressMonitor)}
     * 
     * @param defaultFlow
     *            the default flow entry, may be <code>null</code>.
     * @param flowEntries
     *            the flow entries to search if the default is not a workspace.
     * @param repository
     *            the repository used when the entry has no remote repository.
     * @return the default {@link ConnectionDescriptor}, or <code>null</code> if there is no workspace flow target.
     */
    private static ConnectionDescriptor getDefaultFlowTargetDescriptor(IFlowEntry defaultFlow, List flowEntries, ITeamRepository repository) {
        // Same selection rule as getDefaultFlowTarget, but it builds a descriptor instead of
        // opening a connection.
        if (defaultFlow != null && defaultFlow.getFlowNode() instanceof IWorkspaceHandle)
            return createConnectionDescriptorFromFlowEntry(defaultFlow, repository);
        
        // Try to find a local flow target
        for (Iterator it = flowEntries.iterator(); it.hasNext();) {
            IFlowEntry flow = (IFlowEntry) it.next();
            if (flow.getFlowNode() instanceof IWorkspaceHandle) {
                return createConnectionDescriptorFromFlowEntry(flow, repository);
            }
        }

        return null;
    }
    /**
     * Gets a Connection descriptor for the default incoming flow target for the workspace.
     * This implementation never connects to the repository as opposed to
     * {@link FlowUtils#getDefaultIncomingFlowTarget(IWorkspaceConnection, IProgressMonitor)}
     * 
     * @param conn
     *            the workspace connection.
     * @return the default {@link ConnectionDescriptor}, or <code>null</code> if there is no workspace flow target.
     */
    public static ConnectionDescriptor getDefaultIncomingFlowTargetDescriptor(IWorkspaceConnection conn) {
        IFlowTable table = conn.getFlowTable();
        
        return getDefaultFlowTargetDescriptor(table.getDefaultAcceptFlow(), table.acceptSources(), conn.teamRepository());
               
    }

    /**
     * Gets a Connection descriptor for the default outgoing flow target for the workspace.
     * This implementation never connects to the repository as opposed to
     * {@link FlowUtils#getDefaultOutgoingFlowTarget(IWorkspaceConnection, IProgressMonitor)}
     * 
     * @param conn
     *            the workspace connection.
     * @return the default {@link ConnectionDescriptor}, or <code>null</code> if there is no workspace flow target.
     */
    public static ConnectionDescriptor getDefaultOutgoingFlowTargetDescriptor(IWorkspaceConnection conn) {
        IFlowTable table = conn.getFlowTable();

        return getDefaultFlowTargetDescriptor(table.getDefaultDeliverFlow(), table.deliverTargets(), conn.teamRepository());        
    }

    
    /**
     * @param defaultRepository the repository used when the entry has no remote repository
     * @return A connection descriptor from the IFlowEntry.
     */
    private static ConnectionDescriptor createConnectionDescriptorFromFlowEntry(IFlowEntry flowEntry, ITeamRepository defaultRepository) {
        ConnectionDescriptor desc = null;

        // Both the remote id and the remote URI must be set to describe a remote repository; if
        // either is null, the default repository is used.
        if (flowEntry.getRemoteRepositoryIdentifier() != null && flowEntry.getRemoteRepositoryURI() != null) {
            desc = new ConnectionDescriptor(flowEntry.getRemoteRepositoryIdentifier(), flowEntry.getRemoteRepositoryURI(), (IContextHandle) flowEntry.getFlowNode());
        } else {
            desc = new ConnectionDescriptor(defaultRepository.getId(), defaultRepository.getRepositoryURI(), (IContextHandle) flowEntry.getFlowNode());
        }

        return desc;
    }
    
    private static IWorkspaceConnection getConnectionFromFlowEntry(IFlowEntry flowEntry, ITeamRepository defaultRepository, IProgressMonitor mon) throws TeamRepositoryException {
    	IWorkspaceHandle wsHandle = (IWorkspaceHandle) flowEntry.getFlowNode();
		ITeamRepository repo;
		// A null remote URI means the target is in the default repository. Otherwise the
		// repository is looked up by URI through the platform's repository service.
		if (flowEntry.getRemoteRepositoryURI() == null) {
			repo = defaultRepository;
		} else {
			repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(flowEntry.getRemoteRepositoryURI());
		}
		return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(wsHandle, mon);
    }
    
    /**
     * Add a flow target and make it the default accept and deliver target for a local workspace.
     * 
     * @param local
     *            the local workspace connection.
     * @param remote
     *            the target workspace connection.
     * @param mon
     *            the progress monitor.
     * @throws TeamRepositoryException 
     */
    public static void addFlowTarget(IWorkspaceConnection local, IWorkspaceConnection remote, IProgressMonitor mon)
            throws TeamRepositoryException {

        addFlowTarget(local, remote, true, mon);

    }

    /**
     * Add a flow target and optionally make it the default accept and deliver target for a local
     * workspace.
     * 
     * @param local
     *            the local workspace connection.
     * @param remote
     *            the target workspace connection.
     * @param setDefault
     *            whether to make the target the default.
     * @param mon
     *            the progress monitor.
     * @throws TeamRepositoryException 
     */
    public static void addFlowTarget(IWorkspaceConnection local, IWorkspaceConnection remote, boolean setDefault,
            IProgressMonitor mon) throws TeamRepositoryException {

        // All edits go to the working copy and reach the workspace in one setFlowTable call.
        IFlowTable flowTable = local.getFlowTable().getWorkingCopy();

        addFlowTarget(flowTable, local, remote, setDefault);

        local.setFlowTable(flowTable, mon);

    }

    /**
     * Sets the default accept and deliver target for a local workspace.
     * 
     * @param local
     *            the local workspace connection.
     * @param remote
     *            the default target workspace connection.
     * @param mon
     *            the progress monitor.
     * @throws TeamRepositoryException 
     */
    public static void setDefaultFlowTarget(IWorkspaceConnection local, IWorkspaceConnection remote,
            IProgressMonitor mon) throws TeamRepositoryException {
        IFlowTable flowTable = local.getFlowTable().getWorkingCopy();

        // A null remote unsets both defaults instead of setting them.
        setDefaultFlowTarget(flowTable, remote == null ? null : remote.getResolvedWorkspace());

        local.setFlowTable(flowTable, mon);
    }

    public static void addFlowTarget(IFlowTable flowTable, IWorkspaceConnection local, IWorkspaceConnection remote,
            boolean makeDefaultFlow) throws TeamRepositoryException {
        // only sync the intersection of the workspaces' components
        List/*<ItemId<IComponent>>*/ localComponents = ItemLists.handlesToIds(local.getComponents());
        List/*<ItemId<IComponent>>*/ remoteComponents = ItemLists.handlesToIds(remote.getComponents());

        // The deliver scope is the intersection of both workspaces' components; for example, local
        // {A, B, C} and remote {B, C, D} give {B, C}.
        localComponents.retainAll(remoteComponents);

        IWorkspaceHandle target = (IWorkspaceHandle) remote.getResolvedWorkspace().getItemHandle();
        UUID repoId = null;
        String repoURI = null;
        // The repository id and URI stay null when both workspaces share a repository. Connection
        // and descriptor lookups then fall back to the local repository.
        if (remote.teamRepository() != null && !remote.teamRepository().equals(local.teamRepository())) {
            repoId = remote.teamRepository().getId();
            repoURI = remote.teamRepository().getRepositoryURI();
        }

        // The accept entry carries no component scope. Only the deliver entry does, and that is
        // what the sync-state helpers read.
        flowTable.addAcceptFlow(target, repoId, repoURI, Collections.EMPTY_LIST, null);
        flowTable.addDeliverFlow(target, repoId, repoURI, ItemLists.idsToHandles(localComponents), null);

        // set the default if it was the first flow table element or if requested
        // (flowTable is a copy before call so .size counts also added elements)
        if (flowTable.acceptSources().size() == 1 || makeDefaultFlow) {
            // Adding to a table with no accept sources gives a size of 1, so the target becomes
            // both default and current even when makeDefaultFlow is false.
            setDefaultFlowTarget(flowTable, target);
            setCurrentFlowTarget(flowTable, target);
        }
    }

    /**
     * Sets the current incoming and outgoing flow target for the workspace.
     */
    public static void setCurrentFlowTarget(IFlowTable flowTable, IWorkspaceHandle workspace) {
        // Null clears the current flow in both directions. For a workspace with no accept or no
        // deliver entry, that direction's current flow is left as it was.
        if (workspace == null) {
            flowTable.unsetCurrentAcceptFlow();
            flowTable.unsetCurrentDeliverFlow();
        } else {
            IFlowEntry flowEntry = flowTable.getAcceptFlow(workspace);
            if (flowEntry != null) {
                flowTable.setCurrent(flowEntry);
            }
            flowEntry = flowTable.getDeliverFlow(workspace);
            if (flowEntry != null) {
                flowTable.setCurrent(flowEntry);
            }
        }
    }

    /**
     * Sets the default incoming and outgoing flow target for the workspace.
     * 
     * @param flowTable
     *            the flow table to update.
     * @param workspace
     *            the target workspace, or <code>null</code> to unset the defaults.
     */
    public static void setDefaultFlowTarget(IFlowTable flowTable, IWorkspaceHandle workspace) {

        // Same rule for defaults: null clears both, and a direction with no entry for the
        // workspace keeps its existing default.
        if (workspace == null) {
            flowTable.unsetDefaultAcceptFlow();
            flowTable.unsetDefaultDeliverFlow();
        } else {
            IFlowEntry flowEntry = flowTable.getAcceptFlow(workspace);
            if (flowEntry != null) {
                flowTable.setDefault(flowEntry);
            }
            flowEntry = flowTable.getDeliverFlow(workspace);
            if (flowEntry != null) {
                flowTable.setDefault(flowEntry);
            }
        }
    }
}
