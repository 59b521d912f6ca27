/*
 * Creates a BurnDownChartPage for an iteration plan editor, passing the editor, page id and title
 * through unchanged.
 */
package com.ibm.team.reports.apt.ide.ui.internal;

import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPage;
import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPageFactory;

import org.eclipse.ui.forms.editor.FormEditor;

public class BurnDownChartPageFactory extends IterationPlanEditorPageFactory {

	@Override
	public IterationPlanEditorPage create(FormEditor editor, String id, String title) {
		return new BurnDownChartPage(editor, id, title);
	}

}
