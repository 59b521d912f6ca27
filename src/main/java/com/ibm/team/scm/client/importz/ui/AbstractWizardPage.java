/*
 * Base wizard page that turns a subclass's validation status into the page message and the
 * completion flag, hiding messages until the page has been shown once. When the wizard is an
 * IAdvanceableWizard, navigation asks it for the next page, with aboutToShow true for a real move
 * and false for the canFlipToNextPage probe.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Base wizard page for the importing from an external SCM system.
 */
public abstract class AbstractWizardPage extends BaseWizardPage {
    
    /**
     * This stays false until the first setVisible call, so validation run while pages are being
     * built sets completion without showing an error.
     */
    private boolean okToShowError;

    protected AbstractWizardPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public void updateEnablements() {
        IStatus status = validatePageState();
        if (status.isOK()) {
            setMessage(null);
        } else if (okToShowError) { 
            setMessage(status.getMessage(), getMessageType(status));
        }
        // Only ERROR blocks completion; a WARNING or INFO message still lets the user go on.
        setPageComplete(status.getSeverity() != IStatus.ERROR);
    }
    
    protected abstract IStatus validatePageState();
    
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        okToShowError = true;
    }

    protected int getMessageType(IStatus status) {
        if (status.getSeverity() == IStatus.ERROR) {
            return IMessageProvider.ERROR;
        } else if (status.getSeverity() == IStatus.WARNING) {
            return IMessageProvider.WARNING;
        }
        // Every other severity, such as INFO or CANCEL, shows as information.
        return IMessageProvider.INFORMATION;
    }
    
    public IWizardPage getNextPage() {
        if (getWizard() instanceof IAdvanceableWizard) {
            return ((IAdvanceableWizard)getWizard()).getNextPage(this, true);
        }
        return super.getNextPage();
    }
    
    public boolean canFlipToNextPage() {
        if (getWizard() instanceof IAdvanceableWizard) {
            if (isPageComplete() && ((IAdvanceableWizard)getWizard()).getNextPage(this, false) != null) {
                return true;
            }
            return false;
        }
        return super.canFlipToNextPage();
    }

    protected final void createBody(Composite parent) {
        createPageBody(parent);
        
        String helpContextId = getHelpContextId();
        if (helpContextId != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpContextId);
        }

        // The dialog font is applied after the body is built so it reaches every created control.
        Dialog.applyDialogFont(parent);
        
    }
    
    protected String getHelpContextId() {
    	return null;
    }

    protected abstract void createPageBody(Composite parent);
    
}
