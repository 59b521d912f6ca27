/*
 * Edits and queries flow tables, which list a workspace's accept sources and deliver targets with
 * optional per-component scopes. Each mutating entry point takes a working copy of the
 * connection's flow table, changes it through the table-level helpers, then writes it back with
 * setFlowTable, so nothing is replaced until that last call. Single-entry lookups go through
 * getDeliverFlow and getAcceptFlow, which cast the table to FlowTable. The default-target methods
 * turn the default entry, or the first workspace entry, into a connection or a
 * ConnectionDescriptor.
 */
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

public class FlowUtils {
	/**
	 * Get the ops required to propagate the basis component set
	 * 
	 * @param workspaceContext 
	 *            If workspaceContext is true then components from the source
	 *            workspace are included in the set of components to check for
	 *            deliverability.
	 * @param components the components
	 * @param source the source
	 * @param target the target
	 * @param report the sync report
	 * @return a list of ops
	 * @throws TeamRepositoryException 
	 */
	public static List<IFlowNodeConnection.IComponentOp> getAcceptComponentSynchronizationOps(boolean workspaceContext, Collection<? extends IComponentHandle> components, IWorkspaceConnection source, IWorkspaceConnection target, IChangeHistorySyncReport report) throws TeamRepositoryException {
		// Membership of each component id in these two report lists decides which case below
		// applies.
		List<ItemId<IComponent>> remoteComponents = ItemLists.handlesToIds(report.remoteComponents());
		List<ItemId<IComponent>> localComponents = ItemLists.handlesToIds(report.localComponents());
		// A set, so a component named both in components and in source's component list is
		// examined once.
		Set<ItemId<IComponent>> affectedComponents = new HashSet<ItemId<IComponent>>();
		
		affectedComponents.addAll(ItemLists.handlesToIds(components));
		if (workspaceContext) {
			affectedComponents.addAll(ItemLists.handlesToIds(source.getComponents()));
		}
		List<IFlowNodeConnection.IComponentOp> componentOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
		// Example: a component only in localComponents whose id is in the deliver scope that
		// target's table holds for source gets a remove op; one only in remoteComponents and
		// absent from that scope gets an add op sourced from source; every other mix yields no op.
		for (ItemId<IComponent> componentId : affectedComponents) {
			boolean existsLocal = localComponents.contains(componentId);
			boolean existsRemote = remoteComponents.contains(componentId);
			
			// component in sync
			if (existsLocal && existsRemote)
				continue;
			
			// this component needs some action
			IComponentHandle componentHandle = (IComponentHandle) componentId.toHandle();
			// Arguments go in as (target, source), so this reads target's flow table and its
			// deliver flow to source's workspace.
			boolean hasFlow = hasComponentSyncState(componentHandle, target, source);
			
			IFlowNodeConnection.IComponentOp op = null;
			// A component in neither list falls through both branches and produces no op.
			if (existsLocal && (!existsRemote)) {
				// local-only
				if (hasFlow) {
					op = target.componentOpFactory().removeComponent(componentHandle, false);
				}
			} else if ((!existsLocal) && existsRemote) {
				// remote-only component
				if (!hasFlow) {
					op = target.componentOpFactory().addComponent(componentHandle, source, false);
				}
			}
			// Only non-null ops are collected, so the list is empty when every affected component
			// is in sync.
			if (op != null) componentOps.add(op);
		}
		return componentOps;
	}
	
