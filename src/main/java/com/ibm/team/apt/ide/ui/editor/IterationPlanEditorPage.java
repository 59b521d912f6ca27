/*
 * Form page base whose subclasses must accept a resolved iteration plan record.
 */
package com.ibm.team.apt.ide.ui.editor;

import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;

import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public abstract class IterationPlanEditorPage extends FormPage {

	public IterationPlanEditorPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	/**
	 * The base class stores nothing; each subclass decides what to do with the plan.
	 */
	public abstract void setInput(IResolvedIterationPlanRecord plan);

}
