/*
 * Drives a two-page Eclipse wizard: a login page, then a project-selection page. Both pages
 * receive the same JazzHubWizardContext, so values set on the first are visible to the second.
 * Finish is offered only on the selection page, once it reports a non-null selection. It then
 * connects the selected project areas on a forked, cancelable thread and shows any failure in an
 * error dialog.
 */
package com.ibm.team.jazzhub.client.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

public class JazzHubWizard extends Wizard {

	private JazzHubWizardContext fWizardContext;

	private JazzHubLoginPage fConnectToJazzHubLoginPage;
	private JazzHubSelectProjectsPage fConnectToJazzHubSelectProjectsPage;

	public JazzHubWizard() {
		super();
		this.fWizardContext = new JazzHubWizardContext();

		setWindowTitle(Messages.ConnectToJazzHubWizard_Window_Title_IDS);
		// Required because performFinish runs its work through the container with a progress
		// monitor.
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(JazzHubUIPlugin
				.getImageDescriptor("icons/jazzhub-connect_wizban.png")); //$NON-NLS-1$ 
	}

	@Override
	public void addPages() {

		// create login page
		fConnectToJazzHubLoginPage = new JazzHubLoginPage(
				Messages.ConnectToJazzHubLoginPage_Page_Title_IDS, this.fWizardContext);
		// Pages appear in the order they are added, so login always comes before project
		// selection.
		addPage(fConnectToJazzHubLoginPage);

		// create select projects page
		fConnectToJazzHubSelectProjectsPage = new JazzHubSelectProjectsPage(
				Messages.ConnectToJazzHubSelectProjectsPage_Title_IDS, this.fWizardContext);
		addPage(fConnectToJazzHubSelectProjectsPage);
	}
	
	@Override
    public void createPageControls(Composite pageContainer) {
		// The help listener is hooked before the superclass builds the page controls.
		HelpContextIds.hookHelpListener(pageContainer, "com.ibm.team.jazzhub.client.csh_manage_jazzhub_project"); //$NON-NLS-1$
        super.createPageControls(pageContainer);
    }

	@Override
	public boolean performFinish() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					// The finally block calls done on the monitor even when doFinish throws.
					doFinish(monitor);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// An exception thrown inside op arrives here wrapped in InvocationTargetException;
			// returning false from either catch keeps the wizard open.
			getContainer().run(true /* fork */, true /* cancelable */, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException x) {
			reportError(x);
			return false;
		}
		return true;
	}

	@Override
	public boolean performCancel() {
		// Cleanup happens only when cancelling from the selection page, and cancel itself is never
		// refused.
		if (getContainer().getCurrentPage() == fConnectToJazzHubSelectProjectsPage) {
			this.fConnectToJazzHubSelectProjectsPage.cleanUp();
		}
		return true;
	}

	protected void doFinish(IProgressMonitor monitor) {
		// Do the lengthy work that goes in the background.
		// This will run in a non-UI thread and should not touch any widget.
		this.fConnectToJazzHubSelectProjectsPage.connectSelectedProjectAreas(monitor);
	}

	@Override
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage == fConnectToJazzHubSelectProjectsPage) {
			// A non-null but empty selection still enables Finish.
			if (fConnectToJazzHubSelectProjectsPage.getSelectedProjectAreas() != null)
				return true;
		}

		return false;
	}

	protected void reportError(InvocationTargetException invocationException) {
		Throwable targetException = invocationException.getCause();
		String exceptionMessage = null;
		if (targetException != null) {
			exceptionMessage = targetException.getMessage();
		}
		String message;
		// Falls back to the general text when the cause or its message is null; otherwise that
		// message is bound into the parameterised text.
		if (exceptionMessage == null) {
			message = Messages.JazzHubWizard_GeneralProblem;
		} else {
			message = NLS.bind(Messages.JazzHubWizard_GeneralProblemParam, exceptionMessage);
		}
		JazzHubUIPlugin.getDefault().log(targetException);
		ErrorDialog.openError(getShell(), Messages.ConnectToJazzHubWizard_Problem_exception, message, new Status(
				IStatus.ERROR, "com.ibm.team.jazzhub.client", //$NON-NLS-1$
				Messages.ConnectToJazzHubWizard_Problem_exception, targetException));
	}
}
