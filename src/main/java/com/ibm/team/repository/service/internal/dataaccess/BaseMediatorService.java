package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.delete.AbstractBackgroundDeleter;
import com.ibm.team.repository.service.internal.dataaccess.delete.AuditDelete;
import com.ibm.team.repository.service.internal.dataaccess.delete.ContentCleanup;
import com.ibm.team.repository.service.internal.dataaccess.delete.ItemCleanup;
import com.ibm.team.repository.service.internal.util.ItemURLRewriter;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;

/**
 * Common implementation behavior for Mediator types.
 */
abstract class BaseMediatorService extends AbstractDocumentMediatorService implements IMediatorService {
	enum ItemKnownStatus {
		ITEM_DELETED,
		ITEM_EXISTS,
		ITEM_UNKNOWN
	}

	static final String ITEM_OF_ANOTHER_TYPE_MSG = Messages
			.getServerString("BaseMediatorService.itemOfAnotherType"); //$NON-NLS-1$
	
	static final String UNKNOWN_STATUS_MSG = Messages
			.getServerString("BaseMediatorService.unknownStatus"); //$NON-NLS-1$

	static final String ANOTHER_ITEM_EXISTS_MSG = Messages
		.getServerString("BaseMediatorService.sameItemId"); //$NON-NLS-1$

	static final String ITEM_IMPORTED_ALREADY_DELETED_MSG = Messages
		.getServerString("BaseMediatorService.itemToIMportAlreadyDeleted"); //$NON-NLS-1$

	static final String ITEM_TO_SAVE_ALREADY_DELETED_MSG = Messages
		.getServerString("BaseMediatorService.itemToSaveAlredayDeleted"); //$NON-NLS-1$

	static final String UNEXPECTED_NUMBER_OF_ROWS_MSG = Messages
			.getServerString("BaseMediatorService.unexpectedNumberOfRows"); //$NON-NLS-1$
	
	/**
	 * Only the second selected column, the item type DBID, is read from a row; the UUID column is
	 * not used.
	 */
	private static final String SELECT_ITEM_TYPE = "Select {ITEM_UUID}, {ITEM_TYPE_DBID} from {REPOSITORY.ITEM_TYPES} " //$NON-NLS-1$
																		+" where {ITEM_UUID} = ?"; //$NON-NLS-1$
	
	protected final EClass       clazz;
	protected final ItemType     itemType;
	protected final boolean      isAuditable;
	protected final boolean      isSimpleItem;
	protected final boolean      isVersionable;
	protected final boolean      isContentOwner;
	private Integer itemTypeDbId = null;
	private Object itemTypeInitializedFrom = null;
	
	protected BaseMediatorService(MediatorDependencies dependencies, EClass clazz) {
		super(dependencies);
		this.clazz = clazz;
		itemType = ItemUtil.itemTypeFor(clazz);
		isSimpleItem = itemType.isSimple();
		isAuditable  = itemType.isAuditable();
		isVersionable = itemType.isUnmanaged();
		isContentOwner = hasContentReference(clazz);
	}
	
	protected static final EClass CONTENT_CLASS = 
		RepositoryPackage.eINSTANCE.getContent();
	
