/*
 * Ruler delegate whose action collapses every folded region of the editor through the projection
 * viewer's collapse-all text operation.
 */
package com.ibm.team.process.internal.ide.ui.settings.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextOperationAction;

public class FoldingCollapseAllRulerAction extends AbstractRulerActionDelegate {

	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		// Uses the same key prefix, operation and command id as the folding group's collapse-all
		// action, and true lets it run on read-only editors.
		final TextOperationAction action = new TextOperationAction(ProcessEditorActionMessages.getConstructedResourceBundle(), "Projection.CollapseAll.", editor, ProjectionViewer.COLLAPSE_ALL, true); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.folding.collapse_all"); //$NON-NLS-1$
		return action;
	}
}
