/*
 * Supplies the Save push button placed in the enterprise configuration editor's form toolbar. The
 * button is built in createControl with the editor's form toolkit. Clicking it asks the workbench
 * page to save the editor. updateEnabledState enables it only while the editor is dirty and not
 * busy, and the editor calls it again whenever either of those changes.
 */
package com.ibm.team.enterprise.common.ui.actions;

import com.ibm.team.enterprise.common.ui.editors.EnterpriseConfigurationEditor;
import com.ibm.team.enterprise.common.ui.nls.Messages;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Save action.
 */
public class EnterpriseConfigurationActionSave extends ControlContribution {
	private final EnterpriseConfigurationEditor editor;
	/**
	 * Null until createControl runs, which is why updateEnabledState checks for null before
	 * touching it.
	 */
	private Button saveButton;

	/**
	 * Constructor for the save button.
	 * 
	 * @param editor The editor this action applies to
	 */
	public EnterpriseConfigurationActionSave(EnterpriseConfigurationEditor editor) {
		super("EnterpriseConfigurationActionSave.id"); //$NON-NLS-1$
		this.editor = editor;
	}

	@Override
	protected Control createControl(Composite parent) {
		saveButton = getToolkit().createButton(parent,
				Messages.EnterpriseConfigurationSaveAction_LABEL, SWT.PUSH);

		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveEditor();
			}
		});

		// Sets the starting state at creation, so a clean or busy editor shows a disabled button
		// from the start.
		updateEnabledState();
		return saveButton;
	}

	private FormToolkit getToolkit() {
		return editor.getToolkit();
	}

	private void saveEditor() {
		// Passing false saves without asking the user to confirm first.
		editor.getSite().getPage().saveEditor(editor, false);
	}

	public void updateEnabledState() {
		boolean isEnabled = editor.isDirty() && !editor.isBusy();

		if(saveButton != null && !saveButton.isDisposed()) {
			saveButton.setEnabled(isEnabled);
		}
	}
}
