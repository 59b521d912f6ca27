/*
 * Builds a form with one labelled single-line text field per prompt, then an OK/Cancel button bar,
 * and reports the entered strings through a result callback. One modify listener is shared by
 * every field and enables OK only while no field that disallows blanks is empty after trimming. OK
 * passes the raw field texts to the result and closes the site. Cancel passes null and closes. The
 * inputs, allowBlanks and initialValue arrays are read by the same index, so the last two need at
 * least as many entries as inputs.
 */
package com.ibm.team.repository.rcp.ui.parts.impl;

import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class InputPart extends AbstractPart {
	private Text[] texts;
	private boolean[] allowBlanks;
	private Button okButton;
	private IPartResult result;
	/**
	 * Each edit rescans every field, not just the edited one, so filling one field cannot enable
	 * OK while another required field is still blank. Example: two fields where the second
	 * disallows blanks and holds "  ": trim gives "", so OK goes disabled.
	 */
	private ModifyListener listener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			for (int i = 0; i < texts.length; i++) {
				if (texts[i].getText().trim().equals("") && !allowBlanks[i]) { //$NON-NLS-1$
					okButton.setEnabled(false);
					return;
				}
			}
			okButton.setEnabled(true);
		}
	};
	
	public InputPart(IControlSite site, String[] inputs, IPartResult result, boolean[] allowBlanks, String[] initialValue) {
		super(site, result);
		Composite parent = site.getParent();
		this.allowBlanks = allowBlanks;
		this.result = result;
		Dialog.applyDialogFont(parent);
		texts = new Text[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			String msg = inputs[i];
			Label label = new Label(parent, SWT.NONE);
			label.setText(msg);
			Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
			// A width hint of 300 pixels with horizontal grab keeps the fields wide even when they
			// start empty.
			GridDataFactory.fillDefaults().hint(300, -1).grab(true, false).applyTo(text);
			String val = initialValue[i];;
			text.setText(val);
			// Selecting a non-empty initial value lets the first keystroke replace it.
			if (val.length() > 0)
				text.selectAll();
			text.addModifyListener(listener);
			texts[i] = text;
		}
		
		// Confirm choices give OKAY and CANCEL. The callback compares values by identity against
		// the same shared constants.
		ButtonBar buttons = new ButtonBar(parent, MessageDialogFactory.getChoicesForType(MessageDialogFactory.TYPE_CONFIRM), new IPartResult() {

			public void setResult(Object value) {
				if (value == MessageDialogFactory.OKAY.getValue())
					doOkay();
				else if (value == MessageDialogFactory.CANCEL.getValue())
					doCancel();
			}
		});
		okButton = buttons.getButton(MessageDialogFactory.OKAY.getValue());
		okButton.setEnabled(false);
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.RIGHT, SWT.BOTTOM).grab(true, true).applyTo(buttons.getControl());
		site.setDefaultButton(okButton);
		// Called after every child exists, so each label lands in column one and its field in
		// column two.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
	}

	private void doOkay() {
		result.setResult(getInputs());
		getControlSite().close();
	}

	private void doCancel() {
		result.setResult(null);
		getControlSite().close();
	}
	
	private String[] getInputs() {
		// With no fields, OK reports null, the same value Cancel reports.
		if (texts == null || texts.length == 0)
			return null;
		String[] result = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			result[i] = texts[i].getText();
		}
		return result;
	}
}
