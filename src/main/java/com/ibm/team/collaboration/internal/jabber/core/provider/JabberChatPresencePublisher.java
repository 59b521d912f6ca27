package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.ICollaborationPresencePublisher;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * This is an implementation of {@link com.ibm.team.collaboration.core.session.ICollaborationPresencePublisher}
 * for Jabber presence information.
 * 
 */
final class JabberChatPresencePublisher implements ICollaborationPresencePublisher {

	/**
	 * The presence to be published.
	 */
	private final JabberChatPresence fPresence;


	/**
	 * Creates a new presence publisher object.
	 * 
	 * @param presence
	 *            A valid presence.
	 */
	JabberChatPresencePublisher(JabberChatPresence presence) {
		Assert.isNotNull(presence);
		fPresence= presence;
	}

	/*
	 * @see ICollaborationPresencePublisher#publishStatus(CollaborationPresenceStatus, IProgressMonitor)
	 */
	public IStatus publishStatus(CollaborationPresenceStatus status, IProgressMonitor monitor) {
		Assert.isNotNull(status);
		
		JabberChatSession session= fPresence.getSession();
		// Holding the session lock keeps the connection read here and the send on it from
		// interleaving with other code that synchronizes on the same session.
		synchronized (session) {
			XMPPConnection connection= session.getConnection();
			// Without a connection nothing is sent, yet OK is still returned.
			if (connection != null) {
				Presence presence= null;
				
				/*
				 * Map the standard status onto a Jabber presence mode; any other status is
				 * published as unavailable.
				 */
				String text= status.getText();
				CollaborationPresenceStatus standard= status.getStandard(); 
				if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(standard)) {
					// Each presence uses priority 0. The status text travels with it, and
					// JabberChatPresence reads that text back under mode xa to detect a meeting.
					presence= new Presence(Presence.Type.available, text, 0, Presence.Mode.available);
				} else if (CollaborationPresenceStatus.STATUS_AWAY.equals(standard)) {
					presence= new Presence(Presence.Type.available, text, 0, Presence.Mode.away);
				} else if (CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB.equals(standard)) {
					presence= new Presence(Presence.Type.available, text, 0, Presence.Mode.dnd);
				} else if (CollaborationPresenceStatus.STATUS_IN_A_MEETING.equals(standard)) {
					presence= new Presence(Presence.Type.available, text, 0, Presence.Mode.xa);
				}
				// Offline and any other status go out as unavailable.
				if (presence == null)
					presence= new Presence(Presence.Type.unavailable);
				connection.sendPacket(presence);
			}

			/*
			 * The current implementation always returns OK.
			 */
			return Status.OK_STATUS;
		}
	}
}
