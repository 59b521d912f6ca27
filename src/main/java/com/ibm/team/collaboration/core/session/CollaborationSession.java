package com.ibm.team.collaboration.core.session;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.collaboration.internal.core.cache.LRUElementCache;
import com.ibm.team.collaboration.internal.core.session.CollaborationPresenceTextStatus;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorDetailsQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A collaboration session provides access to a collaboration service from a collaboration user's
 * perspective.
 * <p>
 * Subclasses are not intended for regular clients, please consult the description of
 * {@link ICollaborationProvider}.
 * <p>
 * Clients can register a {@link ICollaborationSessionListener} to be informed of important session
 * state changes.
 * </p>
 */
public abstract class CollaborationSession {

    /**
     * The first size argument to both LRU caches (users and status texts). The second argument,
     * and the initial capacity of the presence map, is 2000 / 40 = 50.
     */
    private static final int CACHE_SIZE = 2000;
    /**
     * Initial capacity of the meetings map and of the logout status list. It is a sizing hint only
     * and bounds neither.
     */
    private static final int CACHES_SIZE = 4;

    /**
     * Two sessions are equal and hash alike whenever their account ids are equal, whatever user or
     * provider they hold.
     */
    private final String fAccountId;
    private final Map<String, CollaborationMeeting> fCurrentMeetings;
    private final Map<String, CollaborationPresence> fCurrentPresences;
    private final ICollaborationProvider fProvider;
    private final ListenerList fSessionListeners;
    private final Map<String, CollaborationPresenceStatus> fStatusCache;
    private final Map<String, CollaborationUser> fUserCache;

    /* package */final CollaborationUser fUser;

    /**
     * The constructor.
     * 
     * @param provider the provider that creates this session. Must not be <code>null</code>.
     * @param user the login user. Must not be <code>null</code>.
     * @param accountId the account id. Must not be <code>null</code> or empty.
     */
    protected CollaborationSession(ICollaborationProvider provider, CollaborationUser user, String accountId) {

        super();
        Assert.isNotNull(provider);
        Assert.isNotNull(user);
        Assert.isNotNull(accountId);
        Assert.isLegal(!"".equals(accountId), "Account id must not be empty."); //$NON-NLS-1$ //$NON-NLS-2$

        // Each map is wrapped with Collections.synchronizedMap. Single calls are atomic, but
        // iteration and check-then-act sequences must hold the map's own monitor, as getMeetings,
        // getUser and logout do.
        fCurrentMeetings = Collections.synchronizedMap(new HashMap<String, CollaborationMeeting>(CACHES_SIZE));
        fCurrentPresences = Collections.synchronizedMap(new HashMap<String, CollaborationPresence>(CACHE_SIZE / 40));
        fProvider = provider;
        // In IDENTITY mode, adding the same listener instance twice keeps one entry, and removal
        // matches by ==.
        fSessionListeners = new ListenerList(ListenerList.IDENTITY);
        fStatusCache = Collections.synchronizedMap(new LRUElementCache<String, CollaborationPresenceStatus>(CACHE_SIZE,
            CACHE_SIZE / 40));
        fUser = user;
        fUserCache = Collections.synchronizedMap(new LRUElementCache<String, CollaborationUser>(CACHE_SIZE,
            CACHE_SIZE / 40));
        fAccountId = accountId;
    }

    /**
     * Adds a session listener.
     * 
     * @param listener the listener. Must not be <code>null</code>.
     */
    public final void addSessionListener(ICollaborationSessionListener listener) {

        Assert.isNotNull(listener);
        fSessionListeners.add(listener);
    }

