/*
 * Searches change sets by the contributor of a selected history entry. A queued repository
 * operation first fetches criteria equivalent to the entry's history context, then sets the author
 * to the entry's creator. It then posts a call that opens the change set search wizard prefilled
 * with those criteria, using SearchForChangeSetsAction.ARGS.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryView;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteriaPart;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchForChangeSetsByContributorAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// The selection's first element is adapted to a history entry. Its repository, namespace,
		// target item and creator feed the criteria.
		final IHistoryEntry historyEntry = (IHistoryEntry) Adapters.getAdapter(selection.getFirstElement(), IHistoryEntry.class);
		final UIContext context = getContext();
		
		context.getUserOperationRunner().enqueue(Messages.SearchByUserAction_fetchSearchCriteriaJobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// The equivalent criteria are fetched with the operation's monitor inside the
				// queued operation, not in run.
				final ChangeSetSearchCriteriaPart.Input searchCriteria = HistoryView.getEquivalentSearchCriteria(
						historyEntry.getRepository(), historyEntry.getDynamicContext().getNamespace(), historyEntry.getTargetItem(), monitor);
				// The creator is turned into a contributor handle before being set as the author.
				IContributorHandle contributor = (IContributorHandle) historyEntry.getCreatedBy().toHandle();
				searchCriteria.getSearchCriteria().setAuthor(contributor);
				
				// Opening the wizard is posted through asyncExec instead of being done in the
				// operation body.
				context.asyncExec(new Runnable() {
					@Override
					public void run() {
				        AbstractSearchAction.promptAndSearch(context, SearchForChangeSetsAction.ARGS, searchCriteria);
					}});
			}});
	}

}
