/*
 * Keeps the server's list of friend servers as repository items, publishes that list as a
 * discovery document with an ETag, and tells plugged-in observers when a friend is created,
 * updated or removed. activate wires a FriendsConfig to the item-backed ItemBasedFriendStorage,
 * starts an extension registry whose listeners fill the shared activeObservers set, and moves
 * pending friends into the store as admin. The public add, update, remove and list methods first
 * assert an admin permission. Add and remove then do their check-and-change while synchronized on
 * the FriendsConfig, and notify the active observers after leaving that lock. deactivate undoes
 * the wiring, after which activeObservers is null again.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.AbstractFriendsConfigStorage;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendFactoryEx;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.friends.model.Friend;
import com.ibm.team.repository.internal.friends.model.FriendHandle;
import com.ibm.team.repository.internal.friends.model.FriendsFactory;
import com.ibm.team.repository.internal.friends.model.URL;
import com.ibm.team.repository.internal.friends.model.query.BaseFriendQueryModel;
import com.ibm.team.repository.internal.friends.model.util.FriendsUtil;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IPendingFriendsService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;

public class FriendsService extends BaseDiscoveryDocumentService implements IFriendsService, IInternalFriendsService {

	private static final Log logger = LogFactory.getLog(FriendsService.class.getName());
	/**
	 * Null until activate runs and again after deactivate. It is shared by reference with the
	 * listeners built in activate, which add and remove descriptors as observer services activate
	 * and deactivate. The copy-on-write set lets notify loops iterate while those listeners change
	 * it.
	 */
	private Set<IExtensionServiceElementDescriptor<IFriendsConfigObserver>> activeObservers = null;
	private FriendsConfig friendsConfig;
	/**
	 * Created and started in activate; stopped and cleared in deactivate.
	 */
	private FriendsConfigObserverRegistry registry;

	@Override
	protected void deactivate() {
		super.deactivate();
		// restore the default implementation of the FriendsConfig class
		FriendsConfig.getFriendsConfig(new DummyFriendsConfigStorage());
		
		// The null check keeps deactivate safe when activate never ran or failed before the
		// registry was created.
		if (registry!=null) {
			registry.stop();
			registry = null;
		}
		activeObservers = null;
	}
	
	@Override
	protected void activate() {
		super.activate();
		// The set must exist before createRegistryListener runs, because the listeners capture
		// this exact instance; replacing the field later would leave them updating an orphaned
		// set.
		this.activeObservers = new CopyOnWriteArraySet<IExtensionServiceElementDescriptor<IFriendsConfigObserver>>();
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IServerQueryService queryService = getService(IServerQueryService.class);
		// Every later getFriendsConfig call returns this instance, and its storage reads and
		// writes friend items through the two services fetched just above.
		friendsConfig = FriendsConfig.getFriendsConfig(new ItemBasedFriendStorage(itemService, queryService));
		registry = new FriendsConfigObserverRegistry();
		// The listener is attached before start so that no extension reported during start is
		// missed.
		registry.addListener(createRegistryListener(activeObservers));
		registry.start();
		try {
			// runAsAdmin hands back the runnable's return value instead of throwing it, so the
			// value is rethrown here and then caught. Either way a failure while moving pending
			// friends is only logged and does not stop activation.
			TeamRepositoryException ex = TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
				public TeamRepositoryException run() throws TeamRepositoryException {
					addPendingFriends();
					return null;
				}
			});
			if (ex != null) throw ex;
		} catch (TeamRepositoryException e) {
			logger.error("Error adding pending friends", e); //$NON-NLS-1$
		}
	}

	/**
	 * Copies each pending friend into this service's store through addNewFriend, so the duplicate
	 * checks and creation notifications apply to it too. A pending friend whose root services
	 * location already matches a stored friend is skipped silently. Any exception for one friend
	 * is logged and the loop moves on, so one bad entry does not block the rest. The success
	 * counter counts only friends actually added, so with 3 pending friends, one already present
	 * and one failing, it logs 1.
	 */
	private void addPendingFriends() {
		try {
			List<IFriend> pendingFriends = pendingFriendsService().getFriendsConfig().getFriends();
			int success = 0;
			if (!pendingFriends.isEmpty()) {
				logger.debug(NLS.bind(Messages.getServerString("FriendsService.PendingFriendsToMove"), Integer.valueOf(pendingFriends.size()))); //$NON-NLS-1$
				for (IFriend friend : pendingFriends) {
					// only add friends if the services location is new
					try {
						if (getFriendsConfig().getFriendMatchForRootServicesLocation(friend.getRootServicesLocation())==null) {
							addNewFriend(friend);
							success++;
						}
					} catch (Exception ex) {
						logger.error(NLS.bind(Messages.getServerString("FriendsService.MovePendingFriend.error"), friend.getId()), ex); //$NON-NLS-1$
					}
				}
				logger.debug(NLS.bind(Messages.getServerString("FriendsService.MovePendingFriends.success"), Integer.valueOf(success))); //$NON-NLS-1$
			}
		} catch (TeamRepositoryException ex) {
			logger.error(NLS.bind(Messages.getServerString("FriendsService.FetchPendingFriends.error"), ex)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Builds the registry listener. When an observer extension appears, its service descriptor
	 * gets the shared activation listener and is started. The debug message says "added but not
	 * activated" because the observer only joins activeObservers when that descriptor later
	 * reports activated. Removal runs in the opposite order: stop, then detach.
	 */
	private static ExtensionRegistryReaderListener<IFriendsConfigObserverDescriptor> createRegistryListener(final Set<IExtensionServiceElementDescriptor<IFriendsConfigObserver>> activeObservers) {
		final IExtensionServiceElementDescriptorListener<IFriendsConfigObserver> extensionListener = createExtensionListener(activeObservers);
		return new BasicExtensionRegistryReaderListener<IFriendsConfigObserverDescriptor>() {

			public void handleExtensionAdded(IConfigurationElement element, IFriendsConfigObserverDescriptor descriptor) throws Exception {
				IExtensionServiceElementDescriptor<IFriendsConfigObserver> serviceDesc = descriptor.getExtensionServiceElementDescriptor();
				serviceDesc.addListener(extensionListener);
				serviceDesc.start();
				logger.debug(NLS.bind("The friend observer \"{0}\" was added but not activated", serviceDesc.getImplementationClassAttribute())); //$NON-NLS-1$
			}

			public void handleExtensionRemoved(IConfigurationElement element, IFriendsConfigObserverDescriptor descriptor) throws Exception {
				IExtensionServiceElementDescriptor<IFriendsConfigObserver> serviceDesc = descriptor.getExtensionServiceElementDescriptor();
				serviceDesc.stop();
				serviceDesc.removeListener(extensionListener);
				logger.debug(NLS.bind("The friend observer \"{0}\" was removed", serviceDesc.getImplementationClassAttribute())); //$NON-NLS-1$
			}
		};
	}

	/**
	 * Create a {@link IExtensionServiceElementDescriptorListener} that tracks the active {@link IFriendsConfigObserver} implementations.
	 * 
	 * @param activeObservers	the set of active observers
	 * @return	listener wrapper
	 */
	private static IExtensionServiceElementDescriptorListener<IFriendsConfigObserver> createExtensionListener(final Set<IExtensionServiceElementDescriptor<IFriendsConfigObserver>> activeObservers) {
		return new IExtensionServiceElementDescriptorListener<IFriendsConfigObserver>() {

			// Only descriptors reported here are ever notified by the notifyFriend* methods.
			public void activated(IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor) {
				activeObservers.add(descriptor);
				logger.debug(NLS.bind("The friend observer \"{0}\" has been activated", descriptor.getImplementationClassAttribute())); //$NON-NLS-1$
			}

			public void	deactivated(IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor) {
				activeObservers.remove(descriptor);
				logger.debug(NLS.bind("The friend observer \"{0}\" has been deactivated", descriptor.getImplementationClassAttribute())); //$NON-NLS-1$
			}
		};
	}
	
	/**
	 * Hashes the state id of every friend item, in query order and in batches of 2048 handles, so
	 * any save or delete of a friend item changes the resulting Base64 tag. With no friends the
	 * tag is the digest of no input, which is still a fixed, valid value.
	 */
	@Override
	protected String getETag(String requestUrl) throws TeamRepositoryException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new TeamRepositoryException(e);
		}
		try {
			IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseFriendQueryModel.FriendQueryModel.ROOT);
			IItemQueryResult queryItems = queryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
			try {
				while (queryItems.hasNext()) {
					IItemHandle[] handles = queryItems.nextHandles(2048);
					for (IItemHandle handle : handles) {
						// A NoSuchAlgorithmException or an IOException from the encoding calls is
						// rethrown as a TeamRepositoryException.
						digest.update(handle.getStateId().getUuidValue().getBytes("UTF-8")); //$NON-NLS-1$
					}
				}
			} finally {
				queryItems.close();
			}
			byte[] digestBytes = digest.digest();
			return new String(Base64.encode(digestBytes), "ASCII"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	protected Content createContent(String requestUrl) throws TeamRepositoryException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				// The tag is computed from the items before the document is emitted from
				// friendsConfig, and both are returned together as one Content.
				String etag = getETag(requestUrl);
				friendsConfig.emitPublicFriendsDocument(bos);
				ByteBuffer contentBytes = ByteBuffer.wrap(bos.toByteArray());
				// Decodes the emitted bytes as UTF-8 text.
				String contentString = HttpUtil.CharsetEncoding.UTF8.toCharset().decode(contentBytes).toString();
				return new Content(etag, contentString);
			} finally {
				bos.close();
			}
		} catch (IOException exp) {
			throw new TeamRepositoryException(exp);
		}
	}
	
	@Override
	protected boolean isRenameStateChange() throws TeamRepositoryException {
		return false;
	}
	
	public FriendsConfig getFriendsConfig() throws TeamRepositoryException {
		return friendsConfig;
	}

	@Override
	protected Log getLogger() {
		return logger;
	}

	/**
	 * Maps between the IFriend values used by FriendsConfig and persisted Friend items. Write
	 * operations go through itemService, and lookups by id go through queryService. Checked
	 * repository failures are rethrown as RuntimeException, and getFriendMatchForOauthDomain in
	 * the outer class turns those back into a TeamRepositoryException. createFriend and the URI
	 * helpers touch neither service, which is why getFriendsWithFilter can build an instance with
	 * null services.
	 */
	static class ItemBasedFriendStorage extends AbstractFriendsConfigStorage {
		
		/**
		 * Marks a stored root services location that stands for a null URI.
		 */
		private static final String NULL_URI_PREFIX = "null:";	//$NON-NLS-1$

		/**
		 * Name of the string extension that holds the friend's SCR location, if it has one.
		 */
		protected static final String SCR_URL_EXTENSION_NAME = "com.ibm.team.repository.service.internal.discovery.ScrUrl";	//$NON-NLS-1$

		IRepositoryItemService itemService;
		private IServerQueryService queryService;

		public ItemBasedFriendStorage(IRepositoryItemService itemService, IServerQueryService queryService) {
			this.itemService = itemService;
			this.queryService = queryService;
		}

		/**
		 * New items get the application-managed context before the fields are copied and the item
		 * is saved. A save failure surfaces as a RuntimeException.
		 */
		public void addNewFriend(IFriend friend) {
			Friend newFriend = (Friend)Friend.ITEM_TYPE.createItem();
			newFriend.setContextId(IContext.APPLICATION_MANAGED);
			updateFriendItem(friend, newFriend);
			try {
				itemService.saveItem(newFriend);
			} catch (TeamRepositoryException e) {
				throw new RuntimeException(Messages.getClientString("FriendsService.FailedToSaveFriend"), e); //$NON-NLS-1$
			}
		}

		/**
		 * Copies every IFriend field onto the item. The OAuth domain list is cleared and rebuilt,
		 * so the item ends up with exactly the source's domains in the source's order. The SCR
		 * extension and the host consumer key are written only for IFriendEx sources, and the
		 * extension only when its URI is non-null.
		 */
		private void updateFriendItem(IFriend source, Friend target) {
			target.setConsumerKey(source.getOauthConsumerKey());
			target.setConsumerSecret(source.getOauthConsumerSecret());
			target.setTitle(source.getTitle());
			target.setId(source.getId());
			target.setInternal(source.isInternal());			
			target.setTrusted(source.isTrustedConsumer());
			// A null root services URI is stored as the prefix plus this item's own UUID, so each
			// null entry gets a distinct stored string.
			target.setRootServicesLocation(encodeUriAttribute(source.getRootServicesLocation(), target.getItemId()));
			
			if(source instanceof IFriendEx) {
				URI scrUri = ((IFriendEx)source).getScrLocation();
				if(scrUri != null) {
					((IExtensibleItem)target).setStringExtension(SCR_URL_EXTENSION_NAME, scrUri.toString());
				}
			}
			
			target.getOauthDomains().clear();
			for(String domain: source.getOauthDomainURIs()) {
				com.ibm.team.repository.internal.friends.model.URL url = FriendsFactory.eINSTANCE.createURL();
				url.setUrl(domain);
				target.getOauthDomains().add(url);
			}
			if(source instanceof IFriendEx) {
				target.setHostConsumerKey(((IFriendEx)source).getHostConsumerKey());
			}
		}

		/**
		 * Rebuilds an IFriend from a stored item. A stored root services value that is empty or
		 * starts with the null prefix comes back as a null URI, and an empty SCR extension becomes
		 * a null SCR URI.
		 */
		private IFriend createFriend(Friend source) {
			URI rootServicesURI = decodeUriAttribute(source.getRootServicesLocation());
			URI scrURI = null;
			String scrLocation = ((IExtensibleItem) source).getStringExtension(SCR_URL_EXTENSION_NAME);
			if (scrLocation != null && scrLocation.length() != 0) // just doing a null check isn't enough since we can't
			// distinguish a setting from the default value
			{
				scrURI = URI.create(scrLocation);
			}

			String id = source.getId();
			String title = source.getTitle();
			String consumerKey = source.getConsumerKey();
			String consumerSecret = source.getConsumerSecret();
			boolean internal = source.isInternal();
			boolean trusted = source.isTrusted();
			String hostConsumerKey = source.getHostConsumerKey();
			List<String> domains = new ArrayList<String>(source.getOauthDomains().size());
			for (com.ibm.team.repository.internal.friends.model.URL url : (List<URL>) source.getOauthDomains()) {
				domains.add(url.getUrl());
			}
			// The argument order here is the factory's signature: the host consumer key comes
			// before the trusted flag.
			return IFriendFactoryEx.FACTORY.createFriend(id, title, domains, rootServicesURI, scrURI, consumerKey, consumerSecret, internal,hostConsumerKey, trusted);
		}

		// When the root services URL is null, a uuid-based string
		// is stored instead.
		private String encodeUriAttribute(URI rootServicesUri, UUID targetId) {
			// For example, a null URI and an item UUID value u give the stored string "null:"
			// followed by u. decodeUriAttribute maps that back to null.
			if (rootServicesUri == null)
				return NULL_URI_PREFIX + targetId.getUuidValue();
			return rootServicesUri.toString();
		}

		private URI decodeUriAttribute(String value) {
			if (value == null || value.length() == 0)
				return null;
			// interpret as null URI
			if(value.startsWith(NULL_URI_PREFIX))
				return null;
			// URI.create throws IllegalArgumentException if the stored text is not a valid URI.
			return URI.create(value);
		}

		/**
		 * Queries friend items whose id attribute equals the given id and returns the first handle
		 * found, or null if there is none. Ids are not checked for uniqueness here, so with
		 * several matches only the first is seen. The result is closed on every path.
		 */
		private FriendHandle findFriendById(String id) throws TeamRepositoryException {
		
			BaseFriendQueryModel.FriendQueryModel model = BaseFriendQueryModel.FriendQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			IStringInputArg stringArg = query.newStringArg();
			query.filter(model.id()._eq(stringArg));
		
			IItemQueryResult result = queryService.queryItems(query, new Object[] { id });
			try {
				if (!result.hasNext()) {
					// Couldn't find friend
					return null;
				}
				return (FriendHandle) result.nextHandle();
			} finally {
				result.close();
			}
		}

		/**
		 * An id with no stored item is ignored, with no error. Otherwise the complete item is
		 * fetched with friend item access allowed, turned into a working copy, overwritten from
		 * the update and saved. Any failure is wrapped in a RuntimeException that names the
		 * friend's title.
		 */
		public void applyUpdatesToFriend(IFriend updatedfriend) {
			try {
				final FriendHandle friendHandle = findFriendById(updatedfriend.getId());
				if(friendHandle != null) {
					Friend friend = FriendItemAccessController.allowFriendItemAccess(new Callable<Friend>() {

						public Friend call() throws Exception {
							return (Friend) itemService.fetchItem(friendHandle, IRepositoryItemService.COMPLETE);
						}
					});
					friend = (Friend)friend.getWorkingCopy();
					updateFriendItem(updatedfriend, friend);							
					itemService.saveItem(friend);
				}				
			} catch(Exception e) {
				throw new RuntimeException(NLS.bind(Messages.getServerString("FriendsService.FailedToUpdateFriend"), updatedfriend.getTitle()), e); //$NON-NLS-1$
			}
			
		}

		/**
		 * Returns all stored friends, including internal ones, since no filter is applied. Handles
		 * come in batches of 2048, and each batch is fetched in one call with friend item access
		 * allowed. Any failure aborts the whole listing with a RuntimeException rather than
		 * returning a partial list.
		 */
		public List<IFriend> getFriends() {
			List<IFriend> friends = new ArrayList<IFriend>();
			try {
				BaseFriendQueryModel.FriendQueryModel model = BaseFriendQueryModel.FriendQueryModel.ROOT;
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			
				IItemQueryResult result = queryService.queryItems(query, new Object[0]);
				try {
					while (result.hasNext()) {
						final IItemHandle[] handles = result.nextHandles(2048);
						IItem[] fetchedItems = FriendItemAccessController.allowFriendItemAccess(new Callable<IItem[]>() {
	
							public IItem[] call() throws Exception {
								return itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
							}
							
						});
						for (IItem item : fetchedItems) {
							Friend friend = (Friend) item;
							friends.add(createFriend(friend));
						}
					}
				} finally {
					result.close();
				}
			
			} catch(Exception e) { 
				throw new RuntimeException(Messages.getServerString("FriendsService.FailedToListFriends"), e); //$NON-NLS-1$
			}
			
			return friends;
		}

		/**
		 * Deletes by id, not by title. An unknown id is only logged, and only a failed delete
		 * raises.
		 */
		public void removeFriend(IFriend friend) {
			try {
				FriendHandle friendHandle = findFriendById(friend.getId());
				if(friendHandle != null) {
					itemService.deleteItem(friendHandle);
				} else {
					Logger.getLogger("Debug234567Logger").logp(Level.INFO, getClass().getName(), "removeFriend", "234567: Cannot find friend handle by id: " + friend.getId());	//$NON-NLS-1$ //$NON-NLS-2$
				}			
			} catch (TeamRepositoryException e) {
				throw new RuntimeException(Messages.getClientString("FriendsService.FailedToDeleteFriend"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The duplicate check and the add run under one lock on the config, so two concurrent adds
	 * with the same title or root services URI cannot both pass the check. Observers are called
	 * after the lock is released. They see the friend only once it is stored, and a slow observer
	 * does not block other changes.
	 */
	public void addNewFriend(IFriend newFriend) throws IOException,
			TeamRepositoryException, URISyntaxException {
		getService(IPermissionService.class).assertPermission(
				"JazzAdmins"); //$NON-NLS-1$

		FriendsConfig config = getFriendsConfig();
		synchronized (config) {
			checkForDuplicates(config, newFriend);
			config.addNewFriend(newFriend);
		}
		notifyFriendCreated(newFriend);
	}

	/**
	 * Unlike addNewFriend, this runs no duplicate check and takes no lock on the config. The
	 * change is stored before observers are notified, and they are skipped entirely during
	 * migration.
	 */
	public void updateFriend(IFriend friend) throws TeamRepositoryException, IOException {
		getService(IPermissionService.class).assertPermission("JazzAdmins"); //$NON-NLS-1$
		getFriendsConfig().applyUpdatesToFriend(friend);
		if(!isRepositoryMigrating()) {
			notifyFriendUpdated(friend);
		}
	}

	/**
	 * Observers are not notified of friend updates while the repository is being migrated.
	 * 
	 * @return	<code>true</code> if the repository is being migrated, <code>false</code> otherwise
	 */
	private boolean isRepositoryMigrating() {
		// The property defaults to false, so observers are notified unless migration is explicitly
		// flagged.
		boolean migratingRepository= RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.migratingRepository", false); //$NON-NLS-1$
		return migratingRepository;
	}

	/**
	 * Runs the same duplicate checks as addNewFriend but stores nothing and notifies no one, so a
	 * caller can validate a friend before adding it.
	 */
	public void testAddFriend(IFriend newFriend)
			throws TeamRepositoryException, IOException {
		getService(IPermissionService.class).assertPermission(
				"JazzAdmins"); //$NON-NLS-1$

		FriendsConfig config = getFriendsConfig();
		synchronized (config) {
			checkForDuplicates(config, newFriend);
		}
	}

	/**
	 * Throws on the first conflict found. A matching root services location is checked first, and
	 * only when the new friend has one. The title is always checked. A friend with a null root
	 * services URI and a fresh title therefore passes, however many other friends also have a null
	 * URI.
	 */
	private void checkForDuplicates(FriendsConfig config, IFriend newFriend)
			throws TeamRepositoryException {
		URI rootServiceURI = newFriend.getRootServicesLocation();

		IFriend existing = null;
		if (rootServiceURI != null) {
			existing = config
					.getFriendMatchForRootServicesLocation(rootServiceURI);
			if (existing != null) {
				String message = NLS
						.bind(Messages
								.getClientString("FriendsService.DuplicateRootServices"), //$NON-NLS-1$
								rootServiceURI);
				throw new TeamRepositoryException(message);
			}
		}

		existing = config.getFriendMatchForTitle(newFriend.getTitle());
		if (existing != null) {
			String message = NLS.bind(Messages
					.getClientString("FriendsService.DuplicateTitle"), //$NON-NLS-1$
					newFriend.getTitle());
			throw new TeamRepositoryException(message);
		}

	}

	/**
	 * The admin permission is asserted before anything is read. An empty list gives a zero-length
	 * array, not null.
	 */
	public com.ibm.team.repository.service.internal.dto.FriendDTO[] getFriends(boolean includeInternal)
			throws TeamRepositoryException, IOException {
		getService(IPermissionService.class).assertPermission(
				"JazzAdmins"); //$NON-NLS-1$

		List<IFriend> friends = getFriendsConfig()
				.getFriends(includeInternal);
		if (friends.isEmpty())
			return new FriendDTO[0];

		List<FriendDTO> result = new ArrayList<FriendDTO>(friends.size());
		for (IFriend friend : friends) {
			result.add(createFriendDTO(friend));
		}

		return result.toArray(new FriendDTO[result.size()]);
	}

	/**
	 * Scans every friend, internal ones included, and returns the first IFriendEx whose host key
	 * exactly equals the trimmed argument, or null. Only the argument is trimmed, so a stored key
	 * with surrounding spaces never matches.
	 */
	public IFriend getFriendByHostConsumerKey(String hostConsumerKey) throws TeamRepositoryException {
		if (hostConsumerKey == null) {
			throw new IllegalArgumentException("hostConsumerKey must not be null");
		}
		hostConsumerKey = hostConsumerKey.trim();
		for (IFriend friend : getFriendsConfig().getFriends(true)) {
			if (friend instanceof IFriendEx) {
				String hostKey = ((IFriendEx)friend).getHostConsumerKey();
				if (hostKey != null && hostKey.equals(hostConsumerKey)) {
					return friend;
				}
			}
		}
		return null;
	}

	private FriendDTO createFriendDTO(IFriend friend) {
		return FriendsUtil.createFriendDTO(friend);
	}

	/**
	 * The lookup and the removal run under the config lock so the friend found is the one removed.
	 * An unknown title is only logged at debug level, with no exception and no notification.
	 */
	public void removeFriend(String title) throws IOException, TeamRepositoryException {
		getService(IPermissionService.class).assertPermission("JazzAdmins"); //$NON-NLS-1$
		FriendsConfig config = getFriendsConfig();
		IFriend friend = null;
		synchronized(config) {
			friend = config.getFriendMatchForTitle(title);
			if(friend != null) {
				config.removeFriend(friend);
			} else {
				logger.debug("WI234567: Cannot find friend by title: " + title); //$NON-NLS-1$
			}
		}
		if(friend != null) {
			notifyFriendRemoved(friend);
		} 		
	}

	/**
	 * The loop walks a snapshot of the copy-on-write set, so the contains check skips observers
	 * deactivated after the loop began. A descriptor with no implementation gets a
	 * missing-dependency warning instead. A failure from one observer is logged and does not stop
	 * the others.
	 */
	private void notifyFriendCreated(IFriend friend) {
		for (IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor : activeObservers) {
			try {
				if (activeObservers.contains(descriptor)) {
					IFriendsConfigObserver service = descriptor.getImplementation();
					if (service != null)
						service.notifyFriendCreated(friend);
					else
						logMissingDependencies(descriptor);
				}
			} catch (TeamServiceRegistryException e) {
				logger.error(Messages.getClientString("FriendsService.ErrorGettingObserverDescriptor"), e); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				logger.error(Messages.getClientString("FriendsService.ErrorFromChangeObserver"), e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 *
     * Log a warning message if a dependency can't be satisfied 
	 * @param descriptor dependency
	 */
	private void logMissingDependencies(IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor) {
		// The bundle name is passed in an Object array as the second argument, to fill the {1}
		// placeholder.
		String msg = NLS.bind(
						"friends config observer class=\"{0}\" , bundle=\"{1}\" is missing dependencies", //$NON-NLS-1$
						 descriptor.getImplementationClassAttribute(),
						 new Object[] { descriptor.getBundleSymbolicName() });
		logger.warn(msg);
	}
	
	/**
	 * Same snapshot, recheck and per-observer error handling as notifyFriendCreated, for updates.
	 */
	private void notifyFriendUpdated(IFriend friend) {
		for (IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor : activeObservers) {
			try {
				if (activeObservers.contains(descriptor)) {
					IFriendsConfigObserver service = descriptor.getImplementation();
					if (service != null)
						service.notifyFriendUpdated(friend);
					else
						logMissingDependencies(descriptor);
				}
			} catch (TeamServiceRegistryException e) {
				logger.error(Messages.getClientString("FriendsService.ErrorGettingObserverDescriptor"), e); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				logger.error(Messages.getClientString("FriendsService.ErrorFromChangeObserver"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Same snapshot, recheck and per-observer error handling as notifyFriendCreated, for removals.
	 */
	private void notifyFriendRemoved(IFriend friend) {
		for (IExtensionServiceElementDescriptor<IFriendsConfigObserver> descriptor : activeObservers) {
			try {
				if (activeObservers.contains(descriptor)) {
					IFriendsConfigObserver service = descriptor.getImplementation();
					if (service != null)
						service.notifyFriendRemoved(friend);
					else
						logMissingDependencies(descriptor);
				}
			} catch (TeamServiceRegistryException e) {
				logger.error(Messages.getClientString("FriendsService.ErrorGettingObserverDescriptor"), e); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				logger.error(Messages.getClientString("FriendsService.ErrorFromChangeObserver"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Builds one optional predicate from up to three AND-ed parts. String arguments are appended
	 * to args in the same order as newStringArg is called, so the two must stay in step. With
	 * filter "abc" and filterHostname set, the title must contain "abc" ignoring case, or the root
	 * services location must match "%://%abc%/%/%". That second pattern means "abc" comes after
	 * "://" and is followed by at least two more slashes. The third part excludes friends whose
	 * root services location begins with the server's configured URI.
	 */
	public List<IFriend> getFriendsWithFilter(String filter, boolean filterHostname, boolean includeInternal, boolean includeJts) throws TeamRepositoryException {
		
		BaseFriendQueryModel.FriendQueryModel model = BaseFriendQueryModel.FriendQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

		IPredicate predicate = null;
		List args = new ArrayList();
		// A null or empty filter adds no text condition, so only the internal and server
		// conditions apply, or none at all.
		if (filter != null && !filter.equals("")) { //$NON-NLS-1$
			predicate = model.title()._ignoreCaseLike(query.newStringArg());
			String titleFilter = "%"+filter+"%";	//$NON-NLS-1$	//$NON-NLS-2$
			args.add(titleFilter);
			if (filterHostname) {
				predicate = predicate._or(model.rootServicesLocation()._ignoreCaseLike(query.newStringArg()));
				String hostnameFilter = "%://%"+filter+"%/%/%";	//$NON-NLS-1$ //$NON-NLS-2$
				args.add(hostnameFilter);
			}
		}
		
		if(!includeInternal) {
			IPredicate includeInternalPredicate = model.internal()._isFalse();
			predicate = (predicate == null) ? includeInternalPredicate : predicate._and(includeInternalPredicate);
		}
		
		if(!includeJts) {
			String jtsUri = ((IServerDescriptionService)getService(IServerDescriptionService.class)).getConfiguredJazzTeamServerURI();
			// If no server URI is configured, nothing is excluded here even when includeJts is
			// false.
			if(jtsUri != null) {
				String jtsFilter = jtsUri + "%"; //$NON-NLS-1$
				IPredicate includeJtsPredicate = model.rootServicesLocation()._like(jtsFilter)._not();
				predicate = (predicate == null) ? includeJtsPredicate : predicate._and(includeJtsPredicate);
			}
		}
		
		if (predicate != null)	query.filter(predicate);
		
		IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
		IItemQueryResult queryItems = queryService.queryItems(query, args.toArray());
		List<IFriend> results = new ArrayList<IFriend>();
		try {
			// Built with null services because only createFriend, which uses neither service, is
			// called on it.
			ItemBasedFriendStorage friendUtil = new ItemBasedFriendStorage(null, null);
			while (queryItems.hasNext()) {
				IItemHandle[] handles = queryItems.nextHandles(2048);
				// Unlike ItemBasedFriendStorage.getFriends, this fetch does not go through
				// FriendItemAccessController.
				IItem[] friends = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItems(handles, IRepositoryItemService.COMPLETE);
				for (IItem friend : friends) {
					results.add(friendUtil.createFriend((Friend)friend));
				}
			}
		} finally {
			queryItems.close();
		}
		
		return results;
	}

	
	private IPendingFriendsService pendingFriendsService() {
		return getService(IPendingFriendsService.class);
	}
	
	/**
	 * The storage reports failures as RuntimeException. When the cause is a
	 * TeamRepositoryException, the runtime exception is wrapped in a new checked
	 * TeamRepositoryException. Any other runtime exception is rethrown unchanged.
	 */
	public IFriend getFriendMatchForOauthDomain(String url) throws TeamRepositoryException {
		try {
			return getFriendsConfig().getFriendMatchForOauthDomain(url);
		}catch(RuntimeException e) {
			if(e.getCause() instanceof TeamRepositoryException) {
				throw new TeamRepositoryException(e);
			}
			throw e;
		}
	}
}
