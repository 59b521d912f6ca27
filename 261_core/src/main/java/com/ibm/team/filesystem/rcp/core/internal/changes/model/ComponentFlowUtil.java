/*
 * Works out how a component stands between a local and a remote connection, and edits the local
 * workspace's flow table to add, remove, query and select collaborations with other workspaces.
 * The helpers that take connections share one pattern: take a working copy of the flow table,
 * change it through the matching IFlowTable overload, then store it with setFlowTable.
 * acceptComponent acts on a context's flow type. It adds or drops the component in the local
 * workspace, updates component sync state through FlowUtils, and refreshes the compare. Default
 * and current selections are applied to both the accept entry and the deliver entry of a target,
 * where those entries exist.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ComponentFlowUtil {
	
	/**
	 * Returns a code chosen by checks in a fixed order: identical connections give 1, then the
	 * component on both sides gives 2 and on neither side gives 7. Only the one-sided cases go on
	 * to the flow checks. Example: the local workspace has the component, the remote workspace
	 * lacks it, and the deliver flow to the remote lists it, giving 6; with no such flow entry the
	 * result is 3.
	 */
	public static int getComponentFlowType(ComponentSyncInfo info) throws TeamRepositoryException {
		
		// This is a reference comparison, so two null connections also return 1.
		if (info.getLocalConnection() == info.getRemote()) {
			// Remote connection is the same as local
			return 1;
		}
		
		IComponent component = info.getComponent();
		
		// A null connection counts as not containing the component.
		boolean existsLocal = info.getLocalConnection() != null && ModelUtil.hasComponent(info.getLocalConnection(), component);
		boolean existsRemote = info.getRemote() != null && ModelUtil.hasComponent(info.getRemote(), component);
		
		if (existsLocal && existsRemote) {
			return 2;
		}
		
		if (! existsLocal && ! existsRemote) {
			return 7;
		}
		
		// The flow table is consulted only when both sides are workspaces, because the remote must
		// resolve to a workspace to look up a deliver flow.
		boolean workspaceComparison = info.getLocalConnection() instanceof IWorkspaceConnection 
			&& info.getRemote() instanceof IWorkspaceConnection;
		
		if (workspaceComparison) {

			boolean hasFlow = workspaceComparison
				&& hasComponentSyncState(info);
			
			if (existsLocal && !existsRemote) {
				return hasFlow ? 6 : 3;
			} else {
				return hasFlow ? 4 : 5;
			}

		}
		
		// A non-workspace comparison, such as a baseline remote, never reads the flow table, so
		// one-sided presence maps straight to 3 or 4.
		if ((existsLocal && !existsRemote)) {
			return 3;
		} else {
			return 4;
		}
	}
	
	/**
	 * Returns true when the component's item id appears among the component scopes of the local
	 * deliver flow to the remote's resolved workspace.
	 */
	private static boolean hasComponentSyncState(ComponentSyncInfo info) throws TeamRepositoryException {
		
		// Returning here before the cast below avoids a ClassCastException for baseline remotes.
		if (info.getRemote() instanceof IBaselineConnection) {
			return false;
		}
		
		IFlowTable flowTable = info.getLocal().getFlowTable();
		
		IWorkspaceHandle target = ((IWorkspaceConnection) info.getRemote()).getResolvedWorkspace(); 
		
		List componentHandles = getComponentsSyncState(flowTable, target);
		
		IComponentHandle componentHandle;
		for (Iterator i = componentHandles.iterator(); i.hasNext();) {
			componentHandle = (IComponentHandle) i.next();
			if (info.getComponent().sameItemId(componentHandle)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A missing deliver flow yields an empty list, so the caller's loop falls through to false.
	 */
	private static List getComponentsSyncState(IFlowTable flowTable, IWorkspaceHandle target) {
		IFlowEntry entry = flowTable.getDeliverFlow(target);
		if (entry == null) {
			return Collections.EMPTY_LIST;
		} else {
		    return entry.getComponentScopes();
		}
	}

	/**
	 * Changes are made on a working copy, and they take effect only when setFlowTable stores that
	 * copy back.
	 */
	public static void addCollaboration(IWorkspaceConnection local, IWorkspaceConnection remote, IProgressMonitor monitor) throws TeamRepositoryException {
		IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
		addCollaboration(flowTable, local, remote);
		local.setFlowTable(flowTable, monitor);
		return;
	}

	/**
	 * Adds an accept flow from the remote workspace and a deliver flow to it, scoped to the
	 * components both workspaces hold. It only edits the given table, so the caller must store it.
	 */
	public static void addCollaboration(IFlowTable flowTable, IWorkspaceConnection local, IWorkspaceConnection remote) throws TeamRepositoryException {

		// Add the comps in both the workspaces to the flow table
		List components = ModelUtil.getCommonComponents(local, remote);
		
		IWorkspaceHandle target = (IWorkspaceHandle) remote.getResolvedWorkspace().getItemHandle();
		
		flowTable.addAcceptFlow(target);
		flowTable.addDeliverFlow(target, components);
		
		// If this is the first collaboration make it the default and current as well.		
		if (flowTable.acceptSources().size() == 1) {
			setDefaultCollaboration(flowTable, target);
			setCurrentCollaboration(flowTable, target);
		}

		return;
	}

	public static void removeCollaboration(IWorkspaceConnection local, IWorkspaceConnection remote, IProgressMonitor monitor) throws TeamRepositoryException {
		IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
		removeCollaboration(flowTable, remote.getResolvedWorkspace());
		local.setFlowTable(flowTable, monitor);
		return;
	}
	
	/**
	 * Removes both flow directions on the given table only; nothing is stored here.
	 */
	public static void removeCollaboration(IFlowTable flowTable, IWorkspaceHandle remote) {
		flowTable.removeAcceptFlow(remote);
		flowTable.removeDeliverFlow(remote);		
	}

	/**
	 * Takes any flow node rather than a workspace, and stores the edited copy itself.
	 */
	public static void removeCollaboration(IWorkspaceConnection local, IFlowNodeHandle remote, IProgressMonitor monitor) throws TeamRepositoryException {
		IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
		flowTable.removeAcceptFlow(remote);
		flowTable.removeDeliverFlow(remote);
		local.setFlowTable(flowTable, monitor);
		return;
	}
	
	/**
	 * True if either an accept flow or a deliver flow exists for the remote, read from the stored
	 * flow table rather than a working copy.
	 */
	public static boolean hasCollaboration(IWorkspaceConnection local, IWorkspaceConnection remote) throws TeamRepositoryException {		
		IWorkspace target = remote.getResolvedWorkspace();
		if (local.getFlowTable().getAcceptFlow(target) != null
				|| local.getFlowTable().getDeliverFlow(target) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Only context types 5 and 6 are handled, and any other type throws IllegalStateException.
	 * Progress is split 80/10/10 across the component change, the sync state update and the
	 * compare refresh. This order lets the refresh see both earlier changes. The context is cast
	 * to ComponentSyncContext for the refresh.
	 */
	public static void acceptComponent(IComponentSyncContext context, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {

		monitor = ModelUtil.monitorFor(monitor);
		
		try {
		
			monitor.beginTask("", 100);

			switch (context.getType()) {

				case 5: {
	
					ComponentSyncInfo info = context.getComponentSyncInfo();
					// The remote's kind selects the addComponent overload; a remote that is
					// neither a workspace nor a baseline throws before any change is made.
					if (info.getRemote() instanceof IWorkspaceConnection) {
						
						info.getLocal().addComponent(
								info.getComponent(), 
								(IWorkspaceConnection) info.getRemote(), 
								false, new SubProgressMonitor(monitor, 80));
						
						
					} else if (info.getRemote() instanceof IBaselineConnection) {
					
						info.getLocal().addComponent(
								info.getComponent(), (IBaselineConnection) info.getRemote(), false,
								new SubProgressMonitor(monitor, 80));
						
					} else {
						throw new IllegalArgumentException("Internal Error: Unsupported type " + info.getRemote());
					}
					
					FlowUtils.addComponentSyncState(info.getLocal(), info.getRemote(), info.getComponent(), new SubProgressMonitor(monitor, 10));
			
					((ComponentSyncContext) context).refreshCompare(new SubProgressMonitor(
							monitor, 10));
	
					break;
				}
	
				case 6: {
					
					ComponentSyncInfo info = context.getComponentSyncInfo();
					info.getLocal().dropComponent(info.getComponent(), false, new SubProgressMonitor(monitor, 80));
					FlowUtils.removeComponentSyncState(info.getLocal(), info.getRemote(), info.getComponent(), new SubProgressMonitor(monitor, 10));
					
					((ComponentSyncContext) context).refreshCompare(new SubProgressMonitor(monitor, 10));
					
					break;
				}
				
				default: throw new IllegalStateException("Internal Error: Unexpected context's flow type " + context.getType());
			}
		
		} finally {
			// Runs in finally, so the monitor is finished even when a step throws.
			monitor.done();
		}
		
		return;
	}
	
	/**
	 * A null target clears the default in both directions. Otherwise each existing entry for the
	 * target becomes the default, and a direction with no entry keeps its previous default.
	 */
	public static void setDefaultCollaboration(IFlowTable flowTable, IWorkspaceHandle target) {
		if (target == null) {
			flowTable.unsetDefaultAcceptFlow();
			flowTable.unsetDefaultDeliverFlow();
		} else {
			IFlowEntry acceptEntry = flowTable.getAcceptFlow(target);
			if (acceptEntry != null) {
				flowTable.setDefault(acceptEntry);
			}
			IFlowEntry deliverEntry = flowTable.getDeliverFlow(target);
			if (deliverEntry != null) {
				flowTable.setDefault(deliverEntry);
			}
		}
	}
	
	/**
	 * Lists only accept sources whose flow node is a workspace handle, so deliver-only targets and
	 * other node kinds are left out; with no sources the array is empty.
	 */
	public static IWorkspaceHandle[] getAllCollaborations(IWorkspaceConnection connection) {
		List<IWorkspaceHandle> result = new ArrayList<IWorkspaceHandle>();
		IFlowTable flowTable = connection.getFlowTable();
		for (java.util.Iterator i = flowTable.acceptSources().iterator(); i.hasNext();) {
			IFlowEntry entry = (IFlowEntry) i.next();
			if (entry.getFlowNode() instanceof IWorkspaceHandle) {
				result.add((IWorkspaceHandle) entry.getFlowNode());
			}
		}			
		return result.toArray(new IWorkspaceHandle[result.size()]);
	}
	
	/**
	 * Returns null when there is no current accept flow or its node is not a workspace handle.
	 */
	public static IWorkspaceHandle getCurrentCollaboration(IWorkspaceConnection connection) {
		IFlowTable flowTable = connection.getFlowTable();
		IFlowEntry entry = flowTable.getCurrentAcceptFlow();
		if (entry != null) {
			if (entry.getFlowNode() instanceof IWorkspaceHandle) {
				return (IWorkspaceHandle) entry.getFlowNode();					 
			}
		}
		return null;
	}
	
	/**
	 * Same null and missing-entry rules as setDefaultCollaboration, applied to the current
	 * selection.
	 */
	public static void setCurrentCollaboration(IFlowTable flowTable, IWorkspaceHandle target) {
		if (target == null) {
			flowTable.unsetCurrentAcceptFlow();
			flowTable.unsetCurrentDeliverFlow();
		} else {
			IFlowEntry acceptEntry = flowTable.getAcceptFlow(target);
			if (acceptEntry != null) {
				flowTable.setCurrent(acceptEntry);
			}
			IFlowEntry deliverEntry = flowTable.getDeliverFlow(target);
			if (deliverEntry != null) {
				flowTable.setCurrent(deliverEntry);
			}
		}
	}

	/**
	 * Per-component form: reads the current accept flow recorded for that component, with the same
	 * null results.
	 */
	public static IWorkspaceHandle getCurrentCollaboration(IWorkspaceConnection connection, IComponentHandle component) {
		IFlowTable flowTable = connection.getFlowTable();
		IFlowEntry entry = flowTable.getCurrentAcceptFlow(component);
		if (entry != null) {
			if (entry.getFlowNode() instanceof IWorkspaceHandle) {
				return (IWorkspaceHandle) entry.getFlowNode();					 
			}
		}
		return null;
	}
	
	/**
	 * Per-component form of setCurrentCollaboration. The entries are looked up by target alone and
	 * then marked current for the given component.
	 */
	public static void setCurrentCollaboration(IFlowTable flowTable, IComponentHandle component, IWorkspaceHandle target) {
		if (target == null) {
			flowTable.unsetCurrentAcceptFlow(component);
			flowTable.unsetCurrentDeliverFlow(component);
		} else {
			IFlowEntry acceptEntry = flowTable.getAcceptFlow(target);
			if (acceptEntry != null) {
				flowTable.setCurrent(acceptEntry, component);
			}
			IFlowEntry deliverEntry = flowTable.getDeliverFlow(target);
			if (deliverEntry != null) {
				flowTable.setCurrent(deliverEntry, component);
			}
		}
	}
}
