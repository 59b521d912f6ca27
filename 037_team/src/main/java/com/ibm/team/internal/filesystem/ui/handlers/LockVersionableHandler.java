/*
 * Locks the versionables selected in a change summary view in one background job. execute()
 * returns quietly when the active part is some other view; otherwise it queues a repository
 * operation on the repository of the first entry's handle. Inside the job each entry is added to a
 * single lock operation together with its namespace, and that operation runs once after the loop.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.ILockOperation;
import com.ibm.team.filesystem.ide.ui.internal.actions.file.LockAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class LockVersionableHandler extends AbstractHandler {
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        // The unchecked lookup lets a different active part leave the command with no effect
        // instead of failing.
        if (!(part instanceof ChangeSummaryView)) {
            return null;
        }
        final IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);
        final ChangeSummaryView view = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);

        CombinedChangeSetsItemEntry firstEntry = (CombinedChangeSetsItemEntry) selection.getFirstElement();
        JobRunner runner = new JobRunner(true);
        // The repository comes from the first entry only, so every selected entry is handled
        // within that one repository operation.
        runner.enqueue(Messages.LockAction_0, new RepositoryOperation(((ITeamRepository) firstEntry.getVersionableHandle().getOrigin())) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                    throws TeamRepositoryException, OperationFailedException {
                // Progress totals twice the selection size, half for the per-entry loop and half
                // for operation.run: with 3 entries there are 6 units, 3 spent on the lock calls
                // and 3 on the run.
                SubMonitor progress = SubMonitor.convert(monitor, selection.size() * 2);
                ILockOperation operation = IOperationFactory.instance.getLockOperation(new WarnLockUser());
                for (Object object : selection.toArray()) {
                    CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) object;
                    LockAction.lock(operation, entry.getVersionableHandle(), view.getItemNamespace(entry.getItemId()), progress.newChild(1), problems);
                }
                // Runs only after every entry has been added, so all the locks go through in a
                // single operation.
                operation.run(progress.newChild(selection.size()));
            }
        });
        return null;
    }
}
