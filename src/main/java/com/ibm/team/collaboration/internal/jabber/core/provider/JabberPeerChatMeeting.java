/*
 * Runs a two-person meeting over a plain one-to-one XMPP chat instead of a room. The chat and its
 * listener are created lazily by initializeChat, which doInvite calls for the single invitee.
 * doJoin does nothing. doSend needs that chat and routes data by kind: queued, transferred, or
 * built into a Message and sent. Incoming chat messages are passed to the session as jobs that
 * call processMessage. doLeave detaches the listener and drops the chat, so a later initializeChat
 * builds a new one.
 */
package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.DataTransferRequest;
import com.ibm.team.collaboration.core.meeting.MeetingConfiguration;
import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberCorePlugin;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;
import com.ibm.team.foundation.common.URIReference;

import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Implementation of a meeting with only two participants.
 * This meeting maps directly to a jabber chat.
 */
final class JabberPeerChatMeeting extends AbstractJabberChatMeeting {

    /**
     * Null until initializeChat succeeds and again after doLeave; while null, doSend returns an
     * error status.
     */
    private Chat fJabberChat = null;
	/**
	 * Created once and reused for every chat, so doLeave can remove the exact instance that was
	 * attached.
	 */
	private MessageListener fMessageListener = null;

	JabberPeerChatMeeting(JabberChatSession session, String meetingId, URIReference scope, Collection<URIReference> topics) {
		super(session, new MeetingConfiguration(meetingId, scope, topics, true));
	}

