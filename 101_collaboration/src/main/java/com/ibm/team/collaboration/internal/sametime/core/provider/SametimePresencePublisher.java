package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.ICollaborationPresencePublisher;
import com.ibm.team.collaboration.internal.sametime.core.SametimeCorePlugin;
import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Publishes changes to the presence information of the current user's own
 * identities over Sametime.
 * 
 * <p>
 * NOTE: This is an internal class and should not be referenced.
 * </p>
 * 
 */
final class SametimePresencePublisher implements ICollaborationPresencePublisher {
	
	/**
	 * Supplies both the session used for locking and the connection the status is sent on.
	 */
	private final SametimePresence fPresence;

	/**
	 * @param status a generic (standard) user-presence value
	 * @return the status' corresponding Sametime status code,
	 * or -1 if none exists
	 */
	private static int statusToCode(CollaborationPresenceStatus status) 
	{
		// This reverses the code mapping in SametimePresence.codeToStatus. For example, AVAILABLE
		// maps to 1 (NORMAL), and 1 maps back to AVAILABLE. Of the codes that share a standard,
		// only one is ever sent.
		Assert.isNotNull(status);
		
		if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(status))
			return 1;
		if (CollaborationPresenceStatus.STATUS_AWAY.equals(status))
			return 2;
		if (CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB.equals(status))
			return 3;
		if (CollaborationPresenceStatus.STATUS_IN_A_MEETING.equals(status))
			return 5;
		if (CollaborationPresenceStatus.STATUS_OFFLINE.equals(status))
			return 0;
		return -1;
	}
	
	/**
	 * Construct a presence publisher to update the state of the specified occurrence.
	 * 
	 * @param presence the user-presence occurrence to be updated
	 */
	SametimePresencePublisher(SametimePresence presence)
	{
		Assert.isNotNull(presence);
		fPresence = presence;
	}

	public IStatus publishStatus(CollaborationPresenceStatus status, IProgressMonitor monitor) {
		Assert.isNotNull(status);
		
		final SametimeSession session = (SametimeSession) fPresence.getSession();
		
		/*
		 * Serialize status updates with other operations on the session.
		 */
		synchronized (session) {
			try {
				// The mapping uses the standard, while the text is sent as is, so custom texts
				// keep their wording.
				int statusCode = statusToCode(status.getStandard());
				
				// With no matching code or no connection nothing is sent, yet OK is still
				// returned.
				if (-1 != statusCode && fPresence.getConnection() != null) {
					fPresence.getConnection().setStatus(statusCode, status.getText());
				}
				
			} catch (RuntimeException e) {
				
				// The exception is both logged and attached to the returned status.
				SametimeCorePlugin.getInstance().log(e);
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						2,
						SametimeMessages.SametimePresencePublisher_0, e);
				
			}
		}
		return Status.OK_STATUS;
	}

}
