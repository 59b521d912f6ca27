/*
 * Switches the editor to the process state source page and selects the text range of the element
 * chosen in the tree. It runs for any non-null selected element. It does nothing further when the
 * source page is not an ITextEditor.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class ShowIterationSourceAction extends ProcessSourceAction {

	private final AbstractProcessItemEditor fEditor;

	public ShowIterationSourceAction(AbstractProcessItemEditor editor,TreeViewer viewer,IProcessModelProvider editorModelProvider) {
		super(Messages.ShowIterationSourceAction_0, viewer, editorModelProvider);
		setImageFile("icons/obj16/processstate_obj.gif"); //$NON-NLS-1$
		setToolTipText(Messages.ShowIterationSourceAction_2);
		fEditor = editor;
	}
	
	@Override
	public void run() {
		AbstractElement element = getSelectedElement();
		if (element == null) {
			return;
		}
		// The page is activated before the source page is fetched, so the reveal happens on the
		// page now shown.
		fEditor.setActivePage("com.ibm.team.process.ProcessStateEditor"); //$NON-NLS-1$
		IEditorPart editorPart = fEditor.getSourcePage();
		if (editorPart instanceof ITextEditor) {
			ITextEditor textEditor = (ITextEditor) editorPart;
			// The highlighted range is the element's own selection start offset and length.
			textEditor.selectAndReveal(element.getSelectionStartOffset(), element.getSelectionLength());
		}
	}

}
