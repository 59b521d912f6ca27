package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.ItemAlreadyInActiveChangeSetException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Shell;

class CommitLocalChangesOperation extends RepositoryOperation {
    private final IComponentSyncContext context;
    private final IOutgoingRemoteActivity target;
    private final Collection changes;
    private final Shell shell;

    CommitLocalChangesOperation(ITeamRepository repository, IComponentSyncContext context, IOutgoingRemoteActivity activity, Collection collection, Shell shell) {
        super(repository);
        this.context = context;
        this.target = activity;
        this.changes = collection;
        this.shell = shell;
    }

    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
        try {
            // The 100 ticks are split evenly: 50 for the commit and 50 for the refresh.
            monitor.beginTask(Messages.ChangesDropTargetAdapter_4, 100);
            context.commitLocalChanges(target, changes, new WarnCommitUser(shell, Messages.ChangesDropTargetAdapter_3), new SubProgressMonitor(monitor, 50));
            // The refresh runs only if the commit did not throw.
            context.refresh(false, new SubProgressMonitor(monitor, 50));
        } catch (TeamRepositoryException e) {
            final String errorTitle = Messages.ChangesDropTargetAdapter_3;
            // This can be null; the problem summary then gets null text.
            final String errorMsg = e.getMessage();
             // Handle the case where the items are already in an active
             // changeset.
             if (e instanceof ItemAlreadyInActiveChangeSetException) {
             // if there is no message or no usable shell, fall through
             // to the problem report below and report on the exception
             // itself.
                 if (e.getMessage() != null) {
                     // show a dialog giving more details.
                     if (shell != null && !shell.isDisposed()) {
                         // the dialog must be created in the proper
                         // thread.
                         shell.getDisplay().asyncExec(new ErrorDialogRunnable(this, shell, errorTitle, errorMsg));
                         // return to avoid reporting problem below.
                         return;
                     }
                 }
                 // Reached when the exception has no message or the shell is null or disposed.
                 problems.reportException(e);
                 problems.setProblemSummary(errorTitle, errorMsg);
            } else {
                // Something else, let the standard exception handler
                // handle it.
                problems.reportException(e);
                problems.setProblemSummary(errorTitle, errorMsg);
            }
        } finally {
            // Runs on every path, including the early return after posting the dialog.
            monitor.done();
        }
    }
}