    /**
     * Creates a meeting with the specified context, topics and user scope.
     * <p>
     * Client can pass a meeting identifier to this method to re-enter a meeting they've participate
     * in earlier on or to create a well-known meeting such as a mailing list like meeting. A
     * meeting identifier should be unique across all meetings.
     * </p>
     * 
     * @param id the id of the meeting. Must not be <code>null</code> or an empty string.
     * @param participants the initial participants. Must not be <code>null</code>.
     * @param scope the user scope. May be <code>null</code>.
     * @param capabilities the capabilities of the new meeting.
     * @return the newly created meeting or <code>null</code> if a new meeting could not be created.
     */
    public final CollaborationMeeting createMeeting(String id, Collection<URIReference> participants,
        URIReference scope, int capabilities) {

        Assert.isNotNull(id);
        Assert.isLegal(!"".equals(id), "Id must not be null"); //$NON-NLS-1$ //$NON-NLS-2$
        Assert.isNotNull(participants);
        // These checks run before any provider work. An empty id or a logged-out session throws
        // IllegalArgumentException.
        Assert.isLegal(isLoggedIn(), "Current user must be logged in to this session."); //$NON-NLS-1$

        CollaborationMeeting meeting = null;
        // Creation and registration happen under the meetings lock, so no other thread sees the
        // map between doCreateMeeting and put. The event is fired after the lock is released, so
        // listeners never run while holding the map.
        synchronized (fCurrentMeetings) {
            meeting = doCreateMeeting(id, participants, scope, capabilities);
            if (meeting != null) {
                // The map is keyed by the id the meeting reports, not by the id argument. An
                // existing entry with that key is replaced without a destroyed event.
                fCurrentMeetings.put(meeting.getId(), meeting);
            }
        }
        if (meeting != null) {
            fireMeetingCreated(meeting);
        }
        return meeting;
    }

    /**
     * Destroys the specified meeting.
     * 
     * @param meeting the meeting to be left. Must not be <code>null</code>.
     * @return <code>true</code> if the meeting was destroyed, <code>false</code> otherwise.
     */
    public final boolean destroyMeeting(CollaborationMeeting meeting) {

        Assert.isNotNull(meeting);
        // Only the call that actually removes the entry fires the event. A repeated destroy
        // returns false and fires nothing.
        final boolean removed = fCurrentMeetings.remove(meeting.getId()) != null;
        if (removed) {
            fireMeetingDestroyed(meeting);
        }
        return removed;
    }

    /**
     * The service specific implementation to created a meeting.
     * 
     * @param id the id of the meeting.
     * @param participants the initial participants.
     * @param scope the user scope. May be <code>null</code>.
     * @param capabilities the capabilities of the new meeting.
     * @return the newly created meeting or <code>null</code>.
     */
    protected abstract CollaborationMeeting doCreateMeeting(String id, Collection<URIReference> participants,
        URIReference scope, int capabilities);

    /**
     * This method is called when this user attempts to login to the target collaboration service
     * referenced by this session.
     * 
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return A status in case of failure, {@link Status#OK} otherwise.
     */
    protected abstract IStatus doLogin(IProgressMonitor monitor);

    /**
     * This method is called when this user logs out from the target collaboration service
     * referenced by this session.
     * 
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return A status in case of failure, {@link Status#OK} otherwise.
     */
    protected abstract IStatus doLogout(IProgressMonitor monitor);

    /**
     * {@inheritDoc}
     */
    public final boolean equals(Object obj) {

        if (obj instanceof CollaborationSession) {
            final CollaborationSession session = (CollaborationSession) obj;
            return fAccountId.equals(session.fAccountId);
        }
        return false;
    }

    /**
     * Finds the user with the specified internal id.
     * <p>
     * Clients should <b>not</b> call this method directly but {@link #getUser(String, IProgressMonitor)} instead because it invokes this
     * method and caches the found user object.
     * </p>
     * <p>
     * Subclasses should implement this method to use the service specific way to find and return a user object.
     * </p>
     * 
     * @param id the internal id of the user. Must not be <code>null</code> or an empty string.
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return the user object or <code>null</code> if invalid id is specified.
     */
    protected abstract CollaborationUser findCollaborationUser(String id, IProgressMonitor monitor);

