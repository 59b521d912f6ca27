/*
 * Shows an IStatus in a JFace error dialog whose button bar has OK, a second button labelled from
 * Messages that returns the cancel id and is the default, and the details toggle.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class StatusDialog extends ErrorDialog {
	public StatusDialog(
		Shell parentShell, 
		String dialogTitle, 
		String dialogMessage,
		String detailsTitle,
		IStatus status, 
		int displayMask) {
			super(parentShell, dialogTitle, dialogMessage, status, displayMask);
	}
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		// The true flag makes this the default button, so Enter picks it; choosing it closes the
		// dialog with the cancel return code.
		Button button= createButton(parent, IDialogConstants.CANCEL_ID, Messages.StatusDialog_0, true);					
		createDetailsButton(parent);
		// Focus starts on this button, not OK.
		button.setFocus();
	}
}