	/**
	 * True when source's table has a deliver flow to target's resolved workspace whose scopes hold
	 * a handle with the same item id as component; comparing by sameItemId lets distinct handle
	 * objects match. No deliver flow gives an empty scope list and so false.
	 */
	public static boolean hasComponentSyncState(IComponentHandle component, IWorkspaceConnection source, IWorkspaceConnection target) {
		IFlowTable flowTable = source.getFlowTable();
		IWorkspaceHandle targetWorkspaceHandle = target.getResolvedWorkspace();
		List componentHandles = getComponentsSyncState(flowTable, targetWorkspaceHandle);
		for (Iterator i = componentHandles.iterator(); i.hasNext();) {
			IComponentHandle componentHandle = (IComponentHandle) i.next();
			if (component.sameItemId(componentHandle)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns an empty list rather than null when no deliver flow exists, so callers iterate
	 * without a null check.
	 */
	public static List getComponentsSyncState(IFlowTable flowTable, IWorkspaceHandle target) {
		IFlowEntry entry = getDeliverFlow(flowTable, target);
		return entry == null ? Collections.EMPTY_LIST : entry.getComponentScopes();
	}
	
	private static IFlowEntry getDeliverFlow(IFlowTable flowTable, IWorkspaceHandle target) {
		return ((FlowTable)flowTable).getDeliverFlow(target, true);
	}
	
	/**
	 * Returns without change for a baseline target, and also when the component is already in
	 * scope, so a repeat call adds no duplicate and skips the server write.
	 */
	public static void addComponentSyncState(IWorkspaceConnection sourceConnection, IConnection targetConnection, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		if (targetConnection instanceof IBaselineConnection)
			return;
		IWorkspaceConnection target = (IWorkspaceConnection)targetConnection;
	    IFlowTable flowTable = sourceConnection.getFlowTable().getWorkingCopy();
	    IWorkspaceHandle targetWorkspace = (IWorkspaceHandle) target.getResolvedWorkspace().getItemHandle();
	    
        // This check reads sourceConnection's current table, not the working copy made above.
        if (!hasComponentSyncState(component, sourceConnection, target)) {
		    addComponentSyncState(flowTable, targetWorkspace, component);
		    sourceConnection.setFlowTable(flowTable, monitor);
	    }
    }
	
	/**
	 * Precondition: a deliver flow to target must already exist, such as one made by
	 * addFlowTarget; otherwise IllegalStateException.
	 */
	private static void addComponentSyncState(IFlowTable flowTable, IWorkspaceHandle target, IComponentHandle componentToAdd) {
		IFlowEntry flowEntry = getDeliverFlow(flowTable, target);
		if (flowEntry == null) {
			throw new IllegalStateException("Flow table does not contain entry");
		}
		flowEntry.addComponent(componentToAdd);
	}

    /**
     * Unlike the add path there is no membership check, so setFlowTable runs on every call with a
     * workspace target; a baseline target returns at once.
     */
    public static void removeComponentSyncState(IWorkspaceConnection sourceConnection, IConnection targetConnection, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		if (targetConnection instanceof IBaselineConnection)
			return;
		IWorkspaceConnection target = (IWorkspaceConnection)targetConnection;
		IFlowTable flowTable = sourceConnection.getFlowTable().getWorkingCopy();
		IWorkspaceHandle targetWorkspace = (IWorkspaceHandle) target.getResolvedWorkspace().getItemHandle();
	    
		removeComponentSyncState(flowTable, targetWorkspace, component);
		sourceConnection.setFlowTable(flowTable, monitor);
	}
    
    private static void removeComponentSyncState(IFlowTable flowTable, IWorkspaceHandle target, IComponentHandle componentToRemove) {
		IFlowEntry flowEntry = getDeliverFlow(flowTable, target);
		if (flowEntry == null) {
			throw new IllegalStateException("Flow table does not contain entry");
		}
		flowEntry.removeComponent(componentToRemove);
	}
    
    /**
     * Prefers the default entry when its node is a workspace, else the first workspace entry of
     * flowEntries in list order; null when neither exists, so non-workspace nodes never become
     * connections.
     */
    private static IWorkspaceConnection getDefaultFlowTarget(IFlowEntry entry, List<IFlowEntry> flowEntries, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
	    if (entry != null) {
	    	if (entry.getFlowNode() instanceof IWorkspaceHandle) {
	    		return getConnectionFromFlowEntry(entry, repository, monitor);
	    	}
	    }
	    for (Iterator i = flowEntries.iterator(); i.hasNext();) {
	    	entry = (IFlowEntry) i.next();
	    	if (entry.getFlowNode() instanceof IWorkspaceHandle) {
	    		return getConnectionFromFlowEntry(entry, repository, monitor);
	    	}
	    }
	    return null;
    }

	/**
	 * Applies that rule to the default accept flow and accept sources.
	 */
	public static IWorkspaceConnection getDefaultIncomingFlowTarget(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		IFlowTable flowTable = connection.getFlowTable();
	    return getDefaultFlowTarget(flowTable.getDefaultAcceptFlow(), flowTable.acceptSources(), connection.teamRepository(), monitor);
    }

	public static IWorkspaceConnection getDefaultOutgoingFlowTarget(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		IFlowTable flowTable = connection.getFlowTable();
	    return getDefaultFlowTarget(flowTable.getDefaultDeliverFlow(), flowTable.deliverTargets(), connection.teamRepository(), monitor);
    }
	
	/**
	 * Same selection as getDefaultFlowTarget, but builds a descriptor without opening a
	 * connection, so it needs no monitor and throws no checked exception.
	 */
	private static ConnectionDescriptor getDefaultFlowTargetDescriptor(IFlowEntry entry, List<IFlowEntry> flowEntries, ITeamRepository repository) {
	    if (entry != null) {
	    	if (entry.getFlowNode() instanceof IWorkspaceHandle) {
	    		return createConnectionDescriptorFromFlowEntry(entry, repository);
	    	}
	    }
	    for (Iterator i = flowEntries.iterator(); i.hasNext();) {
	    	entry = (IFlowEntry) i.next();
	    	if (entry.getFlowNode() instanceof IWorkspaceHandle) {
	    		return createConnectionDescriptorFromFlowEntry(entry, repository);
	    	}
	    }
	    return null;
    }
	
	public static ConnectionDescriptor getDefaultIncomingFlowTargetDescriptor(IWorkspaceConnection connection) {
		IFlowTable flowTable = connection.getFlowTable();
	    return getDefaultFlowTargetDescriptor(flowTable.getDefaultAcceptFlow(), flowTable.acceptSources(), connection.teamRepository());
    }

	public static ConnectionDescriptor getDefaultOutgoingFlowTargetDescriptor(IWorkspaceConnection connection) {
		IFlowTable flowTable = connection.getFlowTable();
	    return getDefaultFlowTargetDescriptor(flowTable.getDefaultDeliverFlow(), flowTable.deliverTargets(), connection.teamRepository());
    }
	
	/**
	 * The entry's remote id and URI are used only when both are set; if either is null the
	 * descriptor points at defaultRepository.
	 */
	private static ConnectionDescriptor createConnectionDescriptorFromFlowEntry(IFlowEntry flowEntry, ITeamRepository defaultRepository) {
		if (flowEntry.getRemoteRepositoryIdentifier() != null && flowEntry.getRemoteRepositoryURI() != null) {
			return new ConnectionDescriptor(flowEntry.getRemoteRepositoryIdentifier(), flowEntry.getRemoteRepositoryURI(), (IContextHandle) flowEntry.getFlowNode());
		} else {
			return new ConnectionDescriptor(defaultRepository.getId(), defaultRepository.getRepositoryURI(), (IContextHandle) flowEntry.getFlowNode());
		}
	}
	
	/**
	 * A null remote URI means the workspace is in the given repository; otherwise the repository
	 * is looked up by URI through the platform's repository service, and that repository's
	 * workspace manager opens the connection.
	 */
	private static IWorkspaceConnection getConnectionFromFlowEntry(IFlowEntry entry, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
	    IWorkspaceHandle wsHandle = (IWorkspaceHandle)entry.getFlowNode();
		ITeamRepository repo;
	    if (entry.getRemoteRepositoryURI() == null) {
	    	repo = repository;
	    } else {
	    	repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(entry.getRemoteRepositoryURI());
	    }
	    return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(wsHandle, monitor);
    }

	/**
	 * Always makes remote the default and current target.
	 */
	public static void addFlowTarget(
    	IWorkspaceConnection local, IWorkspaceConnection remote, IProgressMonitor monitor) 
		throws TeamRepositoryException {
		addFlowTarget(local, remote, true, monitor);
	}
		   
	public static void addFlowTarget(
        IWorkspaceConnection local, IWorkspaceConnection remote, boolean setDefault, IProgressMonitor monitor) 
    	throws TeamRepositoryException {
        IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
        
        addFlowTarget(flowTable, local, remote, setDefault);

        local.setFlowTable(flowTable, monitor);
    } 
	
	/**
	 * A null remote clears the default accept and deliver flows instead.
	 */
	public static void setDefaultFlowTarget(
        IWorkspaceConnection local, IWorkspaceConnection remote, IProgressMonitor monitor) 
    	throws TeamRepositoryException {
        IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
        
        setDefaultFlowTarget(flowTable, remote == null ? null : remote.getResolvedWorkspace());

        local.setFlowTable(flowTable, monitor);
    } 
	
	/**
	 * The accept flow gets an empty scope; the deliver scope is the components both workspaces
	 * share. Example: local holds A, B, C and remote holds B, C, D, so retainAll leaves B and C.
	 */
	public static void addFlowTarget(IFlowTable flowTable,
			IWorkspaceConnection local, IWorkspaceConnection remote,
			boolean makeDefaultFlow) throws TeamRepositoryException {
		List<ItemId<IComponent>> localComponents = ItemLists.handlesToIds(local.getComponents()); 
		List<ItemId<IComponent>> remoteComponents = ItemLists.handlesToIds(remote.getComponents());
		localComponents.retainAll(remoteComponents);
		IWorkspaceHandle target = (IWorkspaceHandle) remote.getResolvedWorkspace().getItemHandle();
		UUID repoId = null;
		String repoURI = null;
		// Id and URI stay null when remote has no repository or shares local's, which the entry
		// readers above treat as the local repository.
		if (remote.teamRepository() == null || remote.teamRepository().equals(local.teamRepository())) {
			// empty for local branch deliver/accept
		} else {
			repoId = remote.teamRepository().getId();
			repoURI = remote.teamRepository().getRepositoryURI();
		}
		flowTable.addAcceptFlow(target, repoId, repoURI, Collections.EMPTY_LIST, null);
		flowTable.addDeliverFlow(target, repoId, repoURI, ItemLists.idsToHandles(localComponents), null);
		// When this is the only accept source, the new target becomes default and current even if
		// makeDefaultFlow is false.
		if (flowTable.acceptSources().size() == 1 || makeDefaultFlow) {
			setDefaultFlowTarget(flowTable, target);
			setCurrentFlowTarget(flowTable, target);
		}
	}
	
	/**
	 * A null target clears both current flows; otherwise each direction with an entry for target
	 * is made current and a missing direction is left as it was.
	 */
	public static void setCurrentFlowTarget(IFlowTable flowTable, IWorkspaceHandle target) {
		if (target == null) {
			flowTable.unsetCurrentAcceptFlow();
			flowTable.unsetCurrentDeliverFlow();
		} else {
			IFlowEntry acceptEntry = flowTable.getAcceptFlow(target);
			if (acceptEntry != null)
	    		flowTable.setCurrent(acceptEntry);
	    	IFlowEntry deliverEntry = flowTable.getDeliverFlow(target);
	    	if (deliverEntry != null)
		    	flowTable.setCurrent(deliverEntry);
		}
	}
	/**
	 * Same rule as setCurrentFlowTarget, applied to the default flags.
	 */
	public static void setDefaultFlowTarget(IFlowTable flowTable, IWorkspaceHandle target) {
		if (target == null) {
			flowTable.unsetDefaultAcceptFlow();
			flowTable.unsetDefaultDeliverFlow();
		} else {
			IFlowEntry acceptEntry = flowTable.getAcceptFlow(target);
			if (acceptEntry != null)
	    		flowTable.setDefault(acceptEntry);
	    	IFlowEntry deliverEntry = flowTable.getDeliverFlow(target);
	    	if (deliverEntry != null)
		    	flowTable.setDefault(deliverEntry);
		}
	}
	
	public static boolean hasDeliverFlow(IWorkspaceConnection source, IWorkspaceConnection target) {
		if (getDeliverFlow(source.getFlowTable(), target.getResolvedWorkspace()) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks target's table for an accept flow from source's resolved workspace.
	 */
	public static boolean hasAcceptFlow(IWorkspaceConnection target, IWorkspaceConnection source) {
		if (getAcceptFlow(target.getFlowTable(), source.getResolvedWorkspace()) != null) {
			return true;
		} else {
			return false;
		}
	}

	private static IFlowEntry getAcceptFlow(IFlowTable flowTable,
			IWorkspaceHandle source) {
		return ((FlowTable)flowTable).getAcceptFlow(source, true);
	}

}
