/*
 * Editor action that switches code folding on or off, taking its texts from the constructed bundle
 * under the toggle key prefix.
 */
package com.ibm.team.process.internal.ide.ui.settings.actions;

import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.TextEditorAction;

public class FoldingToggleAction extends TextEditorAction {

	protected FoldingToggleAction(AbstractProcessSourceEditor editor) {
		super(ProcessEditorActionMessages.getConstructedResourceBundle(), "Projection.Toggle.", editor); //$NON-NLS-1$
		setActionDefinitionId("org.eclipse.ui.edit.text.folding.toggle"); //$NON-NLS-1$
	}

	public void run() {
		AbstractProcessSourceEditor editor = (AbstractProcessSourceEditor) getTextEditor();
		// Flips the editor's folding flag, and the cast requires the owning editor to be the
		// process source editor.
		editor.setFoldingEnabled(!editor.isFoldingEnabled());
	}

	public void update() {
		ITextOperationTarget target = (ITextOperationTarget) getTextEditor().getAdapter(ITextOperationTarget.class);
		// Enabled only when the editor adapts to a text operation target that reports it can
		// toggle projection.
		setEnabled(target != null && target.canDoOperation(ProjectionViewer.TOGGLE));
	}


}
