package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.MeetingCreationRequest;
import com.ibm.team.collaboration.core.meeting.MeetingCreationResult;
import com.ibm.team.collaboration.core.service.CollaborationServiceEvent;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.service.ICollaborationServiceListener;
import com.ibm.team.collaboration.core.session.CollaborationPresence;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.internal.jabber.core.JabberCorePlugin;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.Version;

/**
 * Jabber based implementation of <code>CollaborationSession</code>.
 * This class handles the following:
 * 
 * 1. Authenticates with Jabber.
 * 2. Queues up jobs for creating and disposing of meeting.
 * 3. Dispatch Jabber PacketListener events.
 * 4. Dispatch Jabber RosterListener events.
 * 5. Dispatch Jabber InvitationListener events.
 *
 */
final class JabberChatSession extends CollaborationSession {
    /**
     * Queue of CollaborationServiceJob objects.
     */
    private static final class CollaborationServiceJobQueue {
        /**
         * Indicates that the job queue is disabled.
         */
        private boolean fDisabled = false;

        /**
         * Queue of CollaborationServiceJob objects.
         */
        private final LinkedList<CollaborationServiceJob> fQueue = new LinkedList <CollaborationServiceJob>();

        /**
         * Create instance.
         */
        CollaborationServiceJobQueue() {
            super();
        }

        /**
         * Returns the next <code>CollaborationServiceJob</code> of the queue.
         * If the queue is empty, waits until a CollaborationServiceJob has been
         * added or until this instance is disabled.
         * 
         * @return The next CollaborationServiceJob object of the queue; or null
         *         if disabled
         * @throws InterruptedException If the call was interrupted
         */
        public synchronized CollaborationServiceJob dequeue() throws InterruptedException {
            for (;;) {
                if (!fQueue.isEmpty()) {
                    return fQueue.removeFirst();
                }
                try {
                    wait();
                } catch (final InterruptedException exception) {
                    throw exception;
                }
                if (fDisabled) {
                    return null;
                }
            }
        }

        /**
         * Disables this job queue and releases all blocked dequeue() callers.
         */
        public synchronized void disable() {
            fDisabled = true;
            notifyAll();
        }

        /**
         * Enables this job queue.
         */
        public synchronized void enable() {
            fQueue.clear();
            fDisabled = false;
        }

        /**
         * Adds the given job to the queue.
         * 
         * @param job The job to add
         */
        public synchronized void enqueue(final CollaborationServiceJob job) {
            Assert.isNotNull(job);
            fQueue.addLast(job);
            notifyAll();
        }

        /**
         * @return Returns <code>true</code> if this job queue is disabled, or
         *         <code>false</code> otherwise
         */
        public synchronized boolean isDisabled() {
            return fDisabled;
        }
    }

    /**
     * Listens for collaboration service and session events.
     */
    private final class CollaborationServiceListener implements ICollaborationServiceListener, ICollaborationSessionListener {
        /**
         * Create instance.
         */
        CollaborationServiceListener() {
            super();
        }

        /**
         * Listens to events from the collaboration service.
         * 
         * @param event The event delivered by the collaboration service
         */
        public void serviceNotification(final CollaborationServiceEvent event) {
            Assert.isNotNull(event);
            if (2 == event.getType()) {
                final CollaborationSession session = event.getSession();
                if (session == JabberChatSession.this) {
                    synchronized (JabberChatSession.this) {
                        fJobQueue.disable();
                        final ICollaborationService service = CollaborationCore.getCollaborationService();
                        service.removeServiceListener(this);
                        service.removeSessionListener(this);
                        fServiceListener = null;
                    }
                }
            }
        }

        /**
         * Listens to events from the collaboration session.
         * 
         * @param event The event delivered by the collaboration session
         */
        public void sessionNotification(final CollaborationSessionEvent event) {
            Assert.isNotNull(event);
            if (4 == event.getType()) {
                final CollaborationMeeting meeting = event.getMeeting();
                if (meeting instanceof AbstractJabberChatMeeting) {
                    final AbstractJabberChatMeeting extended = (AbstractJabberChatMeeting) meeting;
                    extended.dispose();
                }
            }
        }
    }

    /**
     * Handles connection-related events.
     */
    private final class JabberConnectionListener implements ConnectionListener {
        /**
         * Create instance.
         */
        JabberConnectionListener() {
            super();
        }

        /**
         * Indicates that the connection has been closed.
         */
        public synchronized void connectionClosed() {
            fConnection = null;
            fServerVersion = null;

            final ICollaborationService service = CollaborationCore.getCollaborationService();

            service.scheduleJob(new CollaborationServiceJob() {
                // inherits javadoc from super type
                public IStatus run(final IProgressMonitor monitor) {
                    Assert.isNotNull(monitor);
                    final Collection<IStatus> collection = new ArrayList <IStatus>(4);
                    try {
                        monitor.beginTask(JabberMessages.JabberChatSession_0, IProgressMonitor.UNKNOWN);
                        for (CollaborationMeeting meeting : getMeetings()) {
                            destroyMeeting(meeting);
                        }
                        Collection<CollaborationPresence> presences = Collections.emptySet();
                        Map<String, CollaborationPresence> cache = getPresences();
                        synchronized (cache) {
                            presences = new ArrayList <CollaborationPresence>(cache.values());
                        }
                        for (CollaborationPresence presence : presences) {
                            if (!presence.isUnkown() && presence instanceof JabberChatPresence) {
                                JabberChatPresence extended = (JabberChatPresence) presence;
                                extended.setStatus(CollaborationPresenceStatus.STATUS_UNKNOWN);
                                extended.firePresenceChanged(false);
                            }
                        }
                        fireLoggedOut();
                        IStatus result = new MultiStatus("com.ibm.team.collaboration.jabber.rcp.core", 7, collection.toArray(new IStatus[collection.size()]),
                                JabberMessages.JabberChatSession_76, null);
                        if (result.isOK()) {
                            return Status.OK_STATUS;
                        }
                        return result;
                    } finally {
                        monitor.done();
                    }
                }
            });

            if (!fLoggingOut) {
                service.scheduleAutoLogin(getAccountId());
            }
        }

