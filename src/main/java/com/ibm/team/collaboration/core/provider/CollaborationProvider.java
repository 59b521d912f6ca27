package com.ibm.team.collaboration.core.provider;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountEvent;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.account.ICollaborationAccountListener;
import com.ibm.team.collaboration.core.account.ICollaborationAccountManager;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.CollaborationUserEvent;
import com.ibm.team.collaboration.core.session.ICollaborationUserListener;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.collaboration.internal.core.cache.LRUElementCache;
import com.ibm.team.collaboration.internal.core.uri.CollaborationUriHandlerProxy;
import com.ibm.team.collaboration.internal.core.uri.CollaborationUriHandlerRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Base class for collaboration providers.
 * <ul>
 * <li>In addition to general provider methods, sub classes must provide means
 * to create {@link CollaborationAccountInfo} instances used with their
 * associated {@link CollaborationProvider provider}.</li>
 * <li>Tracks {@link CollaborationSession sessions} opened using
 * {@link #getSession(CollaborationUser, String)} implementation throughout
 * <i>provider</i> lifetime.</li>
 * <li>Derived classes must implement
 * {@link #doCreateSession(CollaborationUser, String)} for creating new
 * sessions.</li>
 * <li>Removes the provider's accounts and clears its caches during
 * {@link #dispose() disposal}.</li>
 * </ul>
 *
 */
public abstract class CollaborationProvider implements ICollaborationProvider {

	//Control caching of collaboration contributors
	private static final  int CACHE_SIZE = 2000;
	/**
	 * This value is used only as the initial capacity of the session map.
	 */
	private static final int NUM_CACHES = 2;
	//Turns on CollaborationProvider debug tracing
	final static boolean TRACE_COLLABORATION_PROVIDER;
	static
	{
		// Tracing is on only when the option is set to true, ignoring case. An unset option leaves
		// it off.
		String option = Platform.getDebugOption("com.ibm.team.collaboration.sametime.rcp.core/traceCollaborationProvider"); //$NON-NLS-1$
		TRACE_COLLABORATION_PROVIDER = option != null && option.equalsIgnoreCase("true"); //$NON-NLS-1$
	}
	private final String fDisplayName;
    final String fProviderId;

    /**
     * Handles account and user events to log out removed accounts and to
     * clean up cached sessions and user ids.
     */
    private final class CollaborationServiceListener
            implements ICollaborationUserListener, ICollaborationAccountListener {

        CollaborationServiceListener() {
            super();
        }

        /*
         * @see com.ibm.team.collaboration.core.account.ICollaborationAccountListener#accountNotification(com.ibm.team.collaboration.core.account.CollaborationAccountEvent)
         */
        @Override
        public void accountNotification(CollaborationAccountEvent event) {
            Assert.isNotNull(event);
            final CollaborationAccountInfo info = event.getAccount();
            // Account events for other providers are ignored, since every provider registers its
            // own listener.
            if (!fProviderId.equals( info.getProviderId() ))
                return;
            final ICollaborationService service = CollaborationCore.getCollaborationService();
            switch(event.getType()) {
                // Only event type 1 leads to a logout; all other types fall through to default and
                // are ignored.
                case 1 :
                    // The logout runs as a scheduled service job rather than on the thread
                    // delivering the event.
                    service.scheduleJob(
                        new CollaborationServiceJob() {
                            @Override
                            public IStatus run(IProgressMonitor monitor) {
                                IStatus result = Status.OK_STATUS;
                                final String uuid = info.getUUID();
                                final CollaborationSession session = fSessionCache.get(uuid);
                                // When no session is cached for this account's UUID, there is
                                // nothing to do and the job reports OK.
                                if ( null != session) {
                                    result = service.logout(info, monitor);
                                    // On an ERROR result the session stays cached. Any result that
                                    // is not an error removes it.
                                    if (!result.matches(IStatus.ERROR)) {
                                        fSessionCache.remove(uuid);
                                        // Cached user ids are dropped only after the last session
                                        // is gone.
                                        if (fSessionCache.isEmpty()) {
                                            fUserCache.clear();
                                        }
                                    }
                                }
                                return result;
                            }
                        }
                    );
                    break;

                default :
                    break;
            }
        }

        /*
         * @see com.ibm.team.collaboration.core.session.ICollaborationUserListener#userNotification(com.ibm.team.collaboration.core.session.CollaborationUserEvent)
         */
        @Override
        public void userNotification(CollaborationUserEvent event) {
            Assert.isNotNull(event);
            final int type = event.getType();
            // Only event type 3 evicts the user's cached provider id, which sends the next lookup
            // back to the repository.
            if ( type == 3) {
                fUserCache.remove( event.getUser().getUUID() );
            }
        }
    }

    /**
     * One listener instance serves both user and account events, so the same object is added in
     * the constructor and removed in dispose.
     */
    private final CollaborationServiceListener fServiceListener = new CollaborationServiceListener();

    /**
     * Internal session cache, WeakHashMap should cause sessions to be
     * collected once others stopped referencing.
     */
    final Map<String, CollaborationSession> fSessionCache = Collections.synchronizedMap( new WeakHashMap<>(NUM_CACHES) );
    /**
     * Cache of provider user ids, keyed by the UUID of the collaboration user.
     */
    final Map<UUID, String> fUserCache = Collections.synchronizedMap( new LRUElementCache<>(CACHE_SIZE, 50 ) );

    /**
     * Constructs a new <code>CollaborationProvider</code> with the supplied id.
     * Id must not be <code>null</code> or empty.
     *
     * @param id unique id of this provider
     * @param name display name of provider
     */
    protected CollaborationProvider(String id, final String name) {
        Assert.isNotNull( id );
        Assert.isLegal( !"".equals(id), "Id must not be empty");  //$NON-NLS-1$//$NON-NLS-2$
        Assert.isNotNull(name);
        Assert.isLegal( !"".equals(name), "Name must not be empty" ); //$NON-NLS-1$ //$NON-NLS-2$
        fProviderId = id;
        fDisplayName = name;
        // The listeners are registered here and removed only in dispose. A provider that is never
        // disposed stays registered with the service.
        final ICollaborationService service = CollaborationCore.getCollaborationService();
        service.addUserListener(fServiceListener);
        service.getAccountManager().addAccountListener(fServiceListener);
    }

    /**
     * Creates a <code>CollaborationAccountInfo</code> for this provider.
     * This method may also return <code>null</code> in situations where an
     * account cannot be created.
     *
     * @param user
     *            the user of the account
     * @param properties
     *            to be used when adding account
     *
     * @return a proper filled <code>CollaborationAccountInfo</code> or <code>null</code>
     */
    public abstract CollaborationAccountInfo createAccountInfo(CollaborationUser user,
            Map<String, String> properties);

	/**
	 * The default implementation returns null whenever the user is non-null. Subclasses may
	 * override this.
	 */
	public CollaborationAccountInfo createDefaultAccountInfo(CollaborationUser user, IProgressMonitor monitor) {
		Assert.isNotNull(user);
		return null;
	}
	
    /*
     * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#dispose()
     */
    @Override
    public void dispose() {
        final ICollaborationService service = CollaborationCore.getCollaborationService();
        final ICollaborationAccountManager manager =
            service.getAccountManager();
        Collection<CollaborationAccountInfo> accounts = manager.getAccounts();
        // Only this provider's accounts are removed; accounts of other providers remain with the
        // manager.
        for (CollaborationAccountInfo info : accounts) {
            if (fProviderId.equals(info.getProviderId())) {
                manager.removeAccount(info);
            }
        }
        // The listeners stay registered until the accounts are gone, and then both caches are
        // emptied.
        service.removeUserListener(fServiceListener);
        manager.removeAccountListener(fServiceListener);
        fSessionCache.clear();
        fUserCache.clear();
    }

    /**
     * Derived classes may use the supplied user to construct a session usable
     * for the user. Must return <code>null</code> if session could not be
     * created.
     *
     * @param user
     *            to use as local user
     * @param uuid
     *            for the new session
     * @return session or <code>null</code> if creation failed
     */
    protected abstract CollaborationSession doCreateSession(CollaborationUser user, String uuid);

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object object) {
        // Any ICollaborationProvider with the same id is equal, whatever its class. hashCode uses
        // only the id to match.
        if( object instanceof ICollaborationProvider) {
            ICollaborationProvider provider =
                (ICollaborationProvider) object;
            return fProviderId.equals(provider.getId());
        }
        return false;
    }

    /**
     * This method returns the contributorId associated with the specified {@link CollaborationUser}
     * based on the specific provider.
     *
     * @param user - {@link CollaborationUser} to get the contributor id for.
     * @param monitor - object used to monitor progress
     * @return String contributorId for the given {@link CollaborationUser}
     * based on the specific provider or null if this method was unable to determine a contributorId.
     */
    protected final String getContributorId(CollaborationUser user, IProgressMonitor monitor) {

        Assert.isNotNull( user );
        // A null monitor is replaced so the calls below never need null checks.
        if(monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // The finally block calls done on every exit, including cache hits, early nulls and the
        // exception path.
        try
        {
        monitor.beginTask(CollaborationMessages.CollaborationProvider_2, 300);

        UUID uuid = user.getUUID();
        //Have we pulled this up before return it
        String userId = fUserCache.get(uuid);
        // A cache hit returns without any repository access.
        if (userId != null) {
            if(TRACE_COLLABORATION_PROVIDER)
            {
            System.out.println("Found userid in UserCache:"+userId); //$NON-NLS-1$
            }
            return userId;
        }
        else
        {
            //Find the repository the contributor info resides in
            IContributorHandle contributorHandle = user.getContributor();
            if (contributorHandle == null) {
                return null;
            }
            Object origin = contributorHandle.getOrigin();
            // Only contributors loaded from a team repository can be looked up; any other origin
            // yields null.
            if (!(origin instanceof ITeamRepository)) {
                return null;
            }

            ITeamRepository repository = (ITeamRepository)origin;
            //Pull up the ProviderId Extension for the specified provider
            try
            {
                // The first fetch loads only the contributor properties. A second fetch loads the
                // details item with its state extensions, where the provider id serves as the
                // extension key.
                IItem item = repository.itemManager().fetchPartialItem(contributorHandle, 0, CollaborationUser.CONTRIBUTOR_PROPERTIES, monitor);
                if (!(item instanceof IContributor)) {
                    return null;
                }
                IContributor contributor = (IContributor) item;
                IContributorDetailsHandle detailsHandle = contributor.getDetails();
                if (detailsHandle == null) {
                    return null;
                }
                item = repository.itemManager().fetchPartialItem(detailsHandle, 0, Collections.singleton("com.ibm.team.repository.item.allStateExtensions"), monitor); //$NON-NLS-1$
                if (!(item instanceof IExtensibleItem)) {
                    return null;
                }
                IExtensibleItem details = (IExtensibleItem) item;
                userId = details.getStringExtension(fProviderId);

                // Missing or empty ids are not cached, so every such call repeats both repository
                // fetches.
                if(userId == null || "".equals(userId))  //$NON-NLS-1$
                {
                    return null;
                }

                if(TRACE_COLLABORATION_PROVIDER)
                {
                System.out.println("Associate UUID and userid:"+userId+":"+uuid); //$NON-NLS-1$ //$NON-NLS-2$
                System.out.println("The unique provider id and the CollaborationUser were:"+fProviderId+":"+user.getUserId(monitor)); //$NON-NLS-1$ //$NON-NLS-2$
                System.out.println("The Repository:"+repository.getRepositoryURI()); //$NON-NLS-1$
                }
                // This point is reached only with a non-empty id, so this path never caches null
                // or empty values.
                fUserCache.put(uuid, userId);
                return userId;

            }
            catch(TeamRepositoryException e)
            {
                // Repository failures return null and are reported only when tracing is on. Other
                // runtime exceptions propagate.
                if(TRACE_COLLABORATION_PROVIDER)
                {
                    System.out.println("Exception when retrieving contributor id, returning null.");  //$NON-NLS-1$
                    e.printStackTrace();
                }

                return null;
            }
         }
        }
        finally
        {
            monitor.done();
        }
    }

    /*
     * This provider's user interface friendly name.
     * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getDisplayName()
     */
    @Override
    public final String getDisplayName() {
        return fDisplayName;
    }

    /*
     * Simply returns the provider's unique identifier.
     *
     * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getId()
     */
    @Override
    public final String getId() {
        return fProviderId;
    }

    /*
     * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getSession(com.ibm.team.collaboration.core.session.CollaborationUser, java.lang.String)
     */
    @Override
    public final CollaborationSession getSession(CollaborationUser user, String uuid) {
        Assert.isNotNull(user);
        Assert.isNotNull(uuid);

        // Collections.synchronizedMap locks on the wrapper itself, so holding that lock makes
        // lookup, creation and insertion one step for other cache users. doCreateSession also runs
        // under this lock.
        synchronized (fSessionCache) {
            CollaborationSession result = fSessionCache.get(uuid);
            if (null != result)
                return result;
            CollaborationSession session = doCreateSession(user, uuid);
            // A failed creation is not cached, so the next call tries doCreateSession again.
            if (null != session) {
                fSessionCache.put(uuid, session);
            }
            return session;
        }
    }

    /*
     * @see com.ibm.team.collaboration.core.provider.ICollaborationProvider#getSession(java.lang.String)
     */
    @Override
    public final CollaborationSession getSession(String uuid) {
        Assert.isNotNull(uuid);
        // This only looks up a session and never creates one.
        return fSessionCache.get(uuid);
    }

    /**
     * This method returns the user id associated with the specified {@link CollaborationUser}
     * based on the specific provider.
     *
     * @param user - {@link CollaborationUser} to get the userId for.
     * @param monitor - object used to monitor progress
     * @return String userId for the given {@link CollaborationUser}
     */
    public abstract String getUserId(CollaborationUser user, IProgressMonitor monitor);

    /**
     * Returns the cache of user ids, keyed by UUID.
     * @return cache of user ids
     */
    protected final Map<UUID, String> getUserIds() {
        // This returns the live cache, not a copy. Changes made by subclasses affect
        // getContributorId and the listener's evictions.
        return fUserCache;
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        return fProviderId.hashCode();
    }

    /**
     * Opens the given uri using the single registered uri handler whose
     * pattern matches it.
     *
     * @param uri the uri to open
     * @param monitor to report progress to
     * @return an error status if no or more than one handler matches,
     *   otherwise the handler's result
     */
    public IStatus openURI(String uri, IProgressMonitor monitor) {
        Assert.isNotNull(uri);
        Assert.isNotNull(monitor);
        final Collection<CollaborationUriHandlerProxy> descriptors = CollaborationUriHandlerRegistry.getInstance().getDescriptors();
        final List<CollaborationUriHandlerProxy> result = new ArrayList<>(1);
        for (CollaborationUriHandlerProxy proxy : descriptors) {
            // matches requires the pattern to cover the whole uri, not just part of it.
            if (proxy.getPattern().matcher(uri).matches()) {
                result.add(proxy);
            }
        }
        // Exactly one handler must match. None gives an error with code 6, several give code 1,
        // and no handler is picked arbitrarily.
        if (result.isEmpty()) {
            return new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.core", //$NON-NLS-1$
                6, MessageFormat.format(
                CollaborationMessages.CollaborationProvider_0, uri ),
                    null );
        }
        if (result.size() > 1) {
            return new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.core", //$NON-NLS-1$
                1, MessageFormat.format(
                CollaborationMessages.CollaborationProvider_1,
                    uri ), null );
         }
        // The handler's status is returned unchanged.
        return result.get(0).openURI(uri, monitor);
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder( 32 );
        builder.append("Provider[id="); //$NON-NLS-1$
        builder.append( fProviderId );
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

}
