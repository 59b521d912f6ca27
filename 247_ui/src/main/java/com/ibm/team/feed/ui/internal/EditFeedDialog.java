/*
 * A status dialog that adds or edits a feed subscription by hosting an EditFeedComposite. init
 * must be called before open: it fixes add or edit mode, which configureShell reads for the window
 * title. The composite reports validity through the listener, which drives the status line.
 * Pressing OK asks the composite to save, and the dialog closes only when the save succeeds.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EditFeedDialog extends StatusDialog {

    /**
     * The composite owns the entered values and the saving. The dialog only hosts it and reads the
     * channel back through it.
     */
    private EditFeedComposite fEditFeedComposite;
    private boolean fIsNewSubscription;
    
    public EditFeedDialog(Shell parentShell) {
        super(parentShell);
        // fValidationListener is a field initializer, so it has already run before this
        // constructor body even though it is declared further down.
        fEditFeedComposite = new EditFeedComposite(fValidationListener);
    }
    
    /*
     * Presets the input "channel" from the selected tree element (can be null).
     */
    public void init(Channel channel) {
        // A null channel means a new subscription. The flag is read later when the shell is
        // configured during open.
        fIsNewSubscription = channel == null;
        fEditFeedComposite.init(channel);
    }
    
    /*
     * Keep the dialog open if there is a problem with the title or URL.
     */
    @Override
	protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // A failed save returns early, so super.buttonPressed never closes the dialog and the
            // user can correct the entry.
            if (!fEditFeedComposite.save()) {
                return;
            }
        }
        super.buttonPressed(buttonId);
    }

    public Channel getChannel() {
        return fEditFeedComposite.getChannel();
    }
    
    /**
     * Initialize the shell's text
     */
    @Override
	protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (fIsNewSubscription)
            newShell.setText(Messages.EditFeedDialog_ADD_FEED_SUBSCRIPTION);
        else {
            String title = fEditFeedComposite.getTitle();
            // A null title leaves the shell text unset, while an empty one shows the no-title
            // message inside the edit title.
            if (title != null) {
                if (title.length() == 0) {
                    title = Messages.EditFeedDialog_NO_TITLE;
                }
                newShell.setText(NLS.bind(Messages.EditFeedDialog_EDIT_FEED, title, new Object[]{}));
            }
        }
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        fEditFeedComposite.createContents(area);
        return area;
    }
    
    @Override
	protected int getShellStyle() {
        // Adds SWT.RESIZE to the inherited style so the user can resize the window.
        return super.getShellStyle() | SWT.RESIZE;
    }
    
    private EditFeedComposite.IValidationListener fValidationListener = new EditFeedComposite.IValidationListener() {
        @Override
        public void validationChanged(boolean isValid, String message) {
            // StatusDialog shows the status in its message area. An ERROR status also disables the
            // OK button until the composite reports valid input again.
            if(isValid) {
                updateStatus(Status.OK_STATUS);
            } else {
                updateStatus(new Status(IStatus.ERROR, "com.ibm.team.feed.ui", 0, message, null)); //$NON-NLS-1$
            }
        }        
    };
}
