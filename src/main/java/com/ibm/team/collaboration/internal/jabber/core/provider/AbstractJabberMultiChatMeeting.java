package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.DataTransferRequest;
import com.ibm.team.collaboration.core.meeting.MeetingConfiguration;
import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.meeting.MeetingRejectionInfo;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberCorePlugin;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * Base class for Jabber multi-user chat meetings.
 */
abstract class AbstractJabberMultiChatMeeting extends AbstractJabberChatMeeting {

	/**
	 * Maximum history stanzas requested when joining a room.
	 */
	private static final int	MAX_STANZAS		= 25;

	/**
	 * Conference service domain; rooms are addressed as id@fConferenceName.
	 */
	final String				fConferenceName;
	/**
	 * Null until initializeChat creates it and again after doLeave. Invite, send and topic updates
	 * to the room act only while it is set.
	 */
	MultiUserChat				fJabberChat		= null;

	/**
	 * Construct a new Jabber multi-user chat meeting with the specified session, id, conference
	 * name, scope and topics.
	 * 
	 * @param session
	 *            Session to which meeting belongs.
	 * @param id
	 *            Meeting id.
	 * @param conferenceName
	 *            Name of conference service.
	 * @param scope
	 *            Scope of meeting.
	 * @param topics
	 *            Initial topics.
	 */
	protected AbstractJabberMultiChatMeeting(JabberChatSession session, String id, String conferenceName, URIReference scope,
			Collection<URIReference> topics) {

		// Initialize super.
		super(session, new MeetingConfiguration(id, scope, topics, true));

		// Initialize conference name.
		Assert.isNotNull(conferenceName);
		fConferenceName = conferenceName;
	}

	/**
	 * Add the specified topic and append it to the chat subject.
	 */
	@Override
	public final boolean addTopic(URIReference topic) {

		// Assert.
		Assert.isNotNull(topic);

		// Fail if topic is already member.
		boolean result = !getTopics().contains(topic);
		if (result) {

			// Update chat topic.
			if (fJabberChat != null) {
				// The topic is appended only if its URI text is not already a substring of the
				// subject. A null or empty subject is replaced by the topic. Example: "x" plus "y"
				// gives "x y".
				String topicString = topic.getURI().toString();
				try {
					String oldSubject = fJabberChat.getSubject();
					String newSubject = null;
					if ((oldSubject != null) && (!"".equals(oldSubject))) { //$NON-NLS-1$

						// Append.
						if (oldSubject.indexOf(topicString) < 0) {
							newSubject = oldSubject + " " + topicString; //$NON-NLS-1$
						}
					}

					// Set as new.
					else {
						newSubject = topicString;
					}
					if ((newSubject != null) && (!newSubject.equals(oldSubject))) {
						fJabberChat.changeSubject(newSubject);
					}
				} catch (XMPPException e) {
					JabberCorePlugin.getInstance().log(e);
					return false;
				}
			}
		}
		// The topic collection is not changed here; processTopicChanges adds topics parsed from
		// the subject. The result is still true when there is no chat, and false only when
		// changing the subject fails.
		return result;
	}

	/**
	 * Configure the chat.
	 * 
	 * @param monitor
	 *            Progress monitor.
	 * @throws XMPPException
	 *             if provider does not allow chat configuration.
	 */
	protected abstract void configureChat(IProgressMonitor monitor) throws XMPPException;

	/**
	 * Create a compose string from the specified meeting invitation request.
	 * 
	 * @param request
	 *            Meeting invitation request.
	 * @param monitor
	 *            Progress monitor.
	 * @return Compose string.
	 */
	final String createInvitationReason(MeetingInvitationRequest request, IProgressMonitor monitor) {

		// Assert.
		Assert.isNotNull(request);

		// Use request message if its content type is known.
		String result = request.getMessage();
		if (result != null) {

			// Convert category as necessary.
			String contentType = request.getMessageType();
			// HTML messages are reduced to plain text, and plain text is used as is. Any other
			// type, or a null message, falls back to a default text naming the current user and,
			// if set, the scope.
			if ("text/html".equals(contentType)) { //$NON-NLS-1$
				return XMLString.createFromXMLText(result).getPlainText();
			} else if ("text/plain".equals(contentType)) { //$NON-NLS-1$
				return result;
			}
		}

		// Get current user name.
		String currentUserName = getSession().getUser().getUserName(monitor);

		// Use default message.
		URIReference scope = getScope();
		if (scope != null) {
			return MessageFormat.format(JabberMessages.AbstractJabberMultiChatMeeting_13, currentUserName, scope.getName());
		}
		return MessageFormat.format(JabberMessages.AbstractJabberMultiChatMeeting_14, currentUserName);
	}

