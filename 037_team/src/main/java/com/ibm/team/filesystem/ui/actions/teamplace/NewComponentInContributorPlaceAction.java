/*
 * Creates a new component from a name the user enters and adds it to a selected workspace. The
 * public run accepts a single selected element that adapts to ContributorPlaceWrapper or is an
 * IWorkspaceSyncContext, and takes its repository and workspace. The private run asks for a name
 * in a validated input dialog. createComponent then queues a repository operation that connects to
 * the workspace, creates the component under the owner WorkspaceUtil picks for that connection,
 * and applies an addition of it to the workspace.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewComponentInContributorPlaceAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Exactly one element must be selected; zero or several make the action do nothing.
        if (selection.size() != 1) {
            return;
        }
        Object obj = selection.getFirstElement();
        if (obj != null && Adapters.hasAdapter(obj, ContributorPlaceWrapper.class)) {
            ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) Adapters.getAdapter(obj, ContributorPlaceWrapper.class);
            run(shell, wrapper.getRepository(), wrapper.getWorkspace());
        } else if (obj instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext context = (IWorkspaceSyncContext) obj;
            run(shell, context.teamRepository(), context.getLocal().getResolvedWorkspace());
        }
    }

    private void run(Shell shell, ITeamRepository repo, IWorkspace workspace) {
        // The dialog starts empty and checks each entry with WorkspaceUtil's component-name
        // validator; Cancel or closing the dialog ends without creating anything.
        InputDialog dialog = new InputDialog(shell, Messages.NewComponentInContributorPlaceAction_NewComponentDialogTitle,
                Messages.NewComponentInContributorPlaceAction_EnterNameComponentDialogMessage, "", //$NON-NLS-1$
                WorkspaceUtil.getComponentNameValidator());
        if (dialog.open() != Window.OK) {
            return;
        }
        String name = dialog.getValue();
        createComponent(repo, workspace, name);
    }

    private void createComponent(final ITeamRepository repo, final IWorkspace workspace, final String name) {
        getOperationRunner().enqueue(Messages.NewComponentInContributorPlaceAction_CreatingComponentJobName,
                new RepositoryOperation() {
                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector sc) throws TeamRepositoryException {
                        // Three units of work, one each for connecting, creating the component and
                        // applying the addition, in that order since each step needs the result of
                        // the one before.
                        SubMonitor progress = SubMonitor.convert(monitor, 3);
                        IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);
                        IWorkspaceConnection wc = mgr.getWorkspaceConnection(workspace, progress.newChild(1));
                        IAuditableHandle owner = WorkspaceUtil.getComponentOwner(wc);
                        IComponent component = mgr.createComponent(name, owner, progress.newChild(1));
                        // The created component is added to the workspace only through this
                        // addition operation, which is applied on the connection as a one-element
                        // list.
                        IFlowNodeConnection.IComponentAdditionOp addOp = wc.componentOpFactory().addComponent(component, false);
                        wc.applyComponentOperations(Collections.singletonList(addOp), progress.newChild(1));
                    }
                });
    }
}
