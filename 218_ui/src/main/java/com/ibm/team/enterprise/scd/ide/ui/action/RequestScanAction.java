/*
 * Requests a new scan for a scan configuration and stream pair chosen by the user.
 * selectionChanged stores the pair from the first selected element, and run checks it. run then
 * opens a wizard that builds the scan request and, on OK, submits that request in a background
 * job. When submission succeeds, a UI job opens the scan query view for the same configuration and
 * stream.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.helper.StreamScanConfigurationPair;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryView;
import com.ibm.team.enterprise.scd.ide.ui.wizard.RequestScanWizard;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.UIJob;

public class RequestScanAction extends Action implements IObjectActionDelegate {

	/**
	 * Part last given by setActivePart; it stays null when the action runs through the plain run()
	 * path without that call.
	 */
	private IWorkbenchPart workbench;
	private IScanConfiguration scanConfiguration;
	private IWorkspace stream;

	public RequestScanAction() {
		super(Messages.RequestScanAction_LABEL);
		setImageDescriptor(Activator
				.getImageDescriptor("icons/elcl16/requestScan.gif")); //$NON-NLS-1$
		setDisabledImageDescriptor(Activator
				.getImageDescriptor("icons/dlcl16/requestScan.gif")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		run(null);
	}

	public void run(IAction action) {

		// The dialog parent is the part's shell when a part is known, and otherwise the display's
		// active shell, so the direct run() path also has a shell.
		Shell activeShell;
		if (workbench == null) {
			activeShell = Display.getCurrent().getActiveShell();
		} else {
			IWorkbenchPartSite site = workbench.getSite();
			activeShell = site.getShell();
		}

		// selectionChanged either sets both values from one pair or clears both, so this branch
		// covers an empty or non-pair selection.
		if (scanConfiguration == null || stream == null) {
			MessageDialog.openError(activeShell, Messages.ERROR_DIALOG_TITLE,
					Messages.RequestScanAction_NO_SCAN_CONFIGURATION_SELECTED);
			return;
		}

		RequestScanWizard wizard = new RequestScanWizard(scanConfiguration,
				stream);

		WizardDialog wizardDialog = new WizardDialog(activeShell, wizard);

		// Cancelling the wizard ends the action without contacting the repository.
		if (wizardDialog.open() == Window.OK) {

			// Repository and request are captured as final locals because the anonymous job reads
			// them later on a worker thread.
			final ITeamRepository repository = (ITeamRepository) scanConfiguration.getOrigin();
			final IScanRequest scanRequest = wizard.getScanRequest();

			Job job = new Job(Messages.RequestScanAction_JOB_LABEL) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						IScdClient scdClient = (IScdClient) repository
								.getClientLibrary(IScdClient.class);
						scdClient.requestScan(scanRequest, monitor);
					} catch (TeamRepositoryException ex) {
						// A failed request ends the job with a CANCEL status carrying the
						// exception, and no view is opened.
						return new Status(IStatus.CANCEL,
								"com.ibm.team.enterprise.scd.ide.ui", ex.getLocalizedMessage(), ex); //$NON-NLS-1$
					}

					UIJob updateUIJob = new UIJob(
							Messages.RequestScanAction_JOB_LABEL) {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// Opening a view needs the UI thread, hence the UIJob; it reads the
							// configuration and stream fields at the moment it runs, after the
							// request was sent.
							ScanQueryView.openQueryView(scanConfiguration,
									stream);
							return Status.OK_STATUS;
						}
					};
					updateUIJob.schedule();

					return Status.OK_STATUS;
				}

			};

			job.schedule();

		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Both are cleared first, so any other kind of selection leads to the error dialog instead
		// of reusing the previous pair.
		scanConfiguration = null;
		stream = null;
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof StreamScanConfigurationPair) {
			StreamScanConfigurationPair pair = (StreamScanConfigurationPair) obj;
			scanConfiguration = pair.getScanConfiguration();
			stream = pair.getStream();
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.workbench = targetPart;
	}
}
