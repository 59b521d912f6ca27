/*
 * Links the work item in the active editor to up to a user-chosen number of other work items in
 * the same repository, giving each link a randomly chosen type. run() asks for the count and
 * builds a WorkItemOperation that queries work items whose id differs from the current one, capped
 * at that count. It then adds one reference per result to the working copy's references.
 * setActiveEditor supplies the editor that run() reads, and the operation runs as a background
 * job.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class AddLinksAction extends Action implements IEditorActionDelegate {

	private IEditorPart fTargetEditor;
	/**
	 * These are the link types a new link may get. The random pick in execute indexes this array,
	 * so its length sets the range of the pick.
	 */
	private final IEndPointDescriptor[] ENDPOINTS = new IEndPointDescriptor[] { WorkItemEndPoints.COPIED_WORK_ITEM, WorkItemEndPoints.COPIED_FROM_WORK_ITEM,
			WorkItemEndPoints.RELATED_WORK_ITEM };

	@Override
	public void run() {
		// Any other editor input carries no work item handle, so the action does nothing for it.
		if ( fTargetEditor.getEditorInput() instanceof WorkItemEditorInput )  {
			InputDialog inputDialog = new InputDialog(fTargetEditor.getEditorSite().getShell(), "Add Links",
					"Number of links to create", "10",
					new IInputValidator() {
				// parseInt throws for non-numeric or out-of-range text, and the sign test rejects
				// zero and negatives, so only 1 up to Integer.MAX_VALUE is accepted.
				public String isValid(String newText) {
					try {
						int number = Integer.parseInt(newText);
						return number > 0 ? null : "Enter a positive number";
					} catch (Exception e) {
						return "Enter a positive number";
					}
				}
			});
			// Zero is the JFace OK code, so any other result ends the action with nothing changed.
			if ( inputDialog.open() != 0 ) {
				return;
			}
			// The dialog only returns OK while the validator accepts the text, so this parse does
			// not throw.
			final int linksToAdd = Integer.parseInt(inputDialog.getValue());
			
			WorkItemOperation operation = new WorkItemOperation("Adding links", IWorkItem.FULL_PROFILE) {
                @Override
                protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
                	ITeamRepository teamRepository = workingCopy.getTeamRepository();
                	IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
                	IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT);
                	// Filtering out the work item's own id keeps it from linking to itself.
                	itemQuery.filter(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT.id()._notEq(workingCopy.getWorkItem().getId()));
                	// Caps results at the requested count. A repository with fewer other work
                	// items yields fewer links, and one with no other work items yields none.
                	itemQuery.setResultLimit(linksToAdd);
                	int count = 0;
                	QueryIterator<IWorkItemHandle> workItems = auditableClient.getItemQueryIterator(itemQuery, null,  null, null);
                	try { 
                		while ( workItems.hasNext(monitor) ) {
                			// pick a random link type for each target
                			int endpointSelector = (int) Math.floor(Math.random() * ENDPOINTS.length);
                			IWorkItemHandle target = workItems.next(monitor);
                			// The post-increment labels the first link "Automatically created link
                			// 0", the next one 1, and so on.
                			IItemReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(target, NLS.bind("Automatically created link {0}", (count++)));
                			// Math.random() lies in [0,1), so times 3 and floored the pick is 0, 1
                			// or 2. For example, 0.7 gives 2.1, then 2, which selects
                			// RELATED_WORK_ITEM, so the index stays in bounds.
                			workingCopy.getReferences().add(ENDPOINTS[endpointSelector], reference);
                		}
                	} finally {
                		// Closing in finally releases the iterator even when the query or adding a
                		// reference throws.
                		workItems.close();
                	}
                }
                // Left empty, so the operation's commit step does nothing with the working copies.
                @Override
                protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
                }
            };
			WorkItemEditorInput input = (WorkItemEditorInput) fTargetEditor.getEditorInput();
			// The job resolves this handle to a working copy and hands it to execute.
			operation.runInJob(input.getWorkItemHandle());
		}
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// run() depends on this call having happened, since it dereferences the stored editor.
		fTargetEditor = targetEditor;
	}

}
