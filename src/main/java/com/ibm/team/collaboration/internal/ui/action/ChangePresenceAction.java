/*
 * Keeps a drop-down toolbar action whose label, tooltip and icon show the presence of the default
 * identity, and opens the instant-messaging accounts preference page when run. The constructor
 * registers one inner listener with the collaboration service for session, presence and account
 * events. Each of those events calls updateNotification, which schedules a short system job. That
 * job queries presence and login state off the UI thread, then posts the results to the display
 * with asyncExec, where the text, tooltip and image are set. dispose must be called to unregister
 * the three listeners and dispose the menu creator.
 */
package com.ibm.team.collaboration.internal.ui.action;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountEvent;
import com.ibm.team.collaboration.core.account.ICollaborationAccountListener;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.util.ChangePresenceMenuCreator;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public final class ChangePresenceAction extends Action {

	/**
	 * One instance implements all three listener interfaces, so the constructor and dispose can
	 * add and remove the same object; every callback ignores its event and only triggers a
	 * refresh.
	 */
	private final class CollaborationServiceListener implements ICollaborationSessionListener, ICollaborationPresenceListener, ICollaborationAccountListener {

		CollaborationServiceListener() {
		}

		public void accountNotification(CollaborationAccountEvent event) {
			updateNotification();
		}

		public void presenceNotification(CollaborationPresenceEvent event) {
			updateNotification();
		}

		public void sessionNotification(CollaborationSessionEvent event) {
			updateNotification();
		}
	}

	private final ChangePresenceMenuCreator fMenuCreator;
	private final CollaborationServiceListener fServiceListener = new CollaborationServiceListener();

	public ChangePresenceAction(final ChangePresenceMenuCreator creator) {
		// Starts with the unknown status as label and drop-down style; the real status comes later
		// from the job started at the end of the constructor.
		super(CollaborationPresenceStatus.STATUS_UNKNOWN.getText(), IAction.AS_DROP_DOWN_MENU);
		Assert.isNotNull(creator);
		fMenuCreator = creator;
		ICollaborationService service;
		
		setId("com.ibm.team.collaboration.ui.change.presence");
		setDescription(CollaborationMessages.ChangePresenceAction_5);
		setImageDescriptor(CollaborationUI.getImageDescriptor(CollaborationPresenceStatus.STATUS_UNKNOWN, true));
		setToolTipText(CollaborationPresenceStatus.STATUS_UNKNOWN.getText());
		
		service = CollaborationCore.getCollaborationService();
		service.addSessionListener(fServiceListener);
		service.addPresenceListener(fServiceListener);
		service.getAccountManager().addAccountListener(fServiceListener);
		
		setMenuCreator(fMenuCreator);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.ibm.team.collaboration.ui.change_presence"); //$NON-NLS-1$
		// Schedules the first refresh so the unknown placeholder is replaced without waiting for
		// an event.
		updateNotification();
	}

	/**
	 * Returns true at the first repository that reports being logged in; an empty repository array
	 * yields false.
	 */
	static boolean hasLoggedInRepositories() {
		ITeamRepository[] repositories;
		
		repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			if (repository.loggedIn()) return true;
		}
		return false;
	}

	/**
	 * Removes the same listener instance the constructor added; without this call the listener
	 * stays registered with the service.
	 */
	public void dispose() {
		ICollaborationService service;
		
		fMenuCreator.dispose();
		service = CollaborationCore.getCollaborationService();
		service.removePresenceListener(fServiceListener);
		service.removeSessionListener(fServiceListener);
		service.getAccountManager().removeAccountListener(fServiceListener);
	}

	@Override
	public void run() {
		IWorkbenchWindow window;
		PreferenceDialog dialog;
		
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// No dialog is opened when there is no active workbench window or that window has no
		// shell.
		if (window != null) {
			Shell shell = window.getShell();
			if (shell != null) {
				dialog = PreferencesUtil.createPreferenceDialogOn(shell, "com.ibm.team.collaboration.ui.imAccountsPage", null, null);  //$NON-NLS-1$
				dialog.open();
			}
		}
	}

	void updateNotification() {
		FoundationJob job = new FoundationJob(CollaborationMessages.ChangePresenceAction_6) {
			
			@Override protected IStatus runProtected(IProgressMonitor monitor) {
				final DefaultCollaborationService service;
				final CollaborationUser user;
				CollaborationPresenceStatus status;
				boolean clientExists;
				boolean connected;
				final boolean connectEnabled;
				final boolean disconnectEnabled;
				final CollaborationPresenceStatus finalStatus;
				final Display display;
				
				Assert.isNotNull(monitor);
				service = DefaultCollaborationService.getInstance();
				user = service.getAccountManager().getDefaultIdentity();
				// Without a default identity the status stays offline and no presence query is
				// made.
				status = CollaborationPresenceStatus.STATUS_OFFLINE;
				if (user != null) {
					status = service.getPresenceStatus(user, monitor);
				}
				clientExists = ChangePresenceAction.hasLoggedInRepositories();
				connected = service.isLoggedIn(0);
				// Connect and disconnect count as available only while at least one team
				// repository is logged in; the two flags only affect the tooltip choice below.
				connectEnabled = clientExists && service.isLoggedOut(0);
				disconnectEnabled = clientExists && connected;
				// Copied into finals so the anonymous Runnable can capture them.
				finalStatus = status;
				display = PlatformUI.getWorkbench().getDisplay();
				// Skips the widget update once the workbench display has been disposed.
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							String offlineText;
							
							offlineText = CollaborationPresenceStatus.STATUS_OFFLINE.getText();
							// An unknown status is shown with the offline text, while the image
							// below still uses the unknown status itself.
							setText(finalStatus.isUnkown() ? offlineText : finalStatus.getText());
							// Example: a known status with no logged-in repository makes both
							// flags false, so the tooltip is the formatted message with the
							// offline text rather than the status text.
							setToolTipText((connectEnabled || disconnectEnabled) && !finalStatus.isUnkown() ? finalStatus.getText() : MessageFormat.format(CollaborationMessages.ChangePresenceAction_8, offlineText));
							setImageDescriptor(CollaborationUI.getImageDescriptor(finalStatus, true));
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		
		// A system job is hidden from the progress view, and short priority lets this quick
		// refresh run ahead of longer background jobs.
		job.setPriority(Job.SHORT);
		job.setSystem(true);
		job.schedule();
	}
}
