/*
 * Brings the port editor for one workspace and component in line with its pending ports. It closes
 * the editor when there is neither a current patch nor anything queued to accept, and otherwise
 * opens the editor on its current port page.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

class PortEditorUpdateRunnable implements Runnable {
    private final Display display;
    private final IWorkspaceConnection workspace;
    private final IComponent component;
    private final IWorkbenchPart workbenchPart;

    PortEditorUpdateRunnable(Display display, IWorkspaceConnection workspace, IComponent component, IWorkbenchPart workbenchPart) {
        this.display = display;
        this.workspace = workspace;
        this.component = component;
        this.workbenchPart = workbenchPart;
    }

    @Override
    public void run() {
        // Does nothing once the display has been disposed.
        if(!display.isDisposed()) {
            try {
                // Nothing is pending when there is no current patch and the accept queue is empty.
                // In that case the editor is closed if no ports exist.
                if(workspace.getCurrentPatch(component) == null && workspace.getAcceptQueueSize(component) <= 0) {
                    ProcessPendingPortsAction.closePortEditorIfNoPortsExist(workbenchPart, workspace, component);
                } else {
                    // Otherwise the editor is opened on the part's own page, with the current port
                    // page id passed along.
                    OpenPortEditorAction.openPortEditor(workbenchPart.getSite().getPage(), workspace, component,
                            "com.ibm.team.internal.filesystem.ui.editors.port.CurrentPortPage");
                }
            } catch(ComponentNotInWorkspaceException e) {
                // A component missing from the workspace is only logged, and the editor is left as
                // it is.
                StatusUtil.log(UiPlugin.getDefault(), e);
            }
        }
    }
}