	/**
	 * Create a rejection info.
	 * 
	 * @param invitor
	 *            Invitor (can be <code>null</code>).
	 * @param user
	 *            User that rejected the invitation.
	 * @param rejectorId
	 *            Compose of rejector.
	 * @param composePattern
	 *            Message pattern.
	 * @param composeReason
	 *            Reason or <code>null</code>.
	 * @param monitor
	 *            Progress monitor.
	 * @return Rejection info.
	 */
	final MeetingRejectionInfo createRejectionInfo(CollaborationUser invitor, CollaborationUser user, String rejectorId,
			String composePattern, String composeReason, IProgressMonitor monitor) {

		// Assert.
		Assert.isNotNull(user);
		Assert.isNotNull(rejectorId);
		Assert.isNotNull(composePattern);
		Assert.isNotNull(monitor);
		try {
			String rejectionMessage;
			String rerjectionMessagePattern;
			String reason;

			// Start progress monitor.
			monitor.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_6, 200);

			// Create rejector name.
			String rejectorName = escapeMarkup(rejectorId);
			if (invitor != null) {
				rejectorName = createUserLink(invitor, "{0}", new SubProgressMonitor(monitor, 100, 1)); //$NON-NLS-1$
			}

			// Create rejectee name.
			String rejecteeName = createUserLink(user, "{0}", new SubProgressMonitor(monitor, 100, 2)); //$NON-NLS-1$

			// Assemble rejection message.
			rerjectionMessagePattern = composePattern;
			// In the pattern, {0} is the rejectee and {1} is the rejector.
			rejectionMessage = MessageFormat.format(rerjectionMessagePattern, rejecteeName, rejectorName);

			// Append reason if specified.
			reason = composeReason;
			if ((reason != null) && !"".equals(reason))//$NON-NLS-1$
			{
				// A non-empty reason is escaped and appended through a second pattern.
				rejectionMessage = MessageFormat.format(JabberMessages.AbstractJabberMultiChatMeeting_7, rejectionMessage, escapeMarkup(reason));
			}

			// Return rejection info.
			return new MeetingRejectionInfo(CollaborationData.generateId(), invitor, rejectionMessage, "text/html", null); //$NON-NLS-1$
		} finally {

			// Cleanup.
			monitor.done();
		}
	}

	/**
	 * Encode the specified plain text for inclusion in HTML.
	 */
	private static String escapeMarkup(String text) {
		// Example: a<"b" becomes a&lt;&quot;b&quot;.
		StringBuilder builder = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': builder.append("&amp;"); break; //$NON-NLS-1$
				case '<': builder.append("&lt;"); break; //$NON-NLS-1$
				case '>': builder.append("&gt;"); break; //$NON-NLS-1$
				case '"': builder.append("&quot;"); break; //$NON-NLS-1$
				case '\'': builder.append("&#39;"); break; //$NON-NLS-1$
				default: builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Invite the users of the specified request to the chat.
	 */
	protected final synchronized IStatus doInvite(MeetingInvitationRequest request, IProgressMonitor monitor) {

		// Assert.
		Assert.isNotNull(request);

		// Initialize monitor.
		IProgressMonitor subMonitor;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {

			// Start progress monitor.
			monitor.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_11, 200);

			// Fail if request has data.
			if (request.getData() != null) {
				// Requests carrying data are rejected with code 6; only invitations without data
				// are sent.
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 6, //$NON-NLS-1$
						JabberMessages.JabberChatMeeting_10, null);
			}

			// Initialize chat or ensure configuration if necessary.
			IStatus status = initializeChat(null, false, null, new SubProgressMonitor(monitor, 100, 2));
			// Progress is 200: 100 for initializing the chat and 100 for the invite loop.
			if (status.matches(IStatus.ERROR)) {
				return status;
			}

			// Get session.
			JabberChatSession session = getSession();

			// Get session connection for support checks.
			XMPPConnection connection = session.getConnection();
			if (connection != null) {

				// Invite each invitee.
				if (fJabberChat != null) {

					// Set up progress monitor.
					Collection<CollaborationUser> invitees = request.getUsers();
					subMonitor = new SubProgressMonitor(monitor, 100, 2);
					try {
						// Each invitee gets 200 ticks: 100 for its address, and 100 for either the
						// reason or the warning name.
						subMonitor.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_11, 200 * invitees.size());

						// Collect status.
						Collection<IStatus> statusCollection = new ArrayList<IStatus>(invitees.size());
						for (CollaborationUser user : invitees) {

							// Get user address.
							String userAddress = session.getUserAddress(user, new SubProgressMonitor(subMonitor, 100, 2));

							// Get user connection.
							boolean supported = true;
							// The current user skips the service check. Others count as
							// unsupported unless the multi-user chat service is enabled for their
							// first qualified address.
							if (!session.getUser().equals(user)) {

								// See if service is supported.
								Collection<String> qualifiedUserAddresses = session.getQualifiedUserAddresses(userAddress);
								supported = !qualifiedUserAddresses.isEmpty()
										&& MultiUserChat.isServiceEnabled(connection, qualifiedUserAddresses.iterator().next());
							}
							if (supported) {
								// Perform invite with compose.
								fJabberChat.invite(userAddress, createInvitationReason(request, new SubProgressMonitor(subMonitor, 100, 2)));
							} else {
								statusCollection.add(new Status(IStatus.WARNING, "com.ibm.team.collaboration.jabber.rcp.core", MessageFormat.format( //$NON-NLS-1$
										JabberMessages.AbstractJabberMultiChatMeeting_5, user.getUserName(new SubProgressMonitor(subMonitor, 100, 2)))));
							}
						}
						// A MultiStatus takes the highest severity of its children, so a single
						// warning makes it not OK. With no warnings it is OK.
						status = new MultiStatus("com.ibm.team.collaboration.jabber.rcp.core", 5, (IStatus[]) statusCollection //$NON-NLS-1$
								.toArray(new IStatus[statusCollection.size()]), JabberMessages.AbstractJabberMultiChatMeeting_4, null);
					} finally {

						// Clean up progress monitor.
						subMonitor.done();
					}
					if (!status.isOK()) {
						return status;
					}
				}
			}
		} catch (RuntimeException x) {
			// Runtime failures become an ERROR status with code 5. With no connection or no chat,
			// OK is returned without inviting anyone.
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 5, //$NON-NLS-1$
					JabberMessages.AbstractJabberMultiChatMeeting_12, x);
		} finally {
			monitor.done();
		}

		// Return status.
		return Status.OK_STATUS;
	}

	/**
	 * Join the chat and set the topics from its subject.
	 */
	protected final synchronized IStatus doJoin(IProgressMonitor monitor) {

		// Run.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {

			// Start progress monitor.
			monitor.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_15, 100);

			// Initialize chat or ensure configuration if necessary.
			IStatus status = initializeChat(null, false, null, new SubProgressMonitor(monitor, 200, 2));
			if (status.matches(IStatus.ERROR))
				return status;

			// Set topics from chat if necessary.
			if (fJabberChat != null) {
				String subject = fJabberChat.getSubject();
				// A null subject is treated as empty, because processTopicChanges asserts a
				// non-null subject.
				if (subject == null) {
					subject = ""; //$NON-NLS-1$
				}
				return processTopicChanges(subject, new SubProgressMonitor(monitor, 100, 2));
			} else {
				return Status.OK_STATUS;
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Leave the chat.
	 */
	protected final synchronized IStatus doLeave(IProgressMonitor monitor) {

		// Perform leave.
		try {

			// Reset scope / topic strings.
			fScopeString = ""; //$NON-NLS-1$
			fTopicString = ""; //$NON-NLS-1$

			// Leave chat.
			if (fJabberChat != null) {
				// Clearing the strings first makes a later join reprocess the room subject even if
				// it has not changed, because processTopicChanges compares against fTopicString.
				// Any Throwable, including one from leave or finalize, becomes an ERROR status
				// with code 10.
				fJabberChat.leave();
				fJabberChat.finalize();
				// Nulling the chat lets the next initializeChat build a new MultiUserChat instead
				// of returning early.
				fJabberChat = null;
			}
		} catch (Throwable x) {
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 10, //$NON-NLS-1$
					JabberMessages.AbstractJabberMultiChatMeeting_1, x);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Send the specified data to the chat.
	 */
	protected final synchronized IStatus doSend(CollaborationData data, IProgressMonitor monitor) {

		// Send the specified data.
		if (fJabberChat != null) {
			try {

				// Remember compose / send if applicable.
				if (data.isCompose() || data.isSend()) {
					// Compose and send data is queued rather than sent here.
					queueData(data);
					return Status.OK_STATUS;
				}

				// Process data transfers.
				else if (data.isTransfer() && (data instanceof DataTransferRequest)) {
					return performTransfer((DataTransferRequest) data, monitor);
				}

				// Fail if we can't be sure of the content type.
				else if (data.getData() != null) {
					return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 6, //$NON-NLS-1$
							JabberMessages.JabberChatMeeting_11, null);
				}

				else {

					// Compose, set id and send message.
					Message message = fJabberChat.createMessage();
					// The data takes the packet id of the sent message. If composeMessage returns
					// false, nothing is sent but OK is still returned.
					if (composeMessage(data, message, monitor)) {
						fJabberChat.sendMessage(message);
						data.setId(message.getPacketID());
					}

					// Return status.
					return Status.OK_STATUS;
				}
			} catch (XMPPException x) {
				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 4, JabberMessages.JabberChatMeeting_4, x); //$NON-NLS-1$
			}
		} else {
			// Sending with no chat is an ERROR status with code 4.
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 4, JabberMessages.JabberChatMeeting_5, null); //$NON-NLS-1$
		}
	}

	/**
	 * Return the resource part of the specified address.
	 */
	@Override
	final String getJabberId(String from) {

		// Assert.
		Assert.isNotNull(from);

		// Get resource.
		return StringUtils.parseResource(from);
	}

	/**
	 * Initialize the chat.
	 * 
	 * @param user
	 *            Invitor, or <code>null</code>.
	 * @param inbound
	 *            If the configuration is inbound.
	 * @param compose
	 *            Thread id, or <code>null</code>.
	 * @param monitor
	 *            Progress monitor.
	 * @return Status.
	 */
	@Override
	final IStatus initializeChat(CollaborationUser user, boolean inbound, String compose, IProgressMonitor monitor) {

		// Fail if any errors occur.
		if (fJabberChat == null) {
			// When a chat already exists, or there is no connection, this returns OK without doing
			// anything. Progress is 300: 100 each for user id, occupants and configuration.
			IStatus status;
			try {

				// Start progress monitor.
				monitor.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_20, 300);

				// Get current session and connection for support checks.
				JabberChatSession session = getSession();
				XMPPConnection connection = session.getConnection();
				if (connection != null) {

					// Initialize and join chat.
					fJabberChat = new MultiUserChat(connection, getId() + '@' + fConferenceName);
					try {

						// Join chat if not already joined.
						if (!fJabberChat.isJoined()) {

							// Join chat.
							DiscussionHistory history = new DiscussionHistory();
							// Room history is capped at 25 stanzas on join. processMessage drops
							// these delayed messages anyway.
							history.setMaxStanzas(MAX_STANZAS);
							// The nickname is the provider user id, so occupants and participant
							// events are resolved from the resource part of their room addresses.
							String name = session.getProvider().getUserId(session.getUser(), new SubProgressMonitor(monitor, 100, 2));
							fJabberChat.join(name, null, history, SmackConfiguration.getPacketReplyTimeout());

							// Hook message listener.
							fJabberChat.addMessageListener(new PacketListener() {
								public void processPacket(final Packet packet) {

									// Ignore packets that are not messages.
									if (!(packet instanceof Message))
										return;

									final Message message = (Message) packet;
									// Only groupchat messages are handled, on a scheduled job
									// rather than the listener thread.
									if (message.getType() == Message.Type.groupchat) {
										getSession().scheduleJob(new CollaborationServiceJob() {
											public IStatus run(IProgressMonitor monitor1) {
												Assert.isNotNull(monitor1);
												return processMessage(message, null, null, false, monitor1);
											}
										});
									}
								}
							});

							// Add participants.
							IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100, 2);
							try {
								// The monitor holds 100 ticks per occupant. Occupants with an
								// empty nickname or no resolved user are skipped.
								subMonitor.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_20, 100 * fJabberChat.getOccupantsCount());
								Iterator<String> iterator = fJabberChat.getOccupants();
								while (iterator.hasNext()) {
									String from = iterator.next();
									String occupantId = StringUtils.parseResource(from);
									if ((occupantId != null) && !"".equals(occupantId)) //$NON-NLS-1$
									{

										// Resolve and add user.
										final CollaborationUser occupantUser = session.getUser(occupantId, new SubProgressMonitor(subMonitor, 100, 2));
										if (occupantUser != null) {
											addUser(occupantUser);
										}
									}
								}
							} finally {
								subMonitor.done();
							}

							// Hook participant listener.
							fJabberChat.addParticipantStatusListener(new DefaultParticipantStatusListener() {
								public void banned(final String participant, final String actor, final String reason) {

									// Assert.
									Assert.isNotNull(participant);

									// Synchronize.
									final String participantId = StringUtils.parseResource(participant);
									// The actor is reduced to the local part of its address, but
									// the raw actor string is passed as the rejector id.
									final String actorId = StringUtils.parseName(actor);
									session.scheduleJob(new CollaborationServiceJob() {
										public IStatus run(IProgressMonitor monitor1) {

											// Assert.
											Assert.isNotNull(monitor1);

											// Perform synchronization.
											try {

												// Start progress monitor.
												monitor1.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_3, 300);

												// Resolve rejectee.
												CollaborationUser rejecteeUser = session.getUser(participantId, new SubProgressMonitor(monitor1, 100, 2));

												// Resolve invitor.
												CollaborationUser invitorUser = session.getUser(actorId, new SubProgressMonitor(monitor1, 100, 2));

												// Remove rejectee.
												if (rejecteeUser != null) {

													// Create compose string.
													String composeString;
													// A different message is used when the current user
													// is the one banned.
													if (rejecteeUser.equals(getSession().getUser())) {
														composeString = JabberMessages.AbstractJabberMultiChatMeeting_17;
													} else {
														composeString = JabberMessages.AbstractJabberMultiChatMeeting_2;
													}
													removeUser(rejecteeUser,
															createRejectionInfo(invitorUser, rejecteeUser, actor, composeString, reason, new SubProgressMonitor(
																	monitor1, 100, 2)));
												}

												// Return status.
												return Status.OK_STATUS;
											} finally {

												// Cleanup.
												monitor1.done();
											}
										}
									});
								}

								public void joined(final String participant) {

									// Assert.
									Assert.isNotNull(participant);

									// Synchronize.
									final String joineeId = StringUtils.parseResource(participant);
									session.scheduleJob(new CollaborationServiceJob() {
										public IStatus run(IProgressMonitor monitor1) {

											// Assert.
											Assert.isNotNull(monitor1);

											// Resolve and add simple user.
											CollaborationUser joinee = session.getUser(joineeId, monitor1);
											if (joinee != null) {
												addUser(joinee);
											}

											// Return status.
											return Status.OK_STATUS;
										}
									});
								}

								public void kicked(final String participant, final String actor, final String reason) {

									// Assert.
									Assert.isNotNull(participant);

									// Synchronize.
									final String rejecteeId = StringUtils.parseResource(participant);
									final String invitorId = StringUtils.parseName(actor);
									session.scheduleJob(new CollaborationServiceJob() {
										public IStatus run(IProgressMonitor monitor1) {

											// Assert.
											Assert.isNotNull(monitor1);
											try {

												// Start progress monitor.
												monitor1.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_9, 300);

												// Resolve rejectee.
												CollaborationUser rejecteeUser = session.getUser(rejecteeId, new SubProgressMonitor(monitor1, 100, 2));

												// Resolve invitor.
												CollaborationUser invitorUser = session.getUser(invitorId, new SubProgressMonitor(monitor1, 100, 2));

												// Remove rejectee.
												if (rejecteeUser != null) {

													// Create compose string.
													String composeString;
													// A different message is used when the current user
													// is the one kicked.
													if (rejecteeUser.equals(getSession().getUser())) {
														composeString = JabberMessages.AbstractJabberMultiChatMeeting_22;
													} else {
														composeString = JabberMessages.AbstractJabberMultiChatMeeting_16;
													}
													removeUser(rejecteeUser,
															createRejectionInfo(invitorUser, rejecteeUser, actor, composeString, reason, new SubProgressMonitor(
																	monitor1, 100, 2)));
												}

												// Return status.
												return Status.OK_STATUS;
											} finally {

												// Cleanup.
												monitor1.done();
											}
										}
									});
								}

								public void left(String participant) {

									// Assert.
									Assert.isNotNull(participant);

									// Synchronize.
									final String leaverId = StringUtils.parseResource(participant);
									session.scheduleJob(new CollaborationServiceJob() {
										public IStatus run(IProgressMonitor monitor1) {

											// Assert.
											Assert.isNotNull(monitor1);

											// Resolve and remove simple user.
											CollaborationUser leaver = session.getUser(leaverId, monitor1);
											if (leaver != null) {
												// Users who leave are removed with no rejection
												// info.
												removeUser(leaver, null);
											}

											// Return status.
											return Status.OK_STATUS;
										}
									});
								}
							});

							// Hook subject listener.
							fJabberChat.addSubjectUpdatedListener(new SubjectUpdatedListener() {
								public void subjectUpdated(final String subject, String from) {
									session.scheduleJob(new CollaborationServiceJob() {
										public IStatus run(IProgressMonitor monitor1) {

											// Assert.
											Assert.isNotNull(monitor1);

											// Process topic changes.
											return processTopicChanges(subject, monitor1);
										}
									});
								}
							});

							// Hook invitation listener.
							fJabberChat.addInvitationRejectionListener(new InvitationRejectionListener() {
								public void invitationDeclined(String invitee, final String reason) {

									// Assert.
									Assert.isNotNull(invitee);

									// Synchronize.
									final String rejecteeId = StringUtils.parseName(invitee);
									session.scheduleJob(new CollaborationServiceJob() {
										public IStatus run(IProgressMonitor monitor1) {

											// Assert.
											Assert.isNotNull(monitor1);

											// Initialize rejectee.
											CollaborationUser rejectee = session.getUser(rejecteeId, monitor1);
											if (rejectee != null) {

												// Create rejection info.
												CollaborationData rejectionInfo = createCollaborationData(CollaborationData.generateId(), reason, null, null);
												if (rejectionInfo != null) {
													fireUserDeclined(rejectee, rejectionInfo);
												}
											}

											// Return status.
											return Status.OK_STATUS;
										}
									});
								}
							});

							// Initialize message managers.
							initializeMessageEventManager(connection);

							// Do not configure chat if we're inbound.
							try {
								// Only outbound meetings configure the room. A configuration
								// failure is ignored and the join still counts.
								if (!inbound) {
									// Configure chat if applicable.
									configureChat(new SubProgressMonitor(monitor, 100, 2));
								}
							} catch (XMPPException x) {
								// Ignore configuration failure.
							}
						}
					} catch (XMPPException x) {
						// A join failure returns an ERROR status with code 11.
						status = new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 11, //$NON-NLS-1$
								JabberMessages.AbstractJabberMultiChatMeeting_10, x);
						return status;
					}
				}
			} finally {
				monitor.done();
			}
		}

		// Return success.
		return Status.OK_STATUS;
	}

	/**
	 * Process the specified message unless it is delayed.
	 */
	@Override
	final synchronized IStatus processMessage(Message message, String errorMessage, String errorType, boolean compose, IProgressMonitor monitor) {

		// Assert.
		Assert.isNotNull(monitor);
		try {

			// Start progress monitor.
			monitor.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_19, 200);

			// Ignore delayed messages, e.g. from the room history.
			PacketExtension packetExtension = message.getExtension("x", "jabber:x:delay"); //$NON-NLS-1$ //$NON-NLS-2$
			if (packetExtension instanceof DelayInformation) {
				return Status.OK_STATUS;
			}

			// Process message.
			return super.processMessage(message, errorMessage, errorType, compose, new SubProgressMonitor(monitor, 100, 2));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Process topic changes from the specified subject.
	 * 
	 * @param subject
	 *            Subject.
	 * @param monitor
	 *            Progress monitor.
	 * @return Status.
	 */
	final synchronized IStatus processTopicChanges(String subject, IProgressMonitor monitor) {

		// Assert.
		Assert.isNotNull(subject);
		Assert.isNotNull(monitor);

		// Process changes if necessary.
		if (!fTopicString.equalsIgnoreCase(subject)) {

			// Save current topic string.
			fTopicString = subject;

			// Process topic string.
			Collection<URIReference> newTopics = new ArrayList<URIReference>(4);
			StringTokenizer topicTokenizer = new StringTokenizer(subject, " ", false); //$NON-NLS-1$
			// Each token gets 200 ticks, split into two 100-tick submonitors for resolve and
			// create.
			monitor.beginTask(JabberMessages.AbstractJabberMultiChatMeeting_0, 200 * topicTokenizer.countTokens());
			while (topicTokenizer.hasMoreTokens()) {
				try {
					URI artifactURI = new URI(topicTokenizer.nextToken());
					Object artifact = Hyperlinks.resolve(artifactURI, null, new SubProgressMonitor(monitor, 100, 2));
					if (artifact != null) {
						URIReference topic = Hyperlinks.create(artifact, new SubProgressMonitor(monitor, 100, 2));
						if (topic != null) {
							newTopics.add(topic);
						}
					}
				} catch (URISyntaxException e) {
					JabberCorePlugin.getInstance().log(e);
				} catch (CoreException e) {
				}
			}

			// Update topics.
			Collection<URIReference> topicsToClear = new HashSet<URIReference>(getTopics());
			topicsToClear.removeAll(newTopics);
			Iterator<URIReference> topicClearIterator = topicsToClear.iterator();
			while (topicClearIterator.hasNext()) {

				// Remove topic.
				URIReference topic = (URIReference) topicClearIterator.next();
				super.removeTopic(topic);
			}
			newTopics.removeAll(topicsToClear);
			Iterator<URIReference> topicSetIterator = newTopics.iterator();
			while (topicSetIterator.hasNext()) {

				// Invoke super to add topic to collection without changing the chat subject again (avoid
				// recursion).
				URIReference topic = (URIReference) topicSetIterator.next();
				super.addTopic(topic);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Remove the specified topic and strip it from the chat subject.
	 */
	@Override
	public final boolean removeTopic(URIReference topic) {

		// Assert.
		Assert.isNotNull(topic);

		// Fail if topic is not a member.
		boolean result = getTopics().contains(topic);
		if (result) {

			// Update chat topic.
			if (fJabberChat != null) {
				String topicString = topic.getURI().toString();
				try {

					// Remove topic from subject.
					String oldSubject = fJabberChat.getSubject();
					// The rebuilt subject starts with a space and each kept token is followed by
					// one. Example: "a b c" without "b" gives " a c ".
					String[] subjectArray = oldSubject.split(" "); //$NON-NLS-1$
					StringBuilder newSubjectBuffer = new StringBuilder(" "); //$NON-NLS-1$
					for (String subject : subjectArray) {
						if (!"".equals(subject) && !subject.equals(topicString)) {
							newSubjectBuffer.append(subject);
							newSubjectBuffer.append(' ');
						}
					}
					String newSubject = newSubjectBuffer.toString();
					if (!newSubject.equals(oldSubject)) {
						fJabberChat.changeSubject(newSubject);
					}
				} catch (XMPPException e) {
					JabberCorePlugin.getInstance().log(e);
					result = false;
				}
			}
		}
		return result;
	}
}
