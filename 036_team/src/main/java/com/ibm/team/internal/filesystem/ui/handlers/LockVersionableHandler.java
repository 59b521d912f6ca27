/*
 * Locks every selected entry in the change summary view in one background job. The command does
 * nothing unless the active part is that view. The repository of the first selected entry's
 * versionable is used for the whole operation. Each entry is added to a single lock operation,
 * which then runs once. Progress uses twice the selection size: one unit per entry while adding,
 * plus as many units for the run. For example, three entries give six units, three for adding and
 * three for running.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.ILockOperation;
import com.ibm.team.filesystem.ide.ui.internal.actions.file.LockAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.UnlockConfirmationHandler;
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

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if (!(activePart instanceof ChangeSummaryView)) { return null; }
	
		final IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);
		final ChangeSummaryView view = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);
		// Every selected element is cast to this entry type; only the first one decides which
		// repository the operation runs against.
		CombinedChangeSetsItemEntry afirst = (CombinedChangeSetsItemEntry) selection.getFirstElement();
		new JobRunner(true).enqueue(Messages.LockAction_0, new RepositoryOperation((ITeamRepository) afirst.getVersionableHandle().getOrigin()) {

			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				SubMonitor sub = SubMonitor.convert(monitor, selection.size() * 2);
				ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(new UnlockConfirmationHandler());
				for (Object o : selection.toArray()) {
					CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) o;
					// Each entry's namespace comes from the view by item id, and the status
					// collector is passed along with the entry.
					LockAction.lock(lockOperation, entry.getVersionableHandle(), view.getItemNamespace(entry.getItemId()), sub.newChild(1), problems);
				}
				// The lock operation runs only once, after every entry has been added.
				lockOperation.run(sub.newChild(selection.size()));
			}
		});
		return null;
	}
}
