/*
 * Lets the user pick streams in a wizard and then asks the metadata collection service to update
 * them. run opens the wizard for the project area given to the constructor; on OK it starts a
 * QueryJob that requests the update, polls its status until the service reports COMPLETE, and
 * collects any returned messages or exception text. Collected messages are shown in an error
 * dialog on the UI thread. selectionChanged does nothing, so the selection never affects this
 * action.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.client.collection.ClientFactory;
import com.ibm.team.enterprise.metadata.client.collection.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.ui.query.job.QueryJob;
import com.ibm.team.enterprise.metadata.ui.query.wizard.UpdateStreamWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class UpdateMetadataAction extends Action implements IObjectActionDelegate {
	
	private IWorkbenchPart part;
	/**
	 * Used for the wizard and, through its origin, as the repository for the update; null with the
	 * no-argument constructor.
	 */
	private final IProjectAreaHandle projectArea;

	public UpdateMetadataAction() {
		this(null);
	}

	public UpdateMetadataAction(IProjectAreaHandle projectArea) {
		setText(Messages.UpdateMetadataAction_LABEL);
		this.projectArea = projectArea;
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}

	public void run() {
        UpdateStreamWizard wizard = new UpdateStreamWizard();
        wizard.init(projectArea);
        WizardDialog dialog = new WizardDialog(part.getSite().getShell(), wizard);
        dialog.create();
        dialog.open();
        // Only a wizard closed with OK starts an update; cancelling leaves everything unchanged.
        if (dialog.getReturnCode() == Dialog.OK) {
			// Read before the job starts and made final so the anonymous job can use it.
			final String[] streamIds = wizard.getStreamUUIDs();
			
			QueryJob op = new QueryJob(Messages.UpdateMetadataAction_Operation_LABEL) {
				public IStatus run(IProgressMonitor monitor) {
					String updateId = null;
					try {
						IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient((ITeamRepository) projectArea.getOrigin());
						// The returned id is what the status polling below refers to.
						updateId = client.update(streamIds, monitor);
						boolean updateComplete = false;
						// The loop ends only when the first result element is COMPLETE or a call
						// throws; each pass sends a new status request.
						while (!updateComplete) {
							String[] results = client.getResetOrUpdateStatus(updateId, monitor);
							if (results.length> 0 && results[0].equals("COMPLETE")) { //$NON-NLS-1$
								updateComplete = true;
								// Elements after the status become the messages: {"COMPLETE",
								// "m1", "m2"} yields {"m1", "m2"}.
								if (results.length > 1) {
									setMessages(copyActualMessages(results));
								}
							}
						}
					} catch (Exception e) {
						// Any failure, including one during polling, becomes the single message
						// instead of an error status.
						setMessages(new String[] { e.getMessage() });
					}
					    //dump contents of messages buffer
                    if (getMessages() != null && getMessages().length > 0) {
                        final StringBuffer buf = new StringBuffer();
                        for (String message : getMessages()) {
                            buf.append(message+"\n"); //$NON-NLS-1$
                        }
                        // The job runs off the UI thread, so the dialog is posted to the display
                        // thread asynchronously.
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                MessageDialog.openError(part.getSite().getShell(),
                                        com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.UpdateStreamWizardPageTitle,
                                        NLS.bind(Messages.UpdateMetadataAction_Operation_ERROR,buf.toString()));
                            }
                        });
                    }
					// Returns OK even on failure; problems surface only through the dialog above.
					return Status.OK_STATUS;
				}
			};
            IProgressService progressService  = PlatformUI.getWorkbench().getProgressService();
            // The progress dialog is attached to the job before scheduleJob is called on it.
            progressService.showInDialog(part.getSite().getShell(), op);
            op.scheduleJob();
        }
	}
	
	/**
	 * Drops the first element, the status; a null array or one with zero or one element is
	 * returned as given.
	 */
	private String[] copyActualMessages(String[] messages) {
		if (messages == null || messages.length == 0 || messages.length == 1)
			return messages;
		else {
			String[] actualMessages = new String[messages.length-1];
			for (int i=1; i<messages.length; i++) {
				actualMessages[i-1] = messages[i];
			}
			return actualMessages;
		}
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		//nothing to do
	}
}
