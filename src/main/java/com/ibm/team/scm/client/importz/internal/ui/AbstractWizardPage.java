/*
 * Base wizard page that turns the status from validatePageState into a header message and page
 * completeness, and lets an IAdvanceableWizard decide navigation. Messages stay hidden until the
 * page has been shown once, so a fresh page does not open with errors.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractWizardPage extends BaseWizardPage {

	private boolean okToShowError;

	protected AbstractWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void updateEnablements() {
        IStatus status = validatePageState();
        // OK always clears the message. Other statuses are shown only after setVisible has run,
        // and the page stays complete unless the severity is ERROR, so a WARNING still allows
        // moving on.
        if (status.isOK())
            setMessage(null);
        else if (okToShowError)
            setMessage(status.getMessage(), getMessageType(status));
        setPageComplete(status.getSeverity()!=IStatus.ERROR);
	}

	protected abstract IStatus validatePageState();

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// This is set on hiding as well as showing, and once true it never goes back.
		okToShowError = true;
	}

	protected int getMessageType(IStatus status) {
		// INFO, CANCEL and any other severity show as information.
		if (status.getSeverity() == IStatus.ERROR)
			return IMessageProvider.ERROR;
		else if (status.getSeverity() == IStatus.WARNING)
			return IMessageProvider.WARNING;
		else
			return IMessageProvider.INFORMATION;
	}

	@Override
	public IWizardPage getNextPage() {
		if (getWizard() instanceof IAdvanceableWizard)
			return ((IAdvanceableWizard) getWizard()).getNextPage(this,true);
		else
			return super.getNextPage();
	}

	@Override
	public boolean canFlipToNextPage() {
		if (getWizard() instanceof IAdvanceableWizard) {
			// Probing with aboutToShow false means checking whether Next is possible does not
			// trigger the effects of a real page change.
			if (isPageComplete() && ((IAdvanceableWizard) getWizard()).getNextPage(this,false) != null)
				return true;
			return false;
		} else
			return super.canFlipToNextPage();
	}

	@Override
	protected final void createBody(Composite parent) {
		createPageBody(parent);

		String helpContextId = getHelpContextId();
		if (helpContextId != null)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpContextId);

		// The dialog font is applied after the body is built so it reaches every control the
		// subclass created.
		Dialog.applyDialogFont(parent);
	}

	protected String getHelpContextId() {
		return null;
	}

	protected abstract void createPageBody(Composite parent);
}
