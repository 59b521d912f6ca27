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

/**
 *
 * An {@link OpenPortEditorAction} opens the Port operation editor for the associated {@link IWorkspaceConnection}
 * and {@link IComponent}.
 *
 * <pre>
 * ------------------------------------------------------------------------------------------------------------------
 * enablement rules (outgoing changes node or context selected)
 * XX = x, {@link IOutgoingRemoteActivity}
 * YY = y, {@link ComponentSyncContext}
 * YYY = y, {@link WorkspaceComponentWrapper}
 * Y  = y has a current patch state or a non-empty accept queue
 * ------------------------------------------------------------------------------------------------------------------
 *        | 1 XX | n XX | mix | 1 YY | n YY | mix | 1 YYY | n YYY | mix
 * Y      |  e   |   e  |  d  |   e  |   e  |  d  |   e   |   e   |  d
 * ~Y     |  d   |   d  |  d  |   d  |   d  |  d  |   d   |   d   |  d
 * ------------------------------------------------------------------------------------------------------------------
 * An XX is also disabled when the current patch targets a different change set.
 * </pre>
 */
public class OpenPortEditorAction extends AbstractPortAction {

    /**
     * Opens the Port operation editor for the {@link IWorkspaceConnection} and {@link IComponent}.
     *
     * @param page The {@link IWorkbenchPage}
     * @param workspace The {@link IWorkspaceConnection}
     * @param component The {@link IComponent}
     */
    public static void openPortEditor(IWorkbenchPage page, IWorkspaceConnection workspace, IComponent component) {

        // When no page is given, the active page of the active workbench window is used instead.
        IWorkbenchPage pageToUse = page;

        if (pageToUse == null) {

            IWorkbench wb = PlatformUI.getWorkbench();
            IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
            pageToUse = win.getActivePage();
        }

        // If no page can be found, no editor is opened.
        if (pageToUse != null) {

            // The editor input is built from just the workspace connection and component pair.
            PortEditor.open(pageToUse, new PortEditorInput(workspace, component));
        }
    }

