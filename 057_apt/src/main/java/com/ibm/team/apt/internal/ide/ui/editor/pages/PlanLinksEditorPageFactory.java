/*
 * Editor page factory that creates the links page with the id and title passed in.
 */
package com.ibm.team.apt.internal.ide.ui.editor.pages;

import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPage;
import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPageFactory;

import org.eclipse.ui.forms.editor.FormEditor;

public class PlanLinksEditorPageFactory extends IterationPlanEditorPageFactory {
	@Override
	public IterationPlanEditorPage create(FormEditor editor, String id, String title) {
		return new PlanLinksPage(editor, id, title);
	}
}
