/*
 * A JFace title-area dialog that creates or edits an external repository connection through a
 * working copy. Building the dialog area creates the property controls, blocks on a job that
 * reloads the working copy, fills the controls from it, then listens to the required-property
 * controls. Each change there re-checks the OK button, which is enabled only while the working
 * copy is licensed and every required property is set. Pressing OK copies the control values back
 * into the working copy before the dialog closes.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.rcp.ui.internal.ExternalRepositoryConnectionWorkingCopy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog for creating or editing an external repository connection.
 */
public class ExternalRepositoryConnectionDialog extends TitleAreaDialog {
    
    /**
     * The external repository connection to work with.
     */
    private final ExternalRepositoryConnectionWorkingCopy fWorkingCopy;
    
    /**
     * The modifiable properties for the external repository connection.
     */
    private ExternalRepositoryConnectionProperties fProperties;
    
    /**
     * Creates an instance.
     * 
     * @param parentShell The parent shell to use.
     * @param workingCopy The external repository connection to work with.
     * @param resources The resource manager to use.
     */
    public ExternalRepositoryConnectionDialog(Shell parentShell, ExternalRepositoryConnectionWorkingCopy workingCopy, ResourceManager resources) {
        super(parentShell);
        fWorkingCopy = workingCopy;
        // Adds resizing on top of the default dialog style.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        setTitle(Messages.ExternalRepositoryConnectionDialog_DIALOG_TITLE);
        // Whether the connection is a new item picks the create or the edit wording;
        // configureShell makes the same choice for the window title.
        if (fWorkingCopy.getExternalRepositoryConnection().isNewItem()) {
            setMessage(Messages.ExternalRepositoryConnectionDialog_CREATE_MESSAGE);
        } else {
            setMessage(Messages.ExternalRepositoryConnectionDialog_EDIT_MESSAGE);
        }
        return control;
    }
    
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite)super.createDialogArea(parent);
        Composite composite = new Composite(dialogArea, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        
        fProperties = new ExternalRepositoryConnectionProperties(composite);
        
        // The layout is generated after the property controls exist, so it covers them.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), InteropIdeUIPlugin.EXTERNAL_REPOSITORY_CONNECTIONS_DIALOG_CONTEXT_ID);
        
        // Reload must finish before refresh so the controls show the reloaded values. The listener
        // is attached only after this first fill.
        revert();
        refresh();
        fProperties.addRequiredPropertiesModifyListener(fModifyListener);
        
        return dialogArea;
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // JFace builds the button bar after the dialog area, so the OK button can first be enabled
        // or disabled here.
        updateButtons();
    }
    
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (fWorkingCopy.getExternalRepositoryConnection().isNewItem()) {
            newShell.setText(Messages.ExternalRepositoryConnectionDialog_CREATE_SHELL_TITLE);
        } else {
            newShell.setText(Messages.ExternalRepositoryConnectionDialog_EDIT_SHELL_TITLE);
        }
    }
    
    protected void okPressed() {
        // Values are committed before super.okPressed closes the dialog and disposes the controls
        // they are read from.
        commit();
        super.okPressed();
    }
    
    /**
     * Reverts modifiable properties to initial/persisted values.
     */
    private void revert() {
        Job job = new Job(Messages.ExternalRepositoryConnectionDialog_FETCH_EXTERNAL_CONNECTION_JOB_NAME) {
            protected IStatus run(IProgressMonitor monitor) {
                fWorkingCopy.revert(monitor);
                return Status.OK_STATUS;
            }
        };
        // A non-system job is shown to the user in the progress UI.
        job.setSystem(false);
        job.schedule();
        try {
            // Joining blocks the calling UI thread until the reload ends. If the wait is
            // interrupted, the dialog goes on with whatever state the working copy has.
            job.join();
        } catch (InterruptedException e) {
        }
        
        // A null status counts as success; only a non-OK status becomes the dialog's error
        // message.
        if (fWorkingCopy.getStatus() != null && !fWorkingCopy.getStatus().isOK()) {
            setErrorMessage(fWorkingCopy.getStatus().getMessage());
        }
    }
    
    /**
     * Refreshes UI controls with initial/persisted values.
     */
    private void refresh() {
        fProperties.refresh(fWorkingCopy);
    }
    
    /**
     * Commits UI control modifications to working copy.
     */
    private void commit() {
        fProperties.commit(fWorkingCopy);
    }
    
    /**
     * Updates the UI buttons to match current working copy.
     */
    private void updateButtons() {
        Button okButton = getButton(OK);
        if (okButton != null) {
            // fProperties is null until the dialog area is built; both checks are needed for OK to
            // be enabled.
            boolean enabled = fWorkingCopy.isLicensed() && fProperties != null && fProperties.requiredPropertiesSet();
            okButton.setEnabled(enabled);
        }
    }
    
    /**
     * A modify listener for responding to changes to UI controls.
     */
    private ModifyListener fModifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            // Runs on every edit of a required property, so OK tracks the current input.
            updateButtons();
        }

    };
    
}