    /**
     * Helper method to find a contributor handle by key -> value on the repository's
     * extensible item for contributor (non-unique) properties. Exceptions from the queries are
     * logged.
     *
     * @param repository The team repository to perform the query. Must not be <code>null</code>.
     * @param value The value to search for.
     *                Note: This method is not responsible for determining the key of the value, thus whatever is passed
     *                in must know the type of user id (e.g. is a Jazz user id, email address).
     * @param monitor The progress monitor. May be <code>null</code>.
     *
     * @return The contributor handle or <code>null</code>.
     */
    final IContributorHandle findContributor(ITeamRepository repository, String value, IProgressMonitor monitor) {

        Assert.isNotNull(repository);
        Assert.isNotNull(value);

        // Only repositories that are also IClientLibraryContext expose the query service. Any
        // other type ends in the IllegalArgumentException thrown in the last branch.
        if (repository instanceof IClientLibraryContext) {
            /* Do lookup by user id */
            final IClientLibraryContext clientRepository = (IClientLibraryContext) repository;

            final IQueryService queryService = (IQueryService) clientRepository.getServiceInterface(IQueryService.class);
            if (queryService != null) {
                final BaseContributorDetailsQueryModel.ContributorDetailsQueryModel queryModel = BaseContributorDetailsQueryModel.ContributorDetailsQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

                // Matches contributor details whose string extension has key = provider id and
                // value = the searched value. The arguments passed below supply them in that
                // order.
                IPredicate typePredicate =
                    queryModel.stringExtensions().key()._eq(query.newStringArg())._and(
                        queryModel.stringExtensions().value()._eq(query.newStringArg()));
                query = (IItemQuery) query.filter(typePredicate);
                try {
                    final IItemQueryPage queryResult =
                        queryService.queryItems(query, new Object[] { this.fProvider.getId(), value }, 4);
                    if (queryResult != null) {
                        final List<?> itemHandles = queryResult.getItemHandles();
                        if (!itemHandles.isEmpty()) {
                            final IItemHandle itemHandle = (IItemHandle) itemHandles.get(0);
                            if (itemHandle != null) {
                                // Fetches just the state extensions, which is all the string
                                // extension lookup below needs.
                                final IItem item = repository.itemManager().fetchPartialItem(itemHandle,
                                    0, Collections.singleton("com.ibm.team.repository.item.allStateExtensions"), //$NON-NLS-1$
                                    monitor);
                                if (item instanceof IExtensibleItem) {
                                    final IExtensibleItem extItem = (IExtensibleItem) item;
                                    final String extValue =
                                        extItem.getStringExtension("com.ibm.team.collaboration.rcp.core"); //$NON-NLS-1$
                                    // The extension holds the contributor UUID as text. A null or
                                    // empty value means no mapping, and the method falls through
                                    // to return null.
                                    if (extValue != null && !"".equals(extValue)) { //$NON-NLS-1$
                                        final UUID uuid = UUID.valueOf(extValue);
                                        return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(repository, uuid, null);
                                    }
                                }
                            }
                        }
                    }
                } catch (TeamRepositoryException e) {
                    // Only TeamRepositoryException is logged and turned into a null result.
                    // Runtime exceptions reach the caller.
                    CollaborationCorePlugin.getInstance().log(e);
                }
            } else {
                // With no query service the lookup is logged and returns null rather than failing.
                CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationSession_3);
            }
        } else {
            // This always throws, so an unsupported repository type never yields a plain null.
            Assert.isLegal(false, CollaborationMessages.CollaborationSession_4);
        }

