/*
 * Asks the user which items an outgoing synchronization should cover. It uses a question-style
 * message dialog with OK and Cancel, plus three radio choices below the message. buttonPressed
 * reads the radios before the dialog closes and stores the choice, which getOption returns
 * afterwards.
 */
package com.ibm.team.interop.ide.ui.internal.views;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class OutgoingSyncOptionsDialog extends MessageDialog {

    /**
     * NONE means no radio was selected when a button was pressed, or no button was pressed at all.
     */
    public enum SyncOption {
	NONE, SINCE_LAST_OUTGOING_SCAN, SINCE_SYNC_RULE_MODIFIED, ALL_ITEMS
    }

    /**
     * Constructor.
     * 
     * @param parentShell
     */
    public OutgoingSyncOptionsDialog(Shell parentShell) {
	// No shell image is passed. MessageDialog gives each label its index as the button id, so OK
	// is 0 and Cancel is 1, and the final 0 makes OK the default button.
	super(parentShell, Messages.OutgoingSyncOptionsDialog_DIALOG_TITLE, null,
		Messages.OutgoingSyncOptionsDialog_DIALOG_MESSAGE, MessageDialog.QUESTION, BUTTON_LABELS, 0);
    }

    /**
     * @return the option selected by the user when a button was pressed, or <code>NONE</code> if no option was selected.
     */
    public SyncOption getOption() {
	return fOption;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.MessageDialog#createCustomArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createCustomArea(Composite parent) {
	Composite composite = new Composite(parent, SWT.NONE);
	// The three radios share this parent, so SWT keeps at most one of them selected; none is
	// selected at first.
	composite.setLayout(new FillLayout(SWT.VERTICAL));

	fSinceLastScanButton = new Button(composite, SWT.RADIO);
	fSinceLastScanButton.setText(Messages.OutgoingSyncOptionsDialog_OPTION_MODIFIED_SINCE_LAST_SYNC);

	fSinceSyncRuleModifiedButton = new Button(composite, SWT.RADIO);
	fSinceSyncRuleModifiedButton.setText(Messages.OutgoingSyncOptionsDialog_OPTION_MODIFIED_SINCE_SYNC_RULE_MODIFIED); 
	
	fAllItemsButton = new Button(composite, SWT.RADIO);
	fAllItemsButton.setText(Messages.OutgoingSyncOptionsDialog_OPTION_ALL_ITEMS); 

	return composite;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId) {
	// This runs for Cancel as well as OK, so a choice is recorded even when the user cancels.
	// Callers should check for return code 0 before using getOption. With no radio selected,
	// fOption stays NONE.
	if (fSinceLastScanButton.getSelection()) {
	    fOption = SyncOption.SINCE_LAST_OUTGOING_SCAN;
	} else if (fSinceSyncRuleModifiedButton.getSelection()) {
	    fOption = SyncOption.SINCE_SYNC_RULE_MODIFIED;
	} else if (fAllItemsButton.getSelection()) {
	    fOption = SyncOption.ALL_ITEMS;
	}
	// super sets the return code to the pressed button's id and closes the dialog, which disposes
	// the radios, so their selection has to be read before this call.
	super.buttonPressed(buttonId);
    }

    private static final String[] BUTTON_LABELS = new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };

    private Button fSinceLastScanButton;

    private Button fSinceSyncRuleModifiedButton;
    
    private Button fAllItemsButton;

    /**
     * Starts as NONE and changes only in buttonPressed.
     */
    private SyncOption fOption = SyncOption.NONE;

}
