/*
 * Question dialog with OK and Cancel that also asks, through two radio buttons, whether to discard
 * or to suspend. The radio states are copied into fields when any button is pressed, so getDiscard
 * and getSuspend can be read after the dialog has closed.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

class ActivitySuspendDialog extends MessageDialog {

    private Button discardButton;
    private boolean discard;
    private Button suspendButton;
    private boolean suspend;

    public ActivitySuspendDialog(Shell shell, String message) {
        super(shell, Messages.ActivitySuspendDialog_0, null, message,
                MessageDialog.QUESTION,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Composite choices = new Composite(parent, 8);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        choices.setLayout(gridLayout);

        discardButton = new Button(choices, SWT.RADIO);
        discardButton.setText(Messages.ActivitySuspendDialog_1);
        // Discard is preselected, so exactly one of the two options is chosen whenever a button is
        // pressed.
        discardButton.setSelection(true);

        suspendButton = new Button(choices, SWT.RADIO);
        suspendButton.setText(Messages.ActivitySuspendDialog_2);

        return choices;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Read before super.buttonPressed, which closes the dialog and disposes the radio buttons;
        // querying them afterwards would fail. Both OK and Cancel record the choice.
        discard = discardButton.getSelection();
        suspend = suspendButton.getSelection();
        super.buttonPressed(buttonId);
    }

    public boolean getDiscard() {
        return discard;
    }

    public boolean getSuspend() {
        return suspend;
    }

}