        /**
         * Handles a connection closed by an error like a normal close.
         * 
         * @param exception Reason
         */
        public void connectionClosedOnError(final Exception exception) {
            connectionClosed();
        }

        /**
         * Intermittent connection error; ignore.
         * 
         * @param seconds Delay in seconds
         */
        public void reconnectingIn(final int seconds) {
            // Ignore
        }

        /**
         * Intermittent connection error; ignore.
         * 
         * @param exception Reason
         */
        public void reconnectionFailed(final Exception exception) {
            // Ignore
        }

        /**
         * Intermittent connection error; ignore.
         */
        public void reconnectionSuccessful() {
            // Ignore
        }
    }

    /**
     * Handles file transfer-related events.
     */
    private final class JabberFileTransferListener implements FileTransferListener {
        /**
         * Create instance.
         */
        JabberFileTransferListener() {
            super();
        }

        /**
         * Indicates that a file transfer has been requested.
         * 
         * @param request The request
         */
        public void fileTransferRequest(final FileTransferRequest request) {
            Assert.isNotNull(request);
            scheduleJob(new CollaborationServiceJob() {
                // inherits javadoc from super type
                public IStatus run(final IProgressMonitor monitor) {
                    Assert.isNotNull(monitor);
                    try {
                        monitor.beginTask(JabberMessages.JabberChatSession_100, 250);
                        final String jid = request.getRequestor();
                        final CollaborationUser user = getUser(StringUtils.parseName(jid), new SubProgressMonitor(monitor, 100));
                        if (user != null) {
                            // Check if we belong to existing 2-user meeting
                            Collection<AbstractJabberChatMeeting> candidates = new ArrayList <AbstractJabberChatMeeting>(2);
                            Collection<CollaborationMeeting> meetings = getMeetings();
                            for (CollaborationMeeting meeting : meetings) {
                                if (meeting instanceof AbstractJabberChatMeeting) {
                                    AbstractJabberChatMeeting extended = (AbstractJabberChatMeeting) meeting;
                                    Collection<CollaborationUser> participants = extended.getParticipants();
                                    if (participants.contains(user)) {
                                        if (participants.size() == 2) {
                                            extended.queueData(new JabberFileTransferRequest(user, request));
                                            return Status.OK_STATUS;
                                        } else {
                                            candidates.add(extended);
                                        }
                                    }
                                }
                            }
                            if (!candidates.isEmpty()) {
                                for (AbstractJabberChatMeeting candidate : candidates) {
                                    candidate.queueData(new JabberFileTransferRequest(user, request));
                                }
                            } else {
                                // Create a new 2-user meeting
                                final Collection<CollaborationUser> users = new HashSet <CollaborationUser>(2);
                                users.add(getUser());
                                users.add(user);
                                final String meetingId = generateMeetingId(users, new SubProgressMonitor(monitor, 50));
                                CollaborationMeeting meeting = getMeeting(meetingId);
                                if (meeting instanceof AbstractJabberChatMeeting) {
                                    AbstractJabberChatMeeting extended = (AbstractJabberChatMeeting) meeting;
                                    extended.queueData(new JabberFileTransferRequest(user, request));
                                } else {
                                    final MeetingCreationResult result = CollaborationCore.getCollaborationService().createMeeting(new MeetingCreationRequest(
                                            users, meetingId, 5), new SubProgressMonitor(monitor, 150));
                                    IStatus status = result.getStatus();
                                    if (!status.matches(IStatus.ERROR)) {
                                        meeting = result.getMeeting();
                                        if (meeting instanceof AbstractJabberChatMeeting) {
                                            final AbstractJabberChatMeeting extended = (AbstractJabberChatMeeting) meeting;
                                            extended.queueData(new JabberFileTransferRequest(user, request));
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        monitor.done();
                    }
                    return Status.OK_STATUS;
                }
            });
        }
    }

    /**
     * Handles invitations to join multiuser chats.
     */
    private final class JabberInvitationListener implements InvitationListener {
        /**
         * Create instance.
         */
        JabberInvitationListener() {
            super();
        }

        /**
         * Indicates that the current user has received an invitation to join a multiuser chat room.
         * 
         * @param conn The connection the invitation was on
         * @param room The room the invitation is from
         * @param inviter The user who sent the invitation
         * @param reason The reason for the invitation
         * @param password The password to use
         * @param message The message used to send the invitation
         */
        public void invitationReceived(final XMPPConnection conn, final String room, final String inviter, final String reason, final String password, final Message message) {
            Assert.isNotNull(room);
            Assert.isNotNull(reason);
            scheduleJob(new CollaborationServiceJob() {
                // inherits javadoc from super type
                public IStatus run(final IProgressMonitor monitor) {
                    Assert.isNotNull(monitor);
                    try {
                        monitor.beginTask(JabberMessages.JabberChatSession_56, 100);
                        String meetingId = null;
                        if (message != null) {
                            meetingId = (String) message.getProperty("com.ibm.team.collaboration.jabber.meeting.id"); //$NON-NLS-1$
                        }
                        if (meetingId == null) {
                            meetingId = StringUtils.parseName(room);
                        }
                        if (getMeeting(meetingId) != null) {
                            return Status.OK_STATUS;
                        } else if (getUser().equals(getUser(StringUtils.parseName(inviter), new SubProgressMonitor(monitor, 100, 2)))) {
                            return Status.OK_STATUS;
                        }
                        return processInvitation(meetingId, 513, inviter, room, message, reason, new SubProgressMonitor(monitor,
                                100, 2));
                    } finally {
                        monitor.done();
                    }
                }
            });
        }
    }

    /**
     * Handles instant message events.
     */
    private final class JabberPacketListener implements PacketListener {
        /**
         * Create instance.
         */
        JabberPacketListener() {
            super();
        }

        /**
         * Invoked when a new packet is available.
         * 
         * @param packet The packet
         */
        public void processPacket(final Packet packet) {
            if (packet instanceof Message) {
                final Message message = (Message) packet;
                final Message.Type type = message.getType();
                if ((type == Message.Type.chat) || (type == Message.Type.groupchat)) {
                    scheduleJob(new CollaborationServiceJob() {
                        // inherits javadoc from super type
                        public IStatus run(final IProgressMonitor monitor) {
                            Assert.isNotNull(monitor);
                            try {
                                monitor.beginTask(JabberMessages.JabberChatSession_58, 400);
                                final String fromValue = message.getFrom();
                                String meetingId = (String) message.getProperty("com.ibm.team.collaboration.jabber.meeting.id"); //$NON-NLS-1$
                                if (meetingId == null) {
                                    final String sentFrom = StringUtils.parseName(fromValue);
                                    if (type == Message.Type.groupchat) {
                                        meetingId = sentFrom;
                                    } else {
                                        final CollaborationUser user = getUser(sentFrom, new SubProgressMonitor(monitor, 100, 2));
                                        if (user != null) {
                                            final Collection<CollaborationUser> users = new HashSet <CollaborationUser>(2);
                                            users.add(user);
                                            users.add(getUser());
                                            meetingId = generateMeetingId(users, new SubProgressMonitor(monitor, 100, 2));
                                        }
                                    }
                                }
                                if (meetingId != null) {
                                    final CollaborationMeeting meeting = getMeeting(meetingId);
                                    if (meeting instanceof AbstractJabberChatMeeting) {
                                        final AbstractJabberChatMeeting extended = (AbstractJabberChatMeeting) meeting;
                                        final PacketExtension extension = message.getExtension("x", "jabber:x:delay"); //$NON-NLS-1$ //$NON-NLS-2$
                                        if (extension instanceof DelayInformation) {
                                            final DelayInformation information = (DelayInformation) extension;
                                            extended.processMessage(message, information.getStamp().getTime(), new SubProgressMonitor(monitor, 100, 2));
                                        }
                                        return Status.OK_STATUS;
                                    } else {
                                        final String body = message.getBody();
                                        if (body != null) {
                                            int capabilities = 1;
                                            Integer property = (Integer) message.getProperty("com.ibm.team.collaboration.jabber.meeting.caps"); //$NON-NLS-1$
                                            if (property != null) {
                                                capabilities = property.intValue();
                                            }
                                            return processInvitation(meetingId, capabilities, null, null, message, null, new SubProgressMonitor(monitor, 200, 2));
                                        }
                                        return Status.OK_STATUS;
                                    }
                                } else if (fromValue.indexOf('@') < 0) {
                                    return new Status(IStatus.INFO, "com.ibm.team.collaboration.jabber.rcp.core", MessageFormat.format(JabberMessages.JabberChatSession_5, fromValue));
                                } else {
                                    return Status.OK_STATUS;
                                }
                            } finally {
                                monitor.done();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Maintains the user-specific presence state.
     */
    private final class JabberRosterListener implements RosterListener {
        /**
         * Create instance.
         */
        JabberRosterListener() {
            super();
        }

        /**
         * Invoked when users (with presence information) are added.
         * 
         * @param addresses Newly added addresses
         */
        public void entriesAdded(final Collection<String> addresses) {
            for (String address : addresses) {
                subcribePresence(address);
            }
        }

        /**
         * Invoked when users (with presence information) are removed.
         * 
         * @param addresses Newly deleted addresses
         */
        public void entriesDeleted(final Collection<String> addresses) {
            for (String address : addresses) {
                unsubscribePresence(address);
            }
        }

        /**
         * Invoked when users (with presence information) are updated.
         * 
         * @param addresses Newly updated addresses
         */
        public void entriesUpdated(final Collection<String> addresses) {
            for (String address : addresses) {
                subcribePresence(address);
            }
        }

        /**
         * Invoked when the presence of some user changed.
         * 
         * @param presence The new presence
         */
        public void presenceChanged(final Presence presence) {
            Assert.isNotNull(presence);
            String id = StringUtils.parseName(presence.getFrom());
            CollaborationPresence result = getPresences().get(id);
            if (result instanceof JabberChatPresence) {
                JabberChatPresence extended = (JabberChatPresence) result;
                XMPPConnection connection = fConnection;
                if (connection != null && connection.isConnected()) {
                    Roster roster = connection.getRoster();
                    if (roster != null) {
                        extended.handlePresenceChanged(roster.getPresence(presence.getFrom()));
                    }
                }
            }
        }
    }

    /**
     * Convenience constant.
     */
    private static final Object[] NO_PARAMETERS = new Object[0];

    /**
     * Size of process area cache.
     */
    private static final int AREA_CACHE_SIZE = 4;

    /**
     * Size of presence cache.
     */
    private static final int PRESENCE_CACHE_SIZE = 64;

    /**
     * Account attribute keys.
     */
    private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
    private static final String ATTRIBUTE_EMAIL = "email"; //$NON-NLS-1$

    /**
     * Default conference service name.
     */
    private static final String DEFAULT_CONFERENCE_NAME = "conference"; //$NON-NLS-1$

    /**
     * Default IQ timeout value (ms).
     */
    private static final int DEFAULT_IQ_TIMEOUT = 5000;

    /**
     * Creates CollaborationUser corresponding to the provided ID.
     * 
     * @param repository The repository to search
     * @param id The ID to search for
     * @return Matching CollaborationUser instance, or <code>null</code> for no match
     */
    static CollaborationUser findCollaborationUser(final ITeamRepository repository, final String id) {
        Assert.isNotNull(repository);
        Assert.isNotNull(id);
        if (repository instanceof IClientLibraryContext) {
            final IClientLibraryContext context = (IClientLibraryContext) repository;
            final IQueryService service = (IQueryService) context.getServiceInterface(IQueryService.class);
            if (service != null) {
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
                IPredicate predicate = BaseContributorQueryModel.ContributorQueryModel.ROOT.name()._lower()._eq(query.newStringArg());
                query = (IItemQuery) query.filter(predicate);
                try {
                    IItemQueryPage page = service.queryItems(query, new Object[] { id }, 1);
                    @SuppressWarnings("unchecked")
                    List<IItemHandle> handles = page.getItemHandles();
                    if (handles.isEmpty()) {
                        return null;
                    }
                    final IContributorHandle handle = (IContributorHandle) handles.get(0);
                    return CollaborationCore.getCollaborationService().getUser(handle);
                } catch (TeamRepositoryException exception) {
                    JabberCorePlugin.getInstance().log(exception);
                }
            } else {
                JabberCorePlugin.getInstance().log(JabberMessages.JabberChatSession_16);
            }
        } else {
            Assert.isLegal(false, JabberMessages.JabberChatSession_17);
        }
        return null;
    }

    /**
     * Maps an Jabber <code>XMPPException</code> to the equivalent CollaborationServiceStatus code.
     * 
     * @param exception Exception to translate
     * @return Equivalent status, or <code>null</code> if no mapping found
     */
    static IStatus createOperationStatus(final XMPPException exception) {
        Assert.isNotNull(exception);
        final XMPPError error = exception.getXMPPError();
        if (error != null) {
            final int code = error.getCode();
            if (code == 401) {
                return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 17, JabberMessages.JabberChatSession_95,
                        exception);
            } else if (code == 409) {
                return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 14, JabberMessages.JabberChatSession_96,
                        null);
            } else if (code == 504) {
                return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 15, JabberMessages.JabberChatSession_97, null);
            } else if (code == 502) {
                return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 16, JabberMessages.JabberChatSession_98,
                        null);
            }
        }
        return null;
    }

    /**
     * Current Jabber connection.
     */
    volatile XMPPConnection fConnection = null;

    /**
     * Listens for connection-related events.
     */
    private JabberConnectionListener fConnectionListener = null;

    /**
     * Listens for invitation packets.
     */
    private JabberInvitationListener fInvitationListener = null;

    /**
     * Queue of pending CollaborationServiceJob objects.
     */
    final CollaborationServiceJobQueue fJobQueue = new CollaborationServiceJobQueue();

    /**
     * Used to cache presences across one login session
     */
    Presence fLastPresence = null;

    /**
     * Whether currently in process of logging out
     */
    boolean fLoggingOut = false;

    /**
     * Listens for message events.
     */
    private JabberPacketListener fPacketListener = null;

    /**
     * List of presences that we are actively monitoring.
     */
    private final Collection<String> fPresenceCache = Collections.synchronizedSet(new HashSet <String>(PRESENCE_CACHE_SIZE));

    /**
     * LRU maintenance of currently-known process areas.
     */
    private final Map<String, IItemHandle> fProcessAreaCache = Collections.synchronizedMap(new LRUElementCache <String, IItemHandle>(AREA_CACHE_SIZE, AREA_CACHE_SIZE));

    /**
     * Listens for roster events.
     */
    private JabberRosterListener fRosterListener = null;

    /**
     * Jabber server vendor and version information.
     */
    Version fServerVersion = null;

    /**
     * Listens for collaboration service events.
     */
    CollaborationServiceListener fServiceListener = null;

    /**
     * Internal cache of conference service name.
     */
    private String fServiceName = null;

    /**
     * Listens for file transfer requests.
     */
    private JabberFileTransferListener fTransferListener = null;

    /**
     * File transfer manager.
     */
    private FileTransferManager fTransferManager = null;

    /**
     * Create instance.
     * 
     * @param provider Provider generating instance
     * @param user Representation of current user
     * @param accountId Associated account ID
     */
    JabberChatSession(final AbstractJabberChatProvider provider, final CollaborationUser user, final String accountId) {
        super(provider, user, accountId);
        startJobQueue();
    }

    /**
     * Creates a collaboration meeting.
     * 
     * @param meetingId Meeting ID
     * @param topics Meeting topics; empty for none
     * @param scope Meeting scope; <code>null</code> for global
     * @param capabilities Bitwise-joined capabilities
     * 
     * @return Newly created collaboration meeting, or <code>null</code> for invalid capabilities
     */
    protected CollaborationMeeting doCreateMeeting(final String meetingId, final Collection<URIReference> topics, final URIReference scope, final int capabilities) {
        Assert.isNotNull(meetingId);
        Assert.isNotNull(topics);
        int supportedCapabilities = 0x605;
        if ((capabilities & supportedCapabilities) != capabilities) {
            return null;
        }
        if ((capabilities & 0x200) != 0) {
            return new JabberNwayChatMeeting(this, meetingId, getConferenceServiceName(), scope, topics);
        } else if ((capabilities & 0x400) != 0) {
            return new JabberTeamChatMeeting(this, meetingId, getConferenceServiceName(), scope, topics);
        }
        return new JabberPeerChatMeeting(this, meetingId, scope, topics);
    }

    /**
     * Connects using Jabber and configures the collaboration session.
     * 
     * @param monitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call <code>done()</code> on the given monitor;
     *           accepts <code>null</code> for no progress
     * @return Completion status
     */
    protected synchronized IStatus doLogin(IProgressMonitor monitor) {
    	try {
    		if (monitor != null) {
    			monitor.beginTask(JabberMessages.JabberChatSession_2, IProgressMonitor.UNKNOWN);
    		}
    		final CollaborationAccountInfo info = CollaborationCore.getCollaborationService().getAccountManager().getAccount(getAccountId());
    		if (info instanceof AbstractJabberAccountInfo) {
    			AbstractJabberAccountInfo extended = (AbstractJabberAccountInfo) info;
    			String userId = extended.getUserId(); 
    			String password = extended.getPassword();
    			String resource = extended.getResource();
    			if (resource == null || resource.length() == 0) {
    				resource = info.getUUID();
    			}
    			getUsers().put(userId, getUser());
    			((AbstractJabberChatProvider)getProvider()).getUsers().put(getUser().getUUID(), userId);
    			fConnection = ((AbstractJabberChatProvider) getProvider()).doCreateConnection(info);
    			if(fConnection == null){
    				return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 3, JabberMessages.JabberChatSession_75, null);
    			}
    			try {
    				fConnection.connect();
    				fConnection.login(userId, password, resource);
    			} catch (XMPPException exception) {
    				fConnection.disconnect();
    				fConnection = ((AbstractJabberChatProvider) getProvider()).doCreateConnection(info);
    				try {
    					fConnection.connect();
    					AccountManager manager = fConnection.getAccountManager();
    					final Map<String, String> attributes = new HashMap <String, String>();
    					for (String key : manager.getAccountAttributes()) {
    						if (ATTRIBUTE_NAME.equals(key)) {
    							attributes.put(key, extended.getUser().getUserName(monitor));
    						} else if (ATTRIBUTE_EMAIL.equals(key)) {
    							attributes.put(key, extended.getUser().getEmailAddress(monitor));
    						} else {
    							attributes.put(key, ""); //$NON-NLS-1$
    						}
    					}
    					manager.createAccount(userId, password, attributes);
    					fConnection.login(userId, password, resource);
    				} catch (XMPPException anotherException) {
    					fConnection.disconnect();
    					fConnection = null;
    					final IStatus status = createOperationStatus(anotherException);
    					if (status != null) {
    						return status;
    					}
    					throw anotherException;
    				}
    			}
    			final Version request = new Version();
    			request.setType(IQ.Type.GET);
    			request.setTo(fConnection.getServiceName());
    			final PacketCollector collector = fConnection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
    			fConnection.sendPacket(request);
    			final IQ iq = (IQ) collector.nextResult(DEFAULT_IQ_TIMEOUT);
    			if (iq != null && iq.getType() == IQ.Type.RESULT) {
    				fServerVersion = (Version) iq;
    			}
    			final Roster roster = fConnection.getRoster();
    			roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
    			fPacketListener = new JabberPacketListener();
    			fConnection.addPacketListener(fPacketListener, new PacketTypeFilter(Message.class));
    			fInvitationListener = new JabberInvitationListener();
    			MultiUserChat.addInvitationListener(fConnection, fInvitationListener);
    			fRosterListener = new JabberRosterListener();
    			roster.addRosterListener(fRosterListener);
    			fTransferManager = new FileTransferManager(fConnection);
    			fTransferListener = new JabberFileTransferListener();
    			fTransferManager.addFileTransferListener(fTransferListener);
    			// Build up list of known presence information
    			fPresenceCache.clear();
    			for (RosterEntry entry: roster.getEntries()) {
    				subcribePresence(entry.getUser());
    			}
    			if (fLastPresence != null) {
    				fConnection.sendPacket(fLastPresence);
    				fLastPresence = null;
    			}
    			fConnectionListener = new JabberConnectionListener();
    			fConnection.addConnectionListener(fConnectionListener);
    			if (isLoggedIn()) {
    				startJobQueue();
    				return Status.OK_STATUS;
    			}
    		}
    		return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 3, JabberMessages.JabberChatSession_46, null);
    	} catch (XMPPException exception) {
    		if (fConnection != null) {
    			removeListeners();
    		}
    		return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", 3, JabberMessages.JabberChatSession_87, exception);
    	} finally {
    		if (monitor != null) {
    			monitor.done();
    		}
    	}
    }

    /**
     * Disconnects using Jabber.
     * 
     * @param monitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call <code>done()</code> on the given monitor;
     *           accepts <code>null</code> for no progress
     * @return Completion status
     */
    protected synchronized IStatus doLogout(final IProgressMonitor monitor) {
        if (monitor != null) {
            monitor.beginTask(JabberMessages.JabberChatSession_0, IProgressMonitor.UNKNOWN);
        }
        try {
            fPresenceCache.clear();
            final CollaborationAccountInfo info = CollaborationCore.getCollaborationService().getAccountManager().getAccount(getAccountId());
            if (info != null && fConnection != null) {
                final Roster roster = fConnection.getRoster();
                if (roster != null) {
                    fLastPresence = roster.getPresence(getUserAddress(info));
                }
            }
            if (fConnection != null) {
                try {
                    fLoggingOut = true;
                    removeListeners();
                    fConnection.disconnect();
                } finally {
                    fLoggingOut = false;
                    fConnection = null;
                }
            }
            fServerVersion = null;
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Creates CollaborationUser corresponding to the provided ID. It is the caller's responsibility to confirm that the collaboration user matches the criteria.
     * 
     * @param id User ID
     * @param monitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call <code>done()</code> on the given monitor;
     *           accepts <code>null</code> for no progress
     * @return Equivalent CollaborationUser instance, or <code>null</code> for invalid ID
     */
    protected CollaborationUser findCollaborationUser(final String id, final IProgressMonitor monitor) {
        Assert.isNotNull(id);
        IContributorHandle handle = findContributor(id, monitor);
        if (handle != null) {
            return CollaborationCore.getCollaborationService().getUser(handle);
        }
        final StringBuilder builder = new StringBuilder(id);
        for (int index = 0; index < builder.length(); index++) {
            char character = builder.charAt(index);
            switch (character) {
            case '-':
                builder.setCharAt(index, '\'');
                break;
            case '_':
                builder.setCharAt(index, ' ');
                break;
            }
        }
        final String argument = builder.toString().toLowerCase();
        handle = getUser().getContributor();
        if (handle != null) {
            Object origin = handle.getOrigin();
            if (origin instanceof ITeamRepository) {
                final ITeamRepository repository = (ITeamRepository) origin;
                if (repository.loggedIn()) {
                    final CollaborationUser user = findCollaborationUser(repository, argument);
                    if (user != null) {
                        return user;
                    }
                }
            }
        }
        for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            if (repository.loggedIn()) {
                final CollaborationUser user = findCollaborationUser(repository, argument);
                if (user != null) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Returns the process area corresponding to the provided ID. This method checks through its cache first; and only revalidates the cache if ID is not already cached.
     * 
     * @param repository The repository to search
     * @param id The ID of process area to search for
     * @return Matching process area, or <code>null</code> for no match
     */
    IItemHandle findProcessArea(final ITeamRepository repository, final String id) {
        Assert.isNotNull(repository);
        Assert.isNotNull(id);
        IItemHandle handle = fProcessAreaCache.get(id);
        if (handle != null) {
            return handle;
        }
        if (repository instanceof IClientLibraryContext) {
            final IClientLibraryContext context = (IClientLibraryContext) repository;
            final IQueryService service = (IQueryService) context.getServiceInterface(IQueryService.class);
            if (service != null) {
                Collection<IItemHandle> result = new ArrayList <IItemHandle>(512);
                try {
                    IItemQueryPage page = service.queryItems((IItemQuery) IItemQuery.FACTORY.newInstance(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT),
                            NO_PARAMETERS, 512);
                    result.addAll(page.getItemHandles());
                    while (page.hasNext()) {
                        page = (IItemQueryPage) service.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
                        result.addAll(page.getItemHandles());
                    }
                    page = service.queryItems((IItemQuery) IItemQuery.FACTORY.newInstance(BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT), NO_PARAMETERS, 512);
                    result.addAll(page.getItemHandles());
                    while (page.hasNext()) {
                        page = (IItemQueryPage) service.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
                        result.addAll(page.getItemHandles());
                    }
                    for (IItemHandle candidate : result) {
                        if (candidate.getItemId().getUuidValue().toLowerCase().equals(id)) {
                            fProcessAreaCache.put(id, candidate);
                            return candidate;
                        }
                    }
                } catch (TeamRepositoryException exception) {
                    // Ignore
                }
            } else {
                JabberCorePlugin.getInstance().log(JabberMessages.JabberChatSession_16);
            }
        } else {
            Assert.isLegal(false, JabberMessages.JabberChatSession_17);
        }
        return null;
    }

    /**
     * Enables the invitation-related listener to invoke user listener.
     * 
     * @param user Invited user
     * @param meeting Meeting with invitation
     * @param data New data
     */
    void fireInvitationEvent(final CollaborationUser user, final AbstractJabberChatMeeting meeting, final CollaborationData data) {
        fireUserInvited(user, meeting, data);
    }

    /**
     * Conference service name for current server.
     * 
     * @return Conference service name; never <code>null</code>
     */
    synchronized String getConferenceServiceName() {
        Assert.isLegal(fConnection != null, "Current user must be connected to server."); //$NON-NLS-1$
        if (fServiceName == null) {
            try {
                final Collection<?> names = MultiUserChat.getServiceNames(fConnection);
                if (!names.isEmpty()) {
                    fServiceName = (String) names.iterator().next();
                }
            } catch (XMPPException exception) {
                JabberCorePlugin.getInstance().log(exception);
            }
            if (fServiceName == null) {
                fServiceName = DEFAULT_CONFERENCE_NAME;
            }
        }
        return fServiceName;
    }

    /**
     * @return Returns the Jabber connection to use, or <code>null</code> if no connection currently exists
     */
    synchronized XMPPConnection getConnection() {
        return fConnection;
    }

    /**
     * Returns <code>CollaborationPresence</code> instance representing specified presence. Note that this does not construct a new instance every time it is called, but
     * returns existing presence if user ID has been previously found.
     * 
     * @param user The user whose presence is to be read
     * @param monitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call <code>done()</code> on the given monitor;
     *           accepts <code>null</code> for no progress
     * @return Presence of specified user
     */
    public synchronized CollaborationPresence getPresence(final CollaborationUser user, IProgressMonitor monitor) {
        Assert.isNotNull(user);
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        try {
            monitor.beginTask(JabberMessages.JabberChatSession_8, 100);
            final Map<String, CollaborationPresence> presences = getPresences();
            final String id = getProvider().getUserId(user, new SubProgressMonitor(monitor, 90, 2));
            CollaborationPresence result = presences.get(id);
            if (result != null) {
                return result;
            }
            Presence prefetch = null;
            if (fConnection != null && fConnection.isConnected()) {
                try {
                    prefetch = JabberChatPresence.prefetchPresence(this, user, new SubProgressMonitor(monitor, 10, 2));
                } catch (ConcurrentModificationException exception) {
                    // Retry once
                    try {
                        prefetch = JabberChatPresence.prefetchPresence(this, user, new SubProgressMonitor(monitor, 10, 2));
                    } catch (ConcurrentModificationException anotherException) {
                        JabberCorePlugin.getInstance().log(anotherException);
                    }
                }
            }
            synchronized (presences) {
                result = presences.get(id);
                if (result == null) {
                    if (prefetch != null) {
                        if (isLoggedIn()) {
                            result = new JabberChatPresence(this, user, prefetch);
                            presences.put(id, result);
                        }
                    }
                }
            }
            return result;
        } finally {
            monitor.done();
        }
    }

    /**
     * Returns the session's provider.
     * 
     * @return Owning provider object; never <code>null</code>
     */
    public AbstractJabberChatProvider getProvider() {
        return (AbstractJabberChatProvider) super.getProvider();
    }

    /**
     * Returns a collection of qualified addresses, sorted by ascending priority.
     * 
     * @param address Unqualified address
     * @return Corresponding qualified addresses
     */
    synchronized Collection<String> getQualifiedUserAddresses(final String address) {
        Assert.isNotNull(address);
        Assert.isLegal(fConnection != null, "Current user must be connected to server."); //$NON-NLS-1$
        Collection<String> result = new ArrayList <String>(2);
        List<Presence> presences = new ArrayList<Presence>(2);
        Iterator<?> iterator = fConnection.getRoster().getPresences(address);
        if (iterator != null) {
            while (iterator.hasNext()) {
                Presence presence = (Presence) iterator.next();
                if (presence != null) {
                    presences.add(presence);
                }
            }
        }
        Collections.sort(presences, new Comparator<Presence>() {
            public int compare(Presence first, Presence second) {
                return first.getPriority() - second.getPriority();
            }
        });
        for (Presence presence: presences) {
            result.add(presence.getFrom());
        }
        return result;
    }

    /**
     * Retrieves server-reported type.
     * 
     * @return Server type (such as Openfire); may be <code>null</code> for unknown
     */
    String getServerType() {
        if (fServerVersion != null) {
            return fServerVersion.getName();
        }
        return ((AbstractJabberChatProvider) getProvider()).getServerType();
    }

    /**
     * Retrieves server-reported version information.
     * 
     * @return Server version information; may be <code>null</code> for unknown
     */
    String getServerVersion() {
        if (fServerVersion != null) {
            return fServerVersion.getVersion();
        }
        return null;
    }

    /**
     * @return Underlying Jabber file transfer manager
     */
    FileTransferManager getTransferManager() {
        return fTransferManager;
    }

    /**
     * Returns the Jabber address associated with the provided account.
     * 
     * @param info The account information of interest
     * @return Jabber address of the specified account
     */
    synchronized String getUserAddress(final CollaborationAccountInfo info) {
        Assert.isNotNull(info);
        Assert.isLegal(fConnection != null, "Current user must be connected to server."); //$NON-NLS-1$
        final StringBuilder builder = new StringBuilder(32);
        builder.append(info.getUserId());
        builder.append('@');
        builder.append(fConnection.getServiceName());
        return builder.toString();
    }

    /**
     * Returns the Jabber address associated with the provided collaboration user.
     * 
     * @param user The collaboration user of interest
     * @param monitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call <code>done()</code> on the given monitor;
     *           accepts <code>null</code> for no progress
     * @return Jabber address of the current user
     */
    public synchronized String getUserAddress(final CollaborationUser user, final IProgressMonitor monitor) {
        Assert.isNotNull(user);
        Assert.isLegal(fConnection != null, "Current user must be connected to server."); //$NON-NLS-1$
        final StringBuilder builder = new StringBuilder(32);
        final String value = ((AbstractJabberChatProvider) getProvider()).getUserId(user, monitor);
        builder.append(value);
        builder.append('@');
        builder.append(fConnection.getServiceName());
        return builder.toString();
    }

    /**
     * @return Returns <code>true</code> if this session is logged in, or <code>false</code> if it is logged out
     */
    public boolean isLoggedIn() {
        final XMPPConnection connection = fConnection;
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            return true;
        }
        return false;
    }

    /**
     * Processes an invitation that was received for a specific instant message chat conference or computes an invitation from information in the given message.
     * Scope and topics are read from the message properties; without an explicit scope, the process area named by the sender is used.
     * 
     * @param meetingId The ID of the associated meeting
     * @param capabilities The capabilities of the invited meeting
     * @param user The user who sent the invitation; <code>null</code> to use the sender of the message
     * @param room Associated room in which the invitation was generated
     * @param message Associated message used to send the invitation
     * @param reason The reason for the invitation
     * @param monitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call <code>done()</code> on the given monitor;
     *           must not be <code>null</code>
     * @return Completion status
     */
    IStatus processInvitation(final String meetingId, final int capabilities, final String user, final String room, final Message message, final String reason, final IProgressMonitor monitor) {
        Assert.isNotNull(meetingId);
        Assert.isNotNull(monitor);
        try {
            monitor.beginTask(JabberMessages.JabberChatSession_56, 400);
            String userId = user;
            URIReference scope = null;
            Collection<URIReference> topics = Collections.emptySet();
            if (message != null) {
                if (userId == null) {
                    userId = message.getFrom();
                }
                String scopeValue = (String) message.getProperty("com.ibm.team.collaboration.jabber.meeting.scope"); //$NON-NLS-1$
                if (scopeValue == null) {
                    Object origin = getUser().getContributor().getOrigin();
                    if (origin instanceof ITeamRepository) {
                        ITeamRepository repository = (ITeamRepository) origin;
                        IItemHandle processArea = findProcessArea(repository, StringUtils.parseName(message.getFrom()));
                        if (processArea != null) {
                            try {
                                IItem item = repository.itemManager().fetchCompleteItem(processArea, 0, new SubProgressMonitor(monitor, 100, 2));
                                if (item != null) {
                                    scope = Hyperlinks.create(item, new SubProgressMonitor(monitor, 100, 2));
                                }
                            } catch (TeamRepositoryException exception) {
                                // Ignore missing item
                            }
                        }
                    }
                } else {
                    try {
                        final Object object = Hyperlinks.resolve(new URI(scopeValue), null, new SubProgressMonitor(monitor, 100, 2));
                        if (object != null) {
                            scope = Hyperlinks.create(object, new SubProgressMonitor(monitor, 100, 2));
                        }
                    } catch (CoreException exception) {
                        // Ignore bad link
                    } catch (URISyntaxException exception) {
                        // Ignore bad link
                    }
                }
                String topicValue = (String) message.getProperty("com.ibm.team.collaboration.jabber.meeting.topics"); //$NON-NLS-1$
                if (topicValue != null) {
                    topics = new ArrayList <URIReference>(4);
                    StringTokenizer tokenizer = new StringTokenizer(topicValue, "\n", false); //$NON-NLS-1$
                    IProgressMonitor sub = new SubProgressMonitor(monitor, 100, 2);
                    try {
                        sub.beginTask(JabberMessages.JabberChatSession_56, tokenizer.countTokens() * 200);
                        while (tokenizer.hasMoreTokens()) {
                            try {
                                final Object object = Hyperlinks.resolve(new URI(tokenizer.nextToken()), null, new SubProgressMonitor(sub, 100, 2));
                                if (object != null) {
                                    final URIReference link = Hyperlinks.create(object, new SubProgressMonitor(sub, 100, 2));
                                    if (link != null) {
                                        topics.add(link);
                                    }
                                }
                            } catch (CoreException exception) {
                                // Ignore bad link
                            } catch (URISyntaxException exception) {
                                JabberCorePlugin.getInstance().log(exception);
                            }
                        }
                    } finally {
                        sub.done();
                    }
                }
            }
            final CollaborationMeeting meeting = createMeeting(meetingId, topics, scope, capabilities);
            if (meeting instanceof AbstractJabberChatMeeting) {
                AbstractJabberChatMeeting extended = (AbstractJabberChatMeeting) meeting;
                return extended.processMessage(message, reason, userId, true, new SubProgressMonitor(monitor, 100, 2));
            }
            return Status.OK_STATUS;
        } finally {
            monitor.done();
        }
    }

    /**
     * Releases any external resources related to the current Jabber connection.
     */
    synchronized void removeListeners() {
        Assert.isNotNull(fConnection);
        if (fTransferManager != null && fTransferListener != null) {
            fTransferManager.removeFileTransferListener(fTransferListener);
            fTransferManager = null;
            fTransferListener = null;
        }
        if (fConnectionListener != null) {
            fConnection.removeConnectionListener(fConnectionListener);
            fConnectionListener = null;
        }
        if (fPacketListener != null) {
            fConnection.removePacketListener(fPacketListener);
            fPacketListener = null;
        }
        if (fRosterListener != null) {
            fConnection.getRoster().removeRosterListener(fRosterListener);
            fRosterListener = null;
        }
        if (fInvitationListener != null) {
            MultiUserChat.removeInvitationListener(fConnection, fInvitationListener);
            fInvitationListener = null;
        }
    }

    /**
     * Schedules <code>CollaborationServiceJob</code> object for execution.
     * 
     * @param job The job to execute
     */
    public void scheduleJob(final CollaborationServiceJob job) {
        Assert.isNotNull(job);
        fJobQueue.enqueue(job);
    }

    /**
     * Starts a worker thread that runs the queued jobs until the queue is disabled.
     */
    void startJobQueue() {
        synchronized (this) {
            if (fServiceListener == null) {
                fServiceListener = new CollaborationServiceListener();
                final ICollaborationService service = CollaborationCore.getCollaborationService();
                service.addServiceListener(fServiceListener);
                service.addSessionListener(fServiceListener);
                fJobQueue.enable();
                new Thread(JabberMessages.JabberChatSession_66) {
                    // inherits javadoc from super type
                    public void run() {
                        while (!fJobQueue.isDisabled()) {
                            SafeRunner.run(new ISafeRunnable() {
                                // inherits javadoc from super type
                                public void handleException(final Throwable exception) {
                                    JabberCorePlugin.getInstance().log(exception);
                                }

                                // inherits javadoc from super type
                                public void run() throws Exception {
                                    CollaborationServiceJob job = fJobQueue.dequeue();
                                    if (job != null && isLoggedIn()) {
                                        IStatus status = job.run(new NullProgressMonitor());
                                        if (!status.isOK()) {
                                            JabberCorePlugin.getInstance().log(status);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Enables presence information for specified user.
     * 
     * @param address Name of the user whose presence is being monitored
     */
    void subcribePresence(final String address) {
        Assert.isNotNull(address);
        Presence subscribePresence = null;
        synchronized (fPresenceCache) {
        	if (fPresenceCache.contains(address) == false) {
        		subscribePresence = new Presence(Presence.Type.subscribe);
        		subscribePresence.setTo(address);
        		fPresenceCache.add(address);
        	}
        }
        if (subscribePresence != null) {
	        synchronized (this) {
	        	if (fConnection != null && fConnection.isConnected()) {
	        		fConnection.sendPacket(subscribePresence);
	            }
	        }
        }
    }

    /**
     * Disables presence information for specified user.
     * 
     * @param address Name of the user whose presence is being monitored
     */
    void unsubscribePresence(final String address) {
        Assert.isNotNull(address);
        final Presence unsubscribePresence = new Presence(Presence.Type.unsubscribe);
        unsubscribePresence.setTo(address);
        synchronized (this) {
        	if (fConnection != null && fConnection.isConnected()) {
        		fConnection.sendPacket(unsubscribePresence);
            }
        }
        fPresenceCache.remove(address);
    }
}
