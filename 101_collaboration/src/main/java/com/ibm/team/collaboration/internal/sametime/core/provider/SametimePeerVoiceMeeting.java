/*
 * Runs a voice call between exactly two users over a Sametime connection. doInvite and doSend
 * refuse any data payload, settle on a single peer, turn it into a Sametime user id through the
 * provider and open peer voice to that id. doInvite takes its peer from the invitation request,
 * while doSend takes it from getPeer. Runtime failures come back as error statuses, not
 * exceptions. invite checks that the current user has joined and that the meeting stays at two
 * users before handing off to the superclass.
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
 * A data-voice meeting between two peers.
 * 
 * <p>
 * NOTE: This is an internal class and should not be referenced.
 * </p>
 */
final class SametimePeerVoiceMeeting extends AbstractSametimeMeeting {

	SametimePeerVoiceMeeting(SametimeSession session,
			String nativeId, URIReference context, Collection<URIReference> subjects) {
		super(session, nativeId, context, subjects);
	}

	@Override
	protected synchronized IStatus doInvite(MeetingInvitationRequest request,
			IProgressMonitor monitor) {
		Assert.isNotNull(request);
		
		try {
			
			// Requests that carry data are refused with code 6 before any connection call; doSend
			// and invite make the same check with the same code.
			if (request.getData() != null) {
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						6,
						SametimeMessages.SametimeChatMeeting_5, null);
			}
		
			final Collection<CollaborationUser> peers = request.getUsers();
			
			// Exactly one user is required: an empty or multi-user request is logged and gets code
			// 5, and no voice call is opened.
			if (peers.size() != 1) {
				SametimeCorePlugin.getInstance().log(SametimeMessages.SametimePeerVoiceMeeting_0);
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						5,
						SametimeMessages.SametimePeerVoiceMeeting_0, null);
			}
			
			// The single user is mapped to a Sametime id by the provider (contributor id, else
			// e-mail address), and voice is opened to that id.
			getConnection().openPeerVoice(getProvider().getUserId(peers.iterator().next(), monitor));
		} catch (RuntimeException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
					5,
					SametimeMessages.SametimePeerVoiceMeeting_1, e);
		}
		return Status.OK_STATUS;
	}

	@Override
	protected synchronized IStatus doSend(CollaborationData data,
			IProgressMonitor monitor) {
		Assert.isNotNull(data);
		try {
			
			if (data.getData() != null) {
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						6,
						SametimeMessages.SametimeChatMeeting_5, null);
			}
		
			// getPeer is null only with two or more invitees; with none it yields the session's
			// own user, and voice is then opened to that user.
			CollaborationUser peer = getPeer();
			
			if (peer == null) {
				SametimeCorePlugin.getInstance().log(SametimeMessages.SametimePeerVoiceMeeting_2);
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						4,
						SametimeMessages.SametimePeerVoiceMeeting_2, null);
			}
			
			getConnection().openPeerVoice(getProvider().getUserId(peer, monitor));
		} catch (RuntimeException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
					SametimeMessages.SametimePeerVoiceMeeting_3, e);
		}
		return Status.OK_STATUS;
	}

	@Override
	public int getCapabilities() {
		return 2;
	}
	
	/**
	 * @return the single invitee of this meeting, the current user if there
	 * are no invitees, or <code>null</code> if there are several invitees
	 */
	public CollaborationUser getPeer() {
		final Collection<CollaborationUser> invitees = getInvitees();
		final int participantCount = invitees.size();
		
		if (participantCount == 1) {
			return invitees.iterator().next(); // NOTE is it safe to assume that user is connected somehow?
		} else if (participantCount == 0) {
			return getSession().getUser();
		} else { // more than one invitee
			return null; // NOTE currently not supported
		}
	}
	
	@Override
	public IStatus invite(MeetingInvitationRequest request,
			IProgressMonitor monitor) {
		Assert.isNotNull(request);
		
		if (request.getData() != null) {
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
					6,
					SametimeMessages.SametimeChatMeeting_5, null);
		}
	
		final Collection<CollaborationUser> invitees = request.getUsers();
		Assert.isLegal(hasJoined(), "Current user must have joined this meeting."); //$NON-NLS-1$
		// && binds tighter than ||, so the request passes if all requested users are already
		// invitees, or if there are fewer than two participants and fewer than two requested
		// users. Example: one participant inviting one new user passes, while two participants
		// inviting a new user fail with IllegalArgumentException.
		Assert.isLegal(getInvitees().containsAll(invitees) || getParticipants().size() < 2 && invitees.size() < 2, "Peer meeting cannot contain more than two users."); //$NON-NLS-1$
		
		return super.invite(request, monitor);
	}

}
