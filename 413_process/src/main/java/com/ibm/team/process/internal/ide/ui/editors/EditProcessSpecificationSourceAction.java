/*
 * An action that jumps from the element selected in the tree to its counterpart in the process
 * specification source. It builds the selected element's path of id attributes, looks that path up
 * under the team configuration element, switches the editor to the specification page and selects
 * the found element's text range. Enablement runs the same lookup, so the action is enabled only
 * when exactly one element is selected and a match exists.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditProcessSpecificationSourceAction extends ProcessSourceAction {

	private final AbstractProcessItemEditor fEditor;

	/**
	 * @param editor
	 * @param treeViewer
	 * @param editorModelProvider
	 */
	public EditProcessSpecificationSourceAction(AbstractProcessItemEditor editor, TreeViewer treeViewer, IProcessModelProvider editorModelProvider) {
		super(Messages.EditProcessSpecificationSourceAction_0, treeViewer, editorModelProvider);
		setImageFile("icons/copied/obj16/file_obj.gif"); //$NON-NLS-1$
		setToolTipText(Messages.EditProcessSpecificationSourceAction_2);
		fEditor= editor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		AbstractElement selection= getSelectedElement();
		if (selection != null) {
			TeamConfigurationElement teamConfiguration= getTeamConfigurationElement();
			if (teamConfiguration != null) {
				IPath idPath= computeAttributePath(selection, "id"); //$NON-NLS-1$
				AbstractElement specification= findElement(teamConfiguration, idPath, "id"); //$NON-NLS-1$
				if (specification != null) {
					// The page is activated before getSourcePage is asked for; if that page is not
					// a text editor, the page still switches but nothing is selected.
					fEditor.setActivePage("com.ibm.team.process.ProcessSpecificationEditor"); //$NON-NLS-1$
					IEditorPart editorPart= fEditor.getSourcePage();
					if (editorPart instanceof ITextEditor) {
						ITextEditor textEditor= (ITextEditor) editorPart;
						textEditor.selectAndReveal(specification.getSelectionStartOffset(), specification.getSelectionLength());
					}
				}
			}
		}
	}

	/**
	 * Recomputes enablement on each selection change; an empty or multiple selection, a missing
	 * team configuration or an unmatched id path all disable the action.
	 */
	protected void selectedElementsChanged(AbstractElement[] elements) {
		boolean enabled= false;
		if (elements.length == 1) {
			TeamConfigurationElement teamConfiguration= getTeamConfigurationElement();
			if (teamConfiguration != null) {
				IPath idPath= computeAttributePath(elements[0], "id"); //$NON-NLS-1$
				AbstractElement specification= findElement(teamConfiguration, idPath, "id"); //$NON-NLS-1$
				enabled= specification != null;
			}
		}
		setEnabled(enabled);
	}

}
