/*
 * Base for the Sametime meeting types. Joining and leaving do nothing locally, a send with a data
 * payload is refused, and subclasses reach the session's connection and provider through it. Its
 * leave runs the inherited leave first and only then removes the meeting from its session.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.MeetingConfiguration;
import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;
import com.ibm.team.foundation.common.URIReference;

import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

abstract class AbstractSametimeMeeting extends CollaborationMeeting {

	protected AbstractSametimeMeeting(SametimeSession session, String id, URIReference scope, Collection<URIReference> topics) {
		super(session, new MeetingConfiguration(id, scope, topics, true));
	}

	@Override
	protected final IStatus doJoin(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	protected final IStatus doLeave(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus doSend(CollaborationData data, IProgressMonitor monitor) {
		Assert.isNotNull(data);
		// Only message-style data is accepted. A non-null payload yields an ERROR status;
		// otherwise nothing is transmitted and OK is returned.
		if (data.getData() != null)
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
					6, SametimeMessages.SametimeChatMeeting_5, null);
		return Status.OK_STATUS;
	}

	protected final SametimeConnection getConnection() {
		// The casts rely on the constructor having been handed a SametimeSession.
		return ((SametimeSession) getSession()).getConnection();
	}

	protected final SametimeProvider getProvider() {
		return ((SametimeSession) getSession()).getProvider();
	}

	@Override
	public final synchronized IStatus leave(IProgressMonitor monitor) {
		IStatus rval = super.leave(monitor);
		// The meeting is destroyed for any result whose severity is not ERROR. An OK or warning
		// result removes it, while a failed leave keeps it registered.
		if (!rval.matches(IStatus.ERROR))
			getSession().destroyMeeting(this);
		return rval;
	}
}
