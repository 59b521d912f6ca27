/*
 * Opens a one-to-one Sametime chat. invite enforces the two-person limit before the inherited
 * invite runs, and doInvite opens the chat with the single requested user. doSend reopens a chat
 * with the current peer carrying the new message, and getPeer picks that peer from the invitee
 * list, falling back to the session's own user when nobody has been invited. Data payloads and
 * connection RuntimeExceptions both end in ERROR statuses.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.sametime.core.SametimeCorePlugin;
import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;
import com.ibm.team.foundation.common.URIReference;

import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A meeting that opens a Sametime chat with a single peer.
 */
final class SametimePeerChatMeeting extends AbstractSametimeMeeting {

	SametimePeerChatMeeting(SametimeSession session, String id, URIReference scope, Collection<URIReference> topics) {
		super(session, id, scope, topics);
	}

	@Override
	protected synchronized IStatus doInvite(MeetingInvitationRequest request, IProgressMonitor monitor) {
		Assert.isNotNull(request);
		try {
			if (request.getData() != null)
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", 6, //$NON-NLS-1$
						SametimeMessages.SametimeChatMeeting_5, null);

			Collection<CollaborationUser> userCollection = request.getUsers();
			if (userCollection.size() != 1) {
				// A peer chat needs exactly one user.
				SametimeCorePlugin.getInstance().log(SametimeMessages.SametimeChatMeeting_4);
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", 5, //$NON-NLS-1$
						SametimeMessages.SametimeChatMeeting_4, null);
			}
			CollaborationUser user = userCollection.iterator().next();

			String message = request.getMessage();
			// A missing message becomes an empty string. The chat is treated as HTML only when the
			// message type is exactly "text/html".
			if (message == null)
				message = ""; //$NON-NLS-1$

			getConnection().openPeerChat(getProvider().getUserId(user, monitor), message, "text/html".equals(request.getMessageType())); //$NON-NLS-1$
		} catch (RuntimeException e) {
			return new Status(IStatus.ERROR,
					"com.ibm.team.collaboration.sametime.rcp.core", 5, SametimeMessages.SametimeChatMeeting_0, e); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	@Override
	protected synchronized IStatus doSend(CollaborationData data, IProgressMonitor monitor) {
		Assert.isNotNull(data);
		try {
			if (data.getData() != null)
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", 6, //$NON-NLS-1$
						SametimeMessages.SametimeChatMeeting_5, null);

			// With more than one invitee getPeer returns null, which ends the send with an ERROR
			// status before any chat is opened.
			CollaborationUser user = getPeer();
			if (user == null) {
				SametimeCorePlugin.getInstance().log(SametimeMessages.SametimeChatMeeting_1);
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", 4, //$NON-NLS-1$
						SametimeMessages.SametimeChatMeeting_1, null);
			}

			String message = data.getMessage();
			if (message == null)
				message = ""; //$NON-NLS-1$

			getConnection().openPeerChat(getProvider().getUserId(user, monitor), message, "text/html".equals(data.getMessageType())); //$NON-NLS-1$
		} catch (RuntimeException e) {
			return new Status(IStatus.ERROR,
					"com.ibm.team.collaboration.sametime.rcp.core", SametimeMessages.SametimeChatMeeting_3, e); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	@Override
	public int getCapabilities() {
		return 1;
	}

	public CollaborationUser getPeer() {
		// One invitee is the peer. With none, the meeting is with the session's own user, and two
		// or more give null.
		Collection<CollaborationUser> collection = getInvitees();
		int size = collection.size();
		if (size == 1)
			return collection.iterator().next();
		if (size == 0)
			return getSession().getUser();
		return null;
	}

	@Override
	public IStatus invite(MeetingInvitationRequest request, IProgressMonitor monitor) {
		Assert.isNotNull(request);
		if (request.getData() != null)
			return new Status(IStatus.ERROR,
					"com.ibm.team.collaboration.sametime.rcp.core", 6, //$NON-NLS-1$
					SametimeMessages.SametimeChatMeeting_5, null);

		Collection<CollaborationUser> userCollection = request.getUsers();
		// Both checks throw IllegalArgumentException instead of returning a status, so callers
		// must join first and stay within two users.
		Assert.isLegal(hasJoined(), "Current user must have joined this meeting."); //$NON-NLS-1$
		// Re-inviting users who are already invitees always passes. Otherwise the request passes
		// only while fewer than two people take part and at most one user is asked for. For
		// example, a meeting with just the current user may invite one person, but a request for
		// two is refused.
		Assert.isLegal(getInvitees().containsAll(userCollection) || (getParticipants().size() < 2 && userCollection.size() < 2), "Peer meeting cannot contain more than two users."); //$NON-NLS-1$
		return super.invite(request, monitor);
	}
}
