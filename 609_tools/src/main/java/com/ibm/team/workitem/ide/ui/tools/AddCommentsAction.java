/*
 * Adds a user-chosen number of identical comments to the work item open in the active editor. The
 * workbench passes in the editor through setActiveEditor, and run(IAction) forwards to run().
 * run() asks for a count and builds a WorkItemOperation whose execute step appends that many
 * comments to a working copy of the work item. The operation then runs as a background job on the
 * editor's work item handle.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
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

public class AddCommentsAction extends Action implements IEditorActionDelegate {

	private static final String COMMENT = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Curabitur a metus lacus, id rhoncus mauris. In in nulla ipsum work item 33. Maecenas faucibus iaculis lectus, vitae malesuada massa congue vel. Pellentesque fringilla nunc id orci pharetra porta. Cras eu molestie nisl. Duis tincidunt euismod tincidunt. Donec tincidunt imperdiet augue, a fringilla nulla vulputate blandit. Vivamus sollicitudin consequat congue. Vestibulum elementum, libero ut auctor pulvinar, nibh tortor vehicula enim, vitae viverra massa augue at odio. In ut mi risus.";

	/**
	 * Set by setActiveEditor and read by run() for its input and shell, so setActiveEditor must be
	 * called before run().
	 */
	private IEditorPart fTargetEditor;

	@Override
	public void run() {
		// Only a work item editor input yields a work item handle, so for any other input the
		// action does nothing.
		if ( fTargetEditor.getEditorInput() instanceof WorkItemEditorInput )  {
			InputDialog inputDialog = new InputDialog(fTargetEditor.getEditorSite().getShell(), "Add Comments",
					"Number of comments to create", "10",
					new IInputValidator() {
						// Returning null accepts the text and any other string is shown as the
						// error. Text such as "abc" or "3000000000" makes parseInt throw, and "0"
						// or "-2" fails the sign test, so only 1 up to Integer.MAX_VALUE passes.
						public String isValid(String newText) {
							try {
								int number = Integer.parseInt(newText);
								return number > 0 ? null : "Enter a positive number";
							} catch (Exception e) {
								return "Enter a positive number";
							}
						}
					});
			// Zero is the JFace OK code, so Cancel or closing the dialog ends the action with
			// nothing changed.
			if ( inputDialog.open() != 0 ) {
				return;
			}
			// The dialog only returns OK while the validator accepts the text, so this parse does
			// not throw.
			final int commentsToAdd = Integer.parseInt(inputDialog.getValue());
			
			WorkItemOperation operation = new WorkItemOperation("Adding comments", IWorkItem.FULL_PROFILE) {
                @Override
                protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
                	IComments comments = workingCopy.getWorkItem().getComments();
                	for (int i = 0; i < commentsToAdd; i++) {
						// Each comment is credited to the work item's creator rather than the
						// current user, and carries the same COMMENT text converted from plain
						// text with XMLString.
						IComment comment = comments.createComment(workingCopy.getWorkItem().getCreator(), XMLString.createFromPlainText(COMMENT));
						comments.append(comment);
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
		fTargetEditor = targetEditor;
	}

}
