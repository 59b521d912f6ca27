/*
 * Commits a collection of local changes into a target outgoing activity by enqueuing a
 * CommitLocalChangesOperation on a new JobRunner. The repository comes from the target's activity
 * source model. The sync context, the changes and the shell are passed through so the operation
 * can warn the user and refresh the context.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

/**
 * Action to commit all the local changes to a change set.
 */
public class CheckIntoChangeSetAction {
    public static void run(Shell shell, IComponentSyncContext context, IOutgoingRemoteActivity target, Collection<ILocalChange> changes) {
        final JobRunner runner = new JobRunner(true);
        runner.enqueue(Messages.ChangesDropTargetAdapter_3, new CommitLocalChangesOperation(
                target.getActivitySource().getModel().localTeamRepository(), context, target, changes, shell));
    }
}
