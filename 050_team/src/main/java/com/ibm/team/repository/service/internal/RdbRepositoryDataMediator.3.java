package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.MediatorUtils;
import com.ibm.team.repository.service.internal.dataaccess.delete.UnclaimedContentCleanup;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorage;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.rdb.AbstractTransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalStateCache;
import com.ibm.team.repository.service.internal.util.PreSaveCopier;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;

/**
 * Repository data access over the relational store. All reads and writes use the current
 * transaction's connection, and cache invalidation is tied to the current transaction status.
 */
@SuppressWarnings( { "unchecked", "rawtypes" })
public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator, IItemContextMediator, IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator {

	protected final static Log logger = LogFactory.getLog(RdbRepositoryDataMediator.class);

	private final IComponentMetadataProviderManagerService cmpms;
	private final AbstractTransactionalCurrentStateCache currentCache2;
	private final TransactionalStateCache stateCache2;

	// The item ids held here are passed to every ContentStorage this mediator creates.
	private PendingRepositoryChanges pendingRepositoryChanges = new PendingRepositoryChanges();
	
	// one copier shared by all saves of this mediator
	private final PreSaveCopier preSaveCopier = new PreSaveCopier();

	public void createUnmanagedItem(UnmanagedItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start createVersionable");
			logger.debug(Msg.create("parm => ", anItem));
		}
		// This check runs before any copy is made or any row is written.
		assertHasNoPendingRepositoryChange(anItem);

		IMediatorService svc = getMediatorServiceFor(anItem);

		// Copy for the cache. Don't validate it because it's called just before the save,
		// which will validate it.
		Item itemToCache = createImmutablePersistentCopyForCache(anItem, false);

		Connection conn = getTxConnection();

		// Only this copy is validated, since it is the one handed to the save.
		Item itemToSave = createImmutablePersistentCopyForSave(conn, anItem, true);
		// From here anItem names the save copy, so the caller's object is never passed to the
		// database layer.
		anItem = (UnmanagedItem) itemToSave;
		doSaveNewItemWithMediator(svc, anItem, conn);
		// The cache entry is queued only after the save returns without throwing. A failed save
		// leaves nothing queued.
		queuePendingState(itemToCache, null, false, true);

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end createVersionable ==> ", anItem));
		}

	}

	public void saveUnmanagedItem(UnmanagedItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start saveVersionable");
			logger.debug(Msg.create("parm => ", anItem));
		}
		// This check runs before any copy is made or any row is written.
		assertHasNoPendingRepositoryChange(anItem);

		IMediatorService svc = getMediatorServiceFor(anItem);

		// Copy for the cache. Don't validate it because it's called just before the save,
		// which will validate it.
		Item itemToCache = createImmutablePersistentCopyForCache(anItem, false);

		Connection conn = getTxConnection();
		// The copy is taken inside the transaction's connection, the same one the save uses.
		Item itemToSave = createImmutablePersistentCopyForSave(conn, anItem, true);
		anItem = (UnmanagedItem) itemToSave;

		// This stores over an existing unmanaged item, whereas createUnmanagedItem stores a new
		// one.
		svc.save(conn, anItem);
		queuePendingState(itemToCache, null, false, true);

		if (logger.isDebugEnabled()) {
			logger.debug("-- end saveVersionable");
		}

	}

	// This gives one value per handle, in the same order, and an empty array for no handles. A
	// null array or null element throws NullPointerException.
	public static String[] toItemIdValues(UnmanagedItemHandle[] handles) {
		String[] values = new String[handles.length];
		for (int i = 0; i < handles.length; i++) {
			UnmanagedItemHandle handle = handles[i];
			values[i] = handle.getItemId().getUuidValue();
		}
		return values;
	}

	// A fresh storage object is built on each call. It sees the pending item ids as they stand at
	// this moment, so ids queued later are not seen by an earlier instance.
	private ContentStorage newContentStorage() throws InternalRepositoryException {
		return new ContentStorage(getTxConnection(), cmpms.getMediatorDependencies(),
				pendingRepositoryChanges.allItemIds());
	}

	public boolean contentExists(UUID contentID) throws InternalRepositoryException {

		boolean result = false;
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start contentExists ==> ", contentID));
		}
		try {
			ContentStorage fs = newContentStorage();
			result = fs.contentExists(contentID);

		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToCheckContentExists"), //$NON-NLS-1$
					contentID, new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("-- end contentExists, returning =>").append(result).toString());
		}
		return result;

	}
	
	
	public UUID updateContent(StoredContent aContent) throws InternalRepositoryException {
		UUID updatedUUID = null;
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start updateFileContents ==> ", aContent));
		}
		ContentStorage fs = newContentStorage();
		try {
			updatedUUID = fs.updateContent(aContent);
		} catch (ContentStorageException e) { 
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToUpdate"), //$NON-NLS-1$
					aContent, new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("--end updateFileContents");
		}
		return updatedUUID;
	}


	public void updateState(Item originalState, Item workingCopy) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start updateState ==> ", workingCopy));
		}

		IManagedItemHandle handle = (IManagedItemHandle) workingCopy.getItemHandle();

		// get the current state
		Item currentState = internalFetchCurrentState(handle, false, IRepositoryItemService.COMPLETE);

		// currentState may be null if it has been deleted
		if (currentState == null) {
			throw new ItemNotFoundException(workingCopy);
		}

		boolean isCurrent;
		if (originalState.isSimple()) {
			// originalState will always be the current state
			isCurrent = true;
		} else {
			// A working copy based on an older state is not current. The update still goes
			// through, but the current-state cache is left alone below.
			isCurrent = currentState.sameStateId(workingCopy);
		}

		IItem predecessor = null;
		if (originalState.isAuditable()) {
			predecessor = (IItem) ((IAuditable) originalState).getPredecessorState();
		}

		boolean isRewrite = hasMappings();
		
		// make a copy ready for saving
		Collection<IContent> fileContentCollector = new ArrayList<IContent>();
		// A working copy that leaves modified or modifiedBy null takes the value from the original
		// state. Content found during the copy is gathered into fileContentCollector.
		Item readyToSave = preSaveCopier.copyForUpdate(predecessor, workingCopy, fileContentCollector,
				workingCopy.getModified() != null ? workingCopy.getModified() : originalState.getModified(),
				workingCopy.getModifiedBy() != null ? workingCopy.getModifiedBy() : originalState.getModifiedBy(),
				originalState.getStateId(), isRewrite, getTxConnection(),
				getDependencies().getJPIMappingService(), cmpms);

		// This validates the prepared copy rather than the caller's working copy, so it checks
		// what will actually be written.
		validateItemWithPossibleRewrites(readyToSave, originalState, isRewrite);

		IMediatorService mediatorService = getMediatorServiceFor(readyToSave);
		Connection conn = getTxConnection();

		mediatorService.updateState(conn, originalState, readyToSave, isCurrent);

		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		// The old state is invalidated only for the current transaction's status, so the cache can
		// tell it apart from other transactions.
		stateCache2.invalidateState(originalState, curTxnStatus); // invalidate the old state

		// The current-state entry changes only when the update replaced the current state.
		if (isCurrent) {
			currentCache2.invalidate((IManagedItemHandle) originalState, curTxnStatus);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end update state ==> ", workingCopy));
		}
	}

	public void saveContent(StoredContent aContent) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start saveFileContents ==> ", aContent));
		}
		ContentStorage fs = newContentStorage();
		try {
			// give it to the file system handler
			int i = fs.saveContent(aContent);
			// Exactly one stored row counts as success. A result of 0, 2 or more is reported as a
			// failure to save.
			if (i != 1) {
				String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.UnableToSave"), //$NON-NLS-1$
						aContent, new Object[0]);
				logger.error(msg);
				throw new InternalRepositoryException(msg);
			}
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToSave"), //$NON-NLS-1$
					aContent, new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("--end saveFileContents");
		}
	}

	public void readContent(UUID uuid, IStoredContentExtractor ex) throws InternalRepositoryException {
		if (logger.isDebugEnabled())
			logger.debug(Msg.create("-- start readFileContents ==> ", uuid.getUuidValue()));

		try {
			ContentStorage fs = newContentStorage();
			fs.readContent(uuid, ex);
			if (logger.isDebugEnabled())
				logger.debug("--end saveFileContents"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToRead"), uuid.getUuidValue(), //$NON-NLS-1$
					new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
	}

	public UUID getContentDeltaPredecessor(UUID uuid) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start getContentDeltaPredecessor ==> ", uuid.getUuidValue()));
		}

		try {
			ContentStorage fs = newContentStorage();
			UUID predID = fs.getDeltaPredecessor(uuid);
			if (logger.isDebugEnabled())
				logger.debug("--end getContentDeltaPredecessor"); //$NON-NLS-1$
			return predID;
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToGetDeltaPredecessor"), //$NON-NLS-1$
					uuid.getUuidValue(), new Object[0]);
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}

	}

	public void rememberFutureContent(String contentType, LineDelimiter lineDelimiter, UUID contentId, UUID parentId, InputStream in,
			long length, long storedLength, CompressionMethod compressionMethod, HashCode contentHashCode, String encoding) throws TeamRepositoryException {

		// The stored content is attributed to the contributor record of the calling context,
		// together with that item type's database id.
		UUID contributorId = TeamServiceContext.getCurrent().getContributorRecordUUID();
		int contributorTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(IContributorRecord.ITEM_TYPE);
		StoredContent storedContent = new StoredContent(contentId, false, contributorId, contributorTypeDBId, in, length, storedLength,
				contentType, lineDelimiter, null, parentId, compressionMethod, contentHashCode, encoding);
		// Save it
		saveContent(storedContent);
	}

	public void claimOrConfirmContent(Item item, Content content, boolean isImport) throws TeamRepositoryException {

		ContentStorage fs = newContentStorage();
		int owningItemTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(item.getItemType());
		boolean contentExists = fs.claimOrConfirmContent(content, item.getItemId(), owningItemTypeDBId, isImport);
		// false means the referenced content row is missing. This message is not localized, unlike
		// the others here.
		if (!contentExists) {
			String message = NLS.bind("Referenced content does not exist\n  item = {0}\n  content = {1}", //$NON-NLS-1$
					item.toString(), new Object[] { content.toString() });
			throw new TeamRepositoryException(message);
		}
	}

	public List<StoredContent> getContentMetadata(List<?> contents) throws TeamRepositoryException {
		ContentStorage fs = newContentStorage();
		return fs.getContentMetadata(contents);
	}

	public void fetchContent(UUID contentId, IRepositoryDataMediator.IContentReceiver callback,
			IContentReadPermissionChecker contentReadPermissionChecker) throws TeamRepositoryException {

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start fetchContent ==> ", contentId));
		}

		try {
			ContentStorage fs = newContentStorage();
			// A single id is visited through the list-based visitor.
			List contentIdList = Collections.singletonList(contentId);
			// the permission checker needs this mediator while the content is visited
			contentReadPermissionChecker.setRepositoryDataMediator(this);
			fs.visitContentById(contentIdList, true, callback, contentReadPermissionChecker);
			if (logger.isDebugEnabled())
				logger.debug("--end fetchContent"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToFetch"), contentId.getUuidValue(), //$NON-NLS-1$
					new Object[0]);
			// Fetch failures are logged at debug level only before they are wrapped and rethrown.
			logger.debug(msg, e);
			throw new InternalRepositoryException(msg, e);
		}

	}

	public void cleanupUnclaimedContent(long maxUnclaimedAgeMs) throws InternalRepositoryException {
		// maxUnclaimedAgeMs is in milliseconds; for example, 3600000 covers content left unclaimed
		// for longer than one hour.
		UnclaimedContentCleanup ucc = new UnclaimedContentCleanup(maxUnclaimedAgeMs);
		try {
			ucc.run(getTxConnection(), getQueryRewriter());
		} catch (SQLException e) {
			// SQL errors reach callers only as internal repository exceptions.
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
	}

	private long now() {
		return System.currentTimeMillis();
	}

	public UUID[] findAllItemIdsForType(EClass type) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findAllItemIdsForType");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List uuidList = migrationServiceFor(type).findAllItemIds(getTxConnection());
		// The array is sized to the list, so toArray fills it and returns that same array. An
		// empty result gives an empty array, never null.
		UUID[] uuidArray = new UUID[uuidList.size()];
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findAllItemIdsForType");//$NON-NLS-1$
		}
		return (UUID[]) uuidList.toArray(uuidArray);
	}

	public UUID[] findItemIdsModifiedBeforeForType(EClass type, Timestamp modifiedBefore) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findItemIdsModifiedBefore");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedItems = migrationServiceFor(type).findItemIdsModifiedBefore(getTxConnection(), modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findItemIdsModifiedBefore");//$NON-NLS-1$
		}
		// The array is sized to the list, so toArray fills it and returns that same array. An
		// empty result gives an empty array.
		UUID[] modifiedItemIds = new UUID[modifiedItems.size()];
		return (UUID[]) modifiedItems.toArray(modifiedItemIds);
	}

	public UUID[] findItemIdsModifiedBetweenForType(EClass type, Timestamp modifiedSince, Timestamp modifiedBefore)
			throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findModifiedItemIdsForType");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedItems = migrationServiceFor(type).findItemIdsModifiedBetween(getTxConnection(), modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findModifiedItemIdsForType");//$NON-NLS-1$
		}
		// The array is sized to the list, so toArray fills it and returns that same array. An
		// empty result gives an empty array.
		UUID[] modifiedItemIds = new UUID[modifiedItems.size()];
		return (UUID[]) modifiedItems.toArray(modifiedItemIds);
	}

	public UUID[] findDeletedItemIdsForType(EClass type, Timestamp modifiedSince, Timestamp modifiedBefore) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findDeletedItemsForType");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List deletedItems = migrationServiceFor(type).findDeletedItemIds(getTxConnection(), modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findDeletedItemsForType");//$NON-NLS-1$
		}
		// The array is sized to the list, so toArray fills it and returns that same array. An
		// empty result gives an empty array.
		UUID[] deletedItemIds = new UUID[deletedItems.size()];
		return (UUID[]) deletedItems.toArray(deletedItemIds);
	}

	public IItemQueryResult fetchDeletedItems(IItemType itemType, Timestamp deletedAfter, Timestamp deletedBefore)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchDeletedItems");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", itemType)); //$NON-NLS-1$
		}
		// The service is chosen by the EClass that the item type adapts to.
		EClass eClass = (EClass) itemType.getAdapter(EClass.class);
		IItemQueryResult result = serviceFor(eClass).fetchDeletedItems(getTxConnection(), itemType, deletedAfter, deletedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchDeletedItems");//$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Executes a non-paged modified migration query which includes handles to modified states
	 */
	public IItemHandle[] fetchModifiedStatesBefore(EClass type, UUID itemId, Timestamp modifiedBefore)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchModifiedStates");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}

		List modifiedStates = migrationServiceFor(type).fetchModifiedStatesBefore(getTxConnection(), itemId, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchModifiedStatesBefore");//$NON-NLS-1$
		}
		// The array is sized to the list, so toArray fills it and returns that same array. An
		// empty result gives an empty array.
		IItemHandle[] modifiedStateHandles = new IItemHandle[modifiedStates.size()];
		return (IItemHandle[]) modifiedStates.toArray(modifiedStateHandles);
	}

	/**
	 * Executes a non-paged modified migration query which includes handles to modified states
	 */
	public IItemHandle[] fetchModifiedStates(EClass type, UUID itemId, Timestamp modifiedSince, Timestamp modifiedBefore)
			throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchModifiedStates");//$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		List modifiedStates = migrationServiceFor(type).fetchModifiedStates(getTxConnection(), itemId, modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchModifiedStates");//$NON-NLS-1$
		}
		// The array is sized to the list, so toArray fills it and returns that same array. An
		// empty result gives an empty array.
		IItemHandle[] modifiedStateHandles = new IItemHandle[modifiedStates.size()];
		return (IItemHandle[]) modifiedStates.toArray(modifiedStateHandles);
	}

	/**
	 * Reduces each distinct item in the list to the requested properties and makes it immutable and protected.
	 */
	private <T extends Item> void reduceAndProtect(ArrayList<T> items, String[] properties) throws InternalRepositoryException {
		// The map is keyed by identity, not equals, so two equal but separate items are each
		// reduced and protected. A later slot holding an instance already seen is passed over.
		IdentityHashMap<T, Boolean> processed = new IdentityHashMap();
		ListIterator<T> itr = items.listIterator();
		while (itr.hasNext()) {
			T item = itr.next();
			// skip null records
			if (item == null) {
				continue;
			}
			if (!processed.containsKey(item)) {
				processed.put(item, Boolean.TRUE); // only records that the item has already been handled
				// This is a reference check, so only the COMPLETE array itself skips the
				// reduction. An equal array built elsewhere still goes through it.
				if (properties != IRepositoryItemService.COMPLETE) {
					item = (T) MediatorUtils.reduceItemToRequestedProperties(item, properties);
				}
				item.makeImmutable();
				item.protect();
				// This writes the reduced copy back; without it the list would keep the unreduced
				// original.
				itr.set(item);
			}
		}
	}

}
