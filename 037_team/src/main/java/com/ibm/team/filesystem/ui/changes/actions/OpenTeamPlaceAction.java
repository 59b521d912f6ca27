/*
 * Opens the team place editor for one selected element that can be turned into a place wrapper,
 * and enables the action only in that case. getAbstractWrapper maps a selection element to a
 * wrapper: component sync contexts yield a wrapper for their outgoing workspace, workspace sync
 * contexts go through WorkspaceUtil, and other elements are adapted to a team or contributor place
 * wrapper. The static helpers also build, for a component sync context, a list of wrappers for its
 * remote incoming and outgoing connections. When neither connection is cached, that list falls
 * back to the outgoing workspace.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Opens a team place to view and/or edit the team place contents.
 *
 */
public class OpenTeamPlaceAction extends AbstractActionDelegate {

	public OpenTeamPlaceAction() {
		super();
	}

	/**
	 * Only a single-element selection whose wrapper is an AbstractPlaceWrapper opens the editor,
	 * in edit mode; any other selection is ignored.
	 */
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (selection.size() == 1) {
			AbstractWrapper wrapper = getAbstractWrapper(selection.getFirstElement());
			if (wrapper instanceof AbstractPlaceWrapper) {
				AbstractPlaceWrapper placeWrapper = (AbstractPlaceWrapper) wrapper;
				TeamPlacePart2.open(page, TeamPlaceEditorInput.newForEdit(placeWrapper));
			}
		}
	}

	/**
	 * Uses the same single-element, place-wrapper test as run; a selection that is not structured
	 * disables the action.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean enable = false;
		if (selection instanceof IStructuredSelection) {
			if (((IStructuredSelection) selection).size() == 1) {
				Object element = ((IStructuredSelection) selection).getFirstElement();
				AbstractWrapper wrapper = getAbstractWrapper(element);
				if (wrapper instanceof AbstractPlaceWrapper) {
					enable = true;
				}
			}
		}
		action.setEnabled(enable);
	}

	/**
	 * The two sync context types are tried before any adapter lookup, and an element adaptable to
	 * both wrapper types gets the TeamPlaceWrapper. A null or unmatched element returns null.
	 */
	public static AbstractWrapper getAbstractWrapper(Object element) {
		AbstractWrapper wrapper = null;
		if (element instanceof IComponentSyncContext) {
			IComponentSyncContext context = (IComponentSyncContext) element;
			wrapper = createAbstractLocalWrapper(context);
		} else if (element instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext workspaceContext = (IWorkspaceSyncContext) element;
			wrapper = createAbstractWrapper(workspaceContext);
		} else if (element != null && Adapters.hasAdapter(element, TeamPlaceWrapper.class)) {
			wrapper = (AbstractWrapper) Adapters.getAdapter(element, TeamPlaceWrapper.class);
		} else if (element != null && Adapters.hasAdapter(element, ContributorPlaceWrapper.class)) {
			wrapper = (AbstractWrapper) Adapters.getAdapter(element, ContributorPlaceWrapper.class);
		}
		return wrapper;
	}

	/**
	 * Returns null when the context has no sync info or no outgoing workspace; the workspace
	 * wrapped is the one from the outgoing activity source.
	 */
	public static ContextWrapper createAbstractLocalWrapper(IComponentSyncContext context) {
		ComponentSyncInfo info = context.getComponentSyncInfo();
		if (info == null) {
			return null;
		}
		IWorkspace workspace = context.getOutgoingActivitySource().getWorkspace();
		return workspace != null ? AbstractPlaceWrapper.newWrapper(workspace) : null;
	}

	/**
	 * Returns null rather than an empty list when isOfType(1) holds or there is no sync info, so
	 * callers can receive either null or an empty list.
	 */
	public static List<ContextWrapper> createAbstractRemoteWrapper(IComponentSyncContext context) {
		if (context.isOfType(1)) {
			return null;
		}

		ComponentSyncInfo info = context.getComponentSyncInfo();
		if (info == null) {
			return null;
		}
		List<ContextWrapper> remoteWrappers = new ArrayList<ContextWrapper>();
		// Incoming is added before outgoing, so the list holds at most two remote entries in that
		// order, and no duplicate check is made if both connections resolve to the same workspace.
		IConnection incomingConnection = info.getRemoteIncoming().getCachedConnection();
		addAbstractWrapper(incomingConnection, info.getComponent(), remoteWrappers);
		IConnection outgoingConnection = info.getRemoteOutgoing().getCachedConnection();
		addAbstractWrapper(outgoingConnection, info.getComponent(), remoteWrappers);
		// The workspace fallback applies only when both cached connections are null; if a
		// connection exists but resolves to nothing, the list can come back empty.
		if (incomingConnection == null && outgoingConnection == null) {
			IWorkspace workspace = context.getOutgoingActivitySource().getWorkspace();
			if (workspace != null) {
				remoteWrappers.add(AbstractPlaceWrapper.newWrapper(workspace));
			}
		}
		return remoteWrappers;
	}

	/**
	 * A workspace connection adds a place wrapper for its resolved workspace, and a baseline
	 * connection adds a BaselineWrapper over the connection and component, but only when the
	 * baseline resolves. A null connection or any other type adds nothing.
	 */
	private static void addAbstractWrapper(IConnection connection, IComponent component, List<ContextWrapper> wrappers) {
		ContextWrapper wrapper = null;
		if (connection instanceof IWorkspaceConnection) {
			IWorkspace workspace = ((IWorkspaceConnection) connection).getResolvedWorkspace();
			wrapper = workspace != null ? AbstractPlaceWrapper.newWrapper(workspace) : null;
		} else if (connection instanceof IBaselineConnection) {
			IBaseline baseline = ((IBaselineConnection) connection).getResolvedBaseline();
			wrapper = baseline != null ? new BaselineWrapper((IBaselineConnection) connection, component) : null;
		}
		if (wrapper != null) {
			wrappers.add(wrapper);
		}
	}

	/**
	 * Delegates to WorkspaceUtil using the context's local side.
	 */
	private static AbstractWrapper createAbstractWrapper(IWorkspaceSyncContext workspaceContext) {
		return WorkspaceUtil.toWrapper(workspaceContext.getLocal());
	}

}
