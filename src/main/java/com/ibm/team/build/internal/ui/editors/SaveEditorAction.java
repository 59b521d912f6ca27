/*
 * Contributes a Save push button for a BuildItemEditor to a toolbar; pressing the button asks the
 * workbench page to save the editor. updateEnabledState enables the button only while the editor
 * is dirty and not busy. The button does not track those states itself, so callers must invoke
 * updateEnabledState whenever either state changes. The button exists only after createControl
 * runs, and until then updateEnabledState does nothing.
 */
package com.ibm.team.build.internal.ui.editors;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SaveEditorAction extends ControlContribution {	
	
    private final BuildItemEditor fEditor;

    private Button fSaveButton;

	public SaveEditorAction(BuildItemEditor editor) {
		// Fixed contribution id, so every instance of this action shares the same id.
		super("SaveEditorAction.id"); //$NON-NLS-1$
		ValidationHelper.validateNotNull("editor", editor); //$NON-NLS-1$
		fEditor = editor;		
	}

	protected BuildItemEditor getEditor() {
		return fEditor;
	}
	
	protected Button getSaveButton() {
		return fSaveButton;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.ControlContribution#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createControl(Composite parent) {
		
		fSaveButton = getToolkit().createButton(parent, Messages.SaveEditorAction_SaveButtonLabel, SWT.PUSH);
		fSaveButton.addSelectionListener(new SelectionAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveEditor();
			}
			
		});
		// Sets the initial state right away, so a clean or busy editor starts with a disabled
		// button.
		updateEnabledState();
		return fSaveButton;
	}
	
	/**
	 * Updates the enabled state of the save button based on whether or not the editor
	 * is dirty and not busy.
	 */
	protected void updateEnabledState() {
		boolean isEnabled = fEditor.isDirty() && !fEditor.isBusy();
		Button saveButton = getSaveButton();
		// The button is null before createControl and may be disposed once its toolbar is gone; in
		// either case the update is skipped instead of throwing.
		if ((saveButton != null) && (!saveButton.isDisposed())) {
			saveButton.setEnabled(isEnabled);
		}
	}
	
	protected FormToolkit getToolkit() {
		return fEditor.getToolkit();
	}

	protected IManagedForm getHeaderForm() {
		return fEditor.getHeaderForm();
	}
	
	protected void saveEditor() {
		// Passing false asks the page to save without first asking the user to confirm.
		fEditor.getSite().getPage().saveEditor(fEditor, false);
	}
}
