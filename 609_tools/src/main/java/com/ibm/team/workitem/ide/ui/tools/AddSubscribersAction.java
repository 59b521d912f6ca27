/*
 * Subscribes up to a user-chosen number of repository contributors to the work item open in the
 * active editor. run() asks for the count and builds a WorkItemOperation that queries contributors
 * with that result limit. Each returned contributor is added to the working copy's subscriptions,
 * and the operation runs as a background job on the editor's work item handle. The editor comes
 * from setActiveEditor, which must be called before run().
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class AddSubscribersAction extends Action implements IEditorActionDelegate {

	private IEditorPart fTargetEditor;

	@Override
	public void run() {
		// Any other editor input has no work item handle, so the action does nothing.
		if ( fTargetEditor.getEditorInput() instanceof WorkItemEditorInput )  {
			InputDialog inputDialog = new InputDialog(fTargetEditor.getEditorSite().getShell(), "Add Subscribers",
					"Number of subscribers to add", "10",
					new IInputValidator() {
				// parseInt throws for non-numeric or out-of-range text, and the sign test rejects
				// zero and negatives, so only positive int values pass.
				public String isValid(String newText) {
					try {
						int number = Integer.parseInt(newText);
						return number > 0 ? null : "Enter a positive number";
					} catch (Exception e) {
						return "Enter a positive number";
					}
				}
			});
			// Zero is the JFace OK code, so Cancel or closing the dialog leaves the work item
			// unchanged.
			if ( inputDialog.open() != 0 ) {
				return;
			}
			// This is the upper bound on contributors subscribed, passed to the query's result
			// limit.
			final int linksToAdd = Integer.parseInt(inputDialog.getValue());

			WorkItemOperation operation = new WorkItemOperation("Adding subscribers", IWorkItem.FULL_PROFILE) {
				@Override
				protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
					ITeamRepository teamRepository = workingCopy.getTeamRepository();
					IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
					ISubscriptions subscriptions = workingCopy.getWorkItem().getSubscriptions();
					
					// The query has no filter, so any contributor may come back, including ones
					// already subscribed.
					IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
					// If the repository has fewer contributors than the limit, every one of them
					// is added.
					itemQuery.setResultLimit(linksToAdd);
					QueryIterator<IContributorHandle> users = auditableClient.getItemQueryIterator(itemQuery, null, null, null);
					try { 
						while ( users.hasNext(monitor) ) {
							subscriptions.add(users.next(monitor));
						}
					} finally {
						// Closing in finally releases the iterator even when fetching or adding a
						// contributor throws.
						users.close();
					}
				}
				// Left empty, so the operation's commit step does nothing with the working copies.
				@Override
				protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
				}
			};
			WorkItemEditorInput input = (WorkItemEditorInput) fTargetEditor.getEditorInput();
			operation.runInJob(input.getWorkItemHandle());
		}
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// The stored editor is what run() reads its input and shell from.
		fTargetEditor = targetEditor;
	}

}
