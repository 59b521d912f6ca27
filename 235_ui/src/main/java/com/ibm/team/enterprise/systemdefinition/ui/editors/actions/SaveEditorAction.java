package com.ibm.team.enterprise.systemdefinition.ui.editors.actions;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractActionFormEditor;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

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
 * Action to save the contents of the editor.
 */
public class SaveEditorAction extends ControlContribution {

	private final AbstractActionFormEditor fEditor;

	private Button fSaveButton;

	/**
	 * Constructor.
	 * 
	 * @param editor
	 *            SCLM editor
	 */
	public SaveEditorAction(AbstractActionFormEditor editor) {
		// The string passed here is the contribution ID, not a label shown to the user.
		super("SaveEditorAction.id"); //$NON-NLS-1$

		ValidationHelper.validateNotNull("editor", editor); //$NON-NLS-1$

		fEditor = editor;
	}

	protected AbstractActionFormEditor getEditor() {
		return fEditor;
	}

	protected Button getSaveButton() {
		return fSaveButton;
	}

	/**
	 * Creates the save button.
	 * 
	 * @param parent
	 *            Parent composite.
	 */
	@Override
	protected Control createControl(Composite parent) {

		// Clicking the button saves through the workbench page, which keeps the editor's
		// dirty-state handling in one place.
		fSaveButton = getToolkit().createButton(parent, Messages.SaveEditorAction_SaveButtonLabel, SWT.PUSH);
		fSaveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveEditor();
			}
		});

		// Ensure that the button state is correct.
		updateEnabledState();

		return fSaveButton;
	}

	/**
	 * Enable and/or disable the save button based on editor state. When the
	 * editor is dirty, enable the save button.
	 */
	public void updateEnabledState() {
		// Enable the button when editor is dirty and save dialog is not active
		// for this editor.
		boolean isEnabled = fEditor.isDirty() && !fEditor.isBusy();

		Button saveButton = getSaveButton();
		// The button exists only after createControl has run and may already be disposed, so state
		// updates before creation or after disposal are ignored.
		if (saveButton != null && !saveButton.isDisposed()) {
			saveButton.setEnabled(isEnabled);
		}
	}

	/**
	 * @see org.eclipse.ui.forms.FormPart#getToolkit()
	 */
	protected FormToolkit getToolkit() {
		return this.fEditor.getToolkit();
	}

	protected IManagedForm getHeaderForm() {
		return this.fEditor.getHeaderForm();
	}

	/**
	 * Save the contents of the editor which includes information from all
	 * sections.
	 */
	protected void saveEditor() {
		// Passing false saves without asking the user for confirmation.
		fEditor.getSite().getPage().saveEditor(fEditor, false);
	}
}
