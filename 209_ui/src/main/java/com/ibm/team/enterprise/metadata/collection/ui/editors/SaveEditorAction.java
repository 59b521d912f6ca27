package com.ibm.team.enterprise.metadata.collection.ui.editors;

import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A control contribution at the top of the editor.  Used to save the editor
 * 
 *
 */
public class SaveEditorAction extends ControlContribution {

	// the editor that this contribution is part of
	private final MetadataCollectionEditor fEditor;
	
	// the 'outer' control used to save the editor (the button)
	private Button fSaveButton;
	
	/**
	 * Create a new save editor button for the given editor
	 * 
	 * @param editor the editor that contains the button
	 */
	public SaveEditorAction(MetadataCollectionEditor editor) {
		// The id names this contribution within its contribution manager; it is an identifier, not
		// user-visible text, so it is excluded from translation.
		super("SaveEditorAction.id"); //$NON-NLS-1$
		fEditor = editor;
	}
	
	/**
	 * Get the editor instance
	 * @return
	 */
	protected MetadataCollectionEditor getEditor() {
		return fEditor;
	}
	
	/**
	 * Return the save button that is accessible outside the editor
	 * @return
	 */
	protected Button getSaveButton() {
		return fSaveButton;
	}

	@Override
	protected Control createControl(Composite parent) {
		// This runs only when the toolbar builds its controls, so fSaveButton stays null until
		// then.
		fSaveButton = getToolkit().createButton(parent, Messages.SaveEditorAction_TITLE, SWT.PUSH);
		fSaveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveEditor();
			}
		});
		
		// first time setup of the enabled state
		updateEnabledState();
		
		return fSaveButton;
	}

	/**
	 * Update the enabled state based on the current dirty state of the editor
	 */
	protected void updateEnabledState() {
		// is dirty
		final boolean isEnabled = fEditor.isDirty();
		final Button saveButton = getSaveButton();
		// The button is null before createControl has run and disposed after the toolbar is torn
		// down; in both cases there is nothing to update.
		if (saveButton != null && !saveButton.isDisposed()) {
			// update
			saveButton.setEnabled(isEnabled);
		}
	}
	
	/**
	 * Method that ensures we share the toolkit of the editor
	 * @return
	 */
	protected FormToolkit getToolkit() {
		return fEditor.getToolkit();
	}
	
	/**
	 * @return the managed form of the editor's active page
	 */
	protected IManagedForm getHeaderForm() {
		return fEditor.getActivePageInstance().getManagedForm();
	}
	
	/**
	 * save the editor
	 */
	protected void saveEditor() {
		// Passing false saves without first asking the user to confirm.
		fEditor.getSite().getPage().saveEditor(fEditor, false);
	}
}
