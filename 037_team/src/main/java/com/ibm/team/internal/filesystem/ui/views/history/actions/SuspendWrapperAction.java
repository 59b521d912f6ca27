/*
 * Suspends the change sets selected in the history view by passing them to the shared discard
 * routine in suspend mode, run as a queued user operation. Selection changes enable the action
 * unless some selected element belongs to a component whose outgoing team place is a stream. run
 * adapts the selection and calls doSuspend. doSuspend is static, so other callers can pass their
 * own context and change sets.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.changes.actions.DiscardChangeSetsAction;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SuspendWrapperAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, final IStructuredSelection structuredSelection) {
        // Only elements that adapt to a change-set-in-context wrapper reach doSuspend.
        List<ChangeSetInContextWrapper> wrappers = AdapterUtil.adaptList(structuredSelection.toList(), ChangeSetInContextWrapper.class);
        doSuspend(getContext(), wrappers);
    }

    /*
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        List<?> elements = ((IStructuredSelection) selection).toList();
        Collection<? extends IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(elements);
        // One stream context is enough to disable the action; an empty selection yields no
        // contexts and leaves it enabled.
        for (Iterator<? extends IComponentSyncContext> iter = contexts.iterator(); iter.hasNext();) {
            IComponentSyncContext context = iter.next();
            if (context.getOutgoingTeamPlace().isStream()) {
                action.setEnabled(false);
                return;
            }
        }
        action.setEnabled(true);
    }

    public static void doSuspend(final UIContext context, final Collection<ChangeSetInContextWrapper> changeSets) {
        // Nothing is queued for an empty collection, so no job appears.
        if (changeSets.isEmpty()) {
            return;
        }
        IOperationRunner runner = context.getUserOperationRunner();
        runner.enqueue(Messages.SuspendWrapperAction_suspendingJobName, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                // A set, so each repository is logged in once however many change sets share it.
                Set<ITeamRepository> repos = NewCollection.hashSet();
                for (ChangeSetInContextWrapper csWrapper : changeSets) {
                    repos.add(csWrapper.getRepository());
                }
                {
                    // Ten of the hundred units go to logins, split evenly by repository; with 3
                    // change sets in 2 repositories, each of the 2 logins gets 5 units.
                    SubMonitor loginProgress = progress.newChild(10).setWorkRemaining(repos.size());
                    for (ITeamRepository repository : repos) {
                        // A failed login throws out of repositoryRun before the discard step, so
                        // no change set is suspended.
                        repository.login(loginProgress.newChild(1));
                    }
                }
                // The remaining 90 units cover the discard in SUSPEND mode, with a fresh suspend
                // handler built per run from the caller's context.
                DiscardChangeSetsAction.doDiscard(DiscardChangeSetsAction.DiscardType.SUSPEND, new StandardSuspendDilemmaHandler(context), changeSets, progress.newChild(90));
            }
        });
    }
}
