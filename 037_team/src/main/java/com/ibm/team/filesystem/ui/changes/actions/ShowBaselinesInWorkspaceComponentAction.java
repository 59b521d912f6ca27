/*
 * Opens the baselines view for the component of a selected sync context. The workspace connection
 * is taken from a cached remote incoming or outgoing connection, depending on the context's type
 * flags, and the context's outgoing connection is the fallback. If the result is a workspace
 * connection, it is wrapped with the component and shown. Otherwise a message dialog explains that
 * baselines cannot be shown.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowBaselinesInWorkspaceComponentAction extends AbstractActionDelegate {
    public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
        // Only the first selected element is used.
        final IComponentSyncContext csc = (IComponentSyncContext)selection.getFirstElement();
        IConnection connection = null;
        // The incoming type is tested before the outgoing one, and either cached connection may be
        // null.
        if (csc.isOfType(64)) {
            connection = csc.getRemoteIncomingConnection().getCachedConnection();
        } else if (csc.isOfType(32)) {
            connection = csc.getRemoteOutgoingConnection().getCachedConnection();
        }
        // This fallback covers a context matching neither type as well as a cached connection that
        // was null.
        if (connection == null) {
            connection = csc.getOutgoingConnection();
        }
        
        // A null connection or one that is not an IWorkspaceConnection falls through to the
        // message dialog.
        if (connection instanceof IWorkspaceConnection) {
	        final IWorkspaceConnection wc = (IWorkspaceConnection)connection;
	        WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.newWrapper(wc, csc.getComponent());
			HistoryViewUtil.showBaselinesInWorkspace(getContext(), wrapper);
		} else {
			MessageDialogFactory.showMessage(shell, 1, Messages.ShowBaselinesInWorkspaceComponentAction_CannotShowBaselinesTitle, Messages.ShowBaselinesInWorkspaceComponentAction_MissingComponentMessage);
		}
		
    }	
}