        return null;
    }

    /**
     * Finds the contributor for the specified id, first in the repository of the session user and
     * then in all logged in team repositories.
     * 
     * @param id the value to search for. Must not be <code>null</code>.
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return the contributor handle or <code>null</code>.
     */
    protected final IContributorHandle findContributor(String id, IProgressMonitor monitor) {

        Assert.isNotNull(id);

        /* Try with the ITeamRepository if defined. */
        IContributorHandle contrib = this.fUser.getContributor();
        // The session user's own repository is tried first, and only while it is logged in. Users
        // without a contributor go straight to the scan of all repositories.
        if (contrib != null) {
            Object origin = contrib.getOrigin();
            if (origin instanceof ITeamRepository) {
                ITeamRepository repo = (ITeamRepository) origin;
                if (repo.loggedIn()) {
                    contrib = findContributor(repo, id, monitor);
                    if (contrib != null) {
                        return contrib;
                    }
                }
            }
        }

        /* Try all team repositories already logged in. */
        for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            // Only logged-in repositories are queried, in the order the repository service returns
            // them, and the first non-null handle wins.
            if (repo.loggedIn()) {
                contrib = findContributor(repo, id, monitor);
                if (contrib != null) {
                    return contrib;
                }
            }
        }

        return null;
    }

    /**
     * Fires a "logged in" event to all registered listeners.
     */
    protected final void fireLoggedIn() {

        // Logged-in and logged-out events carry the session user, with no meeting or data.
        final CollaborationSessionEvent sessionEvent =
            new CollaborationSessionEvent(this, CollaborationSessionEvent.USER_LOGGED_IN, null, null, fUser);
        // SafeRunner logs an exception from one listener and continues with the rest, so a failing
        // listener never stops the others or reaches the firing thread.
        synchronized (fSessionListeners) {
            for (Object obj : fSessionListeners.getListeners()) {
                final ICollaborationSessionListener listener = (ICollaborationSessionListener) obj;
                SafeRunner.run(new ISafeRunnable() {

                    public void handleException(Throwable exception) {

                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {

                        listener.sessionNotification(sessionEvent);
                    }
                });
            }
        }
    }

    /**
     * Fires a "logged out" event to all registered listeners.
     */
    protected final void fireLoggedOut() {

        final CollaborationSessionEvent sessionEvent =
            new CollaborationSessionEvent(this, CollaborationSessionEvent.USER_LOGGED_OUT, null, null, fUser);
        // Same notification pattern as fireLoggedIn: each listener is isolated and exceptions are
        // logged.
        synchronized (fSessionListeners) {
            for (Object obj : fSessionListeners.getListeners()) {
                final ICollaborationSessionListener listener = (ICollaborationSessionListener) obj;
                SafeRunner.run(new ISafeRunnable() {

                    public void handleException(Throwable exception) {

                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {

                        listener.sessionNotification(sessionEvent);
                    }
                });
            }
        }
    }

    /**
     * Fires a "meeting created" event to all registered listeners.
     * 
     * @param meeting the meeting that changed. Must not be <code>null</code>.
     */
    /* package */final void fireMeetingCreated(CollaborationMeeting meeting) {

        Assert.isNotNull(meeting);
        // Meeting events carry the meeting but neither data nor a user.
        final CollaborationSessionEvent sessionEvent =
            new CollaborationSessionEvent(this, CollaborationSessionEvent.MEETING_CREATED, meeting, null, null);
        // Same isolated notification as the other fire methods.
        synchronized (fSessionListeners) {
            for (Object obj : fSessionListeners.getListeners()) {
                final ICollaborationSessionListener listener = (ICollaborationSessionListener) obj;
                SafeRunner.run(new ISafeRunnable() {

                    public void handleException(Throwable exception) {

                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {

                        listener.sessionNotification(sessionEvent);
                    }
                });
            }
        }
    }

    /**
     * Fires a "meeting destroyed" event to all registered listeners.
     * 
     * @param meeting the meeting that changed. Must not be <code>null</code>.
     */
    /* package */final void fireMeetingDestroyed(CollaborationMeeting meeting) {

        Assert.isNotNull(meeting);
        final CollaborationSessionEvent sessionEvent =
            new CollaborationSessionEvent(this, CollaborationSessionEvent.MEETING_DESTROYED, meeting, null, null);
        // Same isolated notification as the other fire methods.
        synchronized (fSessionListeners) {
            for (Object obj : fSessionListeners.getListeners()) {
                final ICollaborationSessionListener listener = (ICollaborationSessionListener) obj;
                SafeRunner.run(new ISafeRunnable() {

                    public void handleException(Throwable exception) {

                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {

                        listener.sessionNotification(sessionEvent);
                    }
                });
            }
        }
    }

    /**
     * Fires a "user invited" event to all registered listeners.
     * 
     * @param invitingUser the user that invited the login user. Must not be <code>null</code>.
     * @param meeting the meeting to which the login user is invited. Must not be <code>null</code>.
     * @param data the associated data sent with the meeting invitation. Must not be
     *        <code>null</code>.
     */
    protected final void fireUserInvited(CollaborationUser invitingUser, CollaborationMeeting meeting,
        CollaborationData data) {

        Assert.isNotNull(invitingUser);
        Assert.isNotNull(meeting);
        Assert.isNotNull(data);
        // Only invitation events carry data. Their user is the inviting user, not the session
        // user.
        final CollaborationSessionEvent sessionEvent =
            new CollaborationSessionEvent(this, CollaborationSessionEvent.USER_INVITED, meeting, data, invitingUser);
        synchronized (fSessionListeners) {
            for (Object obj : fSessionListeners.getListeners()) {
                final ICollaborationSessionListener listener = (ICollaborationSessionListener) obj;
                SafeRunner.run(new ISafeRunnable() {

                    public void handleException(Throwable exception) {

                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {

                        listener.sessionNotification(sessionEvent);
                    }
                });
            }
        }
    }

    /**
     * Generates a meeting id for the specified users.
     * 
     * @param users the users. Must not be <code>null</code>.
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return the meeting id.
     */
    public final String generateMeetingId(Collection<CollaborationUser> users, IProgressMonitor monitor) {

        Assert.isNotNull(users);

        IProgressMonitor progressMonitor = monitor;
        if (progressMonitor == null) {
            progressMonitor = new NullProgressMonitor();
        }

        try {

            // 100 work units per user, each consumed by one getUserAddress call.
            progressMonitor.beginTask(CollaborationMessages.DefaultCollaborationService_26, users.size() * 100);
            final StringBuilder meetingId = new StringBuilder(128);
            final List<String> addresses = new ArrayList<String>(users.size());
            for (CollaborationUser user : users) {
                final String address = getUserAddress(user, new SubProgressMonitor(progressMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                // Users whose address can't be determined are left out of the id. With no
                // addresses at all the result is "".
                if (address != null) {
                    addresses.add(address);
                }
            }

            /*
             * Sort the user addresses to ensure that the address list is canonical and we have
             * one-to-one mapping between meeting id to the set of users.
             */
            Collections.sort(addresses, new Comparator<String>() {

                public int compare(String address1, String address2) {

                    // A fixed US collator makes the id independent of both input order and the
                    // default locale. For example, "bob@b" and "ann@a" in either order give
                    // "ann@a+bob@b". Duplicate addresses are kept, so the same user passed twice
                    // appears twice.
                    return Collator.getInstance(Locale.US).compare(address1, address2);
                }
            });

            /* Put a plus sign between each user address */
            for (String address : addresses) {
                if (meetingId.length() != 0) {
                    meetingId.append('+');
                }
                meetingId.append(address);
            }

            return meetingId.toString();

        } finally {
            progressMonitor.done();
        }
    }

    /**
     * Returns the account id.
     * 
     * @return the account id
     */
    public final String getAccountId() {

        return fAccountId;
    }

    /**
     * Returns the meeting specified by the meeting id.
     * 
     * @param id the id of the meeting. Must not be <code>null</code>.
     * @return the meeting for the specified id. <code>null</code> if the meeting doesn't exist.
     */
    public final CollaborationMeeting getMeeting(String id) {

        Assert.isNotNull(id);
        Assert.isLegal(!"".equals(id), "Id must not be empty."); //$NON-NLS-1$ //$NON-NLS-2$
        return fCurrentMeetings.get(id);
    }

    /**
     * Returns all meetings which are currently associated with this session.
     * 
     * @return the collection of all meetings. The list may be empty but won't be <code>null</code>.
     */
    public final Collection<CollaborationMeeting> getMeetings() {

        synchronized (fCurrentMeetings) {
            // The copy is taken under the map's lock because synchronizedMap does not guard
            // iteration by itself. Callers get a snapshot they may iterate freely.
            return new ArrayList<CollaborationMeeting>(fCurrentMeetings.values());
        }
    }

    /**
     * Returns the presence of the specified user.
     */
    public abstract CollaborationPresence getPresence(CollaborationUser user, final IProgressMonitor monitor);

    /**
     * Returns the current list of presences.
     *
     * @return The current list of presences.
     */
    protected final Map<String, CollaborationPresence> getPresences() {
        // Returns the live synchronized map, not a copy, so callers must hold its lock while
        // iterating.
        return this.fCurrentPresences;
    }

    /**
     * Returns the collaboration provider that creates this session.
     * 
     * @return the provider. Won't be <code>null</code>.
     */
    public ICollaborationProvider getProvider() {

        return fProvider;
    }

    /**
     * Returns a canonical object that represents a particular status text set by
     * {@link ICollaborationPresencePublisher#publishStatus(CollaborationPresenceStatus, IProgressMonitor)}
     * .
     * 
     * @param standardStatus the standard status. Must not be <code>null</code>.
     * @param statusText the status text. Must not be <code>null</code>.
     * @return the status object. Won't be <code>null</code>.
     */
    /* package */final CollaborationPresenceStatus getStatus(CollaborationPresenceStatus standardStatus,
        String statusText) {

        Assert.isNotNull(statusText);

        // The cache is keyed by the text alone. A hit is reused only if its standard status equals
        // the requested one. Otherwise the entry is replaced, so the same text requested with
        // alternating standards yields a new object each time.
        CollaborationPresenceStatus status = fStatusCache.get(statusText);
        if (status == null || !status.getStandard().equals(standardStatus)) {
            status = new CollaborationPresenceTextStatus(standardStatus, statusText);
            fStatusCache.put(statusText, status);
        }
        return status;
    }

    /**
     * Returns the user who logs into this collaboration session.
     * 
     * @return the login user. Won't be <code>null</code>.
     */
    public final CollaborationUser getUser() {

        return fUser;
    }

    /**
     * Returns the collaboration user with the specified internal id. The specified id is the unique, internal id
     * for a user in a certain collaboration service. For instance, this may be a Jazz user id or an eMail address.
     * <p>
     * Subclasses implement {@link #findCollaborationUser(String, IProgressMonitor)}, which this method calls
     * for users that are not cached yet.
     * </p>
     * 
     * @param id the internal id of the user. Must not be <code>null</code> or an empty string.
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return the user or <code>null</code> if invalid id is specified.
     */
    public final CollaborationUser getUser(String id, final IProgressMonitor monitor) {

        Assert.isNotNull(id);

        // The whole lookup holds the cache lock, including the provider's findCollaborationUser
        // call, so concurrent getUser calls run one at a time.
        synchronized (fUserCache) {
            CollaborationUser user = fUserCache.get(id);
            if (user == null) {
                user = findCollaborationUser(id, monitor);
                // Null results are not cached, so an unknown id is looked up again on every call.
                if (user != null) {
                    fUserCache.put(id, user);
                }
            } else {
                /*
                 * If the found user corresponds to a IContributorHandle, ensure that the
                 * represented collaboration user is still logged in before returning it.
                 */
                final IContributorHandle contributor = user.getContributor();
                if (contributor != null) {
                    // A cached team user is removed and put back only while its repository is
                    // logged in. Otherwise it stays evicted, null is returned, and the next call
                    // asks findCollaborationUser again.
                    fUserCache.remove(id);
                    final ITeamRepository team = (ITeamRepository) contributor.getOrigin();
                    if (team.loggedIn()) {
                        fUserCache.put(id, user);
                    } else {
                        user = null;
                    }
                }
            }

            return user;
        }
    }

    /**
     * Returns the user address for specified user.
     * 
     * @param user the user. Must not be <code>null</code>.
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return the user address or <code>null</code> if the user address could not be determined.
     */
    public abstract String getUserAddress(CollaborationUser user, final IProgressMonitor monitor);

    /**
     * Returns the list of users.
     *
     * @return The list of users.
     */
    protected final Map<String, CollaborationUser> getUsers() {
        // Returns the live synchronized cache, not a copy, so callers must hold its lock while
        // iterating.
        return this.fUserCache;
    }

    /**
     * {@inheritDoc}
     */
    public final int hashCode() {

        return fAccountId.hashCode();
    }

    /**
     * Returns <code>true</code> if this user is currently logged in to the collaboration service
     * referenced by this session, <code>false</code> otherwise.
     * 
     * @return <code>true</code> if logged in, <code>false</code> otherwise.
     */
    public abstract boolean isLoggedIn();

    /**
     * Login this user in to the specified collaboration service which is referenced by this
     * session. After this user is logged in successfully, this user can be invited to participate
     * in a collaboration session.
     * 
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return A status in case of failure, {@link Status#OK} otherwise.
     */
    public final IStatus login(final IProgressMonitor monitor) {

        // The caches are cleared before doLogin, so presences and status texts from an earlier
        // login never survive, even when this login fails.
        fStatusCache.clear();
        fCurrentPresences.clear();

        IStatus status = Status.OK_STATUS;
        // doLogin and doLogout both run under the session's monitor, so a login and a logout of
        // the same session never overlap.
        synchronized (this) {
            status = doLogin(monitor);
        }

        // Only ERROR severity suppresses the logged-in event. A warning still counts as success.
        if (!status.matches(IStatus.ERROR)) {
            fireLoggedIn();
        }
        return status;
    }

    /**
     * Logs this user out from the specified collaboration service which is referenced by this
     * session. After this user is logged out, this user can't be invited to
     * participate in any collaboration session. All meetings associated with this users are left,
     * implicitly.
     * 
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return A status in case of failure, {@link Status#OK} otherwise.
     */
    public final IStatus logout(IProgressMonitor monitor) {

        // Logging out a session that is not logged in throws IllegalArgumentException.
        Assert.isLegal(isLoggedIn(), "Current user must be logged in to this session."); //$NON-NLS-1$

        final Collection<IStatus> statuses = new ArrayList<IStatus>(CACHES_SIZE);

        IProgressMonitor progressMonitor = monitor;
        if (progressMonitor == null) {
            progressMonitor = new NullProgressMonitor();
        }

        try {
            // 200 units in total: 100 for leaving meetings and 100 for doLogout.
            progressMonitor.beginTask(CollaborationMessages.CollaborationSession_1, 2 * 100);
            // This is a snapshot, so meetings created while logout runs are neither left nor
            // destroyed here.
            final Collection<CollaborationMeeting> meetings = getMeetings();
            final IProgressMonitor leaveMonitor = new SubProgressMonitor(progressMonitor, 100,
                SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
            try {
                // Each meeting gets 100 units. Meetings not joined consume their share through
                // worked, so the bar still completes.
                leaveMonitor.beginTask(CollaborationMessages.CollaborationSession_1, meetings.size() * 100);
                for (CollaborationMeeting meeting : meetings) {
                    if (meeting.hasJoined()) {
                        final IStatus status = meeting.leave(new SubProgressMonitor(leaveMonitor, 100,
                            SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                        statuses.add(status);
                    } else {
                        leaveMonitor.worked(100);
                    }
                }
            } finally {
                leaveMonitor.done();
            }
            // Every snapshotted meeting is destroyed, and fires its event, even if leaving it
            // failed. This happens before doLogout, so a failing doLogout still leaves the session
            // with no meetings.
            for (CollaborationMeeting meeting : meetings) {
                destroyMeeting(meeting);
            }

            IStatus status = Status.OK_STATUS;
            synchronized (this) {
                status = doLogout(new SubProgressMonitor(progressMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                statuses.add(status);
            }

            if (!status.matches(IStatus.ERROR)) {

                /*
                 * We're logged out clear the presence and publish event
                 */
                Collection<CollaborationPresence> presences = Collections.emptySet();
                // The copy is made under the lock and listeners are notified outside it, so
                // presence listeners never run while holding the map.
                synchronized (fCurrentPresences) {
                    presences = new ArrayList<CollaborationPresence>(fCurrentPresences.values());
                }
                for (CollaborationPresence presence : presences) {
                    // Presences that are already unknown are not fired again.
                    if (!presence.isUnkown()) {
                        presence.setStatus(CollaborationPresenceStatus.STATUS_UNKNOWN);
                        presence.firePresenceChanged(false);
                    }
                }
                // Caches are cleared only after a logout without error. On error, users, statuses
                // and presences are kept.
                fCurrentPresences.clear();
                fUserCache.clear();
                fStatusCache.clear();
                fireLoggedOut();
            }

            // Gathers the leave and logout statuses. The MultiStatus takes the highest severity
            // among its children.
            final MultiStatus multiStatus =
                new MultiStatus("com.ibm.team.collaboration.rcp.core", 7, statuses.toArray(new IStatus[statuses.size()]), CollaborationMessages.CollaborationSession_0, //$NON-NLS-1$
                    null);
            // When every child is OK, the shared OK_STATUS is returned instead of the wrapper.
            if (multiStatus.isOK()) {
                return Status.OK_STATUS;
            } else {
                return multiStatus;
            }

        } finally {
            progressMonitor.done();
        }
    }

    /**
     * Removes a session listener.
     * 
     * @param listener the listener. Must not be <code>null</code>.
     */
    public final void removeSessionListener(ICollaborationSessionListener listener) {

        Assert.isNotNull(listener);
        fSessionListeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {

        final StringBuilder builder = new StringBuilder(32);
        builder.append("Session["); //$NON-NLS-1$
        builder.append("user="); //$NON-NLS-1$
        builder.append(fUser.toString());
        builder.append(']');
        return builder.toString();
    }
}
