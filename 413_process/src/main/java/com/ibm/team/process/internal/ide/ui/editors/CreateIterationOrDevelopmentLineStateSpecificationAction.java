/*
 * Provides an action on a tree of state elements that finds or creates a specification element
 * keyed by the selected element's id attribute. It then switches the multi-page editor to its
 * specification source page and selects the element's text there. run needs both a selection and a
 * settings model handle. A BadLocationException during creation is logged and reported in an error
 * dialog. Enablement depends on whether a matching specification already exists in the team
 * configuration.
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

public class CreateIterationOrDevelopmentLineStateSpecificationAction extends ProcessSourceAction {

	private final AbstractProcessItemEditor fEditor;

	public CreateIterationOrDevelopmentLineStateSpecificationAction(AbstractProcessItemEditor editor, TreeViewer treeViewer, IProcessModelProvider editorModelProvider) {
		super(Messages.CreateIterationOrDevelopmentLineStateSpecificationAction_0, treeViewer, editorModelProvider);
		setImageFile("icons/copied/etool16/new_untitled_text_file.gif"); //$NON-NLS-1$
        setDisabledImageFile("icons/copied/dtool16/new_untitled_text_file.gif"); //$NON-NLS-1$
    	setToolTipText(Messages.CreateIterationOrDevelopmentLineStateSpecificationAction_3);
    	fEditor = editor;
	}
	
	public void run() {
		AbstractElement selection = getSelectedElement();
		if (selection == null) {
			return ;
		}
		if (getSettingsModelHandle() == null) {
			return;
		}
		
		try {
			// The id attribute path of the selection is the lookup key; selectedElementsChanged
			// builds the same path with the same attribute name, so both agree on what counts as
			// an existing specification.
			IPath idLocation = computeAttributePath(selection, "id"); //$NON-NLS-1$
			AbstractElement specification = findOrCreateSpecificationElement(idLocation, "id"); //$NON-NLS-1$
			if (specification != null) {
				// The specification page is activated before the source page is fetched, so the
				// reveal happens in that page; if the page is not an ITextEditor, the element is
				// still created but not revealed.
				fEditor.setActivePage("com.ibm.team.process.ProcessSpecificationEditor"); //$NON-NLS-1$
				IEditorPart sourcePage = fEditor.getSourcePage();
				if (sourcePage instanceof ITextEditor) {
					ITextEditor textEditor = (ITextEditor)sourcePage;
					textEditor.selectAndReveal(specification.getSelectionStartOffset(), specification.getSelectionLength());
				}
			}
			
		} catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			IStatus status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.CreateIterationOrDevelopmentLineStateSpecificationAction_5, e); //$NON-NLS-1$
			ErrorDialog.openError(getShell(), Messages.CreateIterationOrDevelopmentLineStateSpecificationAction_4, null, status);
		}
		
	}

	
	protected void selectedElementsChanged(AbstractElement[] elements) {
		// Starts as true, so the action stays enabled with zero or several selected elements, or
		// when there is no team configuration; only a single selection whose specification already
		// exists disables it.
		boolean enable = true;
		if (elements.length == 1) {
			TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
			if (teamConfiguration != null) {
				IPath idLocation = computeAttributePath(elements[0], "id"); //$NON-NLS-1$
				AbstractElement specification = findElement(teamConfiguration, idLocation, "id"); //$NON-NLS-1$
				// only enable, if no specification was already configured for the selected state
				enable = specification == null;
			}

		}
		setEnabled(enable);
	}

}
