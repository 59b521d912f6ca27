/*
 * Opens the workspace history view for a single selected workspace, component, sync context or
 * subcomponent change. selectionChanged enables the action only for those five element kinds, and
 * disables it for a subcomponent change whose component is inaccessible or missing from the
 * workspace. run takes the repository, the workspace and, where the element has one, the component
 * from the selection and passes them to the history view as a WorkspaceHistoryViewInput.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowWorkspaceHistoryAction extends AbstractActionDelegate {

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        boolean shouldEnable = false;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // An empty or multiple selection keeps the action disabled; run checks the same size
            // again.
            if (ss.size() == 1) {
                Object o = ss.getFirstElement();
                if (o instanceof AbstractPlaceWrapper || o instanceof WorkspaceComponentWrapper || o instanceof IComponentSyncContext || o instanceof IWorkspaceSyncContext || o instanceof ISubcomponentChange) {
                	shouldEnable = true;
                }
                // Runs after the type check so it can withdraw the enable just granted to a
                // subcomponent change.
                if (o instanceof ISubcomponentChange) {
                    ISubcomponentChange node = (ISubcomponentChange)o;
                    if (node.isComponentInaccessible() || node.isComponentMissingFromWorkspace()) {
                        shouldEnable = false;
                    }
                }
            }
        }
        action.setEnabled(shouldEnable);
    }

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        ITeamRepository repo = null;
        IWorkspace workspace = null;
        IComponent component = null;

        if (selection.size() != 1)
            return;
        
        Object o = selection.getFirstElement();
        // The branches cover the same kinds that selectionChanged enables; if an element matched
        // more than one type, the first branch in this order would decide which getters are used.
        if (o instanceof AbstractPlaceWrapper) {
            AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper)o;
            repo = wrapper.getRepository();
            // A place wrapper supplies no component, so component stays null for the input.
            workspace = wrapper.getWorkspace();
        } else if (o instanceof WorkspaceComponentWrapper) {
            WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)o;
            repo = wrapper.getRepository();
            workspace = wrapper.getWorkspace();
            component = wrapper.getComponent();
        } else if (o instanceof IComponentSyncContext) {
        	IComponentSyncContext wrapper = (IComponentSyncContext)o;
        	repo = wrapper.localTeamRepository();
        	workspace = wrapper.getWorkspaceSyncContext().getLocal().getResolvedWorkspace();
        	component = wrapper.getComponent();
        } else if (o instanceof ISubcomponentChange) {
            ISubcomponentChange changeNode = (ISubcomponentChange)o;
            // The repository comes from the origin of the component handle and is cast, so that
            // origin must be an ITeamRepository here.
            repo = (ITeamRepository)changeNode.getComponentHandle().getOrigin();
            IWorkspaceConnection wc = changeNode.getContainingWorkspaceConnection();
            // Without a workspace connection the workspace stays null and the check below ends
            // run.
            if (wc != null)
                workspace = wc.getResolvedWorkspace();
            component = changeNode.getComponent();
        } else if (o instanceof IWorkspaceSyncContext) {
        	IWorkspaceSyncContext wrapper = (IWorkspaceSyncContext)o;
        	repo = wrapper.teamRepository();
        	workspace = wrapper.getLocal().getResolvedWorkspace();
        } else {
            return;
        }

        // A missing repository or workspace ends the action with no message; a null component is
        // allowed.
        if (repo == null || workspace == null)
            return;
        
        WorkspaceHistoryViewInput input = new WorkspaceHistoryViewInput(repo, workspace, component);
        HistoryViewUtil.showHistory(UIContext.createPageContext(shell, page), input);
    }

}
