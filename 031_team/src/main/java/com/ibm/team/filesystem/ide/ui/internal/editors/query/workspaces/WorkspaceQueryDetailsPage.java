package com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryDetailsPage;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Editor page for the details of a Workspace Query.
 *
 */
public class WorkspaceQueryDetailsPage extends ScmQueryDetailsPage {

	/**
	 * Page identifier passed to the base page, distinct from the search criteria page ID.
	 */
	public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.WorkspaceQueryEditor.DetailsPage"; //$NON-NLS-1$

	/**
	 * Constructor
	 * 
	 * @param editor
	 * @param workingCopy The working copy of a query that this UI edits
	 * @param runner The IOperationRunner to use.
	 */
	public WorkspaceQueryDetailsPage(FormEditor editor, WorkspaceQueryWorkingCopy workingCopy, IOperationRunner runner) {
		// This page and the search criteria page receive the same working copy, so both edit one
		// model.
		super(editor, PAGE_ID, workingCopy, runner);
	}
}
