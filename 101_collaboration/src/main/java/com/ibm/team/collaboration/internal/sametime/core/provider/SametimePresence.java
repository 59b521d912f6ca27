/*
 * Holds and updates the presence of one user within a Sametime session. The constructor queues a
 * job that asks a live connection for that user's status, and updates then come through
 * handlePresenceChanged. That method maps the Sametime code and text to a standard status via
 * codeToStatus and getStatus, stores it under this object's lock, and notifies listeners only when
 * the status actually changed. getText builds a per-status sentence around the user's name.
 * getPublisher returns a publisher only when the user is one of the account manager's identities.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.session.CollaborationPresence;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A concrete kind of user-presence information, equipped with methods to
 * access and update the presence of a particular user in a workspace.
 * 
 */
final class SametimePresence extends CollaborationPresence {
	
	/**
	 * False until the first real status change; it lets the first notification be flagged as the
	 * initial one.
	 */
	private boolean fInitialized = false;

	SametimePresence(final SametimeSession session, final CollaborationUser user) {
		super(session, user);
		
		// The job runs later through the session. If the connection is null or not connected, no
		// status is requested and the job still returns OK.
		session.scheduleJob(new CollaborationServiceJob() {

			@Override
			public IStatus run(IProgressMonitor monitor) {
				try{
					SametimeConnection connection = getConnection();
					if (connection != null && connection.isConnected()) {
						connection.retrieveStatus(new String[]{session.getProvider().getUserId(user, monitor)});
					}
				} catch (RuntimeException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", SametimeMessages.SametimePresence_0, e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
			
		});
	}
	
	/**
	 * Example: code 6 with "" gives AVAILABLE with the standard text, and code 8 with a custom
	 * text gives DO_NOT_DISTURB with that text. Both go through getStatus, which applies the
	 * pattern. Codes with no case, such as 9, return the shared UNKNOWN status and drop the text.
	 */
	private CollaborationPresenceStatus codeToStatus(int statusCode, final String statusName) {
		Assert.isNotNull(statusName);
		
		/*
		 * Map a Sametime status code onto a standard status, keeping the
		 * given text unless it is empty.
		 */
		
		switch (statusCode) {
			case 0: { // OFFLINE
				return getStatus(CollaborationPresenceStatus.STATUS_OFFLINE, 
								 CollaborationPresenceStatus.STATUS_OFFLINE.getText());
			}
			case 1: // NORMAL
			case 6: {// AVAILABLE
				if ("".equals(statusName)) return getStatus(CollaborationPresenceStatus.STATUS_AVAILABLE, CollaborationPresenceStatus.STATUS_AVAILABLE.getText());
				return getStatus(CollaborationPresenceStatus.STATUS_AVAILABLE, statusName);
			}
			case 2: // AWAY
			case 4: // BE_RIGHT_BACK
			case 7: {// UNAVAILABLE
				if ("".equals(statusName)) return getStatus(CollaborationPresenceStatus.STATUS_AWAY, CollaborationPresenceStatus.STATUS_AWAY.getText());
				return getStatus(CollaborationPresenceStatus.STATUS_AWAY, statusName);
			}
			case 3: // DO_NOT_DISTURB
			case 8: {// BUSY
				if ("".equals(statusName)) return getStatus(CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB, CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB.getText());
				return getStatus(CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB, statusName);
			}
			case 5: // IN_A_MEETING 
			case 10: {// ON_A_PHONE
				if ("".equals(statusName)) return getStatus(CollaborationPresenceStatus.STATUS_IN_A_MEETING, CollaborationPresenceStatus.STATUS_IN_A_MEETING.getText());
				return getStatus(CollaborationPresenceStatus.STATUS_IN_A_MEETING, statusName);
			}
			default: {// INVALID, CROSSED_CHAT, etc.
				return CollaborationPresenceStatus.STATUS_UNKNOWN;
			}	
		}		
	}
	
	/**
	 * Overriding only to call super moves the protected method's declaration into this package, so
	 * other classes here may call it.
	 */
	@Override
	protected void firePresenceChanged(boolean initial) {
		super.firePresenceChanged(initial);
	}
	
	/**
	 * May yield null when the session has no connection; callers such as the job and the publisher
	 * check for that.
	 */
	SametimeConnection getConnection() {
		return ((SametimeSession) getSession()).getConnection();
	}
	
	@Override
	public SametimePresencePublisher getPublisher() {
		// A new publisher is created on each call, and only for users among the account manager's
		// identities; others get null.
		Collection<CollaborationUser> publishers = CollaborationCore.getCollaborationService().getAccountManager().getIdentities();
		if (publishers.contains(getUser()))
			return new SametimePresencePublisher(this);
		else
			return null;
	}
	
	@Override
	public SametimeSession getSession() {
		return (SametimeSession) super.getSession();
	}
	
	@Override
	protected CollaborationPresenceStatus getStatus(
			CollaborationPresenceStatus standard, String text) {
		Assert.isNotNull(standard);
		Assert.isNotNull(text);
		
		// Apply the status text pattern unless the text already contains its marker
		if (!text.contains(SametimeMessages.SametimePresence_8)) return super.getStatus(standard, MessageFormat.format(SametimeMessages.SametimePresence_7, text));
		return super.getStatus(standard, text);
	}
	
	@Override
	public String getText(IProgressMonitor monitor) {
		final String name = getUser().getUserName(monitor);
		final CollaborationPresenceStatus statusStandard = getStatus().getStandard();
		
		String patternText = null;
		
		if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(statusStandard)) {
			patternText = SametimeMessages.SametimePresence_1;
		} else if (CollaborationPresenceStatus.STATUS_AWAY.equals(statusStandard)) {
			patternText = SametimeMessages.SametimePresence_2;
		} else if (CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB.equals(statusStandard)) {
			patternText = SametimeMessages.SametimePresence_3;
		} else if (CollaborationPresenceStatus.STATUS_IN_A_MEETING.equals(statusStandard)) {
			patternText = SametimeMessages.SametimePresence_4;
		} else if (CollaborationPresenceStatus.STATUS_OFFLINE.equals(statusStandard)) {
			patternText = SametimeMessages.SametimePresence_5;
		} else {
			patternText = SametimeMessages.SametimePresence_6; // unknown
		}
		
		// The chosen pattern is formatted with the user's name as its only argument; any status
		// not matched above uses the unknown pattern.
		return MessageFormat.format(patternText,
				name);
	}
	
	/*
	 * Update the presence information from a Sametime status code and text,
	 * notifying listeners if the status changed.
	 */
	
	void handlePresenceChanged(int statusCode, String statusText) {
		Assert.isNotNull(statusText);
		
		final boolean initialNotify;
		final boolean statusChanged;
		
		synchronized (this) {
			// Captured before the update, so firePresenceChanged receives true only for the first
			// change ever applied.
			initialNotify = fInitialized;
			
			final CollaborationPresenceStatus ustat = codeToStatus(statusCode, statusText);
			final CollaborationPresenceStatus ostat = getStatus();
			// An equal status leaves the stored status, fInitialized and listeners untouched.
			statusChanged = !ostat.equals(ustat);
			
			if (statusChanged) {
				setStatus(ustat);
				fInitialized = true;
			}
		}
		
		// Listeners are notified after the synchronized block ends, so they run without this
		// object's lock held.
		if (statusChanged) firePresenceChanged(!initialNotify);
	}
	
	/**
	 * Like firePresenceChanged, this override exists only so code in this package can call
	 * setStatus.
	 */
	@Override
	protected void setStatus(final CollaborationPresenceStatus status) {
		super.setStatus(status);
	}

}