    /**
     * Opens a Port operation editor for each {@link IStructuredSelection} Object that Port operations supports.
     *
     * @param page The {@link IWorkbenchPage}
     * @param selection The {@link IStructuredSelection}
     */
    public static void openPortEditor(IWorkbenchPage page, IStructuredSelection selection) {

        IWorkbenchPage pageToUse = page;

        if (pageToUse == null) {

            IWorkbench wb = PlatformUI.getWorkbench();
            IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
            pageToUse = win.getActivePage();
        }

        if (pageToUse != null) {

            // Each supported element opens its own editor. Elements of unsupported types leave
            // workspace and component null and are skipped without notice.
            for (Object object : selection.toList()) {

                IWorkspaceConnection workspace = null;
                IComponent component = null;

                // These instanceof checks are not exclusive. An object that matches several types
                // takes its workspace and component from the last matching branch.
                if (object instanceof AbstractPortNode) {
                    AbstractPortNode portNode = (AbstractPortNode)object;
                    workspace = portNode.getWorkspaceConnection();
                    component = portNode.getComponent();
                }

                if (object instanceof WorkspaceComponentWrapper) {

                    WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)object;
                    workspace = wrapper.getWorkspaceConnection();
                    component = wrapper.getComponent();
                }

                if (object instanceof ComponentSyncContext) {

                    ComponentSyncContext componentSyncContext = (ComponentSyncContext)object;
                    ComponentSyncInfo info = componentSyncContext.getComponentSyncInfo();
                    workspace = info.getLocalWorkspaceConnection();
                    component = info.getComponent();
                }

                if (object instanceof IOutgoingRemoteActivity) {

                    IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity)object;
                    ComponentSyncInfo info = activity.getActivitySource().getModel().getComponentSyncInfo();
                    workspace = info.getLocalWorkspaceConnection();
                    component = info.getComponent();
                }

                // Both values are required. A sync info that returns null for either one skips the
                // element.
                if (workspace != null && component != null) {

                    // The overload repeats the active-page lookup when page is null.
                    openPortEditor(page, workspace, component);
                }
            }
        }
    }

    /**
     * Determines if the {@link ISelection} is valid for the {@link OpenPortEditorAction}
     *
     * @param selection The {@link ISelection}
     * @return true if workspace connection and component exist for the objects in the selection and they support Port
     */
    public static boolean isValidSelection(ISelection selection) {

        // An empty selection always disables the action.
        if (selection.isEmpty()) {

            return false;
        }

        if (!(selection instanceof IStructuredSelection)) {

            return false;
        }

        // Every element must pass. The first element that fails returns false, so a selection that
        // mixes in any unsupported object is disabled.
        for (Object object : ((IStructuredSelection)selection).toList()) {

            IWorkspaceConnection workspace = null;
            IComponent component = null;

            // As in openPortEditor, a later matching branch overrides the values set by an earlier
            // one.
            if (object instanceof AbstractPortNode) {
                AbstractPortNode portNode = (AbstractPortNode)object;
                workspace = portNode.getWorkspaceConnection();
                component = portNode.getComponent();
            }

            if (object instanceof WorkspaceComponentWrapper) {

                WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)object;
                workspace = wrapper.getWorkspaceConnection();
                component = wrapper.getComponent();
            }

            if (object instanceof ComponentSyncContext) {

                ComponentSyncContext componentSyncContext = (ComponentSyncContext)object;
                ComponentSyncInfo info = componentSyncContext.getComponentSyncInfo();
                workspace = info.getLocalWorkspaceConnection();
                component = info.getComponent();
            }

            if (object instanceof IOutgoingRemoteActivity) {

                IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity)object;
                ComponentSyncInfo info = activity.getActivitySource().getModel().getComponentSyncInfo();
                workspace = info.getLocalWorkspaceConnection();
                component = info.getComponent();

                /*
                 * Additional check for objects selected on the Outgoing Changes node: when the component has a
                 * current patch, only the activity whose change set is the patch target is valid.
                 */
                if (workspace != null && workspace.getCurrentPatch(component) != null) {

                    ICurrentPatch currentPatch = workspace.getCurrentPatch(component);
                    IChangeSetHandle targetCS = currentPatch.getTargetChangeSet();

                    // A patch with no target change set rejects every outgoing activity of that
                    // component.
                    if (targetCS == null || !(targetCS.sameItemId(activity.getChangeSetHandle()))) {

                        return false;
                    }
                }
            }

            // Unsupported element types reach this point with both values null and fail here.
            if (workspace == null || component == null) {

                return false;
            }

            try {

                // Valid when a current patch exists or the accept queue holds at least one entry.
                // For example, no patch with a queue size of 0 disables the action, while no patch
                // with a queue size of 1 passes.
                if (workspace.getCurrentPatch(component) == null && workspace.getAcceptQueueSize(component) < 1) {

                    return false;
                }

            } catch (ComponentNotInWorkspaceException e) {

                // A component that is not in the workspace disables the action instead of letting
                // the exception escape from the enablement check.
                return false;
            }

        }

        return true;
    }

    /*
     * @see com.ibm.team.filesystem.ide.ui.internal.actions.port.AbstractPortAction #selectionChanged(org.
     * eclipse.jface.action.IAction, org.eclipse.jface. viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {

        super.selectionChanged(action, selection);
        // Enablement follows isValidSelection after the base class has handled the selection.
        action.setEnabled(isValidSelection(selection));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.filesystem.ide.ui.internal.actions.port.AbstractPortAction#run(org.eclipse.swt.widgets.Shell,
     * org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {

        // The selection is passed to openPortEditor without another isValidSelection check.
        openPortEditor(page, selection);
    }

}
