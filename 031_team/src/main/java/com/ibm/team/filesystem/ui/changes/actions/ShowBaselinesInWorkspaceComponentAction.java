/*
 * Opens the baselines of one workspace component in the history views, starting from a single
 * selected change-model element. selectionChanged enables the action only for a one-element
 * selection. It also disables it when that element is a subcomponent change whose component is
 * inaccessible or missing from the workspace. run gets the component and a connection from either
 * a component sync context or a subcomponent change. Without both a component and a workspace
 * connection it shows an error dialog; otherwise it wraps them and passes them to HistoryViewUtil.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowBaselinesInWorkspaceComponentAction extends AbstractActionDelegate {

    public void selectionChanged(IAction action, ISelection selection) {
        // Starts enabled, so any single element other than a blocked subcomponent change enables
        // the action.
        boolean shouldEnable = true;
        // The cast assumes a structured selection; any other ISelection type throws
        // ClassCastException here.
        IStructuredSelection ss = (IStructuredSelection)selection;
        if (ss.size() != 1) {
            shouldEnable = false;
        } else {
            Object o = ss.getFirstElement();
            if (o instanceof ISubcomponentChange) {
                ISubcomponentChange subcomponentChange = (ISubcomponentChange)o;
                if (subcomponentChange.isComponentInaccessible() || subcomponentChange.isComponentMissingFromWorkspace()) {
                    shouldEnable = false;
                }
            }
        }
        action.setEnabled(shouldEnable);
        
        // allow the super-class to do its thing
        super.selectionChanged(action, selection);
    }
    
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {        
        // get the component and connection used to create the workspace component wrapper
        IComponent component = null;
        IConnection connection = null;
        // Only the first element is read, since selectionChanged enables the action only for
        // single-element selections.
        Object o = selection.getFirstElement(); 
        if (o instanceof IComponentSyncContext) {
            IComponentSyncContext csc = (IComponentSyncContext)o;
            component = csc.getComponent();
            // 64: incoming, 32: outgoing
            if (csc.isOfType(64)) {
                // Incoming is tested first, so a context of both types uses the incoming remote
                // connection.
                connection = csc.getRemoteIncomingConnection().getCachedConnection();
            } else if (csc.isOfType(32)) {
                connection = csc.getRemoteOutgoingConnection().getCachedConnection();
            }
            // Covers contexts of neither type as well as a remote connection that has no cached
            // connection.
            if (connection == null) {
                connection = csc.getOutgoingConnection();
            }
        } else if (o instanceof ISubcomponentChange) {
            ISubcomponentChange changeNode = (ISubcomponentChange)o;
            component = changeNode.getComponent();
            connection = changeNode.getContainingWorkspaceConnection();
        }
        // An element of any other kind leaves both values null and also lands here, as does a
        // connection that is not a workspace connection.
        if (component == null || !(connection instanceof IWorkspaceConnection)) {
            MessageDialogFactory.showMessage(shell, MessageDialog.ERROR, Messages.ShowBaselinesInWorkspaceComponentAction_CannotShowBaselinesTitle, Messages.ShowBaselinesInWorkspaceComponentAction_MissingComponentMessage);
        } else {
            IWorkspaceConnection wc = (IWorkspaceConnection)connection;
            // The wrapper pairs the component with the workspace that holds it, which is what the
            // baseline view is shown for.
            WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.newWrapper(wc, component);
            HistoryViewUtil.showBaselinesInWorkspace(getContext(), wrapper);
        }
    }
}
