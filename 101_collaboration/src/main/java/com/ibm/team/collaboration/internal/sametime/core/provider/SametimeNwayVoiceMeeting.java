/*
 * Starts a multi-party Sametime voice call with the invited users. doInvite checks the request the
 * same way the n-way chat does, maps each user to a Sametime id through the provider, and passes
 * the ids to the connection. A RuntimeException there becomes an ERROR status.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.sametime.core.SametimeCorePlugin;
import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;
import com.ibm.team.foundation.common.URIReference;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

final class SametimeNwayVoiceMeeting extends AbstractSametimeMeeting {

	SametimeNwayVoiceMeeting(SametimeSession session, String id, URIReference scope, Collection<URIReference> topics) {
		super(session, id, scope, topics);
	}

	@Override
	protected IStatus doInvite(MeetingInvitationRequest request, IProgressMonitor monitor) {
		Assert.isNotNull(request);
		// Falling back to a NullProgressMonitor lets the progress calls run unguarded.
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
				SametimeCorePlugin.getInstance().log(SametimeMessages.SametimeNwayVoiceMeeting_2);
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", 5, //$NON-NLS-1$
						SametimeMessages.SametimeNwayVoiceMeeting_2, null);
			}

			// The task is 100 units per user plus 100, but only the per-user lookups report work.
			// Two users give 300 units, of which 200 are reported before done() in the finally
			// block closes the task.
			monitor.beginTask(SametimeMessages.SametimeNwayVoiceMeeting_0, 100 + userCollection.size() * 100);
			Collection<String> userIds = new ArrayList<String>(userCollection.size());
			for (CollaborationUser user : userCollection)
				userIds.add(getProvider().getUserId(user, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));

			try {
				// Only the user ids go to the connection, so the request's message text is not
				// used here.
				getConnection().openNwayVoice(userIds.toArray(new String[userIds.size()]));
			} catch (RuntimeException e) {
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						5, SametimeMessages.SametimeNwayVoiceMeeting_1, e);
			}
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

	@Override
	public int getCapabilities() {
		return 514;
	}
}
