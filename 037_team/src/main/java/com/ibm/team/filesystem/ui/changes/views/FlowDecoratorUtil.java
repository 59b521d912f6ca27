/*
 * Works out the arrow decorations that show change flow between a local workspace and its incoming
 * and outgoing remote targets. The getFlowDecoratorInfo overloads fill a FlowDecoratorInfo from
 * either a component or a workspace sync context, covering distribution, login state and pending
 * changes. getFlowDecorator turns that info into three strings: both directions, incoming only and
 * outgoing only. Workspace-level change checks return true as soon as any one component reports a
 * change.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

public class FlowDecoratorUtil {

	// flow decorator labels
	private static String FLOW_DECORATOR_LOCAL = " <-> "; //$NON-NLS-1$
	private static String FLOW_DECORATOR_LOCAL_INCOMING = " <- "; //$NON-NLS-1$
	private static String FLOW_DECORATOR_LOCAL_OUTGOING = " -> "; //$NON-NLS-1$
	private static String FLOW_DECORATOR_DISTRIBUTED = " <~> "; //$NON-NLS-1$
	private static String FLOW_DECORATOR_DISTRIBUTED_INCOMING = " <~ "; //$NON-NLS-1$
	private static String FLOW_DECORATOR_DISTRIBUTED_OUTGOING = " ~> "; //$NON-NLS-1$
	private static String FLOW_DECORATOR_ALL  = " <=> "; //$NON-NLS-1$
	private static String FLOW_DECORATOR_ALL_INCOMING = " <= "; //$NON-NLS-1$
	private static String FLOW_DECORATOR_ALL_OUTGOING = " => "; //$NON-NLS-1$
	
	/**
	 * Package-private flags that default to false, filled in by getFlowDecoratorInfo and read by
	 * getFlowDecorator.
	 */
	public static class FlowDecoratorInfo {
		boolean useTextArrows;
		boolean hasOutgoingChanges;
		boolean hasIncomingChanges;
		boolean disabledFlow;
		boolean distributedIncomingFlow;
		boolean distributedOutgoingFlow;
		boolean allFlowTargets;
		boolean customMarkup;
	}
	
	public static String[] getFlowDecorator(FlowDecoratorInfo info) {
		// Icon markup is used only when text arrows are off and custom markup is on. A direction
		// with no changes gets the "none" icon, and disabledFlow replaces both icons afterwards.
		if (!info.useTextArrows && info.customMarkup) {
			String outgoing = CustomTreeViewer.markupIconOutgoingChange(true);
			String incoming = CustomTreeViewer.markupIconIncomingChange(true);
			if (!info.hasOutgoingChanges) {
				outgoing = CustomTreeViewer.markupIconOutgoingChangeNone(true);
			}
			if (!info.hasIncomingChanges) {
				incoming = CustomTreeViewer.markupIconIncomingChangeNone(true);
			}
			if (info.disabledFlow) {
				outgoing = CustomTreeViewer.markupIconOutgoingChangeDisabled(true);
				incoming = CustomTreeViewer.markupIconIncomingChangeDisabled(true);
			}
			return new String[] {
					" " + outgoing + incoming + " ", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" " + incoming  + " ", //$NON-NLS-1$ //$NON-NLS-2$
					" " + outgoing + " " //$NON-NLS-1$ //$NON-NLS-2$
			};
		}
		
		// Both directions distributed takes precedence over allFlowTargets. With only one
		// direction distributed, the method falls through to the local set below.
		if (info.distributedIncomingFlow && info.distributedOutgoingFlow) {
			return new String[] {
					FLOW_DECORATOR_DISTRIBUTED, 
					FLOW_DECORATOR_DISTRIBUTED_INCOMING,
					FLOW_DECORATOR_DISTRIBUTED_OUTGOING};
		}

		if (info.allFlowTargets) {
			return new String[] {
					FLOW_DECORATOR_ALL,
					FLOW_DECORATOR_ALL_INCOMING,
					FLOW_DECORATOR_ALL_OUTGOING};
		} 
		
		// For example, if only incoming is distributed and allFlowTargets is false, the result is
		// " <-> ", " <~ ", " -> ", so the combined arrow stays local.
		String[] decorators = {FLOW_DECORATOR_LOCAL, FLOW_DECORATOR_LOCAL_INCOMING, FLOW_DECORATOR_LOCAL_OUTGOING};
		if (info.distributedIncomingFlow) {
			decorators[1] = FLOW_DECORATOR_DISTRIBUTED_INCOMING;
		}
		if (info.distributedOutgoingFlow) {
			decorators[2] = FLOW_DECORATOR_DISTRIBUTED_OUTGOING;
		}
		return decorators;				
	}

	public static FlowDecoratorInfo getFlowDecoratorInfo(IComponentSyncContext syncContext,
			boolean useTextArrows, boolean customMarkup) {
		FlowDecoratorInfo result = new FlowDecoratorInfo();
		result.useTextArrows = useTextArrows;
		result.customMarkup = customMarkup;
		// Component contexts never use the show-all-targets preference.
		result.allFlowTargets = false;
		
		ComponentSyncInfo componentSyncInfo = syncContext.getComponentSyncInfo();
		ConnectionFacade remoteIncoming = componentSyncInfo.getRemoteIncoming();
		ConnectionFacade remoteOutgoing = componentSyncInfo.getRemoteOutgoing();
		IWorkspaceSyncContext workspaceSyncContext = syncContext.getWorkspaceSyncContext();
		
		ITeamRepository incomingTeamRepository = null;
		try {
			// If the lookup throws, the repository stays null and the flow counts as local.
			incomingTeamRepository = remoteIncoming.getTeamRepository();
		} catch (TeamRepositoryException e) {
			// ignored
		}
		// The repository is compared by reference against the local one, not with sameRepository
		// as the workspace overload does.
		if (incomingTeamRepository != null && incomingTeamRepository != workspaceSyncContext.getLocal().teamRepository()) {
			result.distributedIncomingFlow = true;
		}
		boolean isIncomingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(incomingTeamRepository);

		ITeamRepository outgoingTeamRepository = null;
		try {
			outgoingTeamRepository = remoteOutgoing.getTeamRepository();
		} catch (TeamRepositoryException e) {
			// ignored
		}
		if (outgoingTeamRepository != null && outgoingTeamRepository != workspaceSyncContext.getLocal().teamRepository()) {
			result.distributedOutgoingFlow = true;
		}
		boolean isOutgoingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(outgoingTeamRepository);

		// Unlike the workspace overload, this one does not check whether the local repository is
		// logged in; the flow is disabled only when both targets are offline.
		if (!isIncomingTargetOnline && !isOutgoingTargetOnline) {
			result.disabledFlow = true;
		}
		
		result.hasOutgoingChanges = hasOutgoing(syncContext);
		result.hasIncomingChanges = hasIncoming(syncContext);
		
		return result;
	}

	
	
	public static boolean isDistributed(IWorkspaceSyncContext context) {
		// True if either direction's connection descriptor is in a different repository from the
		// local one.
		if (isIncomingDistributed(context) || isOutgoingDistributed(context)) {
			return true;
		}
		return false;
	}
	
	public static boolean isIncomingDistributed(IWorkspaceSyncContext context) {
		return !context.getRemoteIncomingConnectionDescriptor().sameRepository(context.getLocal());
	}
	
	public static boolean isOutgoingDistributed(IWorkspaceSyncContext context) {
		return !context.getRemoteOutgoingConnectionDescriptor().sameRepository(context.getLocal());
	}

	public static FlowDecoratorInfo getFlowDecoratorInfo(IWorkspaceSyncContext syncContext, boolean useTextArrows, boolean customMarkup) {
		FlowDecoratorInfo result = new FlowDecoratorInfo();
		result.useTextArrows = useTextArrows;
		result.customMarkup = customMarkup;
		
		//user preference for showing all flow targets
		result.allFlowTargets = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("show_all_flow_targets"); //$NON-NLS-1$
		
		result.distributedIncomingFlow = isIncomingDistributed(syncContext);
		result.distributedOutgoingFlow = isOutgoingDistributed(syncContext);
		
		// The flow is disabled if the local side is offline, or if both targets are offline. A
		// target whose repository lookup throws counts as offline.
		boolean isSourceOnline = RepositoryUtils.isRepositoryLoggedIn(syncContext.getLocal().teamRepository());
		
		boolean isIncomingTargetOnline = false;
		try {
			isIncomingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(syncContext.getRemoteIncomingConnectionDescriptor().getTeamRepository());
		} catch (TeamRepositoryException e) {
			// ignore
		}
		
		boolean isOutgoingTargetOnline = false;
		try {
			isOutgoingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(syncContext.getRemoteOutgoingConnectionDescriptor().getTeamRepository());
		} catch (TeamRepositoryException e) {
			// ignore
		}
		
		result.disabledFlow = (!isSourceOnline || (!isIncomingTargetOnline && !isOutgoingTargetOnline));
		result.hasOutgoingChanges = hasOutgoing(syncContext);
		result.hasIncomingChanges = hasIncoming(syncContext);
		
		return result;
	}

	public static boolean hasIncoming(IWorkspaceSyncContext ctx) {
		// Returns false for a workspace with no components.
		for (IComponentSyncContext csc : ctx.getComponentSyncContexts()) {
			if (hasIncoming(csc)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasOutgoing(IWorkspaceSyncContext ctx) {
		for (IComponentSyncContext csc : ctx.getComponentSyncContexts()) {
			if (hasOutgoing(csc)) {
				return true;
			}
		}
		return false;
	}	
	
	public static boolean hasIncoming(IComponentSyncContext csc) {
		// Either of these two type codes counts as incoming without checking activity sources.
		if (csc.isOfType(64) || csc.isOfType(128)) {
			return true;
		} else {
			return csc.getIncomingActivitySource().size() > 0 || ComponentSyncUtil.isReplaceIncoming(csc);
		}
	}
	
	public static boolean hasOutgoing(IComponentSyncContext csc) {
		// Likewise, either of these two type codes counts as outgoing without checking activity
		// sources.
		if (csc.isOfType(16) || csc.isOfType(32)) {
			return true;
		} else {
			return csc.getOutgoingActivitySource().size() > 0 || ComponentSyncUtil.isReplaceOutgoing(csc);
		}
	}	
}
