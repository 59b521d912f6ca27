package com.ibm.team.apt.ide.ui.editor;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Makes custom plan editor pages; create may return null, so callers must allow for no page.
 */
public abstract class IterationPlanEditorPageFactory {

	/**
	 * Creates a new custom editor page.
	 * 
	 * @param editor the parent form editor
	 * @param id the page id
	 * @param title the page title
	 * @return a new {@link IterationPlanEditorPage} or <code>null</code> if none could be created.
	 */
	public abstract IterationPlanEditorPage create(FormEditor editor, String id, String title);

}
