/*
 * Shows a JFace dialog whose content appears only after an asynchronous TeamFuture resolves. The
 * constructor registers a one-shot listener on the future, wrapped with the parent shell's
 * display. If the future is still pending, create() disables the dialog area and shows a fetching
 * message in the status label. Otherwise create() acts at once on the future's final status. When
 * a pending future later fails, is canceled or completes, the listener re-enables the area and
 * calls updateStatus, close or the subclass's futureResolved. The status label, built in
 * createButtonBar, serves both as the error message area and as the marker that the controls
 * exist.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class DeferredContentDialog extends Dialog {

    /**
     * Read by create() under its own monitor; open() checks its status before the dialog is shown.
     */
    private TeamFuture<?> fFuture;
    private String fTitle;
    /**
     * Set only when create() finds the future unresolved. The listener treats a non-null value as
     * proof that the waiting state is on screen, so an event that fires before create() finds
     * nothing to restore and is dropped; create() then handles the already-resolved future itself.
     */
    private ControlEnableState fControlEnableState;

    private ImageLoader fProgressImageLoader;
    private CLabel fLabel;
    /**
     * Kept even while no shell exists, so create() can apply a status that was set before the
     * dialog was built.
     */
    private IStatus fLastStatus;
    private Color fNormalMsgAreaBackground;
    /**
     * Must be set before createButtonBar runs: true gives a one-column grid with the label above
     * the buttons, false gives two columns.
     */
    private boolean fStatusLineAboveButtons = true;

    public <T> DeferredContentDialog(final Shell parent, TeamFuture<T> future) {
        super(parent);
        Assert.isLegal(future != null);
        // Starts as an empty OK status, so getStatus() is never null before the first update and
        // create() clears the label.
        fLastStatus = new Status(IStatus.OK, "org.eclipse.jface", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        future.addListener(UITeamFutureAdapter.create(parent.getDisplay(), new TeamFutureAdapter<T>() {

            @Override
            public void resolvingFailed(TeamFutureEvent<T> event) {
                if (processResolving(event)) {
                    updateStatus(event.getTeamFuture().getStatus());
                }
            }

            @Override
            public void resolvingCanceled(TeamFutureEvent<T> event) {
                if (processResolving(event)) {
                    close();
                }
            }

            @Override
            public void resolvingDone(TeamFutureEvent<T> event) {
                if (processResolving(event)) {
                    futureResolved();
                }
            }

            // The listener removes itself first, so it acts at most once. It returns true only
            // when the controls exist and create() entered the waiting state. Before returning, it
            // re-applies the last status and re-enables the controls, so futureResolved builds
            // into an enabled area.
            private boolean processResolving(TeamFutureEvent<T> event) {
                event.getTeamFuture().removeListener(this);
                if (isContentCreated()) {
                    if (fControlEnableState != null) {
                        stopAnimation();
                        fControlEnableState.restore();
                        return true;
                    }
                }
                return false;
            }
        }));
        fFuture = future;
    }

    /**
     * fLabel is assigned only in createButtonBar, so a non-null label means the shell's controls
     * have been built.
     */
    private boolean isContentCreated() {
        if (fLabel != null) {
            return true;
        }
        return false;
    }
    
    public void setTitle(String title) {
        // A null title becomes the empty string. If the shell already exists it is renamed now;
        // otherwise configureShell applies the title when the shell is created.
        fTitle=  title != null ? title : ""; //$NON-NLS-1$
        final Shell shell = getShell();
        if (shell != null && !shell.isDisposed()) {
            shell.setText(fTitle);
        }
    }
    
    public void setStatusLineAboveButtons(boolean aboveButtons) {
        fStatusLineAboveButtons = aboveButtons;
    }

    /**
     * The status is always recorded, but widgets are touched only while the shell is alive. OK is
     * enabled unless the status is an error, and the label shows the message.
     */
    protected void updateStatus(IStatus status) {
        fLastStatus = status;
        final Shell shell = getShell();
        if (shell != null && !shell.isDisposed()) {
            updateButtonsEnableState(status);
            setErrorStatus(status);
        }
    }

    public IStatus getStatus() {
        return fLastStatus;
    }

    protected TeamFuture<?> getFuture() {
        return fFuture;
    }

    /**
     * Invoked when the data is resolved. Dialog content can be created
     */
    protected abstract void futureResolved();

    /**
     * Only ERROR severity disables OK; for example, a WARNING status leaves the button enabled.
     */
    protected void updateButtonsEnableState(IStatus status) {
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null && !okButton.isDisposed()) {
            okButton.setEnabled(!status.matches(IStatus.ERROR));
        }
    }
    
    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        if (fTitle != null) {
            shell.setText(fTitle);
        }
    }

    @Override
    public void create() {
        super.create();
        if (fLastStatus != null) {
            if (fLastStatus.matches(IStatus.ERROR)) {
                // An error status recorded before create() keeps its severity but loses its
                // message, so OK stays disabled while the label starts out blank.
                fLastStatus = new Status(IStatus.ERROR, fLastStatus.getPlugin(), fLastStatus.getCode(), "", fLastStatus.getException()); //$NON-NLS-1$            
            }
            updateStatus(fLastStatus);
        }
        // Holds the future's monitor while its resolved state is checked and acted on.
        synchronized (fFuture) {
            if (!fFuture.isResolved()) {
                // OK is re-enabled later by stopAnimation's updateStatus, not by restore(),
                // because the button bar lies outside the dialog area.
                fControlEnableState = ControlEnableState.disable(getDialogArea());  
                startAnimation(Messages.DeferredContentDialog_JOB_FETCHING_DATA);     
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            } else {
                // Already resolved: OK builds the content, CANCEL closes the dialog, and any other
                // severity is shown as a status.
                IStatus future_status = fFuture.getStatus();
                if (future_status.isOK())
                    futureResolved();
                else if (future_status.getSeverity() == IStatus.CANCEL) {
                    close();
                } else
                    updateStatus(future_status);
            }
        }
    }
    
    @Override
    public int open() {
        // A null status is tolerated here. A canceled future returns CANCEL without the shell ever
        // being shown.
        IStatus future_status = fFuture.getStatus();
        if (future_status != null && future_status.getSeverity() == IStatus.CANCEL) {
            // dialog should not be opened if the future was canceled
            return CANCEL;
        }
        return super.open();
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // The label is created before the superclass button bar, so it lands above the buttons in
        // one-column mode or to their left in two-column mode.
        Composite composite= new Composite(parent, SWT.NULL);
        GridLayout layout= new GridLayout();
        
        if (fStatusLineAboveButtons) 
            layout.numColumns= 1;
        else
            layout.numColumns= 2;
        
        layout.marginHeight= 0;
        layout.marginWidth= convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fLabel= new CLabel(composite, SWT.LEFT);
        fLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Remembered so setErrorStatus can put the default background back after showing an error
        // color.
        fNormalMsgAreaBackground= fLabel.getBackground();

        Control buttons= super.createButtonBar(composite);
        GridData gd= new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan= layout.numColumns;
        gd.horizontalAlignment= GridData.END;
        buttons.setLayoutData(gd);

        applyDialogFont(composite);
        return composite;
    }


    /**
     * Only sets the label text; stopAnimation later replaces it.
     */
    private void startAnimation(String message) {        
        fLabel.setText(message);
    }

    private void stopAnimation() {
        // Re-applying the last status swaps the fetching message for the current message, or for a
        // blank label, and recomputes OK's enabled state.
        updateStatus(fLastStatus);
    }

    /**
     * A non-OK status with a non-empty message is shown on the error background. A null or OK
     * status, or one with an empty message, clears the text and restores the normal background.
     * Callers reach this only while the shell is alive, so fLabel exists.
     */
    private void setErrorStatus(IStatus status) {
        if (status != null && !status.isOK()) {
            String message= status.getMessage();    
            if (message != null && message.length() > 0) {
                fLabel.setText(message);
                fLabel.setBackground(JFaceColors.getErrorBackground(getShell().getDisplay()));
                return;
            }
        }
        fLabel.setText(""); //$NON-NLS-1$
        fLabel.setBackground(fNormalMsgAreaBackground);
    }
}
