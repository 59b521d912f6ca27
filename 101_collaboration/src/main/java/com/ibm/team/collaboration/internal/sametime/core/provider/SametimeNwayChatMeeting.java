/*
 * Invites users to a multi-party Sametime chat. doInvite resolves each invited user to a Sametime
 * id through the provider, picks an opening message, and asks the connection to open the chat.
 * Requests with a data payload or with no users are rejected with ERROR statuses before any
 * progress is reported. A RuntimeException from the connection becomes an ERROR status.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.sametime.core.SametimeCorePlugin;
import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;
import com.ibm.team.foundation.common.URIReference;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A meeting that opens an n-way Sametime chat with the invited users.
 */
final class SametimeNwayChatMeeting extends AbstractSametimeMeeting {

	SametimeNwayChatMeeting(SametimeSession session, String id,
			URIReference scope, Collection<URIReference> topics) {
		super(session, id, scope, topics);
	}

	@Override
	protected synchronized IStatus doInvite(MeetingInvitationRequest request, IProgressMonitor monitor) {
		Assert.isNotNull(request);
		// Replacing a null monitor lets the progress calls below run without null checks, and
		// done() in the finally block always runs.
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			if (request.getData() != null)
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", 6, //$NON-NLS-1$
						SametimeMessages.SametimeChatMeeting_5, null);

			Collection<CollaborationUser> userCollection = request.getUsers();
			if (userCollection.isEmpty()) {
				// No users, unable to send the message.
				SametimeCorePlugin.getInstance().log(SametimeMessages.SametimeNwayChatMeeting_4);
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", 5, //$NON-NLS-1$
						SametimeMessages.SametimeNwayChatMeeting_4, null);
			}

			// Each user's id lookup gets 100 units and the message step 100 more, so three users
			// give a task of 400.
			monitor.beginTask(SametimeMessages.SametimeNwayChatMeeting_0, 100 + userCollection.size() * 100);
			Collection<String> userIds = new ArrayList<String>(userCollection.size());
			for (CollaborationUser user : userCollection)
				userIds.add(getProvider().getUserId(user, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));

			try {
				String message = request.getMessage();
				// A caller-supplied message is used as is, and its 100 units are never reported
				// before done() closes the task. Otherwise the text names the meeting scope if
				// there is one, or else the current user's name, looked up under the last 100
				// units.
				if (message == null) {
					URIReference scope = getScope();
					if (scope != null) {
						message = MessageFormat.format(SametimeMessages.SametimeNwayChatMeeting_1,
								scope.getName());
						monitor.worked(100);
					} else {
						message = MessageFormat.format(SametimeMessages.SametimeNwayChatMeeting_3,
								getSession().getUser().getUserName(
										new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
					}
				}
				getConnection().openNwayChat(userIds.toArray(new String[userIds.size()]), message);
			} catch (RuntimeException e) {
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						5, SametimeMessages.SametimeNwayChatMeeting_2, e);
			}
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

	@Override
	public int getCapabilities() {
		return 513;
	}
}
