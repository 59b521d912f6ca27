package com.ibm.team.repository.service.internal;
import com.ibm.team.repository.common.DatabaseResourceExhaustedException;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorRecordHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.MediatorUtils;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.AbstractTransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdb.TransactionalStateCache;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.util.ItemURLRewriter;
import com.ibm.team.repository.service.internal.vvc.UnpersistedConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator,
							IItemContextMediator, IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator {

	private enum ChangeType { SAVE, INCOMPLETE_SAVE, DELETE }
    protected final static Log logger = LogFactory.getLog(RdbRepositoryDataMediator.class);
	
	private final IComponentMetadataProviderManagerService cmpms;

	private final AbstractTransactionalCurrentStateCache currentCache2;
	private final TransactionalStateCache stateCache2;

	private PendingRepositoryChanges pendingRepositoryChanges = new PendingRepositoryChanges();
	private Map<UUID, OptimisticItemLock> optimisticLocks = new HashMap<UUID, OptimisticItemLock>();
	private Map<IItemHandle, ChangeType> pendingChangeTypes = ItemUtil.<ChangeType>createItemIdKeyMap();
	
	// Defaults to on: partial fetches prune properties while copying from the cache.
	private final boolean prunePropertiesDuringCacheCopy = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.performance.unsetUnusedPropertiesDuringCacheCopy", true);
	// Defaults to off: requested properties are treated as exact, not as minimums.
	private final boolean propertiesOnFetchAreMinimums = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.performance.completeFetchedItems", false);

	private ArrayList<IRepositoryDataMediatorListener> listeners = new ArrayList<IRepositoryDataMediatorListener>();
	
	private <T extends IItem> void makeImmutableAndProtect(Collection<T> items) {
		for (T item : items) {
			if (item != null) {
				item.makeImmutable();
				item.protect();
			}
		}
	}
		
	private <T extends IItem> T makeImmutableAndProtect(T item) {
		if (item != null) {
			item.makeImmutable();
			item.protect();
		}
		return item;
	}

	private ManagedItem internalFetchCurrentState(IManagedItemHandle handle, boolean makeCopy, String[] properties) throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		ManagedItem item = null;
		// Without a copy, the shared cached instance is returned. That is allowed only when the
		// full item is wanted or fetched properties count as minimums.
		if (!makeCopy && (properties == COMPLETE || propertiesOnFetchAreMinimums)) {
			item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, false);
		} else if (properties == COMPLETE) {
			// we need a complete item, but are allowed to return a copy
			item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, true);
		} else if (prunePropertiesDuringCacheCopy) {
			// The cache copy is pruned to the requested properties as it is made.
			item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, true, properties);
		} else {
			/* explicit fetching of minimums is allowed
			 * but no prune specified: force a clean read then prune to requested props.
			 */
			item = (ManagedItem) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, true);
			// A missing item comes back as null and is passed through unchanged.
			if (item != null) {
				item = (ManagedItem) MediatorUtils.reduceItemToRequestedProperties(item, properties);
			}
		}
		
		return item;
	}

	private boolean hasBeenDeletedFromRepoInTxn(IItemHandle handle) {
		ChangeType type = pendingChangeTypes.get(handle);
		// Only a DELETE mark counts. A SAVE or INCOMPLETE_SAVE mark returns false.
		if (type == ChangeType.DELETE)
			return true;
		return false;
	}
	
	/**
	 * Returns a copy of the supplied item for saving to DB.
	 * The item copy is rewritten and, if requested, validated.
	 */
	private Item createImmutablePersistentCopyForSave(Connection conn, Item anItem, boolean isValidateItem) throws TeamRepositoryException {
		boolean isRewrite = true;
		return createImmutablePersistentCopy(conn, anItem, isRewrite, isValidateItem);
	}

	private Item createImmutablePersistentCopyForCache(Item anItem, boolean isValidateItem) throws TeamRepositoryException {
		boolean isRewrite = false;
		// Copies made for the cache get no connection and no URL rewrite.
		return createImmutablePersistentCopy(null, anItem, isRewrite, isValidateItem);
	}
	
	private Item createImmutablePersistentCopy(Connection conn, Item anItem, boolean isRewrite, boolean isValidateItem) throws TeamRepositoryException {
		// Redacted copies are refused outright.
		if(anItem.isRedactedCopy())
			throw new InternalRepositoryException("anItem redacted!");
		
		EObject original = (EObject)anItem.getAdapter(EObject.class);
		EObject immutableCopy = ItemEmfUtils.copyPersistent(original);		
		Item itemCopy = (Item) immutableCopy;
		if (anItem.isSimple()) {
			((SimpleItem) itemCopy).setPredecessor(((SimpleItem) anItem).getPredecessor());
		}
		// The rewrite happens before validation, so validation sees the rewritten values alongside
		// the source item.
		if (isRewrite) {
			rewriteItemOnSave(itemCopy, conn);
		}

		if (isValidateItem) {
			validateItemWithPossibleRewrites(itemCopy, anItem, isRewrite);
		}

		// Frozen only after the rewrite and validation, since both may still change the copy.
		itemCopy.makeImmutable();
		itemCopy.protect();
		return itemCopy;
	}
	
	private void rewriteItemOnSave(Item item, Connection connection) throws TeamRepositoryException {
		// Without mappings, the item is saved as it is.
		boolean isRewrite = hasMappings();
		if (isRewrite) {
			ItemURLRewriter.rewriteItemAndPopulateQueryableJPIMapping(item, getDependencies().getJPIMappingService(), true, cmpms, connection);
		}
	}

	private void queuePendingDelete(ItemHandle handle, boolean deleteCurrent) throws TeamRepositoryException {
		handle = getItemHandle(handle);
		// The DELETE mark is set before any cache entry is removed. Afterwards
		// invalidateCachedItemAfterTxn leaves this item alone.
		pendingChangeTypes.put(handle, ChangeType.DELETE);
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		if (!handle.isUnmanaged()) {
			// A contributor record's identities are also cached as contributor handles, so those
			// entries go as well. The state cache entries always go, while the current cache
			// entries go only with deleteCurrent.
			if (handle instanceof ContributorRecordHandle) {
				// found contributor -- is in cache, pull it and nuke the ids
				ContributorRecord cr = (ContributorRecord) currentCache2.get(handle, getConnectionProvider(), curTxnStatus, false);
				if (cr != null) {
					for (Object o1 : cr.getIdentities()) {
						ContributorIdentity id = (ContributorIdentity) o1;
						ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
						if (deleteCurrent)
							currentCache2.delete(ch, curTxnStatus);
						stateCache2.delete(ch, curTxnStatus);
					}
				}
			}
			if (deleteCurrent) {
				currentCache2.delete((IManagedItemHandle) handle, curTxnStatus);
				// In a configuration-aware server, the entry cached under the common configuration
				// is removed too. The caller's configuration is put back even if the delete
				// throws.
				if (SimpleServerDescription.INSTANCE.isConfigurationAware() && handle.getItemType().isStoreableInCommonConfiguration()) {
					TeamServiceContext currentTSC = TeamServiceContext.getCurrent();
					IConfiguration oldConfiguration = currentTSC.getConfiguration();
					currentTSC.setConfiguration(UnpersistedConfiguration.COMMON_CONFIGURATION);
					try {
						currentCache2.delete((IManagedItemHandle) handle, curTxnStatus);
					} finally {
						currentTSC.setConfiguration(oldConfiguration);
					}
				}
			}
		}
		// Runs for unmanaged handles as well, which have no current cache entry.
		stateCache2.delete(handle, curTxnStatus);
	}

	public void queuePendingState(Item newItem, Item predecessorState, boolean isCurrent, boolean isImmutable) throws TeamRepositoryException {
		updateCachesWithPendingState(newItem, predecessorState, isCurrent, isImmutable);
		// Set only after the caches were updated. It overwrites any earlier DELETE or
		// INCOMPLETE_SAVE mark for the item.
		pendingChangeTypes.put(newItem.getItemHandle(), ChangeType.SAVE);
	}

	public void updateCachesWithPendingState(Item newItem, Item predecessorState, boolean isCurrent, boolean isImmutable) throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		if (curTxnStatus == null)
			throw new InternalRepositoryException("Must be in a transaction");

		// A mutable item is replaced by an unvalidated immutable copy, so the caches never hold
		// the caller's instance.
		if(!isImmutable) {
			Item temp = createImmutablePersistentCopyForCache(newItem, false);
			newItem = temp;
		}

		if (newItem instanceof ContributorRecord) {
			ContributorRecord cr = (ContributorRecord) newItem;
			// Identities from both the old and the new record are invalidated, so an identity
			// removed by this save is not served from the caches.
			if (predecessorState != null) {
				ContributorRecord prevCr = (ContributorRecord) predecessorState;
				for (Object o : prevCr.getIdentities()) {
					ContributorIdentity id = (ContributorIdentity) o;
					ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
					stateCache2.invalidate(ch, curTxnStatus);
					currentCache2.invalidate(ch, curTxnStatus);
				}
			}

			for (Object o : cr.getIdentities()) {
				ContributorIdentity id = (ContributorIdentity) o;
				ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
				stateCache2.invalidate(ch, curTxnStatus);
				currentCache2.invalidate(ch, curTxnStatus);
			}

		}

		// The current cache is touched only for current states, but every state goes into the
		// state cache.
		if (isCurrent)
			currentCache2.replace((ManagedItem) newItem, curTxnStatus);
		stateCache2.add(newItem, curTxnStatus);
	}

	private ITransactionStatus getCurrentTransactionStatus() {
		RepositoryDatabase rd = RepositoryDatabase.getCurrentDatabase();
		ITransactionStatus curTxnStatus = rd.getCurrentTransactionStatus();
		// A finished transaction is rejected just like a missing one.
		if (curTxnStatus == null || curTxnStatus.isDone()) {
			throw new IllegalStateException("Should be in an active transaction");
		}
		return curTxnStatus;
	}
	
	@Override
	public void preCommitNotify() throws TeamRepositoryException {
		for (IRepositoryDataMediatorListener l : listeners) {
			l.preTransactionCommit();
		}

		// An identity map, so the exact lookup in findRequestOrigin matches only the very handle
		// instance that was recorded. Other instances of the same item fall back to the item id
		// search.
		final Map<IItemHandle, TeamRepositoryException> requestOrigins = new IdentityHashMap<IItemHandle, TeamRepositoryException>();
		try {
			executePendingChanges(requestOrigins);
			for (OptimisticItemLock lockData : optimisticLocks.values()) {
				lockData.applyLock(requestOrigins);
			}
			// Reached only when every change and lock succeeded. After a failure the locks stay
			// queued.
			optimisticLocks.clear();
		} catch (StaleDataException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new StaleDataException("Deferred operation failed", ex2);
		} catch (ItemNotFoundException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new ItemNotFoundException("Deferred operation failed", ex2);
		} catch (DatabaseResourceExhaustedException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			DatabaseResourceExhaustedException wrapper = new DatabaseResourceExhaustedException("Deferred operation failed", ex2);
			// The transaction log overflow hint would be lost in the new wrapper without this
			// copy.
			wrapper.setCouldBeTransactionLogOverflow(ex.getCouldBeTransactionLogOverflow());
			throw wrapper;
		} catch (InternalRepositoryException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new InternalRepositoryException("Deferred operation failed", ex2);
		} catch (TeamRepositoryException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new TeamRepositoryException("Deferred operation failed", ex2);
		} catch (UncheckedRepositoryException ex) {
			TeamRepositoryException ex2 = wrapWithOrigin(ex, requestOrigins);
			throw new UncheckedRepositoryException(ex2);
		}

		// Items marked INCOMPLETE_SAVE are dropped from the caches only after the pending changes
		// and locks have been written.
		Iterator<Map.Entry<IItemHandle, ChangeType>> itr = pendingChangeTypes.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<IItemHandle, ChangeType> entry = itr.next();
			IItemHandle handle = entry.getKey();
			ChangeType type = entry.getValue();
			
			if (type == ChangeType.INCOMPLETE_SAVE) {
				invalidateCachedItem(handle);
			}
		}
		
		pendingChangeTypes.clear();
	}
	
	@Override
	public void executePendingChanges() throws TeamRepositoryException {
		Map<IItemHandle, TeamRepositoryException> requestOrigins = new LinkedHashMap<IItemHandle, TeamRepositoryException>();
		executePendingChanges(requestOrigins);
	}

	private void executePendingChanges(final Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException {
		final Connection conn = getTxConnection();
		try {
			// Flushing stays off while queued changes run and is turned back on even if one fails.
			// The row receiver step runs after it is back on.
			FlushingMediatorService.disableFlush();
			
			PendingRepositoryChanges.PerConfigurationVisitor visitor = new PendingRepositoryChanges.PerConfigurationVisitor() {
				@Override
				public void visitConfiguration(IConfiguration configuration, Collection<PendingRepositoryChange> changes) throws TeamRepositoryException {
					// Each group of changes runs under its own configuration, and the caller's
					// configuration is restored afterwards, even on failure.
					IConfiguration currentConfig = TeamServiceContext.getCurrent().getConfiguration();
					try {
						TeamServiceContext.getCurrent().setConfiguration(configuration);
						
						for (PendingRepositoryChange change : changes) {
							change.execute(conn, requestOrigins);
						}
					} finally {
						TeamServiceContext.getCurrent().setConfiguration(currentConfig);
					}
				}
			};
			pendingRepositoryChanges.visitConfigurations(visitor);
			// Reached only when every change succeeded. After a failure the queue still holds all
			// of its changes.
			pendingRepositoryChanges.clear();
			
			for (IRepositoryDataMediatorListener l : listeners) {
				l.writtenPendingChanges();	
			}
		} finally {
			FlushingMediatorService.enableFlush();
		}
		IRowReceiver.Locator.executePendingChanges(conn);
	}

	private TeamRepositoryException wrapWithOrigin(Throwable t, Map<IItemHandle, TeamRepositoryException> requestOrigins) {
		TeamRepositoryException origin = findRequestOrigin(t, requestOrigins);
		if (origin == null)
			return new TeamRepositoryException("Unknown origin", t);
		// initCause works only once per exception, so an origin must not already have a cause set
		// when it is returned here.
		origin.initCause(t);
		return origin;
	}

	// Walks the cause chain and looks up each handle carried as exception data. An exact map hit
	// wins at once. Otherwise it remembers the origin whose handle has the same item id, and
	// returns null if two different origins match.
	private static TeamRepositoryException findRequestOrigin(Throwable t, Map<IItemHandle, TeamRepositoryException> requestOrigins) {
		// Try an exact match first, then fall back to a unique match by item id.
		boolean tooManyApproxOrigins = false;
		TeamRepositoryException approxOrigin = null;
		while (t != null) {
			if (t instanceof TeamRepositoryException) {
				TeamRepositoryException ex = (TeamRepositoryException) t;
				Object data = ex.getData();
				if (data != null && data instanceof ItemHandle) {
					ItemHandle handle = (ItemHandle) data;
					TeamRepositoryException origin = requestOrigins.get(handle);
					if (origin != null)
						return origin;
					if (!tooManyApproxOrigins) {
						for (Map.Entry<IItemHandle, TeamRepositoryException> entry : requestOrigins.entrySet()) {
							IItemHandle h = entry.getKey();
							TeamRepositoryException val = entry.getValue();
							if (h.sameItemId(handle)) {
								if (approxOrigin == null)
									approxOrigin = val;
								else if (approxOrigin == val)
									;
								else
									tooManyApproxOrigins = true;
								// Only the first entry with a matching item id is taken for each
								// cause in the chain.
								break;
							}
						}
					}
				}
			}
			t = t.getCause();
		}
		if (approxOrigin == null)
			return null;
		if (tooManyApproxOrigins)
			return null;
		return approxOrigin;
	}

	private void postTxnCacheCleanup() {
		pendingChangeTypes.clear();
	}
	
	@Override
	public void postCommitNotify() throws TeamRepositoryException {
		try {
			postTxnCacheCleanup();
		} finally {
			// Every listener is called even if cleanup or another listener fails. Failures are
			// only logged.
			for (IRepositoryDataMediatorListener l : listeners) {
				try {
					l.transactionCommitted();
				} catch (Throwable t) {
					// do not bail out here -- the listener execution has nothing to do with repository database state
					logger.error(t.getMessage(), t);
				}
			}
			// Listeners are dropped after each commit, so they must register again for the next
			// transaction.
			listeners.clear();
		}
	}
	
	
	public void invalidateCachedItemAfterTxn(final IManagedItemHandle itemHandle){
		ItemHandle handle = getItemHandle(itemHandle);
		// A pending delete takes precedence, and no deferred invalidation is recorded for it.
		ChangeType type = pendingChangeTypes.get(handle);
		if (type == ChangeType.DELETE)
			return;
		
		// Acted on in preCommitNotify. A later queuePendingState replaces this mark with SAVE.
		pendingChangeTypes.put(handle, ChangeType.INCOMPLETE_SAVE);
	}
	
	@Override
	public void invalidateCachedItem(IItemHandle itemHandle) throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		// Unmanaged handles live only in the state cache.
		if (!itemHandle.isUnmanaged()) {
			if (itemHandle instanceof ContributorRecordHandle) {
				// found contributor -- is in cache, pull it and zap the ids
				ContributorRecord cr = (ContributorRecord) currentCache2.get(itemHandle, getConnectionProvider(), curTxnStatus, false);
				if (cr != null) {
					for (Object o : cr.getIdentities()) {
						ContributorIdentity id = (ContributorIdentity) o;
						ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
						currentCache2.invalidate(ch, curTxnStatus);
						stateCache2.invalidate(ch, curTxnStatus);
					}
				}
			}
			currentCache2.invalidate((IManagedItemHandle) itemHandle, curTxnStatus);
		}
		stateCache2.invalidate(itemHandle, curTxnStatus);
	}

	@Override
	public void invalidateCachedItems(IItemHandle[] itemHandles) throws TeamRepositoryException {
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		for (int i = 0; i < itemHandles.length; i++) {
			IItemHandle itemHandle = itemHandles[i];
			if (!itemHandle.isUnmanaged()) {
				if (itemHandle instanceof ContributorRecordHandle) {
					// found contributor -- is in cache, pull it and zap the ids
					ContributorRecord cr = (ContributorRecord) currentCache2.get(itemHandle, getConnectionProvider(), curTxnStatus, false);
					if (cr != null) {
						for (Object o : cr.getIdentities()) {
							ContributorIdentity id = (ContributorIdentity) o;
							ContributorHandle ch = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id.getId(), null);
							currentCache2.invalidate(ch, curTxnStatus);
							stateCache2.invalidate(ch, curTxnStatus);
						}
					}
				}
				currentCache2.invalidate((IManagedItemHandle) itemHandle, curTxnStatus);
			}
			stateCache2.invalidate(itemHandle, curTxnStatus);
		}
	}
	
	public void invalidateCachedState(IItemHandle itemHandle) throws TeamRepositoryException {
		// Only unmanaged handles are accepted. Anything else throws IllegalArgumentException.
		if (!itemHandle.isUnmanaged())
			throw new IllegalArgumentException();
		stateCache2.invalidateState(itemHandle, getCurrentTransactionStatus());
	}

}
