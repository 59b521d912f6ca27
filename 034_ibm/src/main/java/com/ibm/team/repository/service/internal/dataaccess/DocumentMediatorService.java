/*
 * Stores and reads repository items of one EMF class as serialized documents in the ITEM_STATES
 * table, with a current-state pointer in ITEM_CURRENTS for auditable types. Reads build SQL with
 * placeholder names in braces, pass it through the query rewriter, and then run it through
 * MediatorUtils.fetchData, FetchRows or QueryByBlocksFactory. Writes run no SQL directly: they
 * build IRow objects (item-current rows, LOB rows and delete rows) and hand them to the
 * connection's row receiver as early updates, inserts, updates or deletes. Auditable, simple and
 * versionable types each take their own branch in most methods. When the deferredItemInsertsMode
 * system property is set, stored keys are read and written with their first character replaced by
 * '-'.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.ItemQueryResult;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.emf.ecore.EClass;

public final class DocumentMediatorService extends AbstractSerializedDocumentMediatorService implements IMediatorService, IMigrationMediatorService, IDataAccessConstants{
	/**
	 * Localized messages are resolved once, when the class is loaded, and then reused by every
	 * instance.
	 */
	static final String ERROR_FETCHING_DELETED_ITEMS_MSG = Messages.getServerString("DocumentMediatorService.errorFetchingDeletedItems"); //$NON-NLS-1$
	static final String	UNABLE_TO_EXTRACT_STREAM_MSG = Messages.getServerString("DocumentMediatorService.unableToExtractBinaryStream"); //$NON-NLS-1$

	/**
	 * Set in the constructor and never reassigned afterwards; the shared generic mediator that
	 * this per-type service registers itself with.
	 */
	private GenericDocumentMediatorService genericMediator;
	/**
	 * Evaluated once per instance in the field initializer, before the constructor body runs;
	 * every LOB row this instance builds is passed this flag.
	 */
	private final boolean useGZIP=shouldUseGZIPCompression();
	
	/**
	 * The service registers itself with the generic mediator before storing the reference, so a
	 * null genericMediator fails here, before any field is set.
	 */
	public DocumentMediatorService(MediatorDependencies dependencies, EClass clazz, GenericDocumentMediatorService genericMediator) {
		super(dependencies, clazz);
		genericMediator.addDMS(this);
		this.genericMediator=genericMediator;
	}
	
	/**
	 * Returns a constant, so useGZIP is true for every instance.
	 */
	private boolean shouldUseGZIPCompression()
	{
		return true;
	}
	
	public IGenericMediatorService getGenericMediatorService(){
		return genericMediator;
	}
	
	/**
	 * All of the work, including deciding whether anything was deleted, is done by baseDelete in
	 * the parent class.
	 */
	public void delete(Connection conn, ItemHandle handle, ContributorHandle contributor) throws TeamRepositoryException {
		if (!baseDelete(conn, handle, contributor))
			return;
	}
	
	/**
	 * States are not removed one by one here; the whole request goes through delete.
	 */
	public void deleteAllStates(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor) throws TeamRepositoryException {
		delete(conn, anItemHandle, contributor);
	}

	/**
	 * For the item characterized by the indicated itemHandle, delete all history objects related to that item whose state 
	 * identifiers precede the current state identifier (while still maintaining the original item history root identifier).
	 */	
	public void deleteHistory(Connection conn, AuditableHandle anAuditableHandle, UUID currentState) throws TeamRepositoryException{
		// Delegates entirely to the parent class, which keeps the history root while removing the
		// older states.
		super.baseDeleteHistory(conn, anAuditableHandle, currentState);
	}

	/**
	 * Find items of the same type that have been modified before modifiedBefore.
	 */
	public List findItemIdsModifiedBefore(Connection conn,
			Timestamp modifiedBeforeTime) 
		throws InternalRepositoryException {
		// The bound is strict, so states modified exactly at modifiedBeforeTime are not counted;
		// DISTINCT gives each item once, however many of its states match.
		String s = getQueryRewriter().rewriteQuery("select distinct {S.ITEM_UUID} from {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} where {S.MODIFIED} < ? AND {S.ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
		// Each type code lines up by position with one query parameter: the first with the
		// timestamp, the second with the item type database id.
		int[] is = {3, 0};
		
		// The item type database id limits the result to this mediator's type, even though the
		// table holds states of every type.
		List rows = MediatorUtils.fetchData(conn, s, is, new Object[] {modifiedBeforeTime, getItemTypeDbId(conn)}, new int[] {1}, 0);
		// Each Object[] row is replaced in place by its UUID, so the list that is returned holds
		// UUIDs rather than rows.
		ListIterator iter = rows.listIterator();
		while (iter.hasNext()) {
			Object[] row = (Object[]) iter.next();
			String rawUUID = (String)row[0];
			UUID itemId = UUID.valueOf(rawUUID);
			iter.set(itemId);
		}
		return rows;
	}
	
	/**
	 * Find items of the same type that have been modified after "modifiedSince" and before "modifiedBefore".
	 */
	public List findItemIdsModifiedBetween(Connection conn,
			Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) 
		throws InternalRepositoryException {
		// The window is open at the start and closed at the end: with calls for (t0,t1] and then
		// (t1,t2], a state modified exactly at t1 is returned only by the first call.
		String s = getQueryRewriter().rewriteQuery("Select Distinct {S.ITEM_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.MODIFIED} > ? And {S.MODIFIED} <= ? AND {S.ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
		int[] is = {3, 3, 0};
		
		// Parameter order must follow the placeholders: since, then before, then the type id, with
		// matching type codes in the array above.
		List rows = MediatorUtils.fetchData(conn, s, is, new Object[] {modifiedSinceTime, modifiedBeforeTime, getItemTypeDbId(conn)}, new int[] {1}, 0);
		// The row-to-UUID conversion is done in place, as in findItemIdsModifiedBefore.
		ListIterator iter = rows.listIterator();
		while (iter.hasNext()) {
			Object[] row = (Object[]) iter.next();
			String rawUUID = (String)row[0];
			UUID itemId = UUID.valueOf(rawUUID);
			iter.set(itemId);
		}
		return rows;
	}
	
	/**
	 * see {@link IMediatorService#fetchDeletedItems}
	 */
	public IItemQueryResult fetchDeletedItems(Connection connection, IItemType type,
			Timestamp deletedAfter, Timestamp deletedBefore)
		throws TeamRepositoryException {
		// A single output column (the item UUID) is read from each row of the query chosen below.
		int[] outputShape = new int[]{4};
		String query;
		int[] parmTypes;
		Object[] parameters;
		// Only deletedAfter set: the range is open-ended on the upper side, and the lower bound is
		// inclusive.
		if (deletedAfter != null && deletedBefore == null) {
			query = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ?"); //$NON-NLS-1$
			parmTypes = new int[]{0, 3};
			parameters = new Object[]{getItemTypeDbId(connection), deletedAfter};
		} else if(deletedAfter == null && deletedBefore !=null) {
			query = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} <= ?"); //$NON-NLS-1$
			parmTypes = new int[]{0, 3};
			parameters = new Object[]{getItemTypeDbId(connection), deletedBefore};
		} else {
			query = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ? And {DELETED_WHEN} <= ?"); //$NON-NLS-1$
			parmTypes = new int[]{0, 3, 3};
			parameters = new Object[]{getItemTypeDbId(connection), deletedAfter, deletedBefore};
		}
	
		// The rows are wrapped in an ItemQueryResult tagged with the requested type, so they are
		// consumed later through that result rather than read here.
		try {
			QueryFetchRows data = new QueryFetchRows(connection, query, parmTypes, parameters, outputShape, getProvider());
			IItemQueryResult result = new ItemQueryResult(data, type);
			return result;
		} catch(SQLException e) {
			// Any SQLException thrown while setting up the fetch is rethrown as a
			// TeamRepositoryException that carries the deleted-items message.
			throw TeamRepositoryExceptionHelper.wrapException(ERROR_FETCHING_DELETED_ITEMS_MSG, e);
		}
	}


	/**
	 * Returns true only if a row matches both the item id and the state id of the handle; a handle
	 * whose state belongs to another item gives false.
	 */
	public boolean itemStateExists(Connection connection, final ItemHandle itemHandle)
	  throws InternalRepositoryException
	{
		// Both ids are read from the handle up front, so a handle without a state id fails here,
		// before any query is run.
		final Object[] parameters = new Object[] { itemHandle.getItemId().getUuidValue(), itemHandle.getStateId().getUuidValue() };
		String query="Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Where {A.ITEM_UUID} = ? and {A.KEY_UUID} = ?"; //$NON-NLS-1$
		
		query= getQueryRewriter().rewriteQuery(query);
		// A one-element array lets the anonymous FetchRows subclass record a found row, because a
		// local variable it captures must be final.
		final UUID[] current= new UUID[1];
		current[0]=null;
		FetchRows fetcher;
		try {
			fetcher = new FetchRows(connection, query, parameters) {
				protected void processRow() throws SQLException {
					UUID stateId = UUID.valueOf(getString(1));
					current[0]=stateId;
				}
			};
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(ERROR_FETCHING_ITEM_MSG, e);
		}
		
		// Rows are processed only when execute runs, so current[0] stays null until this call has
		// returned.
		fetcher.execute();
		if(current[0]!=null)
			return true;
		return false;
	}

	/**
	 * Returns every stored state of a single item; for auditable types the current state comes
	 * first, and all other states follow in the order the database returns them.
	 */
	public ItemHandle[] fetchAllStates(Connection conn, final UUID itemId) throws InternalRepositoryException {
		// Simple items keep one state keyed by their item id, so a list of all states is not
		// supported for them.
		if(isSimpleItem) throw new InternalRepositoryException(new UnsupportedOperationException());
		Object [] parameters = new Object[]{itemId.getUuidValue()};
		String query;
		final boolean includesCurrentAuditableState;
		// Auditable types join ITEM_CURRENTS so that each row also carries the current state id,
		// which is needed to move that state to the front.
		if(isAuditable){
			query="Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ?"; //$NON-NLS-1$
			includesCurrentAuditableState=true;
		} else {
			query="Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {A.ITEM_UUID} Where {A.ITEM_UUID} = ?"; //$NON-NLS-1$
			includesCurrentAuditableState=false;
		}
		query= getQueryRewriter().rewriteQuery(query);
		
		// Holds the current state id, read from column 2 of the first row only; every row comes
		// from the same item, so every row carries the same value.
		final UUID[] current= new UUID[1];
		final List<ItemHandle> handles=new ArrayList<ItemHandle>();
		FetchRows fetcher;
		try {
			fetcher = new FetchRows(conn, query, parameters) {
				protected void processRow() throws SQLException {
					UUID stateId = UUID.valueOf(getString(1));
					
					ItemHandle itemHandle= (ItemHandle) itemType.createItemHandle(itemId, stateId);
					// For example, if the rows are s1, s3, s2 and the current state is s3, the
					// list becomes s1, then s3 moved to the front, then s2, giving [s3, s1, s2].
					if(includesCurrentAuditableState){
						if(current[0]==null)
							current[0] =UUID.valueOf(getString(2));
						if(stateId.equals(current[0]))
							handles.add(0, itemHandle);
						else
							handles.add(itemHandle);
					} else {
						handles.add(itemHandle);
					}
				}
			};
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(ERROR_FETCHING_ITEM_MSG, e);
		}
		// If the item has no stored state, no rows are processed and an empty array is returned.
		fetcher.execute();
		
		ItemHandle[] results= new ItemHandle[handles.size()];
		
		return handles.toArray(results);		
	}

	/**
	 * This mediator does not work with configurations, so this method always throws and must not
	 * be routed to this class.
	 */
	@Override
	public ItemHandle[] fetchAllStatesWithConfigurations(Connection conn, UUID itemUuid,
			List<IConfiguration> configurations, Timestamp modifiedSince) throws InternalRepositoryException {
		throw new IllegalStateException("This method should not be invoked on a non-configuration-aware mediator");
	}
	
	/**
	 * Batch form of fetchAllStates; unlike the single-item form, it puts no current state first,
	 * and handles for different items may come back interleaved.
	 */
	public ItemHandle[] fetchAllStates(Connection conn, final UUID[] itemIds)
			throws InternalRepositoryException {
		if(isSimpleItem) throw new InternalRepositoryException(new UnsupportedOperationException());

		// In deferred-inserts mode, each item is looked up on its own through the single-item
		// method, and the per-item results are joined in the order of itemIds.
		if (Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode")) { //$NON-NLS-1$
			List<ItemHandle> l = new LinkedList<ItemHandle>();
			for (UUID itemId : itemIds) {
				l.addAll(Arrays.asList(fetchAllStates(conn, itemId)));
			}
				
			return l.toArray(new ItemHandle[l.size()]);
		}
		
		// The query text ends in IN; the item id values passed to QueryByBlocksFactory.exec
		// complete it.
		String query = getQueryRewriter().rewriteQuery(
				"Select {A.KEY_UUID}, {A.ITEM_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_TYPES C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} in "); //$NON-NLS-1$
		// Raw id strings are what the IN list compares against; a null entry in itemIds throws a
		// NullPointerException here.
		Object[] itemIdValues = getRawValues(itemIds);
		
		final List<IItemHandle> handles = new LinkedList<IItemHandle>();
		// The result set is opened before the try block; from here on, it must be either handed to
		// a FetchRows or closed.
		ResultSet rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
		FetchRows fetcher;
		try {
			// After the FetchRows is built, rs is set to null so the finally block does not close
			// a set the fetcher now reads; if the constructor throws, finally closes it.
			fetcher = new FetchRows(rs) {
				protected void processRow() throws SQLException {
					UUID stateId = UUID.valueOf(getString(1));
					UUID itemId = UUID.valueOf(getString(2));
					ItemHandle itemHandle= (ItemHandle) itemType.createItemHandle(itemId, stateId);
					handles.add(itemHandle);
				}
			};
			// the fetcher now owns the result set
			rs = null;
		} finally {
			closeResultSet(rs);
		}
		// The item id is read from column 2 of each row, because one query covers many items.
		fetcher.execute();
		
		ItemHandle[] results= new ItemHandle[handles.size()];
		
		return handles.toArray(results);
	}

	/**
	 * Same as fetchAllStates for a single item, but limited to states modified strictly after
	 * modifiedSince; the current state is put first only if it falls in that range.
	 */
	public ItemHandle[] fetchStatesModifiedSince(Connection conn, final UUID itemId,
			Timestamp modifiedSince) throws InternalRepositoryException {
		// Not supported for simple items, for the same reason as fetchAllStates.
		if(isSimpleItem) throw new InternalRepositoryException(new UnsupportedOperationException());
		Object [] parameters = new Object[]{itemId.getUuidValue(), modifiedSince};
		String query;
		final boolean includesCurrentAuditableState;
		// The join on ITEM_CURRENTS supplies the current state id in column 2 of each row; the
		// other branch has no such column.
		if(isAuditable){
			query="Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ? And {A.MODIFIED} > ?"; //$NON-NLS-1$
			includesCurrentAuditableState=true;
		} else {
			query="Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ?"; //$NON-NLS-1$
			includesCurrentAuditableState=false;
		}
		
		query= getQueryRewriter().rewriteQuery(query);
		final UUID[] current= new UUID[1];
		final List<ItemHandle> handles=new ArrayList<ItemHandle>();
		FetchRows fetcher;
		try {
			fetcher = new FetchRows(conn, query, parameters) {
				protected void processRow() throws SQLException {
					UUID stateId = UUID.valueOf(getString(1));
					ItemHandle itemHandle= (ItemHandle) itemType.createItemHandle(itemId, stateId);
					// The current state id is captured from the first row and compared against
					// each state; a match is inserted at index 0.
					if(includesCurrentAuditableState){
						if(current[0]==null)
							current[0] =UUID.valueOf(getString(2));
						if(stateId.equals(current[0]))
							handles.add(0, itemHandle);
						else
							handles.add(itemHandle);
					} else {
						handles.add(itemHandle);
					}
				}
			};
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(ERROR_FETCHING_ITEM_MSG, e);
		}
		fetcher.execute();
		
		ItemHandle[] results= new ItemHandle[handles.size()];
		
		return handles.toArray(results);
	}

	/**
	 * this method returns the current State of the Item identified by the indicated
	 * item id
	 */
	public Item fetchCurrent(Connection conn, UUID itemId, String[] properties, boolean rewrite)
		throws InternalRepositoryException {
		
		// Auditable items are found through their current-state row; simple items use their item
		// id directly as the key.
		if (isAuditable) {
			UUID[] itemIds = new UUID[]{itemId};
			List<String> stateIds= fetchMultipleCurrentStateIds(conn, getQueryRewriter(), itemIds);
			// An item with no current row yields null rather than an exception.
			if(stateIds.isEmpty()) return null;
			String rawCurrentStateId= stateIds.get(0);
			Item result= fetchByKeyId(conn, rawCurrentStateId, properties);
			if(rewrite)
				rewriteItem(result, getJPIMappingService());
			return result;
		} else if (isSimpleItem) {
			// For a simple item the key id equals the item id, so no lookup of a current state is
			// needed.
			String rawCurrentStateId = itemId.getUuidValue();
			 
			 Item result= fetchByKeyId(conn, rawCurrentStateId, properties);
			 if(rewrite)
				 rewriteItem(result, getJPIMappingService());
			 return result;
		} else
			throw new InternalRepositoryException("Undefined operation for versionable types"); //$NON-NLS-1$
	}
	
	/**
	 * Turns item ids into the key ids used in ITEM_STATES, which the parent class uses for
	 * multi-item fetches.
	 */
	protected String[] computeStateIdsForMultiFetch(Connection conn,
			UUID[] itemIds) throws InternalRepositoryException {
		String[] keyIdsArray;
		
		// The returned array holds current state ids only for items that have a current row, so it
		// may be shorter than itemIds.
		if (isAuditable) {
			List<String> stateIds = fetchMultipleCurrentStateIds(conn, getQueryRewriter(),itemIds);
			keyIdsArray= new String[stateIds.size()];
			keyIdsArray= (String[]) stateIds.toArray(keyIdsArray);
		} else if (isSimpleItem) {
			// Simple items are stored under their item id, so the ids are converted to raw strings
			// without a query.
			keyIdsArray= getRawValues(itemIds);
		} else {
			throw new InternalRepositoryException("Undefined operation for versionable types"); //$NON-NLS-1$
		}
		return keyIdsArray;
	}
	
	/**
	 * Returns state ids only, not paired with their item ids; items without a current row add
	 * nothing, so the list may be shorter than the input.
	 */
	static List<String> fetchMultipleCurrentStateIds(Connection conn, RepositoryQueryRewriter rewriter, UUID[] itemIds)
		throws InternalRepositoryException {
		String query = rewriter.rewriteQuery("Select {C.STATE_UUID} From {REPOSITORY.ITEM_CURRENTS C} Where {C.ITEM_UUID} IN "); //$NON-NLS-1$
		// A fresh array, so changing its entries below for the deferred-mode retry does not touch
		// the caller's UUIDs.
		Object[] itemIdValues = getRawValues(itemIds);
		final List<String> results = new ArrayList<String>();
		// The same ownership hand-over as in fetchAllStates applies: rs is set to null once the
		// FetchRows owns it, and finally closes it only on failure.
		ResultSet rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
		FetchRows fetcher;
		try {
			fetcher = new FetchRows(rs) {
				protected void processRow() throws SQLException {
					String s = getString(1);
					results.add(s);
				}
			};
			rs = null;
		} finally {
			closeResultSet(rs);
		}
		fetcher.execute();
		
		// The retry with '-' keys is attempted only when the first query found nothing at all; if
		// even one item matched, the rest are not retried.
		if (results.isEmpty()) {
			boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
			if (deferredItemInsertsMode) {
				// in deferred inserts mode the ids are stored with a leading '-'
				for (int i = 0; i < itemIdValues.length; i++) {
					// The first character of each raw id is replaced, so a value such as "Xabc" is
					// queried as "-abc".
					itemIdValues[i] = "-" + itemIdValues[i].toString().substring(1); //$NON-NLS-1$
				}
				rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
				try {
					fetcher = new FetchRows(rs) {
						protected void processRow() throws SQLException {
							String s = getString(1);
							results.add(s);
						}
					};
					rs = null;
				} finally {
					closeResultSet(rs);
				}
				fetcher.execute();
				// After the retry, results holds whatever the '-' keys matched, and may still be
				// empty.
				return results;
			}
		}
		return results;
	}
	
	/**
	 * Reads the encoding and the stored document for each key id; decoding and any use of the
	 * properties list and the immutability flag happen in doReadItemValuesByBlocks.
	 */
	static List<Item> fetchMultipleByKeyId(MediatorDependencies dependencies, Connection conn, 
			String[] rawKeyIds, String[] properties, boolean fetchingOnlyImmutableStates) 
		throws InternalRepositoryException {
		// The join on ITEM_TYPES leaves out any state whose item has no type row.
		List<Item> result = doReadItemValuesByBlocks(dependencies, conn, 
			dependencies.getQueryRewriter().rewriteQuery("Select {S.VAL_ENCODING}, {S.ITEM_VALUE} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.KEY_UUID} IN ")//$NON-NLS-1$
				, rawKeyIds, properties, fetchingOnlyImmutableStates);
		return result;
	}

	/**
	 * Fetch a list of StateHandle objects for an item that has been 
	 * modified before the indicated time.
	 */
	public List fetchModifiedStatesBefore(Connection conn,
			UUID itemId, Timestamp modifiedBeforeTime) 
		throws InternalRepositoryException {
	
		// Simple items and abstract classes are rejected, because states are listed for one
		// concrete versioned or auditable type.
		if (isSimpleItem)
			throw new UnsupportedOperationException();
		
		if (clazz.isAbstract()) 
			throw new UnsupportedOperationException();
		
		List modifiedStateHandles = new ArrayList();
			
		// For auditable types the current state, if it was modified before the bound, is put
		// first; the others keep the order the database returns them in.
		if (isAuditable) {
			// The itemId is passed as a UUID object, not as a raw string, with the type code that
			// goes with it; the bound on MODIFIED is strict.
			List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ? And {A.MODIFIED} < ?"), //$NON-NLS-1$
					new int[] {4, 3}, new Object[] {itemId, modifiedBeforeTime}, new int[] {1, 2}, 0);
			
			Iterator iter=rows.iterator();
			while(iter.hasNext()){
				Object[] row=(Object[]) iter.next();
				UUID stateId= UUID.valueOf((String)row[0]);
				IItemHandle itemHandle=itemType.createItemHandle(itemId, stateId);
				UUID currentStateId= UUID.valueOf((String) row[1]);
				// Every row carries the same current state id, so at most one handle matches and
				// moves to the front.
				if (currentStateId.equals(stateId))
					modifiedStateHandles.add(0, itemHandle);
				else
					modifiedStateHandles.add(itemHandle);
			}
			return modifiedStateHandles;
		} else {
			List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} < ?"), //$NON-NLS-1$
					new int[] {4, 3}, new Object[] {itemId, modifiedBeforeTime}, new int[] {1}, 0);
			
			Iterator iter=rows.iterator();
			while(iter.hasNext()){
				Object[] row=(Object[]) iter.next();
				UUID stateId= UUID.valueOf((String)row[0]);
				IItemHandle itemHandle=itemType.createItemHandle(itemId, stateId);
				
				modifiedStateHandles.add(itemHandle);
			}
			return modifiedStateHandles;
		}
	}

	/**
	 * Fetch a list of StateHandle objects for an item that has been 
	 * modified between "modifiedSinceTime" and "modifiedBeforeTime".
	 * For auditable items the current state, if among the results,
	 * comes first.
	 */
	public List fetchModifiedStates(Connection conn,
			UUID itemId, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) 
		throws InternalRepositoryException {
	
		// The same preconditions as fetchModifiedStatesBefore apply: no simple items and no
		// abstract classes.
		if (isSimpleItem)
			throw new UnsupportedOperationException();
		
		if (clazz.isAbstract()) 
			throw new UnsupportedOperationException();
		
		List modifiedStateHandles = new ArrayList();
		// The window is (modifiedSinceTime, modifiedBeforeTime], the same half-open range used by
		// findItemIdsModifiedBetween.
		if (isAuditable) {
			// This join on ITEM_CURRENTS has no type filter, so the item id alone selects the
			// rows.
			List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_CURRENTS C} On {S.ITEM_UUID} = {C.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"), //$NON-NLS-1$
					new int[] {4, 3, 3}, new Object[] {itemId, modifiedSinceTime, modifiedBeforeTime}, new int[] {1, 2}, 0);
			
			Iterator iter=rows.iterator();
			while(iter.hasNext()){
				Object[] row=(Object[]) iter.next();
				UUID stateId= UUID.valueOf((String)row[0]);
				IItemHandle itemHandle=itemType.createItemHandle(itemId, stateId);
				
				UUID currentStateId= UUID.valueOf((String) row[1]);
				if (currentStateId.equals(stateId))
					modifiedStateHandles.add(0, itemHandle);
				else
					modifiedStateHandles.add(itemHandle);
			}
			return modifiedStateHandles;
		} else {
			List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"), //$NON-NLS-1$
					new int[] {4, 3, 3}, new Object[] {itemId, modifiedSinceTime, modifiedBeforeTime}, new int[] {1}, 0);
			
			Iterator iter=rows.iterator();
			while(iter.hasNext()){
				Object[] row=(Object[]) iter.next();
				UUID stateId= UUID.valueOf((String)row[0]);
				IItemHandle itemHandle=itemType.createItemHandle(itemId, stateId);
				modifiedStateHandles.add(itemHandle);
			}
			return modifiedStateHandles;
		}
	}
	
	/**
	 * Unlike findItemIdsModifiedBetween, both bounds here are inclusive, so a deletion exactly at
	 * either time is included.
	 */
	public List findDeletedItemIds(Connection conn,
			Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) 
		throws InternalRepositoryException {
		// Deletions are filtered by this mediator's item type database id, so other types' deleted
		// ids are never returned.
		String s = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ? And {DELETED_WHEN} <= ?"); //$NON-NLS-1$
		int[] is = {0, 3, 3};
		
		List rows = MediatorUtils.fetchData(conn, s, is, new Object[] {getItemTypeDbId(conn), modifiedSinceTime, modifiedBeforeTime}, new int[] {1}, 0);
		// Builds a new list of UUIDs rather than converting the rows in place.
		List itemIds = new ArrayList(rows.size());
		Iterator iter = rows.iterator();
		while (iter.hasNext()) {
			Object[] row = (Object[]) iter.next();
			UUID itemId = UUID.valueOf((String)row[0]);
			itemIds.add(itemId);
		}
		return itemIds;
	}
	
	/**
	 * The output array has the same length and order as the input.
	 */
	private static String[] getRawValues(UUID[] uuids) {
		String[] output = new String[uuids.length];
		for (int i = 0; i < uuids.length; i++) {
			UUID uuid = uuids[i];
			// A null element throws a NullPointerException, because getUuidValue is called on it.
			output[i] = uuid.getUuidValue();
		}
		return output;
	}
	
	/**
	 * Only queues rows on the connection's row receiver; the SQL runs when that receiver runs it.
	 */
	public void update(Connection conn, Item currentState, Item... newStates) throws TeamRepositoryException {
		IRowReceiver rr= getRowReciever(conn);
		// Auditable: every new state is written, and then the current pointer is moved to the last
		// one.
		if (isAuditable) {
			// The compression flag is passed along so the new states are written with the same
			// encoding as this mediator's other writes.
			updateAuditableStates(conn, useGZIP, newStates);

			// Takes the last of newStates, so an empty newStates throws
			// ArrayIndexOutOfBoundsException after the states above have been queued.
			IRow row= new UpdateItemCurrentRow(currentState.getStateId(), newStates[newStates.length-1]);
			rr.receiveEarlyUpdate(row);
		} else if (isSimpleItem) {
			// Simple items have only one stored state, so exactly one new state is allowed; for
			// example, passing two gives an error naming the count 2.
			if (newStates.length != 1)
				throw new InternalRepositoryException(NLS.bind("Must pass in exactly 1 new SimpleItem state, not {0}", Integer.valueOf(newStates.length))); //$NON-NLS-1$
			SimpleItem newState= (SimpleItem) newStates[0];
			// The current row is updated early, against currentState's state id, and the stored
			// document, keyed by the item id, is queued after it.
			IRow row= new UpdateItemCurrentRow(currentState.getStateId(), newState);
			rr.receiveEarlyUpdate(row);
			row= new UpdateLOBRow(newState, newState.getItemId(), useGZIP);
			rr.receiveInsert(row);
		} else {
			throw new TeamRepositoryException(new UnsupportedOperationException("update of Versionable")); //$NON-NLS-1$
		}
	}

	/**
	 * update the stored state of the indicated item	
	 */
	public void updateState(Connection conn, Item oldItem, Item newItem, boolean isCurrent) throws TeamRepositoryException {
		// The receiver is obtained before the null check, so a null newItem is rejected only after
		// this call.
		IRowReceiver rr= getRowReciever(conn);
		
		if (newItem == null)
			throw new InternalRepositoryException("Must pass in non-null item"); //$NON-NLS-1$
		
		// Auditable items are keyed by state id and all others by item id, which matches how
		// states are inserted.
		UUID keyUUID= newItem.isAuditable() ?	newItem.getStateId() : newItem.getItemId();
		IRow row= new UpdateLOBRow(newItem, keyUUID, useGZIP);
		// The row's result check accepts one updated row or none, so a missing key does not raise
		// an error at this point.
		rr.receiveUpdate(row);
	}
	
	public void save(Connection conn, Item anItem) throws TeamRepositoryException {
		// A versionable item that does not exist yet goes through saveNew, which queues the full
		// set of rows for a new item.
		if (isVersionable && !itemExistsPreSave(conn, anItem)) {
			saveNew(conn, anItem);
			return;
		} 
		IRowReceiver rr= getRowReciever(conn);
		
		// Auditable: the current pointer is moved to this state, and then the new state document
		// is inserted.
		if (isAuditable) {
			Auditable a= (Auditable) anItem;
			UUID keyUUID= a.getStateId();
			
			// The early update is queued before the insert.
			IRow row= new UpdateItemCurrentRow(a);
			rr.receiveEarlyUpdate(row);
			int dbId= getItemTypeDbIdInt(conn);
			// The state document is inserted under the new state id, tagged with this type's
			// database id.
			row= new InsertLOBRow(anItem, keyUUID, dbId, useGZIP);
			
			rr.receiveInsert(row);
		} else if (isVersionable) {
			UnmanagedItem a= (UnmanagedItem) anItem;
			UUID keyUUID= a.getStateId();
			
			IRow row= new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
			rr.receiveInsert(row);
		} else if (isSimpleItem)
			throw new TeamRepositoryException(new UnsupportedOperationException("save of SimpleItem; must update instead")); //$NON-NLS-1$
		else
			throw new UnsupportedOperationException(clazz.toString());
	}
	
	/**
	 * Called from the parent's save logic for a new item; it queues the item's ITEM_CURRENTS row.
	 */
	@Override
	protected void addCurrentRowInsertionToRowReceiver(IRowReceiver rr,
			Item anItem) throws TeamRepositoryException {
		IRow row;
		row= new InsertItemCurrentRow(anItem);
		rr.receiveInsert(row);
	}

	/**
	 * Key rule: types that are neither versionable nor auditable are stored under their item id,
	 * and all others under their state id.
	 */
	@Override
	protected void addStateRowInsertionToRowReceiver(IRowReceiver rr,
			Item anItem, int itemTypeDbIdInt) throws TeamRepositoryException {
		IRow row;
		UUID keyUUID;
		if (!isVersionable && !isAuditable)
			keyUUID= anItem.getItemId();
		else
			keyUUID= anItem.getStateId();
		
		row= new InsertLOBRow(anItem, keyUUID, itemTypeDbIdInt, useGZIP);
		rr.receiveInsert(row);
	}
	
	/**
	 * Save only the item state and only if the deferred item inserts mode system property is set,
	 * otherwise, throw TeamRepositoryException.
	 * @param conn
	 * @param anItem
	 * @throws TeamRepositoryException
	 */
	public void saveItemStateOnly(Connection conn, Item anItem) throws TeamRepositoryException {
		// Reading the property at each call means setting it at runtime turns this path on without
		// recreating the mediator.
		if (!Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode")) { //$NON-NLS-1$
			throw new TeamRepositoryException("saveItemStateOnly method can only be used during online migration in deferred inserts mode."); //$NON-NLS-1$
		}

		IRowReceiver rr= getRowReciever(conn);

		UUID keyUUID;
		// The key is chosen by the same rule as addStateRowInsertionToRowReceiver; no current row
		// is written.
		if (!isVersionable && !isAuditable)
			keyUUID= anItem.getItemId();
		else
			keyUUID= anItem.getStateId();
		
		// Only the state document is queued, with no ITEM_CURRENTS row.
		IRow row= new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
		rr.receiveInsert(row);
	}
	
	/**
	 * see {@link IMigrationMediatorService#importItem(Connection, Item, ItemImportStatus)}
	 */
	public void importItem(Connection conn, Item item, ItemImportStatus itemStatus) throws TeamRepositoryException {
		IRowReceiver rr= getRowReciever(conn);
		
		// The parent decides existence using the import status, so an import that is run again
		// takes the existing-item path below.
		boolean itemExists= super.itemExistsPreImport(conn, item, itemStatus);
		if (!itemExists) {
			// A new non-auditable item gets the full saveNew treatment, while a new auditable one
			// gets a type row and a state row but no current row.
			if (!isAuditable) {
				saveNew(conn, item);
			} else {
				// The item type database id is looked up once and used for both rows that follow.
				Auditable a = (Auditable) item;
				int dbId= getItemTypeDbIdInt(conn);
				IRow row = new InsertItemTypeRow(a, dbId);
				rr.receiveInsert(row);
				row= new InsertLOBRow(a, a.getStateId(), dbId, useGZIP);
				
				rr.receiveInsert(row);
			}
			return;
		} 
		
		// Existing simple item: the current row is deleted and inserted again, and the single
		// stored document, keyed by the item id, is updated in place.
		if (isSimpleItem) {
			SimpleItem s= (SimpleItem) item;
			// Deletes by ITEM_UUID in ITEM_CURRENTS, so the insert that follows does not duplicate
			// the current row.
			IRow row= new DeleteItemRows(s, 
					"REPOSITORY.ITEM_CURRENTS", //$NON-NLS-1$
					"ITEM_UUID"); //$NON-NLS-1$
			// The delete is queued before the insert, so the receiver sees them in that order.
			rr.receiveDelete(row, 0, true);
			
			row= new InsertItemCurrentRow(s);
			rr.receiveInsert(row);
			
			row= new UpdateLOBRow(s, s.getItemId(), useGZIP);
			rr.receiveUpdate(row);
		} else {
			// Other existing items, such as auditable or versionable ones, only get one more state
			// row under their state id.
			IRow row;
			row= new InsertLOBRow( item, item.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
			rr.receiveInsert(row);
		}
	}


	/**
	 * For active items only
	 */
	public void importAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
		// A new item goes through saveNew; an existing one gets a current row and a state row
		// inserted, without deleting any earlier current row.
		boolean itemExists= super.itemExistsPreImport(conn, auditable, itemStatus);
		if (!itemExists) {
			saveNew(conn, auditable);
			return;
		} 
		
		// Unlike importNewAuditableCurrent, no delete of ITEM_CURRENTS is queued, so an existing
		// current row for this item is kept.
		IRowReceiver rr= getRowReciever(conn);
		IRow row = new InsertItemCurrentRow(auditable);
		rr.receiveInsert(row);
		row= new InsertLOBRow(auditable, auditable.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
		
		rr.receiveInsert(row);
	}
	
	/**
	 * see {@link IMigrationMediatorService#importNewAuditableCurrent(Connection, Auditable, ItemImportStatus)}
	 */
	public void importNewAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
		// Same as importAuditableCurrent, except that any existing current row is deleted first,
		// so only the imported state stays current.
		boolean itemExists= super.itemExistsPreImport(conn, auditable, itemStatus);
		if (!itemExists) {
			saveNew(conn, auditable );
			return;
		} 
		
		IRowReceiver rr= getRowReciever(conn);
		// Targets the ITEM_CURRENTS row of this item by ITEM_UUID.
		IRow row= new DeleteItemRows(auditable, 
				"REPOSITORY.ITEM_CURRENTS", //$NON-NLS-1$
				"ITEM_UUID"); //$NON-NLS-1$
		// The delete is queued before the insert of the new current row, so the two do not both
		// hold a current row for the item.
		rr.receiveDelete(row, 0, true);
		row = new InsertItemCurrentRow(auditable);
		rr.receiveInsert(row);
		row= new InsertLOBRow(auditable, auditable.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
		
		rr.receiveInsert(row);
	}

	/*
	 * Row to update an Item stored in an SQL LOB
	 */
	private static class UpdateLOBRow extends AbstractRow {
		/**
		 * The key, either a state id or an item id, is chosen by the caller, not by this row.
		 */
		private final UUID keyUUID;
		private final boolean useGZIP;
		/**
		 * The braces mark names that must be rewritten, which is why needsRewrite returns true.
		 */
		private final String UPDATE_SQL = "Update {REPOSITORY.ITEM_STATES} Set {MODIFIED} = ?, {VAL_ENCODING} = ?, {ITEM_VALUE} = ? Where {KEY_UUID} = ?"; //$NON-NLS-1$
		
		public UpdateLOBRow(Item itemToSave, UUID keyUUID, boolean useGZIP) {
			super(itemToSave);
			this.keyUUID= keyUUID;
			this.useGZIP=useGZIP;
		}

		private Item getItemToSave() {
			return (Item) handle;
		}
		
		public String getSQL() { return UPDATE_SQL; }
		
		/**
		 * Parameter indexes 1 to 4 follow the placeholders: modified time, encoding, document, and
		 * key.
		 */
		public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
			setTimestamp(ps, "MODIFIED", 1, getItemToSave().getModified()); //$NON-NLS-1$
			if(useGZIP){
				setInt(ps, "VAL_ENCODING", 2, 2); //$NON-NLS-1$
				setDocumentGZIP(ps, "ITEM_VALUE", 3, getItemToSave()); //$NON-NLS-1$
			} else {
				setInt(ps, "VAL_ENCODING", 2, 1); //$NON-NLS-1$
				setDocument(ps, "ITEM_VALUE", 3, getItemToSave()); //$NON-NLS-1$
			}
			String stateId = keyUUID.getUuidValue();
			// In deferred-inserts mode the key's first character becomes '-', matching how those
			// rows were stored and read.
			boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
			if (isDeferredItemInsertsMode) {
				stateId = "-"+stateId.substring(1); //$NON-NLS-1$
			}			 
			setString(ps, "KEY_UUID", 4, stateId); //$NON-NLS-1$
		}

		/**
		 * Zero or one updated row is accepted.
		 */
		public void validateResult(int result) throws TeamRepositoryException {
			oneOrNotFound(result);
		}

		/**
		 * Must stay true, because UPDATE_SQL uses braced names that only the rewriter resolves.
		 */
		public boolean needsRewrite() {
			return true;
		}

		/**
		 * Gives a readable list of SQL arguments that leaves out the encoded document and the
		 * encoding, showing only the modified time and the key.
		 */
		@Override
		protected List<String[]> toStringSqlArgs() {

			String stateUUID = keyUUID.getUuidValue();
			boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
			if (isDeferredItemInsertsMode) {
				stateUUID = "-"+stateUUID.substring(1); //$NON-NLS-1$
			}
			
			// The list is given room for four entries, but only two are added.
			List<String[]> args = new ArrayList<String[]>(4);
			args.add(new String[] {"MODIFIED", getItemToSave().getModified().toString()}); //$NON-NLS-1$
			args.add(new String[] {"KEY_UUID", stateUUID}); //$NON-NLS-1$
			
		    return args;
		}
	}
	
	/**
	 * Deletes the current state row for the specified itemHandle.
	 */
	@Override
	protected void deleteCurrentStateRows(ItemHandle handle, IRowReceiver rr) throws TeamRepositoryException {
		// Delegates to DeleteItemRows, which queues the deletion of this handle's current-state
		// row on the receiver.
		DeleteItemRows.deleteCurrentStateIdRow(handle, rr);
	}

}
