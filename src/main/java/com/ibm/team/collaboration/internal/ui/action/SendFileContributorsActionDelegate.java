/*
 * Sends a file chosen by the user to the selected contributors. canEnable adds two checks to the
 * parent's: no selected user may be offline, and at least one available account must exist among
 * the service's providers for the same value the constructor passes to the parent. The context
 * provider opens a file dialog synchronously on the UI thread, using the shell of the current
 * workbench part. It turns the chosen path into a send request for those users. No topics are
 * offered, and the job is flagged as a system job.
 */
package com.ibm.team.collaboration.internal.ui.action;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.SendDataRequest;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.common.URIReference;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

public final class SendFileContributorsActionDelegate extends AbstractContactActionDelegate {

	public SendFileContributorsActionDelegate() {
		super(5);
	}
	
	@Override
	protected boolean canEnable() {
		DefaultCollaborationService service;

		if (!super.canEnable()) return false;
		service = DefaultCollaborationService.getInstance();
		for (CollaborationUser user : fUsers) {
			// Unlike the chat action, which needs an active status, any status other than offline
			// passes here.
			if (service.getPresenceStatus(user).isOffline()) {
				// only send files to online users
				return false;
			}
		}
		// Passes 5, the same value given to the parent constructor; an empty set of available
		// accounts disables the action.
		return !getAvailableAccounts(service.getProviders(5)).isEmpty();
	}
	
	@Override
	protected String getActionDescription() {
		return CollaborationMessages.SendFileContributorsAction_0;
	}

	@Override
	protected String getActionLabel() {
		return CollaborationMessages.SendFileContributorsAction_1;
	}
	
	@Override
	protected ICollaborationContextProvider getContextProvider() {
		return new ICollaborationContextProvider(){
			public CollaborationData getContext(final Collection<CollaborationUser> users, IProgressMonitor monitor) {
				CollaborationData[] result;
				Display display;
				
				Assert.isNotNull(users);
				// Stays null when the display is disposed or no part, site or usable shell exists;
				// a cancelled dialog gives CANCEL_CONTEXT instead, which differs from null.
				result = new CollaborationData[1];
				display = PlatformUI.getWorkbench().getDisplay();
				if (!display.isDisposed()) {
					// The dialog must run on the UI thread, and syncExec waits for it, so the
					// calling thread blocks until the user picks a file or cancels.
					display.syncExec(new Runnable() {
						public void run() {
							IWorkbenchPart part;
							IWorkbenchPartSite site;
							FileDialog fileDialog;
							String filename;
							Shell shell;
							
							part = getWorkbenchPart();
							if (part != null) {
								site = part.getSite();
								if (site != null) {
									shell = site.getShell();
									if (shell != null && !shell.isDisposed()) {
										fileDialog = new FileDialog(shell, SWT.OPEN);
										fileDialog.setText(CollaborationMessages.SendFileContributorsAction_3);
										filename = fileDialog.open();
										// A null or empty filename means the dialog was cancelled;
										// the request carries the users passed to getContext.
										result[0] = filename != null && !"".equals(filename) ? //$NON-NLS-1$
									      new SendDataRequest(users, new File(filename)) :
										  CANCEL_CONTEXT;
									}
								}
							}
						}});
				}
				return result[0];
			}

			public Collection<URIReference> getTopics(Collection<CollaborationUser> users, IProgressMonitor monitor) {
				Assert.isNotNull(users);
				return Collections.emptyList();
			}};
	}

	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.collaboration.ui.send_file"; //$NON-NLS-1$
	}

	@Override
	protected String getJobName() {
		return CollaborationMessages.SendFileContributorsAction_2;
	}
	
	@Override
	protected boolean isSystemJob() {
		return true;
	}
}
