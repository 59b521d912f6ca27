/*
 * Shows an error dialog with a Convert button in addition to OK, Cancel and Details. Pressing
 * Convert closes the dialog with return code CONVERT_ID, so the caller can tell it apart from OK
 * or Cancel. All other buttons keep the ErrorDialog handling.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class LineDelimiterDialog extends ErrorDialog {
    /**
     * Must differ from the standard dialog button ids, or buttonPressed would route a standard
     * button to convertPressed.
     */
    public static final int CONVERT_ID= 1025;
    
    public LineDelimiterDialog(Shell parentShell, String dialogTitle, String dialogMessage, String detailsTitle,
            IStatus status, int displayMask) {
        super(parentShell, dialogTitle, dialogMessage, status, displayMask);
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
        createButton(parent, CONVERT_ID, Messages.LineDelimiterDialog_0, false);
        // Passing true makes Cancel the default button, so pressing Enter cancels rather than
        // converting.
        Button cancelButton= createButton(parent, IDialogConstants.CANCEL_ID, Messages.LineDelimiterDialog_1, true);
        createDetailsButton(parent);
        cancelButton.setFocus();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (CONVERT_ID == buttonId) {
            convertPressed();
        } else {
            super.buttonPressed(buttonId);
        }
    }
    
    private void convertPressed() {
        // The return code is set before closing, so open returns CONVERT_ID to the caller.
        setReturnCode(CONVERT_ID);
        close();
    }

}
