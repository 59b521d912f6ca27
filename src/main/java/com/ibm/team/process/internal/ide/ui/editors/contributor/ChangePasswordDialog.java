/*
 * Collects an old password and a new password typed twice, in a resizable status dialog with no
 * parent shell. createDialogArea builds a two-column frame with an image column and three masked
 * fields. It then sets an error status so OK starts disabled. One shared modify listener sets the
 * status to OK once each of the three fields has been edited at least once. okPressed captures the
 * texts, and it closes the dialog only when the two new entries match.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Provides an Eclipse dialog to change your password.
 * 
 */
public class ChangePasswordDialog extends StatusDialog {

	private Text fOldPasswordField;

	private Text fPasswordField;

	private Text fReenterPasswordField;

	private String fPassword;

	private String fOldPassword;
	
	public ChangePasswordDialog() {
		super(null);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ChangePasswordDialog_1);
	}

	/**
	 * Runs after super.create because the OK button and the fields are built there; focus starts
	 * on the old password field.
	 */
	public void create() {
		super.create();
		fOldPasswordField.setFocus();
		getButton(IDialogConstants.OK_ID).setText(Messages.ChangePasswordDialog_0);
	}

	protected Control createDialogArea(Composite parent) {

		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Fills the first column of the frame vertically and gets no child widgets here.
		Composite imageComposite = new Composite(top, SWT.NONE);
		layout = new GridLayout();
		imageComposite.setLayout(layout);
		imageComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		Composite main = new Composite(top, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		main.setLayout(layout);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createPasswordFields(main);
		Dialog.applyDialogFont(parent);
		// The error status has an empty message, so OK stays disabled without showing any text
		// until the listener reports that all three fields were edited.
		updateStatus(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", "")); //$NON-NLS-1$ //$NON-NLS-2$ 
		return main;
	}

	private void createPasswordFields(Composite parent) {

		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.ChangePasswordDialog_3);

		fOldPasswordField = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// In the three-column grid the label takes one column and the field the other two, with a
		// preferred width of 200 dialog units.
		data.horizontalSpan = 2;
		data.widthHint = convertHorizontalDLUsToPixels(200);
		fOldPasswordField.setLayoutData(data);

		label = new Label(parent, SWT.NONE);
		label.setText(Messages.ChangePasswordDialog_4);

		fPasswordField = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.widthHint = convertHorizontalDLUsToPixels(200);
		fPasswordField.setLayoutData(data);

		label = new Label(parent, SWT.NONE);
		label.setText(Messages.ChangePasswordDialog_5);

		fReenterPasswordField = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.widthHint = convertHorizontalDLUsToPixels(200);
		fReenterPasswordField.setLayoutData(data);

		// All three fields share one listener instance, so its list tracks all three together.
		fOldPasswordField.addModifyListener(fModifyListener);
		fPasswordField.addModifyListener(fModifyListener);
		fReenterPasswordField.addModifyListener(fModifyListener);

	}

	private ModifyListener fModifyListener = new ModifyListener() {
		// Holds the distinct widgets that have fired a modify event. The contains check skips
		// repeats, so the size reaches 3 only after each field has changed once. The list only
		// grows, so this listener never switches the status back to error.
		private List fModifiedByUser = new ArrayList(3);
		public void modifyText(ModifyEvent e) {
			if (!fModifiedByUser.contains(e.widget))
				fModifiedByUser.add(e.widget);
			if (fModifiedByUser.size() == 3)
				updateStatus(new Status(IStatus.OK, "com.ibm.team.process.ide.ui", "")); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
	};
	
	/**
	 * Null until OK is first pressed. It is set on each OK press, even when the entries do not
	 * match.
	 */
	public String getNewPassword() {
		return fPassword;
	}
	
	public String getOldPassword() {
		return fOldPassword;
	}

	protected void okPressed() {

		// Captured before verification, so both fields keep the last attempt even when a mismatch
		// leaves the dialog open.
		fPassword = fPasswordField.getText();
		fOldPassword = fOldPasswordField.getText();
		if (verifyEnteredPasswords())
			super.okPressed();
		else {
			// On a mismatch the dialog stays open with an error message. The next edit to any
			// field sets the status back to OK, because the listener's list already holds all
			// three widgets.
			updateStatus(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.ChangePasswordDialog_6)); //$NON-NLS-1$ 
		}
	}
	
	/**
	 * Exact, case-sensitive equality of the two new entries; two empty entries count as matching,
	 * and the old password is not checked here.
	 */
	private boolean verifyEnteredPasswords() {
        return fPasswordField.getText().equals(fReenterPasswordField.getText());
    }
}
