/*
 * Supplies the details page of the change set query editor. It passes its fixed page ID, together
 * with the editor's working copy and runner, to the shared query details page base.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryDetailsPage;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.ui.forms.editor.FormEditor;

public class ChangeSetQueryDetailsPage extends ScmQueryDetailsPage {

	/**
	 * Differs from the search criteria page's ID, so the two pages in one editor can be told
	 * apart.
	 */
	public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.ChangeSetQueryEditor.DetailsPage"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 * 
	 * @param editor
	 * @param workingCopy
	 * @param runner
	 */
	public ChangeSetQueryDetailsPage(FormEditor editor, ChangeSetQueryWorkingCopy workingCopy, IOperationRunner runner) {
		super(editor, PAGE_ID, workingCopy, runner);
	}
}
