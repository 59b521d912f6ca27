/*
 * Opens the history view for a workspace, and for a component when the selection supplies one,
 * from a single selected element. selectionChanged enables the action only for exactly one element
 * of four accepted kinds. run repeats the same type tests in the same order, so the first matching
 * type wins if an element has several. It collects the repository, workspace and optional
 * component into a WorkspaceHistoryViewInput and passes it to HistoryViewUtil.showHistory, using a
 * page context built from the shell and page.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowWorkspaceHistoryAction extends AbstractActionDelegate {

    public ShowWorkspaceHistoryAction() {
        super();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Enablement is recomputed on every selection change and defaults to disabled.
        boolean shouldEnable = false;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // A multi-element or empty selection disables the action, because the history input
            // needs one source element.
            if (ss.size() == 1) {
                Object o = ss.getFirstElement();
                if (o instanceof AbstractPlaceWrapper
                        || o instanceof WorkspaceComponentWrapper
                        || o instanceof IComponentSyncContext
                        || o instanceof IWorkspaceSyncContext) {
                    shouldEnable = true;
                }
            }
        }
        action.setEnabled(shouldEnable);
    }

    /**
     * Checks the selection again because run may receive a selection that selectionChanged did not
     * vet; it returns silently on a wrong size or an unknown type.
     */
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        ITeamRepository repo = null;
        IWorkspace workspace = null;
        // The component stays null for place wrappers and workspace sync contexts, so the input
        // then carries only a repository and a workspace.
        IComponent component = null;

        if (selection.size() != 1)
            return;
        Object o = selection.getFirstElement();

        if (o instanceof AbstractPlaceWrapper) {
            AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) o;
            repo = wrapper.getRepository();
            workspace = wrapper.getWorkspace();
        } else if (o instanceof WorkspaceComponentWrapper) {
            WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) o;
            repo = wrapper.getRepository();
            workspace = wrapper.getWorkspace();
            component = wrapper.getComponent();
        } else if (o instanceof IComponentSyncContext) {
            IComponentSyncContext wrapper = (IComponentSyncContext) o;
            repo = wrapper.localTeamRepository();
            // For sync contexts, the workspace is taken from the local side's resolved workspace.
            workspace = wrapper.getWorkspaceSyncContext().getLocal().getResolvedWorkspace();
            component = wrapper.getComponent();
        } else if (o instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext wrapper = (IWorkspaceSyncContext) o;
            repo = wrapper.teamRepository();
            workspace = wrapper.getLocal().getResolvedWorkspace();
        } else {
            return;
        }

        WorkspaceHistoryViewInput input = new WorkspaceHistoryViewInput(repo, workspace, component);
        
        HistoryViewUtil.showHistory(UIContext.createPageContext(shell, page) , input);
    }
}
