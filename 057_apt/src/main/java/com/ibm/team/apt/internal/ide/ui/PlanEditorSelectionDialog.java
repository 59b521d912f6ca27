/*
 * A confirmation dialog with OK and Cancel, a "don't ask again" toggle saved to the planning
 * plugin's preferences, and two radio buttons choosing between the web and Eclipse clients.
 * createMessageArea adds the buttons under the message, and createRadioButton ties each button's
 * value to one field that callers read through getSelectedOption once the dialog closes.
 */
package com.ibm.team.apt.internal.ide.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class PlanEditorSelectionDialog extends MessageDialogWithToggle {

	/**
	 * Holds 1 or 2, the value of the radio button last reported as selected.
	 */
	private int fSelectedOption;
	
	public PlanEditorSelectionDialog(Shell parentShell) {
		super(parentShell, Messages.PlanEditorSelectionDialog_TITLE, 
				null, Messages.PlanEditorSelectionDialog_MESSAGE, 
				MessageDialog.CONFIRM, 
				new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 
				0, Messages.PlanEditorSelectionDialog_ASK_MESSAGE, 
				false);
		setPrefStore(PlanningUIPlugin.getDefault().getPreferenceStore());
		// The toggle's state is stored in the plugin preference store under this key.
		setPrefKey("ask.planeditor.open.web");
	}

	@Override 
	protected Control createMessageArea(Composite composite) {
		super.createMessageArea(composite);
		// An empty label fills one layout cell ahead of each radio button.
		new Label(composite, SWT.NONE);
		// 1 selects the web client, 2 the Eclipse client
		createRadioButton(composite, Messages.PlanEditorSelectionDialog_OPTION_WEB_CLIENT, true, 1);
		new Label(composite, SWT.NONE);
		createRadioButton(composite, Messages.PlanEditorSelectionDialog_OPTION_ECLIPSE_CLIENT, false, 2);
		return composite;
	}
	
	public int getSelectedOption() {
		return fSelectedOption;
	}
	
	protected Button createRadioButton(Composite parent, String title, boolean selected, final int value) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(title);
		button.setSelection(selected);
		
		// Seeding from the preselected button gives the getter a value even if the user never
		// clicks.
		if (selected) {
			fSelectedOption = value;
		}
		
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fSelectedOption = value;
			}
		});
		return button;
	}
}
