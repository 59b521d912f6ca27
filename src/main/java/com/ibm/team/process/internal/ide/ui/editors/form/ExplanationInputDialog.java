/*
 * Asks for an explanation text, with a checkbox that lets the user skip it. While the box is
 * checked, the inherited validator rejects blank text, but errors stay hidden and OK stays
 * disabled until the user has typed; unchecking clears the message, and getValue then returns null
 * instead of the text.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ExplanationInputDialog extends InputDialog {

	private Button fSetExplanationButton;
	/**
	 * Mirrors the checkbox, which starts checked.
	 */
	protected boolean fSelected = true;
	protected boolean fUserHasMadeChanges = false;

	public ExplanationInputDialog(Shell parentShell, String dialogTitle,
			String dialogMessage) {
		super(parentShell, dialogTitle, dialogMessage, "", //$NON-NLS-1$
				new IInputValidator() {
					public String isValid(String newText) {
						if (newText.trim().length() == 0) {
							return Messages.ExplanationInputDialog_0;
						}
						return null;
					}
				});
		// In automated mode open does not block, so callers return without waiting for input.
		setBlockOnOpen(!ErrorDialog.AUTOMATED_MODE);
	}

	protected boolean setExplanation() {
		return fSetExplanationButton.getSelection();
	}

	/**
	 * With no edits yet, OK is disabled even when the base validation passes.
	 */
	protected void validateInput() {
		if (setExplanation()) {
			super.validateInput();
			if (!fUserHasMadeChanges)
				getOkButton().setEnabled(false);
		} else {
			setErrorMessage(null);
		}
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Control[] children = composite.getChildren();
		// find the explanationText label
		Label textLabel = null;
		// The first Label among the area's children is taken as the message label, and the
		// checkbox is placed above it.
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			if (textLabel == null && child instanceof Label)
				textLabel = (Label) child;
		}
		if (textLabel != null) {
			fSetExplanationButton = new Button(composite, SWT.CHECK);
			fSetExplanationButton.setText(Messages.ExplanationInputDialog_1);
			fSetExplanationButton.moveAbove(textLabel);
			fSetExplanationButton.setSelection(true);
			final Label finalTextLabel = textLabel;
			fSetExplanationButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					fSelected = ((Button) e.widget).getSelection();
					// Unchecking disables and locks the text field and label, then revalidation
					// takes the unchecked branch.
					finalTextLabel.setEnabled(fSelected);
					getText().setEnabled(fSelected);
					getText().setEditable(fSelected);
					validateInput();
				}
			});
			getText().addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					fUserHasMadeChanges = true;
				}
			});
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING)
					.applyTo(fSetExplanationButton);
		}
		applyDialogFont(composite);
		return composite;
	}

	public String getValue() {
		if (fSelected)
			return super.getValue();
		return null;
	}

	/**
	 * Messages before the first edit are dropped, so the empty initial text does not show the
	 * blank-text error.
	 */
	public void setErrorMessage(String errorMessage) {
		if (fUserHasMadeChanges)
			super.setErrorMessage(errorMessage);
	}
}
