/*
 * Keeps a cluster-wide list of pending friends, meaning friend entries not yet made permanent,
 * behind admin-only operations that report each change to pluggable observers. The friends live in
 * a map from friend id to friend, held in a distributed value holder. An inner storage class
 * copies that map, edits the copy and passes both maps to compareAndSet. A FriendsConfig built
 * over that storage handles lookups and edits, with duplicate checks and removals done under a
 * lock on it. Observer extensions come and go through a registry that adds or removes them from a
 * concurrent set, and the notify methods walk that set after each add, update or removal.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.jfs.app.friendsconfig.AbstractFriendsConfigStorage;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendsConfigStorage;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.friends.model.util.FriendsUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;
import com.ibm.team.repository.service.internal.IPendingFriendsService;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class PendingFriendsService extends AbstractService implements IPendingFriendsService {
	/**
	 * Created in activate and set to null in deactivate; it holds only descriptors that have
	 * reported activation, not every registered extension.
	 */
	private Set<IExtensionServiceElementDescriptor<IFriendsConfigObserver>> activeObservers = null;
	private static final Log LOGGER = LogFactory.getLog(PendingFriendsService.class);
    private FriendsConfigObserverRegistry registry;
	/**
	 * The shared map of pending friends, keyed by friend id; the key it is stored under is fixed
	 * by the class name, so every node reaches the same value.
	 */
	private IDistributedOperationService.IDistributedValue<HashMap<String,IFriend>> pendingFriends;
	private FriendsConfig friendConfig = null;
	private IFriendsConfigStorage friendsConfigStorage = null;

	@Override
	protected void activate() {
		super.activate();
        IDistributedOperationService distributedService = (IDistributedOperationService) getService(IDistributedOperationService.class);
        try {
            // The serializer is given this bundle's class loader so the stored friend objects can
            // be deserialized here.
            pendingFriends = distributedService.getValueHolder(PendingFriendsService.class.getName() + ".pendingFriends",
                    new SerializeableSerializer(PendingFriendsService.class.getClassLoader()));
            // Seeds an empty map, passing null as the expected value so that, under
            // compare-and-set semantics, a map already stored by another node is kept.
            pendingFriends.compareAndSet(null, new HashMap<String,IFriend>());
        } catch (TeamRepositoryException e) {
            // A failure to reach the distributed value aborts activation, since every friend
            // operation depends on it.
            throw new RuntimeException(e);
        }

        // FriendsConfig reads and writes only through this storage, so all its lookups and edits
        // act on the shared map.
        friendsConfigStorage = new PendingFriendConfigStorage();
        friendConfig = FriendsConfig.getFriendsConfig(friendsConfigStorage);

		// The set must exist before the registry starts, because the listener built next captures
		// it and fills it as observers activate.
		activeObservers = new CopyOnWriteArraySet<IExtensionServiceElementDescriptor<IFriendsConfigObserver>>();
		registry  = new FriendsConfigObserverRegistry();
		registry.addListener(createRegistryListener(activeObservers));
		registry.start();
	}

	@Override
	protected void deactivate() {
		super.deactivate();
		// Stopping the registry first ends observer add and remove callbacks before the shared
		// value is destroyed.
		if (null != registry) {
			registry.stop();
			registry = null;
		}
        if (null != pendingFriends) {
            try {
                pendingFriends.destroy();
            } catch (TeamRepositoryException ex) {
                throw new RuntimeException(ex);
            }
        }
		activeObservers = null;
	}

	/**
	 * Static and closed over the given set, so it touches no instance fields; activation adds a
	 * descriptor to the set and deactivation removes it.
	 */
	private static IExtensionServiceElementDescriptorListener<IFriendsConfigObserver> createExtensionListener(final Set<IExtensionServiceElementDescriptor<IFriendsConfigObserver>> activeObservers) {
		return new IExtensionServiceElementDescriptorListener<IFriendsConfigObserver>() {
			public void activated(IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor) {
				activeObservers.add(descriptor);
				LOGGER.debug(NLS.bind("The friend observer \"{0}\" has been activated", descriptor.getImplementationClassAttribute()));
			}
			public void deactivated(IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor) {
				activeObservers.remove(descriptor);
				LOGGER.debug(NLS.bind("The friend observer \"{0}\" has been deactivated", descriptor.getImplementationClassAttribute()));
			}
		};
	}

	/**
	 * Builds the registry listener: for each observer extension it starts the service descriptor
	 * and attaches the one shared extension listener, so the observer joins the active set only
	 * when its descriptor later reports activation. On removal the descriptor is stopped before
	 * the listener is detached, so its deactivation callback can still take it out of the set.
	 */
	private static ExtensionRegistryReaderListener<IFriendsConfigObserverDescriptor> createRegistryListener(final Set<IExtensionServiceElementDescriptor<IFriendsConfigObserver>> activeObservers) {
		final IExtensionServiceElementDescriptorListener<IFriendsConfigObserver> extensionListener = createExtensionListener(activeObservers);
		return new BasicExtensionRegistryReaderListener<IFriendsConfigObserverDescriptor>() {
			public void handleExtensionAdded(IConfigurationElement element, IFriendsConfigObserverDescriptor descriptor) throws Exception {
				IExtensionServiceElementDescriptor<IFriendsConfigObserver> serviceDesc = descriptor.getExtensionServiceElementDescriptor();
				serviceDesc.addListener(extensionListener);
				serviceDesc.start();
				LOGGER.debug(NLS.bind("The friend observer \"{0}\" was added but not activated", serviceDesc.getImplementationClassAttribute()));
			}
			public void handleExtensionRemoved(IConfigurationElement element, IFriendsConfigObserverDescriptor descriptor) throws Exception {
				IExtensionServiceElementDescriptor<IFriendsConfigObserver> serviceDesc = descriptor.getExtensionServiceElementDescriptor();
				serviceDesc.stop();
				serviceDesc.removeListener(extensionListener);
				LOGGER.debug(NLS.bind("The friend observer \"{0}\" was removed", serviceDesc.getImplementationClassAttribute()));
			}
		};
	}

    /**
     * Tells every active observer about a new pending friend; errors are caught for each observer,
     * so one failing observer is logged and the rest are still called.
     */
    private void notifyObserversFriendAdded(IFriend friend) {
        for (IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor : activeObservers) {
            try {
                // Iteration runs over a snapshot of the copy-on-write set, so this re-check skips
                // observers deactivated since the loop began.
                if (activeObservers.contains(descriptor)) {
                    IFriendsConfigObserver service = descriptor.getImplementation();
                    // A null implementation means the observer could not be loaded; it is warned
                    // about and skipped rather than treated as an error.
                    if (service == null) {
                        logMissingDependencies(descriptor);
                    } else {
                        service.notifyPendingFriendAdded(friend);
                    }
                }
            } catch (TeamServiceRegistryException e) {
                LOGGER.error(Messages.getClientString("FriendsService.ErrorGettingObserverDescriptor"), e);
            } catch (TeamRepositoryException e) {
                LOGGER.error(Messages.getClientString("FriendsService.ErrorFromChangeObserver"), e);
            }
        }
    }

    /**
     * Same pattern as the added case, but it calls the removal callback.
     */
    private void notifyObserversFriendRemoved(IFriend friend) {
        for (IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor : activeObservers) {
            try {
                if (activeObservers.contains(descriptor)) {
                    IFriendsConfigObserver service = descriptor.getImplementation();
                    if (service == null) {
                        logMissingDependencies(descriptor);
                    } else {
                        service.notifyPendingFriendRemoved(friend);
                    }
                }
            } catch (TeamServiceRegistryException e) {
                LOGGER.error(Messages.getClientString("FriendsService.ErrorGettingObserverDescriptor"), e);
            } catch (TeamRepositoryException e) {
                LOGGER.error(Messages.getClientString("FriendsService.ErrorFromChangeObserver"), e);
            }
        }
    }

    /**
     * Same pattern as the added case, but it calls the update callback.
     */
    private void notifyObserversFriendUpdated(IFriend friend) {
        for (IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor : activeObservers) {
            try {
                if (activeObservers.contains(descriptor)) {
                    IFriendsConfigObserver service = descriptor.getImplementation();
                    if (service == null) {
                        logMissingDependencies(descriptor);
                    } else {
                        service.notifyPendingFriendUpdated(friend);
                    }
                }
            } catch (TeamServiceRegistryException e) {
                LOGGER.error(Messages.getClientString("FriendsService.ErrorGettingObserverDescriptor"), e);
            } catch (TeamRepositoryException e) {
                LOGGER.error(Messages.getClientString("FriendsService.ErrorFromChangeObserver"), e);
            }
        }
    }

    private void logMissingDependencies(IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor) {
        String msg = NLS.bind("friends config observer class=\"{0}\" , bundle=\"{1}\" is missing dependencies", descriptor.getImplementationClassAttribute(), descriptor.getBundleSymbolicName());
        LOGGER.warn(msg);
    }

    @Override
   	public void addNewFriend(IFriend friendDescription) throws IOException, TeamRepositoryException, URISyntaxException {

    	assertAdminRole();

    	synchronized(friendConfig){
    		  checkForDuplicates(friendDescription);
   		      friendConfig.addNewFriend(friendDescription);
    	}

    	// Observers are notified after the lock is released, so a slow observer does not block
    	// other edits.
    	notifyObserversFriendAdded(friendDescription);

   	}
    /**
     * Scans all friends, internal ones included, and returns the first whose host consumer key
     * equals the argument; friends that are not IFriendEx are ignored, and a null argument never
     * matches, so it yields null.
     */
    public IFriend getFriendByHostConsumerKey(String hostConsumerKey) throws TeamRepositoryException{
        assertAdminRole();
        for (IFriend friend : this.friendConfig.getFriends(true)) {
            if (friend instanceof IFriendEx) {
                String hostKey = ((IFriendEx) friend).getHostConsumerKey();
                if (hostKey != null && hostKey.equals(hostConsumerKey)) {
                    return friend;
                }
            }
        }
        return null;
    }

    @Override
	public FriendDTO[] getFriends(boolean includeInternal) throws TeamRepositoryException, IOException {
		assertAdminRole();

		List<FriendDTO> friends = new ArrayList<FriendDTO>();
		for (IFriend friend : friendConfig.getFriends(includeInternal)) {
			friends.add(FriendsUtil.createFriendDTO(friend));
		}

		return friends.toArray(new FriendDTO[friends.size()]);
	}


    @Override
    public FriendsConfig getFriendsConfig() throws TeamRepositoryException {
        return friendConfig;
    }

    @Override
    public List<IFriend> getFriendsWithFilter(String filter, boolean filterHostname, boolean includeInternal, boolean includeJts)
        throws TeamRepositoryException {
        // Always throws, whatever the arguments.
        throw new UnsupportedOperationException("getFriendsWithFilter() is not supported by the in memory friends service");
    }

    @Override
	public void  removeFriend(String title) throws IOException, TeamRepositoryException {

		assertAdminRole();

	    //
	    //This should deliberately be single threaded
	    //
		IFriend friend = null;
		synchronized(friendConfig){
			friend = friendConfig.getFriendMatchForTitle(title);

			if (null != friend) {
				friendConfig.removeFriend(friend);
			} else {
				Logger.getLogger("Debug234567Logger").logp(Level.INFO, getClass().getName(), "removeFriend", "234567: Cannot find friend by title: " +title);
			}
		}

		// The friend found under the lock is reused here, so the notification names exactly the
		// entry that was removed.
		if(null != friend){
			notifyObserversFriendRemoved(friend);
		}
	}

  	/**
  	 * Runs only the admin and duplicate checks and stores nothing, so a caller can learn whether
  	 * adding the friend would be rejected.
  	 */
  	public void testAddFriend(IFriend newFriend) throws TeamRepositoryException,IOException{

		assertAdminRole();
		synchronized (friendConfig) {
		    checkForDuplicates(newFriend);
    	}
	}

  	/**
  	 * Checks against this service's FriendsConfig, so duplicates are judged only among pending
  	 * friends.
  	 */
  	private void checkForDuplicates(IFriend newFriend) throws TeamRepositoryException {
        FriendUtils.checkForDuplicates(this.friendConfig, newFriend);
  	}


  	@Override
	public void updateFriend(IFriend friend) throws TeamRepositoryException, IOException {

		assertAdminRole();

		friendConfig.applyUpdatesToFriend(friend);
		notifyObserversFriendUpdated(friend);
	}

    @Override
    public IFriendsConfigStorage getFriendsConfigStorage() {
        return friendsConfigStorage;
    }

	/**
	 * Throws PermissionDeniedException when the caller lacks the admin permission; each public
	 * method that calls it does so before touching any friend data.
	 */
	private void assertAdminRole() throws PermissionDeniedException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission("JazzAdmins");
	}

	/**
	 * Inner rather than static so it can reach the outer pendingFriends holder; it converts the
	 * holder's checked exceptions into RuntimeException because the overridden methods do not
	 * declare them.
	 */
	class PendingFriendConfigStorage extends AbstractFriendsConfigStorage {
        @Override
        public List<IFriend> getFriends() {
            try {
                // Returns a fresh list, so callers can change it without touching the shared map;
                // its order follows the HashMap and is unspecified.
                return new ArrayList<IFriend>(pendingFriends.get().values());
            } catch (TeamRepositoryException ex) {
                throw new RuntimeException("Error occured retrieving distributed pending friends", ex);
            }
        }


		@Override
		public void addNewFriend(IFriend friend) {
		    try {
                HashMap<String,IFriend> oldFriends = pendingFriends.get();
                // The map read is never changed in place; a copy is edited and offered alongside
                // the map it came from.
                HashMap<String,IFriend> newFriends = new HashMap<String,IFriend>(oldFriends);
                // Keyed by id, so adding a friend whose id is already present replaces the stored
                // entry.
                newFriends.put(friend.getId(), friend);
                pendingFriends.compareAndSet(oldFriends, newFriends);
            } catch (TeamRepositoryException ex) {
                throw new RuntimeException(NLS.bind("Error occured adding a new provisional friend with id: {0}", friend.getId()), ex);
            }
		}

		@Override
		public void applyUpdatesToFriend(IFriend updatedfriend) {
		    try {
		        HashMap<String,IFriend> oldFriends = pendingFriends.get();
		        HashMap<String,IFriend> newFriends = new HashMap<String,IFriend>(oldFriends);
		        // Writes exactly as add does, so an update for an id not yet present inserts it.
		        newFriends.put(updatedfriend.getId(), updatedfriend);
		        pendingFriends.compareAndSet(oldFriends, newFriends);
            } catch (TeamRepositoryException ex) {
                throw new RuntimeException(NLS.bind("Error occured updating a provisional friend with id: {0}", updatedfriend.getId()), ex);
            }
		}

		@Override
		public void removeFriend(IFriend friend) {
            try {
                HashMap<String,IFriend> oldFriends = pendingFriends.get();
                HashMap<String,IFriend> newFriends = new HashMap<String,IFriend>(oldFriends);
                // Removing an id that is absent leaves the copy equal to the original.
                newFriends.remove(friend.getId());
                pendingFriends.compareAndSet(oldFriends, newFriends);
            } catch (TeamRepositoryException ex) {
                throw new RuntimeException(NLS.bind("Error occured removing a provisional friend with id: {0}", friend.getId()), ex);
            }
		}
	}

	@Override
	public IFriend getFriendMatchForOauthDomain(String url) throws TeamRepositoryException {
        try
        {
            // Needs no admin permission, unlike the other lookups.
            return getFriendsConfig().getFriendMatchForOauthDomain(url);
        }
        catch(RuntimeException e)
        {
            // Storage failures arrive wrapped in RuntimeException; those caused by a
            // TeamRepositoryException are rewrapped in a new checked TeamRepositoryException for
            // the caller, and any other runtime exception is rethrown unchanged.
            if (e.getCause() instanceof TeamRepositoryException) throw new TeamRepositoryException(e);
            throw e;
        }
	}

}
