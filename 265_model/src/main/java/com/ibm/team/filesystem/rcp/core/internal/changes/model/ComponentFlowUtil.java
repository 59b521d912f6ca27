/*
 * Computes an integer bit mask for one ComponentSyncInfo. The bits come from whether the component
 * exists locally and on each remote side, whether the remote repositories are logged in, and the
 * private collaboration flags. For workspace comparisons it also consults the local workspace's
 * flow table through hasComponentSyncState, which reports whether the deliver flow toward a remote
 * workspace includes the component.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.FlowTable;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ComponentFlowUtil {

	
	/**
	 * @return the flow type bit mask of the component
	 */
	public static int getComponentFlowType(ComponentSyncInfo info) throws TeamRepositoryException {
		// Only cached connections are used; a side without one counts as not logged in and as not
		// having the component.
		IConnection remoteIncoming = info.getRemoteIncoming().getCachedConnection();
		IConnection remoteOutgoing = info.getRemoteOutgoing().getCachedConnection();
		boolean isRemoteIncomingLoggedIn = remoteIncoming != null && remoteIncoming.teamRepository().loggedIn();
		boolean isRemoteOutgoingLoggedIn = remoteOutgoing != null && remoteOutgoing.teamRepository().loggedIn();
		// A private collaboration, or no logged-in remote at all, short-circuits to 1 before any
		// component lookup.
		if (info.isPrivateCollaboration() || (! isRemoteIncomingLoggedIn && ! isRemoteOutgoingLoggedIn))
			return 1;

		IComponent component = info.getComponent();
		boolean existsLocal = ModelUtil.hasComponent(info.getLocal(), component);
		boolean existsRemoteIncoming = remoteIncoming != null && ModelUtil.hasComponent(remoteIncoming, component);
		boolean existsRemoteOutgoing = remoteOutgoing != null && ModelUtil.hasComponent(remoteOutgoing, component);
		
		// Also returns 1 when the component is absent locally and present on only one remote, and
		// that remote is not logged in.
		if (! existsLocal && ((existsRemoteIncoming && !existsRemoteOutgoing && ! isRemoteIncomingLoggedIn) || (existsRemoteOutgoing && ! existsRemoteIncoming && ! isRemoteOutgoingLoggedIn)))
			return 1;
		int flowType = 0;
		// Presence bits: 2 for local, 4 for incoming and 8 for outgoing; a remote side's bit is
		// skipped when that side is a private collaboration.
		if (existsLocal)
			flowType |= 2;
		if (existsRemoteIncoming && ! info.isPrivateIncomingCollaboration())
			flowType |= 4;
		if (existsRemoteOutgoing && ! info.isPrivateOutgoingCollaboration())
			flowType |= 8;
		
		// Present on all three sides means only the presence bits are returned; absent on all
		// three returns 256.
		if (existsLocal && existsRemoteIncoming && existsRemoteOutgoing)
			return flowType;
		if (! existsLocal && ! existsRemoteIncoming && ! existsRemoteOutgoing)
			return 256;
		
		// The component exists locally or exists remotely but does not exists on one of the sides
		boolean workspaceComparison = info.getLocal() instanceof IWorkspaceConnection && (remoteIncoming instanceof IWorkspaceConnection || remoteOutgoing instanceof IWorkspaceConnection);
		if (workspaceComparison) {
			// A workspace on at least one side

			if (isRemoteIncomingLoggedIn) {
				// The flow table decides the extra bits. Example: present locally and on incoming,
				// absent on a logged-in outgoing side with no deliver flow gives 2|4|0x10 = 22.
				boolean hasIncomingFlow = hasComponentSyncState(remoteIncoming, info.getLocalWorkspaceConnection(), info.getComponent());
				if (existsLocal && !existsRemoteIncoming && hasIncomingFlow)
					flowType |= 0x80;
				if (!existsLocal && existsRemoteIncoming && !hasIncomingFlow)
					flowType |= 0x40;
			}
			
			if (isRemoteOutgoingLoggedIn) {
				boolean hasOutgoingFlow = hasComponentSyncState(remoteOutgoing, info.getLocalWorkspaceConnection(), info.getComponent());
				if (existsLocal && !existsRemoteOutgoing && !hasOutgoingFlow)
					flowType |= 0x10;
				if (!existsLocal && existsRemoteOutgoing && hasOutgoingFlow)
					flowType |= 0x20;
			}
		} else {
			// Without a workspace on both ends, the flow table is not read and only the logged-in
			// state decides the extra bits.
			if (existsLocal && ! existsRemoteOutgoing && isRemoteOutgoingLoggedIn)
				flowType |= 0x10;
			if (! existsLocal && existsRemoteIncoming && isRemoteIncomingLoggedIn)
				flowType |= 0x20;
		}
		return flowType;
	}

	public static boolean hasComponentSyncState(IConnection remote, IWorkspaceConnection local, IComponentHandle component) throws TeamRepositoryException {
		// A baseline context has no flow table entry, so it is never reported as syncing.
		if (remote.getContextHandle() instanceof IBaselineHandle)
			return false;
		IFlowTable flowTable = local.getFlowTable();
		IWorkspaceHandle target = (IWorkspaceHandle) remote.getContextHandle();
		// Components are matched by item id against the scopes of the deliver flow toward the
		// remote workspace.
		List componentHandles = getComponentsSyncState(flowTable, target);
		for (Iterator i = componentHandles.iterator(); i.hasNext();) {
			IComponentHandle componentHandle = (IComponentHandle) i.next();
			if (component.sameItemId(componentHandle))
				return true;
		}
		return false;
	}

	private static List getComponentsSyncState(IFlowTable flowTable, IWorkspaceHandle target) {
		// Casts to the FlowTable implementation to reach getDeliverFlow; when no flow exists
		// toward the target, the result is an empty list, so no component matches.
		IFlowEntry entry = ((FlowTable) flowTable).getDeliverFlow(target, true);
		if (entry == null)
			return Collections.EMPTY_LIST;
		return entry.getComponentScopes();
	}
}
