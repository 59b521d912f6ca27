package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.session.CollaborationPresence;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * This class represents the presence of a given developer on a given Jabber session.
 * 
 */
final class JabberChatPresence extends CollaborationPresence {

	/**
	 * The presence cache. It maps: <code>identity@provider -> contributor id</code>
	 */
	private static Map<String, String> fgCache= Collections.synchronizedMap(new LRUElementCache<String, String>(100, 10));

	/**
	 * Prefetches any information required in order to quickly provide access to the presence of a
	 * given developer on a given Jabber chat session.
	 * 
	 * @param session
	 *            The chat session.
	 * @param user
	 *            The developer.
	 * @param monitor
	 *            A progress monitor.
	 * @return A presence, or <code>null</code> if no such presence is available.
	 */
	static Presence prefetchPresence(JabberChatSession session, CollaborationUser user, IProgressMonitor monitor) {
		Assert.isNotNull(session);
		Assert.isNotNull(user);
		Assert.isNotNull(monitor);

		try {
			// The 100 units split as 90 for resolving the address and 10 for the roster entry
			// name. Early returns still reach monitor.done() through the finally block.
			monitor.beginTask(JabberMessages.JabberChatPresence_6, 100);

			XMPPConnection connection= session.getConnection();
			// Without a live connection there is no roster, and the caller gets null.
			if (connection == null || !connection.isConnected())
				return null;

			Roster roster= connection.getRoster();
			if (roster == null)
				return null;

			// New roster entries are filed under this one group. Failing to find or create it is
			// ignored, so the presence lookup carries on.
			String[] groups= new String[] {JabberMessages.JabberChatSession_52};
			try {
				RosterGroup group= roster.getGroup(JabberMessages.JabberChatSession_52);
				if (group == null)
					group= roster.createGroup(JabberMessages.JabberChatSession_52);
			} catch (Exception e) {
				// Ignored
			}

			// Users with no identifier stored for this provider are skipped before any roster
			// change is made.
			String contributorId= getContributorIdInternally(user, session, monitor);
			if (contributorId == null)
				return null;

			String address= session.getUserAddress(user, new SubProgressMonitor(monitor, 90, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			// The contact is added only once. A failed add is ignored, and the subscription and
			// lookup below still run.
			if (!roster.contains(address)) {
				try {
					roster.createEntry(address, user.getUserName(new SubProgressMonitor(monitor, 10, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)), groups);
				} catch (XMPPException e) {
					// Ignored
				}
			}
			// Subscribes before reading so that later updates for this address arrive.
			session.subcribePresence(address);
			return roster.getPresence(address);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Gets the raw contributor identifier used as a user name on this Jabber server.
	 * 
	 * @param user
	 *            A valid developer.
	 * @param session
	 *            A collaboration session.
	 * @param monitor
	 *            A progress monitor.
	 * @return A valid identifier, or <code>null</code> it none has been found. 
	 */
	private static String getContributorIdInternally(CollaborationUser user, CollaborationSession session, IProgressMonitor monitor) {
		// The cache is keyed by user UUID and provider id. Only lookups that reach the details
		// item are stored; errors and missing items are fetched again on the next call.
		String key= key(user, session);
		if (fgCache.containsKey(key))
			return fgCache.get(key);

		IContributorHandle contributorHandle= user.getContributor();
		if (contributorHandle != null) {
			// Only handles that originate from a team repository can be fetched. Any other origin
			// yields null.
			Object origin= contributorHandle.getOrigin();
			if (origin instanceof ITeamRepository) {
				ITeamRepository repository= (ITeamRepository)origin;
				
				try {
					IItem item= repository.itemManager().fetchPartialItem(contributorHandle, 0, CollaborationUser.CONTRIBUTOR_PROPERTIES, monitor);
					if (!(item instanceof IContributor))
						return null;
					IContributor contributor= (IContributor) item;
					IContributorDetailsHandle detailsHandle = contributor.getDetails();
					if (detailsHandle == null) {
						return null;
					}
					// The second fetch loads the string extensions of the details item, where the
					// identifier is kept under the provider id.
					item= repository.itemManager().fetchPartialItem(detailsHandle, 0, Collections.singleton("com.ibm.team.repository.item.allStateExtensions"), monitor); //$NON-NLS-1$
					if (!(item instanceof IExtensibleItem))
						return null;
					IExtensibleItem details= (IExtensibleItem)item;
					// Because the extension key is the provider id, each provider keeps its own
					// identifier for the same contributor.
					String contributorId= details.getStringExtension(session.getProvider().getId());
					fgCache.put(key, contributorId);
					return contributorId;
				} catch (TeamRepositoryException e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the key associated to a given developer for the given session.
	 * 
	 * @param user
	 *            A valid developer.
	 * @param session
	 *            A collaboration session.
	 * @return A key.
	 */
	private static String key(CollaborationUser user, CollaborationSession session) {
		StringBuilder buffer= new StringBuilder();
		buffer.append(user.getUUID());
		buffer.append('@');
		buffer.append(session.getProvider().getId());
		return buffer.toString();
	}


	/**
	 * Creates a new presence object.
	 * 
	 * @param session
	 *            The session in which the presence is to exist.
	 * @param user
	 *            The user for which the presence is to be computed.
	 * @param presence
	 *            A valid presence.
	 */
	JabberChatPresence(JabberChatSession session, CollaborationUser user, Presence presence) {
		super(session, user);
		setStatus(presenceToStatus(presence));
	}

	/**
	 * Fires an event notification that the presence has changed.
	 * 
	 * @param initial
	 *            A flag that determines whether this is the first time this event is fired.
	 */
		/* non-API */public void firePresenceChanged(boolean initial) {
		super.firePresenceChanged(initial);
	}

	/*
	 * @see CollaborationPresence#getPublisher()
	 */
	public final JabberChatPresencePublisher getPublisher() {
		// A publisher exists only for the local user's own identities. For any other user this
		// returns null.
		Collection<CollaborationUser> identities= CollaborationCore.getCollaborationService().getAccountManager().getIdentities();
		if (identities.contains(getUser()))
			return new JabberChatPresencePublisher(this);
		else
			return null;

	}

	/*
	 * @see CollaborationPresence#getSession()
	 */
	public final JabberChatSession getSession() {
		return (JabberChatSession)super.getSession();
	}

	/*
	 * @see CollaborationPresence#getStatus(CollaborationPresenceStatus, String)
	 */
	protected final CollaborationPresenceStatus getStatus(CollaborationPresenceStatus standard, String text) {
		Assert.isNotNull(standard);
		Assert.isNotNull(text);

		JabberChatSession session= getSession();
		// The most specific format is tried first: type and version, then type only, then the
		// plain text.
		String type= session.getServerType();
		String version= session.getServerVersion();
		if (type != null && version != null)
			return super.getStatus(standard, MessageFormat.format(JabberMessages.JabberChatPresence_7, text, type, version));
		else if (type != null)
			return super.getStatus(standard, MessageFormat.format(JabberMessages.JabberChatPresence_8, text, type));
		else
			return super.getStatus(standard, text);
	}

	/*
	 * @see CollaborationPresence#getText(IProgressMonitor)
	 */
	public final String getText(IProgressMonitor monitor) {
		String name= getUser().getUserName(monitor);
		CollaborationPresenceStatus status= getStatus().getStandard();
		String pattern= null;
		// Any status not matched here uses the generic pattern.
		if (CollaborationPresenceStatus.STATUS_AVAILABLE.equals(status))
			pattern= JabberMessages.JabberChatPresence_0;
		else if (CollaborationPresenceStatus.STATUS_AWAY.equals(status))
			pattern= JabberMessages.JabberChatPresence_1;
		else if (CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB.equals(status))
			pattern= JabberMessages.JabberChatPresence_2;
		else if (CollaborationPresenceStatus.STATUS_IN_A_MEETING.equals(status))
			pattern= JabberMessages.JabberChatPresence_3;
		else if (CollaborationPresenceStatus.STATUS_OFFLINE.equals(status))
			pattern= JabberMessages.JabberChatPresence_4;
		else
			pattern= JabberMessages.JabberChatPresence_5;
		return MessageFormat.format(pattern, name);
	}

	/**
	 * Handles the fact that presence information changed. If it did, a presence
	 * changed event is fired.
	 * 
	 * @param presence
	 *            The new presence status.
	 */
		/* non-API */final void handlePresenceChanged(Presence presence) {
		boolean changed= false;

		/* Update the status while holding the presence lock */
		synchronized (this) {
			// Comparing and setting under one lock stops two concurrent updates from both seeing a
			// change or one of them being lost.
			CollaborationPresenceStatus status= presenceToStatus(presence);
			changed= !getStatus().equals(status);
			if (changed)
				setStatus(status);
		}

		/* Only fire the event when not holding the presence lock */
		if (changed)
			firePresenceChanged(false);
	}

	/**
	 * Converts a given presence into a Team Concert presence.
	 * 
	 * @param presence
	 *            The presence to be converted.
	 * @return The converted presence. If the presence type is not handled,
	 *         the current status is returned.
	 */
	private CollaborationPresenceStatus presenceToStatus(Presence presence) {
		CollaborationPresenceStatus result= CollaborationPresenceStatus.STATUS_OFFLINE;

		// A null presence counts as offline.
		if (presence != null) {
			switch (presence.getType()) {
				case available:
					Presence.Mode mode= presence.getMode();
					if (mode != null) {
						// Chat and available both map to available. A missing mode is also treated
						// as available below.
						switch (presence.getMode()) {
							case chat:
							case available:
								result= CollaborationPresenceStatus.STATUS_AVAILABLE;
								break;
							case away:
								result= CollaborationPresenceStatus.STATUS_AWAY;
								break;
							case xa:
								String status= presence.getStatus();
								// startsWith is used rather than equals so that a meeting text
								// decorated by getStatus with the server type and version still
								// matches.
								if (status != null && status.startsWith(CollaborationPresenceStatus.STATUS_IN_A_MEETING.getText())) {
									result= CollaborationPresenceStatus.STATUS_IN_A_MEETING;
								} else {
									// Extended away without the meeting text counts as away
									result= CollaborationPresenceStatus.STATUS_AWAY;
								}
								break;
							case dnd:
								result= CollaborationPresenceStatus.STATUS_DO_NOT_DISTURB;
								break;
						}
					} else {
						result= CollaborationPresenceStatus.STATUS_AVAILABLE;
					}
					break;
				case unavailable:
					result= CollaborationPresenceStatus.STATUS_OFFLINE;
					break;
				default:
					// Types other than available and unavailable leave the status unchanged, so
					// handlePresenceChanged sees no change.
					return getStatus();
			}
		}

		// The result is decorated with the server type and version where they are known.
		return getStatus(result, result.getText());
	}

	/*
	 * @see CollaborationPresence#setStatus(CollaborationPresenceStatus)
	 */
	public void setStatus(CollaborationPresenceStatus status) {
		super.setStatus(status);
	}
}
