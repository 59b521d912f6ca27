/*
 * Contributes a Save push button to a form toolbar for a mapping editor. Clicking it asks the
 * workbench page to save that editor. The button is enabled only while the editor is dirty and not
 * busy. It reads that state only when the control is created or updateEnabledState is called, so
 * callers must re-run that method when either state changes.
 */
package com.ibm.team.enterprise.systemdefinition.ui.actions;

import com.ibm.team.enterprise.systemdefinition.ui.editors.SystemDefinitionMappingEditor;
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

public class SystemDefinitionMappingActionSave extends ControlContribution {

	private final SystemDefinitionMappingEditor editor;
	
	private Button saveButton;
	
	public SystemDefinitionMappingActionSave(SystemDefinitionMappingEditor editor) {
		super("SystemDefinitionMappingActionSave.id"); //$NON-NLS-1$
		this.editor = editor;
	}
	
	protected Control createControl(Composite parent) {
		saveButton = getToolkit().createButton(parent, Messages.SystemDefinitionMappingSaveAction_LABEL, SWT.PUSH);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveEditor();
			}
		});
		updateEnabledState();
		return saveButton;
	}

	public void updateEnabledState() {
		boolean isEnabled = editor.isDirty() && !editor.isBusy();
		// The null and disposed check lets callers run this before createControl or after the
		// toolbar is torn down; it then does nothing.
		if ((saveButton != null) && !saveButton.isDisposed())
			saveButton.setEnabled(isEnabled);
	}

	protected FormToolkit getToolkit() {
		return editor.getToolkit();
	}

	protected IManagedForm getHeaderForm() {
		return editor.getHeaderForm();
	}

	protected void saveEditor() {
		// Passing false saves without asking the user to confirm first.
		editor.getSite().getPage().saveEditor(editor, false);
	}
	
}