	/**
	 * The 200 progress units are split evenly between initializeChat and send, and the finally
	 * block ends the monitor on every return path, including the error statuses.
	 */
	protected synchronized IStatus doInvite(final MeetingInvitationRequest request, IProgressMonitor monitor) {
    	Assert.isNotNull(request);
    	// A null monitor is swapped for a no-op one so that beginTask and done can always be
    	// called.
    	if (monitor == null)
    		monitor = new NullProgressMonitor();
		try {
			monitor.beginTask(JabberMessages.JabberPeerChatMeeting_0, 200);
			// Invitations that carry data are refused with code 6 before any chat is created.
			if (request.getData() != null) {
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", //$NON-NLS-1$
					6, JabberMessages.JabberChatMeeting_10, null);
			}
			Collection<CollaborationUser> users = request.getUsers();
			// Only a single invitee is accepted; for example, two users give size 2 and end in the
			// logged error with code 5.
			if (users.size() == 1) {
				// With no thread id, initializeChat always starts a new chat thread with this
				// user.
				initializeChat(users.iterator().next(), false, null, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
				return send(request, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			}
			JabberCorePlugin.getInstance().log(JabberMessages.JabberPeerChatMeeting_1);
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", //$NON-NLS-1$
				5, JabberMessages.JabberPeerChatMeeting_1, null);
		} catch (RuntimeException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", //$NON-NLS-1$
				5, JabberMessages.JabberPeerChatMeeting_3, e);
		} finally {
			monitor.done();
		}
	}

	protected IStatus doJoin(IProgressMonitor monitor) {
		/* The jabber chats for peer meetings are initialized lazily. */
		return Status.OK_STATUS;
	}

    protected synchronized IStatus doLeave(IProgressMonitor monitor) {
    	// Scope and topic strings are cleared on leave; the listener field is kept for reuse.
    	fScopeString = ""; //$NON-NLS-1$
    	fTopicString = ""; //$NON-NLS-1$
    	/* Detach from the jabber chat. */
    	if (fJabberChat != null) {
    		if (fMessageListener != null)
        		fJabberChat.removeMessageListener(fMessageListener);
    	}
        // Resetting the chat to null makes initializeChat's guard pass again, so a new chat can be
        // created later.
        fJabberChat = null;
        return Status.OK_STATUS;
    }

	protected synchronized IStatus doSend(CollaborationData data, IProgressMonitor monitor) {
    	Assert.isNotNull(data);
    	if (fJabberChat == null)
    		return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", //$NON-NLS-1$
    			4, JabberMessages.JabberPeerChatMeeting_4, null);
    	try {
    		// Compose and send data are only queued here; OK is returned before anything reaches
    		// the network.
    		if (data.isCompose() || data.isSend()) {
    			queueData(data);
    			return Status.OK_STATUS;
    		}
    		// A transfer goes to performTransfer only if it is also a DataTransferRequest;
    		// otherwise it falls through to the checks below.
    		if (data.isTransfer() && data instanceof DataTransferRequest) {
    			DataTransferRequest request = (DataTransferRequest)data;
    			return performTransfer(request, monitor);
    		}
    		// Any other data that still carries a payload is refused with code 6.
    		if (data.getData() != null) {
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", //$NON-NLS-1$
					6, JabberMessages.JabberChatMeeting_11, null);
        	}
    		Message m = new Message();
    		// When composeMessage returns false, nothing is sent but the status is still OK.
    		if (composeMessage(data, m, monitor)) {
    			fJabberChat.sendMessage(m);
    			// The sent packet id is stored on the data so it can be matched to that message.
    			data.setId(m.getPacketID());
    		}
    		return Status.OK_STATUS;
    	} catch (XMPPException e) {
    		return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", //$NON-NLS-1$
    			4, JabberMessages.JabberChatMeeting_4, e);
    	}
	}

	public int getCapabilities() {
		return 5;
	}

	/**
	 * Create the new jabber chat.
	 * @param user
	 * @param invite
	 * @param threadId
	 */
	IStatus initializeChat(CollaborationUser user, boolean invite, String threadId, IProgressMonitor monitor) {
		// Returns OK_STATUS in every case, even when nothing is created: the chat already exists,
		// the user is null, there is no connection, or the address cannot be resolved.
		if (fJabberChat == null && user != null) {
			final JabberChatSession session = getSession();
			XMPPConnection connection = session.getConnection();
			if (connection != null) {
				String userAddress = getSession().getUserAddress(user, monitor);
				if (userAddress != null) {
					if (fMessageListener == null) {
						fMessageListener = new MessageListener() {						
							public void processMessage(Chat chat, final Message message) {
								// Messages of any type other than chat, such as error or
								// groupchat, are ignored.
								if (message.getType() != Message.Type.chat)
									return;
								// Processing runs as a session job instead of on the thread that
								// delivered the message; the job asserts it gets a progress
								// monitor.
								session.scheduleJob(new CollaborationServiceJob() {
									public IStatus run(IProgressMonitor progress) {
										Assert.isNotNull(progress);
										return JabberPeerChatMeeting.this.processMessage(message, null, null, false, progress);
									}
								});
							}
						};
					}
					ChatManager chatManager = connection.getChatManager();
					if (threadId == null) {
						/* Initialize a new thread. */
						fJabberChat = chatManager.createChat(userAddress, fMessageListener);						
					} else {
						/* A thread may already be active; if so, join it if we can. */
						fJabberChat = chatManager.getThreadChat(threadId);
						if (fJabberChat == null) {
							fJabberChat = chatManager.createChat(userAddress, threadId, fMessageListener);
						} else {
							// An existing thread chat was not created with this listener, so the
							// listener is attached explicitly.
							fJabberChat.addMessageListener(fMessageListener);
						}
					}
					// Runs only once fJabberChat and the connection are known to exist.
					initializeMessageEventManager(connection);
				}
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus invite(MeetingInvitationRequest request, IProgressMonitor monitor) {
		Assert.isNotNull(request);
		if (request.getData() != null) {
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", //$NON-NLS-1$
				6, JabberMessages.JabberChatMeeting_10, null);
    	}
		Collection<CollaborationUser> collaborators = request.getUsers();
		// Checked before delegating: the caller must have joined, and either every requested user
		// is already invited or the meeting has under two participants and the request under two
		// users. For example, one participant inviting one new user passes, since 1 < 2 and 1 < 2;
		// inviting two new users fails the assertion.
		Assert.isLegal(hasJoined(), "Current user must have joined this meeting."); //$NON-NLS-1$
		Assert.isLegal(getInvitees().containsAll(collaborators)
			|| (getParticipants().size() < 2 && collaborators.size() < 2),
			"Peer meeting cannot contain more than two users."); //$NON-NLS-1$
		return super.invite(request, monitor);
	}

}
