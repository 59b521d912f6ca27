/*
 * A one-page wizard that sends a team invitation. The selection's elements are the recipients'
 * contributor handles; they go to the page for editing and to the send call. Finishing schedules a
 * user job that passes the page's subject, body and copy address to ProcessClientService together
 * with the recipients and the process area.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class GenerateTeamInvitationWizard extends Wizard implements INewWizard {

	private GenerateTeamInvitationPage fInivitationPage;
	private IProcessAreaHandle fProcessArea;
	private IStructuredSelection fSelection;

	public GenerateTeamInvitationWizard(IProcessAreaHandle processArea, IStructuredSelection selection) {
		this.fProcessArea = processArea;
		this.fSelection = selection;
		setWindowTitle(Messages.GenerateTeamInvitationWizard_0);
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(ProcessIdeUIPlugin
		    .getImageDescriptor("icons/wizban/sendinvite_wizban.gif"));//$NON-NLS-1$
	}

	public void addPages() {
		fInivitationPage = new GenerateTeamInvitationPage(fProcessArea, fSelection.toList());
		addPage(fInivitationPage);
	}

	/**
	 * Returns true at once, so the dialog closes while the send runs in the background. Failures
	 * surface only as the job's ERROR status.
	 */
	public boolean performFinish() {
		final Job job = new Job(Messages.GenerateTeamInvitationWizard_2) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					doFinish(monitor);
				} catch (TeamOperationCanceledException e) {
				} catch (TeamRepositoryException x) {
					return getErrorStatus(x);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
		return true;
	}

	protected void doFinish(IProgressMonitor monitor) throws TeamRepositoryException {
		// An empty selection sends nothing.
		if(!fSelection.isEmpty()) {
			ITeamRepository repository = (ITeamRepository)fProcessArea.getOrigin();
			ProcessClientService processClientService = (ProcessClientService) repository.getClientLibrary(IProcessItemService.class);
			// Every selected element must be an IContributorHandle, or storing it into the typed
			// array fails.
			IContributorHandle[] recipientHandles = (IContributorHandle[]) fSelection.toList().toArray(new IContributorHandle[fSelection.size()]);
			processClientService.generateTeamInvitation(fInivitationPage.getUserSubject(), fInivitationPage.getUserText(), fInivitationPage.getCopies(), recipientHandles, fProcessArea, monitor);
		}
	}

	/**
	 * Uses the generic text when the exception has no message, and otherwise binds that message
	 * into the formatted text.
	 */
	protected IStatus getErrorStatus(TeamRepositoryException x) {
		String text = Messages.GenerateTeamInvitationWizard_3;
		String message = x.getMessage();
		if (message != null) {
			text = NLS.bind(Messages.GenerateTeamInvitationWizard_4, message);
		}
		Status status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, text, x); //$NON-NLS-1$
		return status;
	}

	public boolean canFinish() {
		// Completion depends on the single page's isPageComplete, so Finish stays disabled until
		// its fetch succeeds and both fields are filled.
		IWizardPage currentPage = this.getStartingPage();
		return currentPage.isPageComplete();
	}
	
	/**
	 * Nothing to do here; the area and selection come from the constructor.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

}
