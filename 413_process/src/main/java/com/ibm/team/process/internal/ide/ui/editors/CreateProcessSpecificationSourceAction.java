/*
 * For the selected element, finds or creates the matching process-specification element keyed by
 * the element's id path. It then switches the editor to the specification page and selects that
 * element's source text. Enablement follows the same lookup: with exactly one selection, the
 * action is enabled only when the team configuration has no element at that id path yet.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class CreateProcessSpecificationSourceAction extends ProcessSourceAction {

	private final AbstractProcessItemEditor fEditor;

	public CreateProcessSpecificationSourceAction(AbstractProcessItemEditor editor, TreeViewer treeViewer, IProcessModelProvider modelProvider) {
		super(Messages.CreateProcessSpecificationSourceAction_0, treeViewer, modelProvider);
		setImageFile("icons/copied/etool16/new_untitled_text_file.gif"); //$NON-NLS-1$
		setDisabledImageFile("icons/copied/dtool16/new_untitled_text_file.gif"); //$NON-NLS-1$		
		setToolTipText(Messages.CreateProcessSpecificationSourceAction_3);
		fEditor= editor;
	}

	@Override
	public void run() {
		AbstractElement element= getSelectedElement();
		// Both a selection and a settings model are needed; without either, the action does
		// nothing.
		if (element == null || getSettingsModelHandle() == null)
			return;
		
		try {
			IPath idPath = computeAttributePath(element, "id"); //$NON-NLS-1$
			// The selected element's id path is the key. A null result leaves the editor on its
			// current page.
			AbstractElement specification = findOrCreateSpecificationElement(idPath, "id"); //$NON-NLS-1$
			if (specification != null) {
				// The specification page is activated before the source page is fetched and the
				// range is selected in it.
				fEditor.setActivePage("com.ibm.team.process.ProcessSpecificationEditor"); //$NON-NLS-1$
				IEditorPart page = fEditor.getSourcePage();
				// Only a text editor can select a range, so any other page is left unchanged.
				if (page instanceof ITextEditor) {
					final ITextEditor textEditor= (ITextEditor) page;
					// The selection covers the element's own offset and length in the
					// specification source.
					textEditor.selectAndReveal(specification.getSelectionStartOffset(), specification.getSelectionLength());
				}
			}
		} catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			// The failure is logged, then reported in an error dialog.
			ErrorDialog.openError(getShell(), Messages.CreateProcessSpecificationSourceAction_4, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.CreateProcessSpecificationSourceAction_5, e)); //$NON-NLS-1$
		}
	}

	@Override
	protected void selectedElementsChanged(AbstractElement[] selection) {
		// Enabled by default for zero or several selected elements, and also when no team
		// configuration exists.
		boolean createEnabled= true;
		if (selection.length == 1) {
			final TeamConfigurationElement configuration= getTeamConfigurationElement();
			if (configuration != null) {
				IPath idPath = computeAttributePath(selection[0], "id"); //$NON-NLS-1$
				// Only looks up the element and never creates it, so changing the selection does
				// not alter the document.
				AbstractElement specification = findElement(configuration, idPath, "id"); //$NON-NLS-1$
				// Enabled only when nothing exists yet at that id path, so a second create for the
				// same element is disabled.
				createEnabled = specification == null;
			}
		}
		setEnabled(createEnabled);
	}

}
