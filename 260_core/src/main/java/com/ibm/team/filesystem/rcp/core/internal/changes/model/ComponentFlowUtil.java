package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.flow.FlowTable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ComponentFlowUtil {
	/**
	 * Returns 1 for private collaboration or when no remote is reachable, and 256 when the
	 * component is absent everywhere. Otherwise it returns a bit mask.
	 */
	public static int getComponentFlowType(ComponentSyncInfo info) throws TeamRepositoryException {
		IConnection remoteIncoming = info.getRemoteIncoming().getCachedConnection();
		IConnection remoteOutgoing = info.getRemoteOutgoing().getCachedConnection();
		
		boolean isRemoteIncomingLoggedIn = remoteIncoming != null && remoteIncoming.teamRepository().loggedIn();
		boolean isRemoteOutgoingLoggedIn = remoteOutgoing != null && remoteOutgoing.teamRepository().loggedIn();		
		
		if (info.isPrivateCollaboration() || (!isRemoteIncomingLoggedIn && !isRemoteOutgoingLoggedIn)) {
			return 1;
		}
		
		IComponentHandle component = info.getComponentHandle();
		
		boolean existsLocal = ModelUtil.hasComponent(info.getLocal(), component);
		// A null connection counts as not having the component.
		boolean existsRemoteIncoming = remoteIncoming != null && ModelUtil.hasComponent(remoteIncoming, component);
		boolean existsRemoteOutgoing = remoteOutgoing != null && ModelUtil.hasComponent(remoteOutgoing, component);
		
		// A component that exists only on one remote side whose repository is not logged in is
		// reported as 1, the same as the unreachable case.
		if (!existsLocal && (
				(/* exists in remoteIncoming and not in outgoing and remote in-coming is not accessible */
				 existsRemoteIncoming && !existsRemoteOutgoing && !isRemoteIncomingLoggedIn) ||
				(/* exists in remoteOutgoing and not in remote in-coming and remote out-going is not accessible */
				 existsRemoteOutgoing && !existsRemoteIncoming && !isRemoteOutgoingLoggedIn))
			) {
			return 1;
		}
		
		// Base bits: 2 local, 4 incoming, 8 outgoing. For example, local plus non-private incoming
		// without outgoing gives 2 | 4 = 6 before any flow bits.
		int flowType = 0;
		if (existsLocal) {
			flowType |= 2;
		}
		if (existsRemoteIncoming && !info.isPrivateIncomingCollaboration()) {
			flowType |= 4;
		}
		if (existsRemoteOutgoing && !info.isPrivateOutgoingCollaboration()) {
			flowType |= 8;
		}
			
		// The flow bits 0x10 to 0x80 are only considered when the component is missing from at
		// least one side.
		if (existsLocal && existsRemoteIncoming && existsRemoteOutgoing) {
			// exists everywhere
			return flowType;
		}

		if (!existsLocal && !existsRemoteIncoming && !existsRemoteOutgoing) {
			// already deleted
			return 256;
		}
		
		/* Not present cases:
		 * The component is missing locally or on at least one remote side,
		 * so the flow relationships decide how it is reported.
		 */
		boolean workspaceComparison = info.getLocal() instanceof IWorkspaceConnection &&
			(remoteIncoming instanceof IWorkspaceConnection || remoteOutgoing instanceof IWorkspaceConnection);
			
		if (workspaceComparison) {
			// Being logged in implies the connection is non-null, so the flow lookup below cannot
			// receive a null remote.
			if (isRemoteIncomingLoggedIn) {
				/* The flow table is taken from the local workspace */
				boolean hasIncomingFlow = hasComponentSyncState(remoteIncoming, info.getLocalWorkspaceConnection(), info.getComponentHandle());
				
				/* exists locally not remotely and has flow (a one-way flow parent <-- local) */
				if (existsLocal && !existsRemoteIncoming && hasIncomingFlow) {
					flowType |= 0x80;  
				}

				/* exists remotely not locally and doesn't have a flow (that would make it a two-way flow, 
				which is handled in another decision). It means remote <--- local in one-way flow mode */
				if (!existsLocal && existsRemoteIncoming && !hasIncomingFlow) {
					flowType |= 0x40;
				}
			}
			
			if (isRemoteOutgoingLoggedIn) {
				/* The flow table is taken from the local workspace */
				boolean hasOutgoingFlow = hasComponentSyncState(remoteOutgoing, info.getLocalWorkspaceConnection(), info.getComponentHandle());
							
				/* exists locally not remotely and doesn't have flow (make a note they won't flow to local), local --> parent in one way flows */
				if (existsLocal && !existsRemoteOutgoing && !hasOutgoingFlow) {
					flowType |= 0x10;
				}
				
				/* does not exist locally and does exist in remote and it has a flow originating from it (that would make the remote connection 
				 * a 'destination') meaning parent ---> local are in relation */
				if (!existsLocal && existsRemoteOutgoing && hasOutgoingFlow) {
					flowType |= 0x20;
				}
			} 
		} else {
			// not a workspace-to-workspace comparison; select a two-way flow
			if (existsLocal && !existsRemoteOutgoing && isRemoteOutgoingLoggedIn) {
				flowType |= 0x10;
			}
			
			if (!existsLocal && existsRemoteIncoming && isRemoteIncomingLoggedIn) {
				flowType |= 0x20;
			}
		}
		
		return flowType;
	}

	/**
	 * Gets the component list from the local deliver flow to the remote workspace and compares the component against every entry
	 * @param remote the remote connection will have only an argument as a context handle
	 * @param local the local connection has the flow table we need to pull
	 * @param component the component we are looking for
	 * @return true if remote has a one-way flow relationship to local
	 * @throws TeamRepositoryException
	 */
	public static boolean hasComponentSyncState(IConnection remote, IWorkspaceConnection local, IComponentHandle component) throws TeamRepositoryException {
		/* Not scoping baselines */
		if (remote.getContextHandle() instanceof IBaselineHandle) {
			return false;
		}
		
		/* Scoping a one way flow */
		IFlowTable flowTable = local.getFlowTable();
		IWorkspaceHandle target = (IWorkspaceHandle) remote.getContextHandle();
		List componentHandles = getComponentsSyncState(flowTable, target);
		for (Iterator i = componentHandles.iterator(); i.hasNext();) {
			IComponentHandle componentHandle = (IComponentHandle) i.next();
			if (component.sameItemId(componentHandle)) {
				return true;
			}
 		}
		return false;
	}

	private static List getComponentsSyncState(IFlowTable flowTable, IWorkspaceHandle target) {
		// This assumes the table is a FlowTable. A missing deliver entry yields an empty list, so
		// the component is reported as having no flow.
		IFlowEntry entry = ((FlowTable)flowTable).getDeliverFlow(target, true);
		return entry == null ? Collections.EMPTY_LIST : entry.getComponentScopes();
	}
}
