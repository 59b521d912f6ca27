/*
 * A dialog that asks for a new dependency type name, which must be non-blank and not already in
 * the given collection. createDialogArea lays out a description, an error label and a labelled
 * text field in a three-column grid. Each edit calls validateDependencyType, which sets the OK
 * button's enablement and the error text. OK starts disabled, and getDependencyType returns the
 * last value that passed, or null if none ever did.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateDependencyTypeDialog extends Dialog {
	private Label fErrorMessageLabel;
	private Text fDependencyTypeText;
	private String fDependencyType;
	private Collection<String> fExistingDependencyTypes;
	
	public CreateDependencyTypeDialog(Shell parentShell, Collection<String> existingDependencyTypes) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// A null collection becomes an empty list, so the contains check during validation needs
		// no null guard.
		if (existingDependencyTypes != null) {
			fExistingDependencyTypes = existingDependencyTypes;
		} else {
			fExistingDependencyTypes = Collections.emptyList();
		}
	}

	public String getDependencyType() {
		return fDependencyType;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 500;
		composite.setLayoutData(gridData);
		createLabel(composite, Messages.CreateDependencyTypeDialog_DESCRIPTION, null);
		// The error label starts empty in the error colour, and validateDependencyType fills or
		// clears it on each edit.
		fErrorMessageLabel = createLabel(composite, "", JFaceColors.getErrorText(composite.getDisplay())); //$NON-NLS-1$
		fDependencyTypeText = createText(composite, Messages.CreateDependencyTypeDialog_TYPE_LABEL, "", 2); //$NON-NLS-1$
		fDependencyTypeText.addModifyListener(getDependencyTypeModifiedListener());
		applyDialogFont(composite);
		fDependencyTypeText.setFocus();
		return composite;
	}
	
	protected ModifyListener getDependencyTypeModifiedListener() {
		return new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validateDependencyType();
			}
		};
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The text starts empty, so OK stays disabled until the first valid edit.
		getButton(Dialog.OK).setEnabled(false);
	}
	
	protected void validateDependencyType() {
		boolean enabled = true;
		String errorMessage = ""; //$NON-NLS-1$
		if (fDependencyTypeText.getText().trim().length() == 0) {
			enabled = false;
		} else if (fExistingDependencyTypes.contains(fDependencyTypeText.getText())) {
			enabled = false;
			errorMessage = Messages.CreateDependencyTypeDialog_DUPLICATE;
		} else {
			// The value is saved only when it passes. If the text later becomes invalid, the old
			// value stays but OK is disabled, so it cannot be confirmed.
			fDependencyType = fDependencyTypeText.getText();
		}
		getButton(Dialog.OK).setEnabled(enabled);
		fErrorMessageLabel.setText(errorMessage);
	}

	protected Label createLabel(Composite composite, String text, Color color) {
		Label label = new Label(composite, SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		label.setLayoutData(gridData);
		label.setText(text);
		// The description label passes a null colour, which makes SWT use the default foreground.
		label.setForeground(color);
		return label;
	}

	/**
	 * The label takes one column and the text textHorizontalSpan columns, so a span of 2 fills a
	 * row of the three-column grid.
	 */
	protected Text createText(Composite parent, String labelText, String defaultText, int textHorizontalSpan) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		label.setLayoutData(new GridData());
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.setText(defaultText);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = textHorizontalSpan;
		text.setLayoutData(gridData);
		return text;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.CreateDependencyTypeDialog_TITLE);
	}

}
