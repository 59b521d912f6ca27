/*
 * Reads and writes stored item states for one item class in the repository tables ITEM_STATES,
 * ITEM_CURRENTS, ITEM_TYPES and DELETED_ITEMS. Base-class flags for auditable, simple and
 * versionable items decide the branch each method takes. Reads write their SQL with braced names
 * and pass it through the query rewriter. They then either run a FetchRows subclass that copies
 * rows into a captured array or list, or read item values through QueryByBlocksFactory and
 * demarshal each stored blob, unzipping it when its encoding is 2. The save, update and import
 * methods run no SQL themselves: they build IRow objects and hand them, in a set order, to the
 * IRowReceiver located for the connection.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.delete.AbstractBackgroundDeleter;
import com.ibm.team.repository.service.internal.dataaccess.delete.DocumentStatesCleanup;
import com.ibm.team.repository.service.internal.dataaccess.read2.AuditableReader;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;

import commonj.sdo.ChangeSummary;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.GZIPInputStream;

import org.eclipse.emf.ecore.EClass;

/**
 * 
 * Provides data access support for database-resident items.
 */
public final class DocumentMediatorService extends BaseMediatorService implements IMediatorService, IMigrationMediatorService,
		IDataAccessConstants {

	/**
	 * Message texts are looked up once, when the class loads, and are reused in the exceptions
	 * thrown below.
	 */
	final static String ERROR_FETCHING_ITEM_MSG = Messages.getServerString("DocumentMediatorService.errorFetchingStates"); //$NON-NLS-1$
	final static String UNDEFINED_OPERATION_MSG = Messages.getServerString("DocumentMediatorService.undefinedOperation"); //$NON-NLS-1$

	final static String ERROR_FETCHING_VALUES_MSG = Messages.getServerString("DocumentMediatorService.errorFetchingItemValues"); //$NON-NLS-1$

	/**
	 * PARMS and CLOSE_AND_EQ format each bound parameter into error text as a line of the form
	 * parameter[i] = value, built in doReadItemValues and doReadItemValuesByBlocks.
	 */
	final static String PARMS = "\n  parameter["; //$NON-NLS-1$

	final static String CLOSE_AND_EQ = "] = "; //$NON-NLS-1$

	final static String ERROR_FETCHING_VALUES_PREFIX = Messages.getServerString("DocumentMediatorService.errorFetchingItemValuesStatementPrefix"); //$NON-NLS-1$
	final static String STMT_SUFFIX = Messages.getServerString("_NoId.DocumentMediatorService.statementSuffix"); //$NON-NLS-1$
	final static String UNABLE_TO_READ_VALUE_ENCODING_MSG = Messages.getServerString("DocumentMediatorService.unableToReadValueEncoding"); //$NON-NLS-1$
	final static String UNABLE_TO_READ_ITEM_VLAUE_MSG = Messages.getServerString("DocumentMediatorService.unableToReadValueColumn"); //$NON-NLS-1$
	final static String UNABLE_TO_EXTRACT_STREAM_MSG = Messages.getServerString("DocumentMediatorService.unableToExtractBinaryStream"); //$NON-NLS-1$
	final static String UNABLE_TO_CREATE_DECOMPRESSOR_MSG = Messages.getServerString("DocumentMediatorService.unableToCreateDecompressorStream"); //$NON-NLS-1$
	final static String UNKNOWN_VALUE_ENCODING_MSG = Messages.getServerString("DocumentMediatorService.unknowValueEncoding"); //$NON-NLS-1$
	final static String UNABLE_TO_DEMARSHALL_ITEM_MSG = Messages.getServerString("DocumentMediatorService.unableToDemarshall"); //$NON-NLS-1$

	final static String UNABLE_TO_READ_AUDITABLE_MSG = Messages.getServerString("DocumentMediatorService.UnableToReadCurrent"); //$NON-NLS-1$

	final static String MUST_PASS_ONE_MSG = Messages.getServerString("DocumentMediatorService.MustPassExactlyOne"); //$NON-NLS-1$

	final static String UPADATE_VERSIONABLE_MSG = Messages.getServerString("DocumentMediatorService.updateOfVersionable"); //$NON-NLS-1$

	final static String SAVE_SIMPLE_ITEM_MSG = Messages.getServerString("DocumentMediatorService.saveSimpleItemMustUpdate"); //$NON-NLS-1$

	final static String PARTIAL_STATE_MSG = Messages.getServerString("DocumentMediatorService.partialState"); //$NON-NLS-1$

	final static String MUST_PASS_ONE_STATE_MSG = Messages.getServerString("DocumentMediatorService.mustPassOneNot"); //$NON-NLS-1$

	final static String ITEM_WRONG_TYPE_MSG = Messages.getServerString("DocumentMediatorService.ItemWrongType"); //$NON-NLS-1$

	/**
	 * Generic mediator this instance registered itself with in the constructor;
	 * getGenericMediatorService returns it.
	 */
	private GenericDocumentMediatorService genericMediator;
	/**
	 * Kept beside the copy given to the base class so it can be passed to the static helpers
	 * fetchMultipleCurrentStateIds and fetchMultipleByKeyId, which have no instance to read it
	 * from.
	 */
	private RepositoryQueryRewriter rewriter;
	/**
	 * Set from shouldUseGZIPCompression, which returns true, so every InsertLOBRow and
	 * UpdateLOBRow built here stores encoding 2 with a GZIP document.
	 */
	private final boolean useGZIP = shouldUseGZIPCompression();

	/**
	 * Construct a new <code>DocumentMediatorService</code> configured to mediate
	 * access between the specified <code>clazz</code> and the database.
	 * @param clazz			contains metadata information on the item class being serviced
	 * @param rewriter		query rewriter
	 * @param genericMediator	generic mediator this service registers itself with
	 */
	public DocumentMediatorService(EClass clazz, RepositoryQueryRewriter rewriter, GenericDocumentMediatorService genericMediator) {
		super(clazz, rewriter);
		// Registration happens before the fields below are set, so the generic mediator receives
		// this instance while genericMediator and rewriter here are still null.
		genericMediator.addDMS(this);
		this.genericMediator = genericMediator;
		this.rewriter = rewriter;
	}

	private boolean shouldUseGZIPCompression() {
		return true;
	}

	public IGenericMediatorService getGenericMediatorService() {
		return genericMediator;
	}

	/**
	 * Delete the given <code>anItemHandle</code> in repository.
	 * @param conn			database connection to use
	 * @param anItemHandle	itemHandle identifying item to delete
	 * @throws TeamRepositoryException
	 */
	public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle serverInfoContributor) throws TeamRepositoryException {
		// All deletion work is done by baseDelete; its boolean result changes nothing further
		// here.
		if (!baseDelete(conn, anItemHandle, serverInfoContributor)) {
			return;
		}
	}

	public void backgroundDelete(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
		// The base class runs DocumentStatesCleanup for this handle first, and only then is the
		// base background delete step called.
		AbstractBackgroundDeleter deleter = new DocumentStatesCleanup(anItemHandle);
		super.runDeleter(conn, anItemHandle, deleter);
		super.baseBackgroundDelete(conn, anItemHandle);
	}


	public long getNumberOfItemStates(Connection connection) throws InternalRepositoryException {
		// Counts every stored state of this item type, while getNumberOfUniqueItems counts
		// distinct item UUIDs, so an item with three states adds 3 here and 1 there.
		return doGetNumberOfItemOrItemStates(connection, "select count(*) from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
	}


	public long getNumberOfUniqueItems(Connection connection) throws InternalRepositoryException {
		return doGetNumberOfItemOrItemStates(connection, "select count(distinct {ITEM_UUID}) from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
	}


	private long doGetNumberOfItemOrItemStates(Connection connection,
			String queryString) throws InternalRepositoryException {
		// The braced table and column names are resolved by the query rewriter before the
		// statement is prepared.
		String query = getQueryRewriter().rewriteQuery(queryString);

		// One parameter, the item type's database id, bound with type code 0 as in the other
		// type-id queries in this class.
		int[] parmTypes = new int[]{0};
		Object[] parameters = new Object[]{getItemTypeDbId(connection)};
		// A one-element array lets the anonymous FetchRows subclass, which may only capture final
		// locals, hand the count back.
		final long[] result = new long[1];

		FetchRows fetcher;
		try {
			fetcher = new FetchRows(connection, query, parmTypes, parameters) {

				protected void processRow() throws InternalRepositoryException, SQLException {
					//we are always sure a row exists for this query
					result[0] = getLong(1);
				}
			};
		} catch (SQLException e) {
			throw new InternalRepositoryException(
					ERROR_FETCHING_ITEM_MSG, e);
		}

		// execute runs the query and calls processRow for each row; a count query yields one row,
		// so result[0] holds the count afterwards.
		fetcher.execute();

		return result[0];
	}


	public List findAllItemIds(Connection conn) throws InternalRepositoryException {
		//get all the documents of the particular type
		List rows = MediatorUtils.fetchData(
				conn,
				getQueryRewriter()
						.rewriteQuery(
								"Select {ITEM_UUID} From {REPOSITORY.ITEM_TYPES} Where {ITEM_TYPE_DBID} = ?"), new int[1], new Object[]{getItemTypeDbId(conn)}, new int[]{1}, 0); //$NON-NLS-1$

		// fetchData returns one Object[] per row. The loop replaces each row in place with its
		// parsed UUID, or removes it when the base class reports the item as partially deleted, so
		// the returned list holds only UUIDs.
		for (ListIterator iter = rows.listIterator();iter.hasNext();) {
			Object[] row = (Object[]) iter.next();

			String rawUUID = (String) row[0];
			UUID itemId = UUID.valueOf(rawUUID);
			if (isPartiallyDeleted(itemId)) {
				iter.remove();
			} else {
				iter.set(itemId);
			}
		}

		return rows;
	}

	public List findItemIdsModifiedBefore(Connection conn, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
		// Strict less-than: a state modified exactly at modifiedBeforeTime is left out. Distinct
		// gives each item once, however many of its states match.
		String query = getQueryRewriter().rewriteQuery("select distinct {ITEM_UUID} from {REPOSITORY.ITEM_STATES} where {MODIFIED} < ? AND " + //$NON-NLS-1$
				"{ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$

		// Type codes line up with the parameter array: the first for the timestamp, the second for
		// the type id.
		int[] parmTypes = {3, 0};
		List rows = MediatorUtils.fetchData(conn, query, parmTypes, new Object[]{modifiedBeforeTime, getItemTypeDbId(conn)}, new int[]{1}, 0);

		// Same in-place conversion and partial-delete filtering as in findAllItemIds.
		for (ListIterator iter = rows.listIterator();iter.hasNext();) {
			Object[] row = (Object[]) iter.next();

			String rawUUID = (String) row[0];
			UUID itemId = UUID.valueOf(rawUUID);
			if (isPartiallyDeleted(itemId)) {
				iter.remove();
			} else {
				iter.set(itemId);
			}
		}

		return rows;
	}

	public List findItemIdsModifiedBetween(Connection conn, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
		// Half-open window: for bounds T1 and T2, a state modified at T1 is left out and one
		// modified at T2 is included, so calls over (T0,T1] and then (T1,T2] do not report a
		// change twice.
		String query = getQueryRewriter().rewriteQuery(
				"Select Distinct {ITEM_UUID} From {REPOSITORY.ITEM_STATES} Where {MODIFIED} > ? And {MODIFIED} <= ? AND " + //$NON-NLS-1$
						"{ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$

		int[] parmTypes = {3, 3, 0};
		List rows = MediatorUtils.fetchData(conn, query, parmTypes, new Object[]{modifiedSinceTime, modifiedBeforeTime, getItemTypeDbId(conn)}, new int[]{1}, 0);

		for (ListIterator iter = rows.listIterator();iter.hasNext();) {
			Object[] row = (Object[]) iter.next();

			String rawUUID = (String) row[0];
			UUID itemId = UUID.valueOf(rawUUID);
			if (isPartiallyDeleted(itemId)) {
				iter.remove();
			} else {
				iter.set(itemId);
			}
		}

		return rows;
	}


	public boolean itemStateExists(Connection connection, ItemHandle itemHandle) throws InternalRepositoryException {

		Object[] parameters = new Object[2];
		// Matches on both the item UUID and the state UUID, so a state id that belongs to another
		// item gives false.
		parameters[0] = itemHandle.getItemId().getUuidValue();
		parameters[1] = itemHandle.getStateId().getUuidValue();

		String query = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Where {A.ITEM_UUID} = ? and {A.KEY_UUID} = ?"; //$NON-NLS-1$

		query = getQueryRewriter().rewriteQuery(query);

		final UUID[] current = new UUID[1];
		current[0] = null;

		FetchRows fetcher;
		try {
			fetcher = new FetchRows(connection, query, parameters) {

				protected void processRow() throws SQLException {
					UUID stateId = UUID.valueOf(getString(1));
					current[0] = stateId;
				}
			};
		} catch (SQLException e) {
			throw new InternalRepositoryException(
					ERROR_FETCHING_ITEM_MSG, e);
		}

		fetcher.execute();

		// processRow runs only when a row matches, so a non-null value means the state exists.
		if (current[0] != null) {
			return true;
		}

		return false;
	}


	public ItemHandle[] fetchAllStates(Connection conn, final UUID itemId) throws InternalRepositoryException {

		// Simple items keep a single state stored under their item id, so listing states is
		// refused for them.
		if (isSimpleItem) {
			//what we are saying is that for simple items this method is not available
			throw new InternalRepositoryException(new UnsupportedOperationException());
		}

		//if the tree has already been deleted but not removed, return no states
		if (isPartiallyDeleted(itemId)) {
			return new ItemHandle[0];
		}

		Object[] parameters = new Object[1];
		parameters[0] = itemId.getUuidValue();

		String query;
		final boolean includesCurrentAuditableState;
		// Auditable items join ITEM_CURRENTS to learn which state is current; because this is an
		// inner join, an auditable item with no current row yields no handles.
		if (isAuditable) {
			query = "Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ?"; //$NON-NLS-1$
			includesCurrentAuditableState = true;
		} else {
			query = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Where {A.ITEM_UUID} = ?"; //$NON-NLS-1$
			includesCurrentAuditableState = false;
		}

		query = getQueryRewriter().rewriteQuery(query);

		final UUID[] current = new UUID[1];
		final List<ItemHandle> handles = new ArrayList<ItemHandle>();

		FetchRows fetcher;
		try {
			fetcher = new FetchRows(conn, query, parameters) {
				protected void processRow() throws SQLException {
					UUID stateId = UUID.valueOf(getString(1));
					ItemHandle itemHandle = (ItemHandle) DocumentMediatorService.this.itemType.createItemHandle(itemId, stateId);
					if (includesCurrentAuditableState) {
						//check if we have filled in the current state yet
						if (current[0] == null) {
							// The current state id is read from the first row only and reused for
							// every later row.
							current[0] = UUID.valueOf(getString(2));
						}
						//pop the current state record to the front so it becomes the first element in the list
						if (stateId.equals(current[0])) {
							// Example: rows s1, s2, s3 with s2 current produce the list s2, s1,
							// s3.
							handles.add(0, itemHandle);
						} else {
							handles.add(itemHandle);
						}
					} else {
						handles.add(itemHandle);
					}
				}
			};
		} catch (SQLException e) {
			throw new InternalRepositoryException(
					ERROR_FETCHING_ITEM_MSG, e);
		}

		fetcher.execute();

		ItemHandle[] results = new ItemHandle[handles.size()];
		return handles.toArray(results);
	}


	public Item fetchCurrent(Connection conn, UUID itemId,
			String[] transientCollectionPropertysToFetch) throws InternalRepositoryException {

		// An auditable item's current state id comes from ITEM_CURRENTS; an empty result means
		// there is no current row, and null is returned.
		if (isAuditable) {
			UUID[] itemIds = new UUID[]{itemId};
			List<String> stateIds = fetchMultipleCurrentStateIds(conn, rewriter, itemIds);
			if (stateIds.isEmpty()) {
				return null;
			}

			String rawCurrentStateId = stateIds.get(0);
			Item result = fetchByKeyId(conn, rawCurrentStateId, transientCollectionPropertysToFetch);
			return result;
		} else if (isSimpleItem) {
			if (isPartiallyDeleted(itemId)) {
				return null;
			}
			// A simple item's single state is stored under its item id, so the item id serves as
			// the key.
			String rawCurrentStateId = itemId.getUuidValue();
			Item result = fetchByKeyId(conn, rawCurrentStateId, transientCollectionPropertysToFetch);
			return result;
		} else {
			// Item kinds that are neither auditable nor simple have no current state to fetch
			// here.
			throw new InternalRepositoryException(UNDEFINED_OPERATION_MSG);
		}
	}


	public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds,	String[] transientCollectionPropertysToFetch) throws InternalRepositoryException {
		// An empty input returns before any SQL runs, so the block query is never built with an
		// empty IN list.
		if (itemIds.length == 0) {
			return new Item[0];
		}
		String[] keyIdsArray;
		if (isAuditable) {
			// Results follow database row order and skip ids without a current row, so the
			// returned array can be shorter than itemIds and is not aligned with it by index.
			List<String> stateIds = fetchMultipleCurrentStateIds(conn, rewriter, itemIds);
			keyIdsArray = new String[stateIds.size()];
			keyIdsArray = stateIds.toArray(keyIdsArray);
		} else if (isSimpleItem) {
			// Simple items are keyed by item id, so their ids are used directly as keys.
			keyIdsArray = getRawValues(itemIds);
		} else {
			throw new InternalRepositoryException(UNDEFINED_OPERATION_MSG);
		}
		// The last argument is true for auditable items, allowing a dirty read. It is false for
		// simple items, whose single state row update rewrites in place through UpdateLOBRow.
		List<Item> result = doReadItemValuesByBlocks(conn,
				getQueryRewriter().rewriteQuery("Select {VAL_ENCODING}, {ITEM_VALUE} From {REPOSITORY.ITEM_STATES} Where {KEY_UUID} IN "), keyIdsArray, transientCollectionPropertysToFetch, !isSimpleItem); //$NON-NLS-1$
		return result.toArray(new Item[result.size()]);
	}


	static List<String> fetchMultipleCurrentStateIds(Connection conn, RepositoryQueryRewriter rewriter, UUID[] itemIds) throws InternalRepositoryException {
		// The query ends at IN; QueryByBlocksFactory.exec completes it with the raw item id
		// values.
		String query = rewriter.rewriteQuery("Select {C.STATE_UUID} From {REPOSITORY.ITEM_CURRENTS C} Where {C.ITEM_UUID} IN "); //$NON-NLS-1$
		Object[] itemIdValues = getRawValues(itemIds);
		final List<String> results = new ArrayList<String>();
		ResultSet rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
		FetchRows fetcher;
		try {
			// FetchRows takes over the result set. rs is set to null only after the wrapper is
			// built, so the finally block closes it only if the constructor threw.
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
		// Rows arrive in database order, and ids with no current row add nothing.
		fetcher.execute();
		return results;
	}


	public Item[] fetchMultipleStates(Connection conn, UUID[] stateIds,
			String[] transientCollectionPropertysToFetch) throws InternalRepositoryException {

		if (isSimpleItem) {
			throw new InternalRepositoryException(new UnsupportedOperationException());
		}

		if (stateIds.length == 0) {
			return new Item[0];
		}

		String[] rawStateIds = getRawValues(stateIds);
		// Passes !isSimpleItem, which is true after the check above, so these reads may run in
		// dirty-read mode.
		List<Item> states = fetchMultipleByKeyId(conn, rewriter, rawStateIds, transientCollectionPropertysToFetch, !isSimpleItem);
		Item[] newResult = new Item[states.size()];
		states.toArray(newResult);
		return newResult;
	}


	public Item fetchState(Connection conn, UUID stateId,
			String[] transientCollectionPropertysToFetch) throws InternalRepositoryException {

		if (isSimpleItem) {
			//what we are saying is that for simple items this method is not available
			throw new InternalRepositoryException(new UnsupportedOperationException());
		}

		// fetchByKeyId returns null when no state has this key.
		Item result = fetchByKeyId(conn, stateId.getUuidValue(), transientCollectionPropertysToFetch);
		if (result == null) {
			return null;
		}
		//if the item has been deleted, return null
		if (isPartiallyDeleted(result)) {
			return null;
		}
		return result;
	}

	protected Item fetchByKeyId(Connection conn, String rawKeyId, String[] transientCollectionPropertysToFetch) throws InternalRepositoryException {
		String query = getQueryRewriter().rewriteQuery(
				"Select {VAL_ENCODING}, {ITEM_VALUE} From {REPOSITORY.ITEM_STATES} Where {KEY_UUID} = ?"); //$NON-NLS-1$
		String[] parameters = {rawKeyId};
		// Passes false, so no auditable current-state marker is added; this query selects only two
		// columns and has no third to supply one.
		List<Item> result = doReadItemValues(conn, query, parameters, transientCollectionPropertysToFetch, false);
		if (result.isEmpty()) {
			return null;
		}
		return result.get(0);
	}


	/**
	 * Static, taking the rewriter as an argument instead of reading instance state.
	 */
	static List<Item> fetchMultipleByKeyId(Connection conn, RepositoryQueryRewriter rewriter, String[] rawKeyIds, String[] transientCollectionPropertysToFetch, boolean fetchingOnlyImmutableStates) throws InternalRepositoryException {
		List<Item> result = doReadItemValuesByBlocks(conn,
				rewriter.rewriteQuery("Select {VAL_ENCODING}, {ITEM_VALUE} From {REPOSITORY.ITEM_STATES} Where {KEY_UUID} IN "), rawKeyIds, transientCollectionPropertysToFetch, fetchingOnlyImmutableStates); //$NON-NLS-1$
		return result;
	}

	public List fetchModifiedStatesBefore(Connection conn, UUID itemId, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
		List modifiedStateHandles;
		// Simple items and abstract classes throw an unchecked UnsupportedOperationException, not
		// the wrapped InternalRepositoryException used by fetchAllStates.
		if (isSimpleItem) {
			throw new UnsupportedOperationException();
		} else if (clazz.isAbstract()) {
			throw new UnsupportedOperationException();
		}

		//if the tree has already been deleted but not removed, return empty list
		if (isPartiallyDeleted(itemId)) {
			// Collections.EMPTY_LIST cannot be modified, unlike the ArrayList returned otherwise,
			// so callers must not add to the result.
			return Collections.EMPTY_LIST;
		}

		modifiedStateHandles = new ArrayList();

		if (isAuditable) {
			// Binds the UUID object rather than its raw string, and reads two values per row: the
			// state id and the current state id. The time test is strict less-than, as in
			// findItemIdsModifiedBefore.
			List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ? And {A.MODIFIED} < ?"), new int[]{4, 3}, new Object[]{itemId, modifiedBeforeTime}, new int[]{1, 2}, 0); //$NON-NLS-1$

			for (Iterator iter = rows.iterator();iter.hasNext();) {
				Object[] row = (Object[]) iter.next();
				UUID stateId = UUID.valueOf((String) row[0]);

				IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);

				UUID currentStateId = UUID.valueOf((String) row[1]);
				// The current state is moved to the front, as in fetchAllStates.
				if (currentStateId.equals(stateId)) {
					modifiedStateHandles.add(0, itemHandle);
				} else {
					modifiedStateHandles.add(itemHandle);
				}
			}
		} else {
			// Non-auditable items have no current row to join, so their states are listed in row
			// order.
			List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Where {S.ITEM_UUID} = ? And {S.MODIFIED} < ?"), new int[]{4, 3}, new Object[]{itemId, modifiedBeforeTime}, new int[]{1}, 0); //$NON-NLS-1$

			for (Iterator iter = rows.iterator();iter.hasNext();) {
				Object[] row = (Object[]) iter.next();
				UUID stateId = UUID.valueOf((String) row[0]);

				IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);

				modifiedStateHandles.add(itemHandle);
			}
		}
		return modifiedStateHandles;
	}

	public List fetchModifiedStates(Connection conn, UUID itemId, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
		List modifiedStateHandles;
		if (isSimpleItem) {
			throw new UnsupportedOperationException();
		} else if (clazz.isAbstract()) {
			throw new UnsupportedOperationException();
		}

		//if the tree has already been deleted but not removed, return empty list
		if (isPartiallyDeleted(itemId)) {
			return Collections.EMPTY_LIST;
		}

		modifiedStateHandles = new ArrayList();
		if (isAuditable) {
			// Same window as findItemIdsModifiedBetween: after modifiedSinceTime, up to and
			// including modifiedBeforeTime.
			List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_CURRENTS C} On {S.ITEM_UUID} = {C.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"), new int[]{4, 3, 3}, new Object[]{itemId, modifiedSinceTime, modifiedBeforeTime}, new int[]{1, 2}, 0); //$NON-NLS-1$

			for (Iterator iter = rows.iterator();iter.hasNext();) {
				Object[] row = (Object[]) iter.next();
				UUID stateId = UUID.valueOf((String) row[0]);

				IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);

				UUID currentStateId = UUID.valueOf((String) row[1]);
				// The current state goes to index 0; the other states keep their row order behind
				// it.
				if (currentStateId.equals(stateId)) {
					modifiedStateHandles.add(0, itemHandle);
				} else {
					modifiedStateHandles.add(itemHandle);
				}
			}
		} else {
			List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"), new int[]{4, 3, 3}, new Object[]{itemId, modifiedSinceTime, modifiedBeforeTime}, new int[]{1}, 0); //$NON-NLS-1$

			for (Iterator iter = rows.iterator();iter.hasNext();) {
				Object[] row = (Object[]) iter.next();
				UUID stateId = UUID.valueOf((String) row[0]);

				IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);

				modifiedStateHandles.add(itemHandle);
			}
		}
		return modifiedStateHandles;
	}

	public List findDeletedItemIds(Connection conn, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) throws InternalRepositoryException {

		// Reads DELETED_ITEMS rather than ITEM_STATES, with the same half-open window on
		// DELETED_WHEN; these ids are not filtered for partial deletion.
		String query = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} > ? And {DELETED_WHEN} <= ?"); //$NON-NLS-1$
		// The first slot stays 0 for the type id, and the two timestamp slots use 3, matching the
		// codes used elsewhere in this class.
		int[] parmTypes = new int[3];
		parmTypes[1] = 3;
		parmTypes[2] = 3;
		List rows = MediatorUtils.fetchData(conn, query, parmTypes, new Object[]{getItemTypeDbId(conn), modifiedSinceTime, modifiedBeforeTime}, new int[]{1}, 0);

		List itemIds = new ArrayList(rows.size());
		for (Iterator iter = rows.iterator();iter.hasNext();) {
			Object[] row = (Object[]) iter.next();
			UUID itemId = UUID.valueOf((String) row[0]); //saved by convention in the 0th index
			itemIds.add(itemId);
		}

		return itemIds;
	}

	protected List<Item> doReadItemValues(Connection conn, String query, Object[] parameters, String[] transientCollectionPropertysToFetch, boolean includesCurrentAuditableState) throws InternalRepositoryException {
		// The transient property list is not used; reading goes through the four-argument
		// overload.
		List<Item> result = doReadItemValues(conn, query, parameters, includesCurrentAuditableState);
		return result;
	}

	protected List<Item> doReadItemValues(Connection conn, String query, Object[] parameters, boolean includesCurrentAuditableState) throws InternalRepositoryException {

		PreparedStatement ps;

		// Prepared before the try block, so a failure here is not wrapped with the query text
		// below.
		ps = prepareQuery(conn, query, parameters);

		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			//this can return an empty list
			return doFetchItemValues(conn, rs, includesCurrentAuditableState);
		} catch (Exception e) {
			// Any failure, including one from demarshalling, is rethrown with the query followed
			// by each parameter on its own line, such as parameter[0] = the raw key.
			StringBuilder sb = new StringBuilder();
			sb.append(ERROR_FETCHING_VALUES_MSG).append(query);
			for (int i = 0;i < parameters.length;i++) {
				Object object = parameters[i];
				sb.append(PARMS).append(i).append(CLOSE_AND_EQ).append(object);
			}
			throw new InternalRepositoryException(
					sb.toString(), e);
		} finally {
			// The result set is closed before its statement.
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}

	protected static List<Item> doReadItemValuesByBlocks(Connection conn, String query, Object[] parameters, String[] transientCollectionPropertysToFetch, boolean fetchingOnlyImmutableStates) throws InternalRepositoryException {
		// The transient property list is dropped, and an empty suffix is passed to follow the IN
		// list.
		List<Item> result = doReadItemValuesByBlocks(conn, query, parameters, "", fetchingOnlyImmutableStates); //$NON-NLS-1$

		return result;
	}

	protected static List<Item> doReadItemValuesByBlocks(Connection conn, String queryBeforeParams, Object[] parameters, String queryAfterParams, boolean fetchingOnlyImmutableStates) throws InternalRepositoryException {
		// A dirty read is tried only for immutable states and when canEnterDirtyReadMode allows
		// it. The value returned by startDirtyRead then decides whether endDirtyRead runs in the
		// outer finally, so the mode is ended only if it was entered.
		boolean useDirtyRead = fetchingOnlyImmutableStates && canEnterDirtyReadMode(conn);
		List<Item> items = null;
		try {
			if (useDirtyRead) {
				useDirtyRead = startDirtyRead(conn);
			}

			ResultSet rs = QueryByBlocksFactory.exec(conn, queryBeforeParams, null, parameters, queryAfterParams);

			try {
				//this can return an empty list
				items = doFetchItemValues(conn, rs, false);
				// Closed and set to null on success so the finally block does not close it again;
				// on failure the finally block closes it.
				rs.close();
				rs = null;
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				// The error text holds the query text before and after the parameter list, then
				// each parameter.
				sb.append(ERROR_FETCHING_VALUES_PREFIX).append(queryBeforeParams).append(STMT_SUFFIX).append(queryAfterParams);
				for (int i = 0;i < parameters.length;i++) {
					Object object = parameters[i];
					sb.append(PARMS).append(i).append(CLOSE_AND_EQ).append(object);
				}
				throw new InternalRepositoryException(
						sb.toString(), e);
			} finally {
				closeResultSet(rs);
			}
		} finally {
			if (useDirtyRead) {
				endDirtyRead(conn);
			}
		}
		return items;
	}

	/**
	 * @param conn
	 * @param resultSet
	 * @param includesCurrentAuditableState
	 * @return <code>Item</code>s created for the item value objects present in the specified <code>ResultSet</code>
	 * @throws InternalRepositoryException
	 */
	private static List<Item> doFetchItemValues(Connection conn, ResultSet resultSet, final boolean includesCurrentAuditableState) throws InternalRepositoryException {
		// eObjectMarshaller is inherited shared state, cast once and used for every row.
		final EObjectMarshaller marshaller = (EObjectMarshaller) eObjectMarshaller;

		final List<Item> list = new ArrayList<Item>();
		FetchRows fetcher = new FetchRows(resultSet) {
			protected void processRow() throws InternalRepositoryException {
				// Column 1 holds the encoding and column 2 the blob; column 3 is read only when
				// includesCurrentAuditableState is set.
				int encoding = -1;
				Blob encodedItemValue;
				try {
					encoding = getInt(1);
					encodedItemValue = null;
				} catch (SQLException e) {
					throw new InternalRepositoryException(UNABLE_TO_READ_VALUE_ENCODING_MSG, e);
				}

				InputStream rawStream;
				try {
					encodedItemValue = getBlob(2);
					rawStream = null;
				} catch (SQLException e) {
					throw new InternalRepositoryException(UNABLE_TO_READ_ITEM_VLAUE_MSG, e);
				}

				try {
					rawStream = encodedItemValue.getBinaryStream();
				} catch (SQLException e) {
					throw new InternalRepositoryException(UNABLE_TO_EXTRACT_STREAM_MSG, e);
				}

				// encoding 1 is uncompressed, 2 is GZIP
				InputStream inputStream = null;
				if (encoding == 1) {
					inputStream = rawStream;
				} else if (encoding == 2) {
					try {
						// 8192 is the buffer size. The encoding values match those written by
						// InsertLOBRow and UpdateLOBRow.
						inputStream = new GZIPInputStream(rawStream, 8192);
					} catch (IOException e) {
						throw new InternalRepositoryException(UNABLE_TO_CREATE_DECOMPRESSOR_MSG, e);
					}
				} else
					throw new InternalRepositoryException(NLS.bind(UNKNOWN_VALUE_ENCODING_MSG, new Object[]{encoding}));

				Object demarshalled = null;
				try {
					// Demarshals the stream as UTF-8 into an object that is then cast to Item.
					demarshalled = marshaller.demarshalInputStreamToObject(inputStream, DocumentMediatorService.UTF8);
				} catch (MarshallingException e) {
					throw new InternalRepositoryException(NLS.bind(UNABLE_TO_DEMARSHALL_ITEM_MSG, new Object[]{encoding}), e);
				}

				// A demarshalled object that is not an Item fails here with ClassCastException.
				Item item = (Item) demarshalled;
				if (!ItemEmfUtils.hasOnlyPersistentValues(item)) {
					InternalRepositoryException ex = new InternalRepositoryException();
					ex.fillInStackTrace();
				}

				// The state gets adapter value 1 when its state id equals the current state id in
				// column 3, and 0 otherwise.
				if (includesCurrentAuditableState) {
					String raw_current_state;
					try {
						raw_current_state = getString(3);
					} catch (SQLException e) {
						throw new InternalRepositoryException(UNABLE_TO_READ_AUDITABLE_MSG, e);
					}

					UUID currentStateId = UUID.valueOf(raw_current_state);
					boolean isCurrentState = item.getStateId().equals(currentStateId);
					AuditableReader.addAuditableStateAdapter((Auditable) item, isCurrentState ? 1 : 0);
				}

				list.add(item);
			}
		};
		fetcher.execute();

		// Partially deleted items are removed only after every row has been read, so they are
		// still demarshalled first.
		for (Iterator<Item> itr = list.iterator(); itr.hasNext();) {
			Item item = itr.next();

			//if the tree has already been deleted but not removed, remove
			if (isPartiallyDeleted(item)) {
				itr.remove();
			}
		}
		return list;
	}

	/**
	 * Order is kept, so output[i] is the raw string of uuids[i]; a null element throws
	 * NullPointerException.
	 */
	private static String[] getRawValues(UUID[] uuids) {
		String[] output = new String[uuids.length];
		for (int i = 0;i < uuids.length;i++) {
			UUID uuid = (UUID) uuids[i];
			output[i] = uuid.getUuidValue();
		}
		return output;
	}

	public void update(Connection conn, Item aCurrentItem, Item... newItemStates) throws TeamRepositoryException {
		// Rows are handed to the receiver located for this connection; this method runs no SQL
		// itself.
		IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
		if (isAuditable) {
			// Each new state gets an inserted state row. Only after the last one, at index limit,
			// is an early update built from the old current state id and that last state. For
			// states s1, s2, s3: inserts for s1, s2 and s3, then the update naming s3. An empty
			// array writes nothing.
			final int limit = newItemStates.length - 1;
			for (int i = 0;i <= limit;i++) {
				Auditable auditableState = (Auditable) newItemStates[i];
				IRow row = new InsertLOBRow(auditableState, auditableState.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
				receiver.receiveInsert(row);
				if (i == limit) {
					row = new UpdateItemCurrentRow(aCurrentItem.getStateId(), auditableState);
					receiver.receiveEarlyUpdate(row);
				}
			}
		} else if (isSimpleItem) {
			// Simple items keep one state, so exactly one must be passed; two states fail, with
			// the count in the message.
			if (newItemStates.length != 1) {
				throw new InternalRepositoryException(NLS.bind(MUST_PASS_ONE_MSG, new Object[]{newItemStates.length}));
			}
			SimpleItem newState = (SimpleItem) newItemStates[0];
			// The current-row update is handed over as an early update, then the single state row,
			// keyed by item id, is rewritten in place by UpdateLOBRow.
			IRow row = new UpdateItemCurrentRow(aCurrentItem.getStateId(), newState);
			receiver.receiveEarlyUpdate(row);
			row = new UpdateLOBRow(newState, newState.getItemId(), useGZIP);
			receiver.receiveInsert(row);
		} else {
			// Any other kind, including versionable items, is refused.
			throw new TeamRepositoryException(new UnsupportedOperationException(UPADATE_VERSIONABLE_MSG));
		}
	}

	public void save(Connection conn, Item anItem) throws TeamRepositoryException {
		// A versionable item not yet present takes the full new-item path, which also writes its
		// ITEM_TYPES row; otherwise only a new state row is added below.
		if (isVersionable) {
			if (!itemExistsPreSave(conn, anItem)) {
				saveNew(conn, anItem);
				return;
			}
		}

		IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
		IRow row;
		if (isAuditable) {
			Auditable auditableState = (Auditable) anItem;
			UUID keyUUID = auditableState.getStateId();
			// For auditable items the current-row update is handed over as an early update, before
			// the new state row.
			row = new UpdateItemCurrentRow(auditableState);
			receiver.receiveEarlyUpdate(row);
			row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
			receiver.receiveInsert(row);
		} else if (isVersionable) {
			UnmanagedItem a = (UnmanagedItem) anItem;
			UUID keyUUID = a.getStateId();
			// Versionable items have no current row, so each save only adds one state row keyed by
			// its state id.
			row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
			receiver.receiveInsert(row);
		} else if (isSimpleItem) {
			throw new TeamRepositoryException(new UnsupportedOperationException(SAVE_SIMPLE_ITEM_MSG));
		} else {
			// Any other kind throws an unchecked exception naming the class.
			throw new UnsupportedOperationException(clazz.toString());
		}
	}


	public void save(Connection conn, Item anObject, ChangeSummary changes) throws TeamRepositoryException {
		// Only complete items are accepted; the change summary is not consulted, and the whole
		// item is written.
		if (!anObject.isComplete()) {
			throw new UnsupportedOperationException(NLS.bind(PARTIAL_STATE_MSG, new Object[]{anObject}));
		}
		save(conn, anObject);
	}

	/**
	 * Save a new <code>anItem</code> for this delegate that is integrating <code>clazz</code>.
	 * @param conn
	 * @param anItem
	 * @throws InternalRepositoryException
	 */
	public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
		IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
		// Writes the ITEM_TYPES row first, then the current row for every kind except versionable,
		// then the state row.
		IRow row = new InsertItemTypeRow(anItem, getItemTypeDbIdInt(conn));
		receiver.receiveInsert(row);
		if (!isVersionable) {
			row = new InsertItemCurrentRow(anItem);
			receiver.receiveInsert(row);
		}
		UUID keyUUID;
		// Auditable and versionable states are keyed by state id, and simple items by item id,
		// which fetchCurrent relies on.
		if (isVersionable || isAuditable) {
			keyUUID = anItem.getStateId();
		} else {
			keyUUID = anItem.getItemId();
		}
		row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
		receiver.receiveInsert(row);
	}

	public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {
		final int size = statesOfNewItem.size();
		// Simple items must arrive as exactly one state; other kinds accept any count.
		if (isSimpleItem && size != 1) {
			throw new InternalRepositoryException(NLS.bind(MUST_PASS_ONE_STATE_MSG, new Object[]{itemType.getName(), size}));
		}
		IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
		IRow row;
		Item anItem = null;
		for (int i = 0;i < size;i++) {
			//get the item state from the list
			anItem = (Item) statesOfNewItem.get(i);

			IItemType type = anItem.getItemType();
			// Every state must be of this mediator's item type; the message names the expected
			// type, the actual type and the item.
			if (!itemType.equals(type)) {
				throw new InternalRepositoryException(NLS.bind(ITEM_WRONG_TYPE_MSG, new Object[]{itemType, type, anItem}));
			}

			UUID keyUUID;
			// Same keying as the single-item saveNew: item id for simple items, state id for the
			// rest.
			if (isSimpleItem) {
				keyUUID = anItem.getItemId();
			} else {
				keyUUID = anItem.getStateId();
			}
			row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
			receiver.receiveInsert(row);
		}

		// The ITEM_TYPES and ITEM_CURRENTS rows are built from the last state in the list, after
		// all the state rows.
		row = new InsertItemTypeRow(anItem, getItemTypeDbIdInt(conn));
		receiver.receiveInsert(row);

		if (!isVersionable) {
			row = new InsertItemCurrentRow(anItem);
			receiver.receiveInsert(row);
		}
	}

	public void importItem(Connection conn, Item item, ItemImportStatus itemStatus) throws TeamRepositoryException {

		IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

		// itemExistsPreImport comes from the base class and also receives itemStatus.
		boolean itemExists = super.itemExistsPreImport(conn, item, itemStatus);
		if (!itemExists) {
			// Non-auditable new items take the normal new-item path.
			if (!isAuditable) {
				this.saveNew(conn, item);
				return;
			}
			//need itemtype inserts for auditable items
			Auditable a = (Auditable) item;
			// A new auditable item gets its ITEM_TYPES row and state row but no current row here;
			// importAuditableCurrent and importNewAuditableCurrent write current rows.
			int dbId = getItemTypeDbIdInt(conn);
			IRow row = new InsertItemTypeRow(a, dbId);
			receiver.receiveInsert(row);
			row = new InsertLOBRow(a, a.getStateId(), dbId, useGZIP);
			receiver.receiveInsert(row);
		} else if (isSimpleItem) {
			SimpleItem s = (SimpleItem) item;
			// For an existing simple item the current row is deleted and inserted again, and the
			// state row keyed by item id is updated in place.
			IRow row = new DeleteItemRows(s, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID"); //$NON-NLS-1$ //$NON-NLS-2$
			receiver.receiveDelete(row, 0, true);
			row = new InsertItemCurrentRow(s);
			receiver.receiveInsert(row);
			row = new UpdateLOBRow(s, s.getItemId(), useGZIP);
			receiver.receiveUpdate(row);
		} else {
			// An existing item of any other kind only gains the imported state row.
			IRow row = new InsertLOBRow(item, item.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
			receiver.receiveInsert(row);
		}
	}

	public void importAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
		// A new item goes through saveNew, which writes its ITEM_TYPES, current and state rows.
		boolean itemExists = super.itemExistsPreImport(conn, auditable, itemStatus);
		if (!itemExists) {
			this.saveNew(conn, auditable);
			return;
		}
		IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
		// For an existing item a current row and this state's row are inserted; unlike
		// importNewAuditableCurrent, no existing current row is deleted first.
		IRow row = new InsertItemCurrentRow(auditable);
		receiver.receiveInsert(row);
		row = new InsertLOBRow(auditable, auditable.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
		receiver.receiveInsert(row);
	}

	public void importNewAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
		boolean itemExists = super.itemExistsPreImport(conn, auditable, itemStatus);
		if (!itemExists) {
			this.saveNew(conn, auditable);
			return;
		}

		IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
		// Removes the item's existing current row before the new one is inserted.
		IRow row = new DeleteItemRows(auditable, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID"); //$NON-NLS-1$ //$NON-NLS-2$
		receiver.receiveDelete(row, 0, true);

		row = new InsertItemCurrentRow(auditable);
		receiver.receiveInsert(row);
		row = new InsertLOBRow(auditable, auditable.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
		receiver.receiveInsert(row);
	}

	/**
	 * Inserts one ITEM_STATES row; the item is serialized into the value column when setParameters
	 * binds the statement.
	 */
	private static class InsertLOBRow extends AbstractRow {
		private final Item itemToSave;
		private final UUID keyUUID;
		private final int itemTypeDbId;
		private final boolean useGZIP;

		/**
		 * Placeholder order is item UUID, key UUID, modified time, type id, encoding, value, and
		 * setParameters binds them by those positions.
		 */
		private final String INSERT_SQL = "Insert Into {REPOSITORY.ITEM_STATES} ({ITEM_UUID}, {KEY_UUID}, {MODIFIED}, {ITEM_TYPE_DBID}, {VAL_ENCODING}, {ITEM_VALUE}) VALUES (?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

		public InsertLOBRow(Item itemToSave, UUID keyUUID, int itemTypeDbId, boolean useGZIP) {
			super(itemToSave);
			this.itemToSave = itemToSave;
			this.keyUUID = keyUUID;
			this.itemTypeDbId = itemTypeDbId;
			this.useGZIP = useGZIP;
		}

		public String getSQL() {
			return INSERT_SQL;
		}

		public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
			setUUID(ps, "ITEM_UUID", 1, itemToSave.getItemId()); //$NON-NLS-1$
			setUUID(ps, "KEY_UUID", 2, keyUUID); //$NON-NLS-1$
			setTimestamp(ps, "MODIFIED", 3, itemToSave.getModified()); //$NON-NLS-1$
			setInt(ps, "ITEM_TYPE_DBID", 4, itemTypeDbId); //$NON-NLS-1$
			// Encoding 2 goes with the GZIP document and 1 with the plain one; doFetchItemValues
			// uses the stored encoding to pick the decoder.
			if (useGZIP) {
				setInt(ps, "VAL_ENCODING", 5, 2); //$NON-NLS-1$
				setDocumentGZIP(ps, "ITEM_VALUE", 6, itemToSave); //$NON-NLS-1$
			} else {
				//this might be useful for debugging
				setInt(ps, "VAL_ENCODING", 5, 1); //$NON-NLS-1$
				setDocument(ps, "ITEM_VALUE", 6, itemToSave); //$NON-NLS-1$
			}
		}

		/**
		 * The SQL uses braced names, like the queries passed to rewriteQuery elsewhere in this
		 * class.
		 */
		public boolean needsRewrite() {
			return true;
		}
	}

	/**
	 * Rewrites the modified time, encoding and value of an existing ITEM_STATES row found by its
	 * key UUID; the item UUID and type id stay as stored.
	 */
	private static class UpdateLOBRow extends AbstractRow {
		private final Item itemToSave;
		private final UUID keyUUID;
		private final boolean useGZIP;

		private final String UPDATE_SQL = "Update {REPOSITORY.ITEM_STATES} Set {MODIFIED} = ?, {VAL_ENCODING} = ?, {ITEM_VALUE} = ? Where {KEY_UUID} = ?"; //$NON-NLS-1$

		public UpdateLOBRow(Item itemToSave, UUID keyUUID, boolean useGZIP) {
			super(itemToSave);
			this.itemToSave = itemToSave;
			this.keyUUID = keyUUID;
			this.useGZIP = useGZIP;
		}

		public String getSQL() {
			return UPDATE_SQL;
		}

		public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
			setTimestamp(ps, "MODIFIED", 1, itemToSave.getModified()); //$NON-NLS-1$
			if (useGZIP) {
				setInt(ps, "VAL_ENCODING", 2, 2); //$NON-NLS-1$
				setDocumentGZIP(ps, "ITEM_VALUE", 3, itemToSave); //$NON-NLS-1$
			} else {
				//this might be useful for debugging
				setInt(ps, "VAL_ENCODING", 2, 1); //$NON-NLS-1$
				setDocument(ps, "ITEM_VALUE", 3, itemToSave); //$NON-NLS-1$
			}
			// KEY_UUID is the last placeholder, in the WHERE clause, so it is bound at index 4.
			setUUID(ps, "KEY_UUID", 4, keyUUID); //$NON-NLS-1$
		}

		/**
		 * The affected-row count from the update is checked by oneOrNotFound from the base row
		 * class.
		 */
		public void validateResult(int result) throws TeamRepositoryException {
			oneOrNotFound(result);
		}

		public boolean needsRewrite() {
			return true;
		}
	}
}
