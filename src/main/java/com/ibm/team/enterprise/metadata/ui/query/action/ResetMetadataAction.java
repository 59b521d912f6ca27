/*
 * Shows a wizard for choosing streams and a reset type, then, if the user confirms, runs a job
 * that asks the metadata collection client to reset those streams and polls the reset status until
 * it reports COMPLETE. Messages from the final status, or from any exception, are joined and shown
 * in an error dialog on the UI thread. The part recorded by setActivePart supplies the shell for
 * the wizard and the dialogs, so it must be set before run.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.client.collection.ClientFactory;
import com.ibm.team.enterprise.metadata.client.collection.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.ui.query.job.QueryJob;
import com.ibm.team.enterprise.metadata.ui.query.wizard.StreamScanningResetWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class ResetMetadataAction extends Action implements IObjectActionDelegate {

	private IWorkbenchPart part;
	/**
	 * Null when built through the no-argument constructor; it sets the wizard's scope, and its
	 * origin is used as the repository the reset runs against.
	 */
	private final IProjectAreaHandle projectArea;

    public ResetMetadataAction() {
        this(null);
    }

    public ResetMetadataAction(IProjectAreaHandle proj) {
    	setText(Messages.ResetMetadataAction_LABEL);
        this.projectArea = proj;
    }

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	public void run() {
		
		StreamScanningResetWizard ssrw = new StreamScanningResetWizard();
		ssrw.init(projectArea);
		WizardDialog wd = new WizardDialog(part.getSite().getShell(), ssrw);
		wd.create();
		wd.open();
		
		// Only an OK return from the wizard starts the reset; cancelling ends the action here.
		if (wd.getReturnCode() == Window.OK) {
			final String[] streamIds = ssrw.getStreamUUIDs();
			final int resetType = ssrw.getResetType();
			QueryJob qj = new QueryJob(Messages.ResetMetadataAction_RescanOperation_LABEL) {
				@Override
				public IStatus run(IProgressMonitor monitor) {
					String statusId = null;
					try {
						IMetadataCollectionClient metadataClient = ClientFactory.getMetadataCollectionClient((ITeamRepository) projectArea.getOrigin());
						statusId = metadataClient.reset2(streamIds, resetType, monitor);
						boolean done = false;
						// The loop ends only when the first status element is COMPLETE; an empty
						// status array keeps it polling.
						while (!done) {
							String[] status = metadataClient.getResetOrUpdateStatus(statusId, monitor);
							if (status.length > 0 && status[0].equals("COMPLETE")) { //$NON-NLS-1$
								done = true;
								// Elements after the first are messages, so {"COMPLETE","x","y"}
								// yields messages {"x","y"}.
								if (status.length > 1) {
									setMessages(copyActualMessages(status));
								}
							}
						}
						
					} catch (Exception e) {
						// A failure replaces the messages with the exception text, so it is
						// reported through the same dialog.
						setMessages(new String[]{e.getMessage()});
					}
					if (getMessages() != null && getMessages().length > 0) {
						final StringBuffer buf = new StringBuffer();
						for (String message : getMessages()) {
							buf.append(message + "\n");
						}
						// The job runs off the UI thread, so the dialog is posted to the display
						// thread.
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								MessageDialog.openError(part.getSite().getShell(), 
										com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.StreamScanningResetWizardPageTitle, 
											NLS.bind(Messages.ResetMetadataAction_RescanOperation_ERROR, buf.toString()));
								}
						});
					}
					// The job reports OK even when errors were found; they reach the user only
					// through the dialog.
					return Status.OK_STATUS;
				}
			};
	        // The progress dialog is attached to the job before the job is scheduled.
	        IProgressService ps = PlatformUI.getWorkbench().getProgressService();
	        ps.showInDialog(part.getSite().getShell(), qj);
	        qj.scheduleJob();
		}
	}
	
	/**
	 * Drops the leading status word; a null array or one of length 0 or 1 is returned unchanged.
	 */
	private String[] copyActualMessages(String[] status) {
		if (status == null || status.length == 0 || status.length == 1) {
			return status;
		}
		String[] messages = new String[status.length - 1];
		for (int i = 1; i < status.length; i++) {
			messages[i - 1] = status[i];
		}
		return messages;
	}
	@Override
	public void run(IAction action) {
		// The delegate entry point ignores the action argument and uses the shared run logic.
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// there is nothing to do here
	}

}
