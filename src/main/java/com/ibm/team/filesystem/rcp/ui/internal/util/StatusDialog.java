/*
 * Shows an IStatus the way an error dialog does, but with OK, Cancel and Details buttons, and
 * Cancel is the default.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.rcp.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that shows a status with OK and Cancel buttons.
 */
public class StatusDialog extends ErrorDialog {

	public StatusDialog(Shell parentShell, String dialogTitle, String dialogMessage, String detailsTitle, IStatus status, int displayMask) {
		super(parentShell, dialogTitle, dialogMessage, status, displayMask);
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		// Cancel is the default button and also takes focus, so pressing Enter cancels rather than
		// confirms.
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
				Messages.StatusDialog_0, true);
		// Added last, so Details follows OK and Cancel; ErrorDialog uses it to show or hide the
		// status details.
		createDetailsButton(parent);
		cancelButton.setFocus();
	}
}
