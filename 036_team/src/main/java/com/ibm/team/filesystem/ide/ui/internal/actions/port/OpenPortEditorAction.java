/*
 * Opens the port editor for the workspace and component behind selected elements, and enables the
 * action only when every selected element has port work pending. Four kinds of element are mapped
 * to a workspace connection and a component: port nodes, workspace component wrappers, component
 * sync contexts and outgoing remote activities. On selection change, the validity check sets the
 * action's enabled state. Run opens one editor for each selected element that resolves to both a
 * workspace and a component. When no page is given, the active page of the active workbench window
 * is used.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditor;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditorInput;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentPatch;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenPortEditorAction extends AbstractPortAction {

    public static void openPortEditor(IWorkbenchPage page, IWorkspaceConnection workspace, IComponent component) {
        openPortEditor(page, workspace, component, null);
    }

    /**
     * With no page given, falls back to the active page of the active workbench window. If that is
     * also null, nothing opens. Otherwise a new editor input for the workspace and component is
     * opened with the given page id.
     */
    public static void openPortEditor(IWorkbenchPage page, IWorkspaceConnection workspace, IComponent component, String pageID) {
        IWorkbenchPage pageToUse = page;
        if (pageToUse == null) {
            IWorkbench wb = PlatformUI.getWorkbench();
            IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
            pageToUse = win.getActivePage();
        }
        if (pageToUse != null) {
            PortEditor.open(pageToUse, new PortEditorInput(workspace, component), pageID);
        }
    }

    public static void openPortEditor(IWorkbenchPage page, IStructuredSelection selection) {
        IWorkbenchPage pageToUse = page;
        if (pageToUse == null) {
            IWorkbench wb = PlatformUI.getWorkbench();
            IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
            pageToUse = win.getActivePage();
        }
        if (pageToUse != null) {
            // Each element opens its own editor. The instanceof checks are not exclusive, so an
            // element matching several types takes its workspace and component from the last
            // match.
            for (Object object : selection.toList()) {
                IWorkspaceConnection workspace = null;
                IComponent component = null;
                if (object instanceof AbstractPortNode) {
                    AbstractPortNode portNode = (AbstractPortNode) object;
                    workspace = portNode.getWorkspaceConnection();
                    component = portNode.getComponent();
                }
                if (object instanceof WorkspaceComponentWrapper) {
                    WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) object;
                    workspace = wrapper.getWorkspaceConnection();
                    component = wrapper.getComponent();
                }
                if (object instanceof ComponentSyncContext) {
                    ComponentSyncContext componentSyncContext = (ComponentSyncContext) object;
                    ComponentSyncInfo info = componentSyncContext.getComponentSyncInfo();
                    workspace = info.getLocalWorkspaceConnection();
                    component = info.getComponent();
                }
                if (object instanceof IOutgoingRemoteActivity) {
                    IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) object;
                    // Outgoing remote activities reach the component sync info through their
                    // activity source's model.
                    ComponentSyncInfo info = activity.getActivitySource().getModel().getComponentSyncInfo();
                    workspace = info.getLocalWorkspaceConnection();
                    component = info.getComponent();
                }
                // Elements of other types, or ones that resolve to a null workspace or component,
                // are skipped without any message.
                if (workspace != null && component != null) {
                    openPortEditor(page, workspace, component);
                }
            }
        }
    }

    /**
     * Valid only when the selection is non-empty and structured, and every element resolves to a
     * workspace and component with either a current patch or at least one queued item to accept.
     * The first element that fails makes the whole selection invalid.
     */
    public static boolean isValidSelection(ISelection selection) {
        if (selection.isEmpty()) {
            return false;
        }
        if (!(selection instanceof IStructuredSelection)) {
            return false;
        }
        for (Object object : ((IStructuredSelection) selection).toList()) {
            IWorkspaceConnection workspace = null;
            IComponent component = null;
            if (object instanceof AbstractPortNode) {
                AbstractPortNode portNode = (AbstractPortNode) object;
                workspace = portNode.getWorkspaceConnection();
                component = portNode.getComponent();
            }
            if (object instanceof WorkspaceComponentWrapper) {
                WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) object;
                workspace = wrapper.getWorkspaceConnection();
                component = wrapper.getComponent();
            }
            if (object instanceof ComponentSyncContext) {
                ComponentSyncContext componentSyncContext = (ComponentSyncContext) object;
                ComponentSyncInfo info = componentSyncContext.getComponentSyncInfo();
                workspace = info.getLocalWorkspaceConnection();
                component = info.getComponent();
            }
            if (object instanceof IOutgoingRemoteActivity) {
                IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) object;
                ComponentSyncInfo info = activity.getActivitySource().getModel().getComponentSyncInfo();
                workspace = info.getLocalWorkspaceConnection();
                component = info.getComponent();
                if (workspace != null) {
                    // While a patch is current for the component, an outgoing activity is valid
                    // only if its change set is that patch's target. A patch with no target, or
                    // with a different target, makes the selection invalid.
                    if (workspace.getCurrentPatch(component) != null) {
                        ICurrentPatch currentPatch = workspace.getCurrentPatch(component);
                        IChangeSetHandle targetCS = currentPatch.getTargetChangeSet();
                        if (targetCS == null || !targetCS.sameItemId(activity.getChangeSetHandle())) {
                            return false;
                        }
                    }
                }
            }
            if (workspace == null || component == null) {
                return false;
            }
            try {
                // With no current patch, an empty accept queue means there is nothing to port. For
                // example, a size of 0 returns false, while a size of 1 or more moves on to the
                // next element.
                if (workspace.getCurrentPatch(component) == null) {
                    if (workspace.getAcceptQueueSize(component) < 1) {
                        return false;
                    }
                }
            } catch (ComponentNotInWorkspaceException e) {
                // A component that is not in the workspace makes the selection invalid, so the
                // exception does not reach the caller.
                return false;
            }
        }
        return true;
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // The action is enabled only when the whole current selection passes the check.
        action.setEnabled(isValidSelection(selection));
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        openPortEditor(page, selection);
    }

}
