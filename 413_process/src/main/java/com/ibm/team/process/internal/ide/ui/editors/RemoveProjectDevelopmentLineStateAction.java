/*
 * Removes the project-development-line marking from the selected development line element in the
 * process state source document. run acts only when a state model handle exists and the one
 * selected element is a DevelopmentLineStateElement that reports isProjectDevelopmentLine.
 * selectedElementsChanged enables the action under the same conditions, so the enabled state and
 * what run accepts agree.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.text.edits.MultiTextEdit;

public class RemoveProjectDevelopmentLineStateAction extends ProcessSourceAction {

	public RemoveProjectDevelopmentLineStateAction(TreeViewer viewer,IProcessModelProvider modelProvider) {
		super(Messages.RemoveProjectDevelopmentLineStateAction_0, viewer, modelProvider);
		setToolTipText(Messages.RemoveProjectDevelopmentLineStateAction_1);
	}

	@Override
	public void run() {
		if (getStateModelHandle() == null) {
			return;
		}
		AbstractElement element = getSelectedElement();
		if (!(element instanceof DevelopmentLineStateElement)) {
			return;
		}
		DevelopmentLineStateElement developmentLine = (DevelopmentLineStateElement)element;
		if (!developmentLine.isProjectDevelopmentLine()) {
			return;
		}
		IDocument document = getStateModelHandle().getDocument();
		try {
			MultiTextEdit multiTextEdit = new MultiTextEdit();
			// The helper adds its edits to multiTextEdit instead of applying them itself, so they
			// reach the document as one grouped edit. If it adds none, the document is left
			// untouched.
			removeProjectDevelopmentLineSetting(document, developmentLine, multiTextEdit);
			if (multiTextEdit.hasChildren()) {
				multiTextEdit.apply(document);
			}
		} 
		catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.RemoveProjectDevelopmentLineStateAction_2, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.RemoveProjectDevelopmentLineStateAction_3, e)); //$NON-NLS-1$
		} 
	}
	
	@Override
	protected void selectedElementsChanged(AbstractElement[] elements) {
		setEnabled(elements.length == 1 && elements[0] instanceof DevelopmentLineStateElement && ((DevelopmentLineStateElement)elements[0]).isProjectDevelopmentLine());
	}
		
}
