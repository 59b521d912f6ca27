/*
 * Ruler context-menu delegate that supplies a folding toggle action and sets its check mark to the
 * editor's current folding state. setActiveEditor must run before the menu opens, since it stores
 * the menu's action and the editor that update reads.
 */
package com.ibm.team.process.internal.ide.ui.settings.actions;

import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class FoldingToggleRulerAction extends AbstractRulerActionDelegate {

	private IAction fUIAction;
	private AbstractProcessSourceEditor fEditor;

	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		return new FoldingToggleAction((AbstractProcessSourceEditor) editor);
	}

	public void menuAboutToShow(IMenuManager manager) {
		// Syncs the check mark before the base class fills the menu, so the item reflects folding
		// as it is now.
		update();
		super.menuAboutToShow(manager);
	}

	public void setActiveEditor(IAction callerAction, IEditorPart targetPart) {
		fUIAction= callerAction;
		fEditor = (AbstractProcessSourceEditor)targetPart;
		super.setActiveEditor(callerAction, targetPart);
	}

	private void update() {
		fUIAction.setChecked(fEditor.isFoldingEnabled());
	}
}
