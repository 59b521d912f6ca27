package com.ibm.team.apt.ide.ui.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Pages report busy state to the hosting editor, one form page at a time.
 */
public interface IIterationPlanEditor extends IEditorPart {

	/**
	 * Sets the busy state of the given form page to the given value.
	 */
	public void setBusy(IFormPage formPage, boolean isBusy);
	
}