	/**
	 * Walks persistent containment references, recursing into their target classes. It returns
	 * true on the first reference whose target is Content or a subtype of it, at any depth.
	 */
	@SuppressWarnings("unchecked")
	private static boolean hasContentReference( EClass clazz ) {
		List<EReference> references = clazz.getEAllReferences();
		for (EReference reference : references) {
			if (ItemUtil.isPersistent(clazz, reference) &&
					reference.isContainment()) {
				EClass refType = ItemUtil.getTargetClassIfFacade(reference);
				if (CONTENT_CLASS.isSuperTypeOf(refType)) {
					return true;
				} else {
					if (hasContentReference(refType)) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Delete an item from the database, removing it's HEAD entry and recording the removal.
	 * 
	 * @param conn
	 * @param handle
	 * @param contributor
	 * @return Returns true if the item was deleted, or false if the item was already deleted.
	 * @throws TeamRepositoryException
	 */
	protected boolean baseDelete( Connection conn, ItemHandle handle, ContributorHandle  contributor ) throws TeamRepositoryException {
		// The in-memory partial-deletion check comes before any query, so repeat deletes never
		// touch the database.
		if (isPartiallyDeleted(handle))
			return false;                              // 	Item is already deleted.
		
		Integer fetchedDbId = fetchItemType( conn, handle.getItemId() );
		// No type row means there is nothing stored to delete, so this is treated like an already
		// deleted item.
		if (fetchedDbId == null)
			return false;
		// A UUID stored under another item type must not be deleted through this mediator, so it
		// is an error rather than a false return.
		if (!fetchedDbId.equals(getItemTypeDbId(conn))) {
			InternalRepositoryException ex = new InternalRepositoryException(ITEM_OF_ANOTHER_TYPE_MSG);
			ex.setData( handle );
			throw ex;
		}
		IRowReceiver rr = getRowReciever(conn);
		DeleteItemRows.deleteItemTypeRow(handle, rr);
		// The current-state rows are removed only for items where isVersionable is false.
		if (!isVersionable)
			deleteCurrentStateRows(handle, rr);
		// The audit row records who deleted the item, at the row receiver's transaction time, with
		// the inverted content-owner flag.
		IRow row = new AuditDelete(handle, contributor.getItemId(), rr.transactionTime(), this.getItemTypeDbId(conn), !isContentOwner, false );
		rr.receiveInsert( row );
		return true;
	}
	
	/**
	 * Run a background delete on the given item.
	 * @param conn
	 * @param handle
	 * @throws TeamRepositoryException
	 */
	protected void baseBackgroundDelete( Connection conn, ItemHandle handle ) throws TeamRepositoryException {
		AbstractBackgroundDeleter del = new ContentCleanup( handle );
		runDeleter( conn, handle, del );
	}

	/**
	 * Rewrites the JPIs a fetched item holds into the URLs of this server. A failure of the
	 * mapping service is reported as an InternalRepositoryException, as other fetch failures are.
	 */
	protected static void rewriteItem(Item item, IJPIMappingService mappingService) throws InternalRepositoryException {
		try {
			ItemURLRewriter.rewriteItemOnFetch(item, mappingService);
		} catch (InternalRepositoryException e) {
			throw e;
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(e);
		}
	}

	/**
	 * Removes the rows that mark the current state of the item. Services that keep the
	 * current state elsewhere (in version tables) override this.
	 */
	protected void deleteCurrentStateRows(ItemHandle handle, IRowReceiver rr) throws TeamRepositoryException {
		DeleteItemRows.deleteCurrentStateIdRow(handle, rr);
	}

	/**
	 * Deletes every state of the auditable except currentState, which stays as the
	 * item's only state.
	 */
	protected void baseDeleteHistory(Connection conn, AuditableHandle handle, UUID currentState) throws TeamRepositoryException {
		IRowReceiver rr = getRowReciever(conn);
		DeleteItemHistoricalStates.deleteHistoricalStatesOfItem(handle, currentState, rr);
	}

	/**
	 * Run a Background Deleter
	 */
	protected void runDeleter( Connection conn, ItemHandle handle, AbstractBackgroundDeleter deleter ) throws TeamRepositoryException {
		try {
			deleter.run( conn, this.getQueryRewriter() );
		} catch (SQLException ex) {
			TeamRepositoryException ex2 = new TeamRepositoryException( ex );
			ex2.setData(handle);
			throw ex2;
		}
	}
	
	/**
	 * Determines whether the item exists in the database or not.
	 * 
	 * @param conn	a valid database connection
	 * @param handle	the handle for the item we need to determine the existence of
	 * @return boolean indicating whether the item being searched exists
	 * @throws TeamRepositoryException
	 * 
	 */ 
	public boolean itemExists(Connection conn, ItemHandle handle) throws TeamRepositoryException {
		
		ItemKnownStatus status = getItemKnownStatus(conn, handle, null);
		if (status == ItemKnownStatus.ITEM_EXISTS)
			return true;
		if (status == ItemKnownStatus.ITEM_DELETED)
			return false;
		// A deleted item and one never stored both count as absent here. The throw below is
		// reached only for a status outside the three constants.
		if (status == ItemKnownStatus.ITEM_UNKNOWN)
			return false;
		
		throw new InternalRepositoryException(NLS.bind(UNKNOWN_STATUS_MSG, new Object[]{status}));
	}
	
	/**
	 * Determine whether an item is partially deleted and 
	 * return a boolean indicating the state
	 * @param itemId The item id to check
	 * @return true if item is being deleted or is deleted. This will 
	 * be true even if the item is only partially deleted.
	 */
	protected boolean isPartiallyDeleted(UUID itemId) {
		ItemHandle handle = (ItemHandle) itemType.createItemHandle(itemId, null);
		return ItemCleanup.isPartiallyDeleted(handle);
	}
	
	/**
	 * Determine whether an item is partially deleted and 
	 * return a boolean indicating the state
	 * @param handle The handle to check
	 * @return true if item is being deleted or is deleted. This will 
	 * be true even if the item is only partially deleted.
	 */
	protected static boolean isPartiallyDeleted( ItemHandle handle ) {
		return ItemCleanup.isPartiallyDeleted(handle);
	}
	
	protected ItemKnownStatus getItemKnownStatus(Connection conn, ItemHandle handle, ItemImportStatus itemStatus) throws TeamRepositoryException {
		// Partial deletion is checked before the import status, so a deleted item reports
		// ITEM_DELETED even when the import status says it was already imported. Any other status
		// value falls through.
		int pdStatus = ItemCleanup.getPartialDeletionStatus(handle);
		if (pdStatus == 3) // Item is fully deleted.
			return ItemKnownStatus.ITEM_DELETED;
		if (pdStatus == 1) // Item is being deleted.
			return ItemKnownStatus.ITEM_DELETED;
		
		// A known import status decides the answer without a database lookup.
		if (itemStatus == ItemImportStatus.ITEM_ALREADY_IMPORTED)
			return ItemKnownStatus.ITEM_EXISTS;
		if (itemStatus == ItemImportStatus.ITEM_IS_NEW)
			return ItemKnownStatus.ITEM_UNKNOWN;
		
		Integer fetchedDbId = fetchItemType( conn, handle.getItemId() );
		if (fetchedDbId == null)
			return ItemKnownStatus.ITEM_UNKNOWN;
		if (fetchedDbId.equals(getItemTypeDbId(conn)))
			return ItemKnownStatus.ITEM_EXISTS;
		
		//  The item id already exists with another type.  This is a uuid conflict error.
		ItemType existingType = ItemTypesToDBIDs.INSTANCE.getType(fetchedDbId);
		IItemHandle existingHandle = existingType.createItemHandle(handle.getItemId(), null);
		IItemHandle newHandle = handle;
		// A handle that has full state is reported through its full state's handle.
		if (newHandle.hasFullState())
			newHandle = newHandle.getFullState().getItemHandle();
		String msg = NLS.bind( ANOTHER_ITEM_EXISTS_MSG,  new Object[]{existingHandle,newHandle} );
		TeamRepositoryException ex = new TeamRepositoryException(msg);
		ex.setData( handle );
		throw ex;
	}

	/**
	 * Determines whether the item exists in the database or not before an
	 * import is run.  A deleted item will not exist.
	 * 
	 * @param conn	a valid database connection
	 * @param handle	the handle for the item we need to determine the existence of
	 * @return boolean indicating whether the item being searched exists
	 * @throws TeamRepositoryException
	 * 
	 */ 
	protected boolean itemExistsPreImport(Connection conn, ItemHandle handle, ItemImportStatus itemStatus) throws TeamRepositoryException {
		ItemKnownStatus status = getItemKnownStatus(conn, handle,  itemStatus);
		if (status == ItemKnownStatus.ITEM_EXISTS)
			return true;
		if (status == ItemKnownStatus.ITEM_UNKNOWN)
			return false;
		IItemHandle newHandle = handle;
		if (newHandle.hasFullState())
			newHandle = newHandle.getFullState().getItemHandle();
		String msg = NLS.bind( ITEM_IMPORTED_ALREADY_DELETED_MSG, new Object[]{status,newHandle} );
		// Only ITEM_DELETED gets here. Importing onto a deleted item is reported as stale data.
		throw new StaleDataException(msg, handle);
	}
	
	protected boolean itemExistsPreSave(Connection conn, ItemHandle handle) throws TeamRepositoryException {
		ItemKnownStatus status = getItemKnownStatus(conn, handle, null);
		if (status == ItemKnownStatus.ITEM_EXISTS)
			return true;
		if (status == ItemKnownStatus.ITEM_UNKNOWN)
			return false;
		IItemHandle newHandle = handle;
		if (newHandle.hasFullState())
			newHandle = newHandle.getFullState().getItemHandle();
		String msg = NLS.bind( ITEM_TO_SAVE_ALREADY_DELETED_MSG, new Object[]{status,newHandle} );
		// Only ITEM_DELETED gets here. Saving a deleted item is reported as stale data.
		throw new StaleDataException(msg, handle);
	}

	/**
	 * Caches the DBID against the identity of the types map it was read from. When
	 * ItemTypesToDBIDs hands out a different map instance, the next call looks the DBID up again,
	 * even if the new map has equal contents. The lock keeps the DBID and its source map updated
	 * as a pair.
	 */
	private void initItemTypeDbId() throws InternalRepositoryException {
		synchronized ( this ) {
			Map currentAllTypes = ItemTypesToDBIDs.INSTANCE.getTypesMap();
			// Identity comparison is intended: it only tells whether the map instance has been
			// replaced.
			if (itemTypeInitializedFrom == currentAllTypes)
				return;
			itemTypeDbId = ItemTypesToDBIDs.INSTANCE.getDBID( clazz );
			itemTypeInitializedFrom = currentAllTypes;
		}
	}
	
	/**
	 * Get the Item Type DbId, refreshing it lazily when the known item types change.
	 */
	public Integer getItemTypeDbId(Connection conn) throws InternalRepositoryException {
		initItemTypeDbId();
		return itemTypeDbId;
	}
	
	/**
	 * Get the Item Type DbId as an int.
	 */
	public int getItemTypeDbIdInt(Connection conn) throws InternalRepositoryException {
		// Unboxing throws NullPointerException if no DBID is known for clazz.
		return getItemTypeDbId(conn).intValue();
	}


	protected Integer fetchItemType(Connection conn, UUID itemId ) throws InternalRepositoryException {
		List data = MediatorUtils.fetchData( conn, getQueryRewriter().rewriteQuery(SELECT_ITEM_TYPE), 
		                               new int[]   {4     }, 
		                               new Object[]{itemId},
		                               new int[]   {1, 2    },
                                                                                                               0 );
		// Zero rows means the UUID has no type row, and null is returned. More than one row is an
		// error.
		if (data.isEmpty())
			return null;
		if (data.size() > 1)
			throw new InternalRepositoryException( 
					NLS.bind(UNEXPECTED_NUMBER_OF_ROWS_MSG, new Object[]{data.size()} ));
		Object[] row = (Object[]) data.get(0);
		// The DBID column may come back as a BigDecimal or an Integer depending on the JDBC
		// driver. Any other type fails the cast.
		Integer fetchedDbId = (row[1] instanceof BigDecimal) ? 
				((BigDecimal)row[1]).intValue() : 
				((Integer)row[1]).intValue();
		return fetchedDbId;
	}
}
