/*
 * Starts a change set search prefilled from a selected history entry and narrowed to the user who
 * created that entry. Only the first selected element is used. The criteria are built in a queued
 * background operation because they need a repository call, and the search prompt is then opened
 * back on the UI thread.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.operations.FileSystemUIOperation;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryView;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteriaPart;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchByUserAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		final IHistoryEntry historyEntry = Adapters.getAdapter(selection.getFirstElement(), IHistoryEntry.class);
		final UIContext context = getContext();
		context.getUserOperationRunner().enqueue(Messages.SearchByUserAction_fetchSearchCriteriaJobName, new FileSystemUIOperation() {
			@Override
			public void filesystemRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, FileSystemClientException, OperationFailedException {
				// Derives criteria that match the entry's target item within the entry's
				// namespace, reporting progress to the operation's monitor.
				final ChangeSetSearchCriteriaPart.Input searchCriteria = 
					HistoryView.getEquivalentSearchCriteria(historyEntry.getRepository(), historyEntry.getDynamicContext().getNamespace(),
														historyEntry.getTargetItem(), monitor);
				// The creator handle is cast to a contributor handle so it can serve as the author
				// filter, narrowing the derived criteria to that one user.
				IContributorHandle contributor = (IContributorHandle) historyEntry.getCreatedBy().toHandle();
				searchCriteria.getSearchCriteria().setAuthor(contributor);
				// The prompt must open on the UI thread, so the filled criteria are handed over
				// through asyncExec instead of prompting from the job.
				context.asyncExec(new Runnable() {
					public void run() {
						ChangeSetSearchCriteriaPart.promptAndSearch(context, searchCriteria);
					}
				});
			}
		});
	}

}
