/*
 * Reads and writes item states that are stored as serialized documents in the ITEM_STATES and
 * ITEM_TYPES tables. Every fetch path builds a rewritten SELECT and sends its rows through
 * doFetchItemValues, which decodes each row's value column (plain or gzip), demarshals it into an
 * Item and sets every unset persistent feature explicitly. Multi-item fetches pass their key lists
 * to QueryByBlocksFactory, and they may wrap the read in dirty-read mode when only immutable
 * states are requested. Saves do not run SQL directly: they queue insert rows on the connection's
 * row receiver, and subclasses supply the current-row and state-row inserts. Count and
 * storage-size methods run aggregate SQL over the same tables, and storage-size queries send item
 * ids in batches of at most MAX_IN_CLAUSE_LENGTH.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.delete.AbstractBackgroundDeleter;
import com.ibm.team.repository.service.internal.dataaccess.delete.DocumentStatesCleanup;
import com.ibm.team.repository.service.internal.dataaccess.read2.AuditableReader;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Abstract base for document-backed mediators; subclasses decide how current and state rows are
 * inserted and how item ids map to state key ids for multi-fetch.
 */
public abstract class AbstractSerializedDocumentMediatorService extends
		BaseMediatorService   {

	final static String CLOSE_AND_EQ = "] = ";
	/**
	 * Localized message texts are looked up once, when the class loads, and are used as exception
	 * messages by the read paths below.
	 */
	final static String ERROR_FETCHING_VALUES_MSG = Messages
			.getServerString("DocumentMediatorService.errorFetchingItemValues");
	final static String PARMS = "\n  parameter[";
	final static String UNABLE_TO_CREATE_DECOMPRESSOR_MSG = Messages
			.getServerString("DocumentMediatorService.unableToCreateDecompressorStream");
	final static String UNABLE_TO_DEMARSHALL_ITEM_MSG = Messages
			.getServerString("DocumentMediatorService.unableToDemarshall");
	final static String UNABLE_TO_READ_AUDITABLE_MSG = Messages
			.getServerString("DocumentMediatorService.UnableToReadCurrent");

	final static String UNABLE_TO_READ_ITEM_VLAUE_MSG = Messages
			.getServerString("DocumentMediatorService.unableToReadValueColumn");
	final static String UNABLE_TO_READ_VALUE_ENCODING_MSG = Messages
			.getServerString("DocumentMediatorService.unableToReadValueEncoding");

	final static String UNKNOWN_VALUE_ENCODING_MSG = Messages
			.getServerString("DocumentMediatorService.unknowValueEncoding");
	static final String ERROR_FETCHING_ITEM_MSG = Messages
			.getServerString("DocumentMediatorService.errorFetchingStates");
	/**
	 * Upper bound on the number of placeholders inArgList will build, and the batch size used by
	 * calculateItemStorageSize.
	 */
	static final int MAX_IN_CLAUSE_LENGTH = 1000;
	/**
	 * Separate named logger, so that background-delete tracing can be switched on without the
	 * class log.
	 */
	private static final Log deletionLogger = LogFactory.getLog("deletionLogger");
    private static final JazzLog log = JazzLog.getLog(AbstractSerializedDocumentMediatorService.class);
    
    protected AbstractSerializedDocumentMediatorService(
			MediatorDependencies dependencies, EClass clazz) {
		super(dependencies, clazz);
	}

	/**
	 * Looks up one state by its KEY_UUID and returns the first decoded row, or null when nothing
	 * matches. rawKeyId must be non-empty, because the retry path calls substring(1). The
	 * featureIds are passed through but are not used by the decoding overload.
	 */
	protected Item fetchByKeyId(Connection conn, String rawKeyId,
			String[] featureIds) throws InternalRepositoryException {
		String query = getQueryRewriter()
				.rewriteQuery(
						"Select {S.VAL_ENCODING}, {S.ITEM_VALUE} "
								+ "From {REPOSITORY.ITEM_STATES S} "
								+ "Join {REPOSITORY.ITEM_TYPES T} "
								+ "on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.KEY_UUID} = ?");
		String[] parameters = { rawKeyId };
		List<Item> result = doReadItemValues(conn, query,
				(Object[]) parameters, featureIds, false);
		if (result.isEmpty()) {
			// Boolean.getBoolean reads a JVM system property; it is true only when the property is
			// set to "true", ignoring case.
			boolean deferredItemInsertsMode = Boolean
					.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
			if (!deferredItemInsertsMode) {
				return null;
			}
			// Retry with the first character replaced by '-': for example "Xabc" becomes "-abc".
			// The same parameters array is reused for the second query.
			parameters[0] = '-' + rawKeyId.substring(1);
			result = doReadItemValues(conn, query, parameters, featureIds,
					false);
			if (result.isEmpty()) {
				return null;
			}
			return (Item) result.get(0);
		}
		return (Item) result.get(0);
	}

	/**
	 * The properties argument is dropped here, so callers always get fully decoded items, whatever
	 * feature list they pass.
	 */
	protected List<Item> doReadItemValues(Connection conn, String query,
			Object[] parameters, String[] properties,
			boolean includesCurrentAuditableState)
			throws InternalRepositoryException {
		return doReadItemValues(conn, query, parameters,
				includesCurrentAuditableState);
	}

	protected List<Item> doReadItemValues(Connection conn, String query,
			Object[] parameters, boolean includesCurrentAuditableState)
			throws InternalRepositoryException {
		// The statement is prepared outside the try, so a failure in prepareQuery leaves nothing
		// to close. Any failure in execution or decoding is rethrown with the query and every
		// parameter appended, to aid diagnosis.
		PreparedStatement ps = prepareQuery(conn, query, parameters);
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			return doFetchItemValues(rs, includesCurrentAuditableState);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(ERROR_FETCHING_VALUES_MSG)
					.append("\n  statement = ").append(query);
			for (int i = 0; i < parameters.length; i++) {
				Object object = parameters[i];
				sb.append("\n  parameter[").append(i).append("] = ")
						.append(object);
			}
			throw new InternalRepositoryException(sb.toString(), e);
		} finally {
			// rs can still be null here if executeQuery failed; the result set is closed before
			// the statement.
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}

	/**
	 * Expects column 1 to hold the value encoding and column 2 the serialized value; column 3,
	 * holding the current state id, is read only when includesCurrentAuditableState is true. Items
	 * are returned in row order.
	 */
	protected static List<Item> doFetchItemValues(ResultSet resultSet,
			boolean includesCurrentAuditableState)
			throws InternalRepositoryException {
		final EObjectMarshaller marshaller = (EObjectMarshaller) eObjectMarshaller;
		final ArrayList<Item> list = new ArrayList<Item>();
		FetchRows fetcher = new FetchRows(resultSet) {
			protected void processRow() throws InternalRepositoryException {
				// Starts at -1, which is not a known encoding, until column 1 has been read.
				int encoding = -1;
				InputStream inputStream = null, rawStream = null;
				try {
					encoding = getInt(1);
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapInternalException(
							AbstractSerializedDocumentMediatorService.UNABLE_TO_READ_VALUE_ENCODING_MSG,
							e);
				}
				try {
					rawStream = getBinaryStream(2);
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapInternalException(
							AbstractSerializedDocumentMediatorService.UNABLE_TO_READ_ITEM_VLAUE_MSG,
							e);
				}
				// Encoding 1 is read as is, and encoding 2 is wrapped in a gzip decoder with an
				// 8192-byte buffer. Any other value, such as 0 or 3, fails with that value bound
				// into the message. The GZIPInputStream constructor reads the gzip header, which
				// is why it can throw IOException.
				if (encoding == 1) {
					inputStream = rawStream;
				} else if (encoding == 2) {
					try {
						inputStream = new GZIPInputStream(rawStream, 8192);
					} catch (IOException e) {
						throw new InternalRepositoryException(
								AbstractSerializedDocumentMediatorService.UNABLE_TO_CREATE_DECOMPRESSOR_MSG,
								e);
					}
				} else {
					throw new InternalRepositoryException(
							NLS.bind(
									AbstractSerializedDocumentMediatorService.UNKNOWN_VALUE_ENCODING_MSG,
									Integer.valueOf(encoding)));
				}

				Object o = null;
				try {
					o = marshaller
							.demarshalInputStreamToObject(
									inputStream,
									AbstractSerializedDocumentMediatorService.UTF8);
				} catch (MarshallingException e) {
					throw new InternalRepositoryException(
							NLS.bind(
									AbstractSerializedDocumentMediatorService.UNABLE_TO_DEMARSHALL_ITEM_MSG,
									Integer.valueOf(encoding)), e);
				} finally {
					// Runs even when demarshalling fails; closing the gzip wrapper also closes the
					// raw stream. A failure on close is only logged at debug level, so it never
					// hides the result or the original error.
					try {
						inputStream.close();
					} catch (IOException e) {
						AbstractSerializedDocumentMediatorService.log.debug(e
								.getMessage(), e);
					}
				}
				// The demarshalled object is assumed to be an Item; anything else fails here with
				// a ClassCastException.
				Item item = (Item) o;
			    EObject eObject = (EObject)item.getAdapter(EObject.class);
			    // Gives each unset persistent feature an explicit value, so that decoded items do
			    // not depend on the serialized form having written default values.
			    fillInDefaultValues(eObject);
				// Compares the item's own state id with the current-state id in column 3, and
				// attaches an adapter flag of 1 for the current state or 0 for an older one. The
				// item must be Auditable for the cast to succeed.
				if (includesCurrentAuditableState) {
					String raw_current_state;
					try {
						raw_current_state = getString(3);
					} catch (SQLException e) {
						throw TeamRepositoryExceptionHelper
								.wrapInternalException(
										AbstractSerializedDocumentMediatorService.UNABLE_TO_READ_AUDITABLE_MSG,
										e);
					}
					UUID currentStateId = UUID.valueOf(raw_current_state);
					boolean isCurrentState = item.getStateId().equals(
							currentStateId);
					AuditableReader.addAuditableStateAdapter((Auditable) item,
							isCurrentState ? 1 : 0);
				}
				list.add(item);
			}
			// Walks every structural feature, including inherited ones. Only features that are
			// unset and persistent are touched: many-valued features get an empty list, and
			// single-valued features get the feature's declared default value.
			private void fillInDefaultValues(EObject eObject) {
				EClass eClass = eObject.eClass();
				for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
					if (!eObject.eIsSet(feature) && ItemUtil.isPersistent(eClass, feature)) {
						if (feature.isMany()) {
							eObject.eSet(feature, Collections.EMPTY_LIST);
						}
						else {
							eObject.eSet(feature, feature.getDefaultValue());
						}
					}
				}
				
			}
		};
		// execute calls processRow once for each row in the result set. close runs only after
		// execute has returned normally.
		fetcher.execute();
		if (fetcher != null) { fetcher.close(); }
		return list;
	}
	/**
	 * Delegates with rewriting enabled.
	 */
	public Item fetchCurrent(Connection conn, UUID uuid, String[] properties)
			throws InternalRepositoryException {
		return fetchCurrent(conn, uuid, properties, true);
	}

	/**
	 * Delegates with rewriting enabled, so the returned item is passed through the JPI mapping
	 * service.
	 */
	public Item fetchState(Connection conn, IItemHandle handle,
			String[] properties) throws InternalRepositoryException {
		return fetchState(conn, handle, properties, true);
	}

	/**
	 * Throws for simple item types, and returns null when the handle has no state id or no stored
	 * state matches it. When rewrite is true, the item is adjusted with the JPI mapping service
	 * before it is returned.
	 */
	public Item fetchState(Connection conn, IItemHandle handle,
			String[] properties, boolean rewrite)
			throws InternalRepositoryException {
		validateFetchStateIsSupported();

		if (handle.getStateId() == null)
			return null;

		Item result = fetchByKeyId(conn, handle.getStateId().getUuidValue(),
				properties);
		if (result == null)
			return null;

		if (rewrite)
			rewriteItem(result, getJPIMappingService());
		return result;
	}

	/**
	 * Simple item types have no addressable history of states, so fetching one by state id is
	 * rejected with a wrapped UnsupportedOperationException.
	 */
	protected void validateFetchStateIsSupported()
			throws InternalRepositoryException {
		if (isSimpleItem)
			throw new InternalRepositoryException(
					new UnsupportedOperationException());
	}

	/**
	 * Queues, in this order, the item type row, a current row (only when the type is not
	 * versionable), and a state row flagged as current.
	 */
	public void saveNew(Connection conn, Item anItem)
			throws TeamRepositoryException {
		IRowReceiver rr = getRowReciever(conn);
		int itemTypeDbIdInt = getItemTypeDbIdInt(conn);
		addItemTypeRowInsertionToRowReceiver(rr, anItem, itemTypeDbIdInt);
		if (!(isVersionable)) {
			addCurrentRowInsertionToRowReceiver(rr, anItem);
		}
		addStateRowInsertionToRowReceiver(rr, anItem, itemTypeDbIdInt, true);
	}

	/**
	 * Simple types must receive exactly one state; a list of 2, for example, fails before any row
	 * is queued. Only the last state in the list is flagged current: with 3 states, indices 0 and
	 * 1 are history and index 2 is current. The item type row and the current row are built from
	 * that last state. For a non-simple type given an empty list, no state rows are queued and
	 * anItem is still null when the item type row is built.
	 */
	public void saveNew(Connection conn, List<Item> statesOfNewItem)
			throws TeamRepositoryException {
		int size = statesOfNewItem.size();
		if (isSimpleItem && (size != 1)) {
			throw new InternalRepositoryException(
					NLS.bind("Must pass in exactly 1 new {0} state, not {1}",
							itemType.getName(), Integer.valueOf(size)));
		}
		IRowReceiver rr = getRowReciever(conn);
		Item anItem = null;
		int itemTypeDbIdInt = getItemTypeDbIdInt(conn);

		for (int stateIndex = 0; stateIndex < size; stateIndex++) {
			anItem = (Item) statesOfNewItem.get(stateIndex);
			IItemType type = anItem.getItemType();
			// Every state must have exactly this mediator's item type; the first mismatch aborts
			// the loop, but rows already passed to the receiver stay queued.
			if (!(itemType.equals(type))) {
				throw new InternalRepositoryException(
						NLS.bind(
								"Item type of \"{2}\" was wrong.  The expected type was \"{0}\" but the actual type was \"{1}\".",
								itemType, new Object[] { type, anItem }));
			}
			boolean isCurrent = stateIndex == size - 1;
			addStateRowInsertionToRowReceiver(rr, anItem, itemTypeDbIdInt,
					isCurrent);
		}
		addItemTypeRowInsertionToRowReceiver(rr, anItem, itemTypeDbIdInt);
		if (!(isVersionable)) {
			addCurrentRowInsertionToRowReceiver(rr, anItem);
		}
	}

	/**
	 * Wraps the item and the numeric type id into a single insert row for ITEM_TYPES and hands it
	 * to the receiver.
	 */
	protected void addItemTypeRowInsertionToRowReceiver(IRowReceiver rr,
			Item anItem, int itemTypeDbIdInt) throws TeamRepositoryException {
		IRow row = new InsertItemTypeRow(anItem, itemTypeDbIdInt);
		rr.receiveInsert(row);
	}

	protected abstract void addCurrentRowInsertionToRowReceiver(IRowReceiver rr,
			Item anItem) throws TeamRepositoryException;

	protected abstract void addStateRowInsertionToRowReceiver(IRowReceiver rr,
			Item anItem, int itemTypeDbIdInt, boolean isCurrent)
			throws TeamRepositoryException;

	/**
	 * Queues one LOB insert for each state, keyed by that state's own id, and passes useGZIP
	 * through to the row. An empty varargs array queues nothing. getItemTypeDbIdInt is called
	 * again on each iteration.
	 */
	protected void updateAuditableStates(Connection conn, boolean useGZIP,
			Item... newStates) throws TeamRepositoryException {
		IRowReceiver rr = getRowReciever(conn);
		for (int i = 0; i < newStates.length; i++) {
			Auditable a = (Auditable) newStates[i];
			IRow row = new InsertLOBRow(a, a.getStateId(),
					getItemTypeDbIdInt(conn), useGZIP);
			rr.receiveInsert(row);
		}
	}

	public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds,
			String[] properties) throws InternalRepositoryException {
		return fetchMultipleCurrents(conn, itemIds, properties, true);
	}

	/**
	 * An empty id array returns an empty result without touching the database. The subclass maps
	 * item ids to state key ids, and dirty reads are allowed only for non-simple types. The result
	 * holds one entry for each row found, so ids without a stored state simply have no entry, and
	 * the array can be shorter than itemIds.
	 */
	public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds,
			String[] properties, boolean rewrite)
			throws InternalRepositoryException {
		if (itemIds.length == 0) {
			return new Item[0];
		}

		String[] keyIdsArray = computeStateIdsForMultiFetch(conn, itemIds);

		List<Item> result = doReadItemValuesByBlocks(getDependencies(), conn,
				getQueryRewriter()
						.rewriteQuery(
								"Select {S.VAL_ENCODING}, {S.ITEM_VALUE} "
										+ "From {REPOSITORY.ITEM_STATES S} "
										+ "Join {REPOSITORY.ITEM_TYPES T} "
										+ "on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.KEY_UUID} IN "),
				keyIdsArray, properties,
				(!(this.isSimpleItem)));

		if (rewrite) {
			for (Item item : result) {
				rewriteItem(item, getJPIMappingService());
			}
		}

		return ((Item[]) result.toArray(new Item[result.size()]));
	}

	protected abstract String[] computeStateIdsForMultiFetch(Connection conn,
			UUID[] itemIds) throws InternalRepositoryException;

	/**
	 * Convenience overload that uses no text after the parameter list; properties is not used.
	 */
	protected static List<Item> doReadItemValuesByBlocks(
			MediatorDependencies dependencies, Connection conn, String query,
			Object[] parameters, String[] properties,
			boolean fetchingOnlyImmutableStates)
			throws InternalRepositoryException {
		List<Item> result = doReadItemValuesByBlocks(dependencies, conn, query,
				parameters, "", fetchingOnlyImmutableStates);
		return result;
	}

	/**
	 * Passes queryBeforeParams, the parameters and queryAfterParams to QueryByBlocksFactory.
	 * Dirty-read mode is requested only for immutable states on a provider that allows it, and it
	 * is ended in the outer finally only if startDirtyRead actually succeeded. Errors are rethrown
	 * with the query prefix, the suffix and each parameter.
	 */
	protected static List<Item> doReadItemValuesByBlocks(
			MediatorDependencies dependencies, Connection conn,
			String queryBeforeParams, Object[] parameters,
			String queryAfterParams, boolean fetchingOnlyImmutableStates)
			throws InternalRepositoryException {
		boolean useDirtyRead = (fetchingOnlyImmutableStates)
				&& (canEnterDirtyReadMode(dependencies.getDbProvider(), conn));
		List<Item> items = null;

		try {
			if (useDirtyRead) {
				// startDirtyRead may decline; the flag is overwritten so that endDirtyRead is not
				// called for a mode that was never entered.
				useDirtyRead = startDirtyRead(dependencies.getDbProvider(),
						conn);
			}
			ResultSet rs = QueryByBlocksFactory.exec(conn, queryBeforeParams,
					null, parameters, queryAfterParams);
			try {
				items = doFetchItemValues(rs, false);
				// rs is closed and set to null on success, so the finally below only has real work
				// to do when decoding failed.
				rs.close();
				rs = null;
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				sb.append(ERROR_FETCHING_VALUES_MSG)
						.append("\n  statement = ").append(queryBeforeParams)
						.append("\n  statement suffix =")
						.append(queryAfterParams);
				for (int i = 0; i < parameters.length; i++) {
					Object object = parameters[i];
					sb.append("\n  parameter[").append(i).append("] = ")
							.append(object);
				}
				throw new InternalRepositoryException(sb.toString(), e);
			} finally {
				closeResultSet(rs);
			}

		} finally {
			if (useDirtyRead)
				endDirtyRead(dependencies.getDbProvider(), conn);
		}
		return items;
	}

	/**
	 * Simple types are rejected, and an empty handle array returns an empty result without a
	 * query. States are read by their state ids with fetchingOnlyImmutableStates set to false, so
	 * no dirty read is attempted. The result is never rewritten and can be shorter than
	 * stateHandles when some states are missing.
	 */
	public Item[] fetchMultipleStates(Connection conn,
			IItemHandle[] stateHandles, String[] properties)
			throws InternalRepositoryException {
		if (isSimpleItem)
			throw new InternalRepositoryException(
					new UnsupportedOperationException());
		if (stateHandles.length == 0) {
			return new Item[0];
		}
		String[] rawStateIds = getRawValues(stateHandles);

		List<Item> states = fetchMultipleByKeyId(getDependencies(), conn,
				rawStateIds, properties, false);

		Item[] newResult = new Item[states.size()];
		states.toArray(newResult);

		return newResult;
	}

	/**
	 * Produces one raw state id for each handle, in the same order. Unlike fetchState, this method
	 * does not check for a null state id.
	 */
	private static String[] getRawValues(IItemHandle[] stateHandles) {
		String[] output = new String[stateHandles.length];

		for (int i = 0; i < stateHandles.length; i++) {
			IItemHandle h = stateHandles[i];
			output[i] = h.getStateId().getUuidValue();
		}

		return output;
	}

	/**
	 * Static variant that takes the query rewriter from the given dependencies instead of from
	 * this mediator; properties is carried along but not used for decoding.
	 */
	static List<Item> fetchMultipleByKeyId(MediatorDependencies dependencies,
			Connection conn, String[] rawKeyIds, String[] properties,
			boolean fetchingOnlyImmutableStates)
			throws InternalRepositoryException {
		List<Item> result = doReadItemValuesByBlocks(
				dependencies,
				conn,
				dependencies
						.getQueryRewriter()
						.rewriteQuery(
								"Select {S.VAL_ENCODING}, {S.ITEM_VALUE} "
										+ "From {REPOSITORY.ITEM_STATES S} "
										+ "Join {REPOSITORY.ITEM_TYPES T} "
										+ "on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.KEY_UUID} IN "),
				rawKeyIds, properties, fetchingOnlyImmutableStates);
		return result;
	}

	/**
	 * Counts every state row of this mediator's item type, so an item with 3 states adds 3.
	 */
	public long getNumberOfItemStates(Connection connection)
			throws InternalRepositoryException {
		return doGetNumberOfItemOrItemStates(
				connection,
				"select count(*) from {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} where {S.ITEM_TYPE_DBID} = ?");
	}

	/**
	 * Counts distinct item ids, so an item with 3 states adds only 1.
	 */
	public long getNumberOfUniqueItems(Connection connection)
			throws InternalRepositoryException {
		return doGetNumberOfItemOrItemStates(
				connection,
				"select count(distinct {S.ITEM_UUID}) from {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} where {S.ITEM_TYPE_DBID} = ?");
	}

	/**
	 * Binds the item type db id as the only parameter. The anonymous FetchRows writes the count
	 * into a one-element array, because the inner class cannot assign a local variable. If no row
	 * is returned, 0 is reported.
	 */
	private long doGetNumberOfItemOrItemStates(Connection connection,
			String queryString) throws InternalRepositoryException {
		String query = getQueryRewriter().rewriteQuery(queryString);
		int[] parmTypes = { 0 };
		Object[] parameters = { getItemTypeDbId(connection) };
		final long[] result = new long[1];

		FetchRows fetcher;
		try {
			fetcher = new FetchRows(connection, query, parmTypes, parameters) {

				protected void processRow()
						throws InternalRepositoryException, SQLException {
					result[0] = getLong(1);

				}
			};
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(
					ERROR_FETCHING_ITEM_MSG, e);
		}
		fetcher.execute();
		if (fetcher != null) { fetcher.close(); }
		return result[0];
	}

	/**
	 * Reads every item id registered for this mediator's type in ITEM_TYPES. Each row array is
	 * replaced in place by the parsed UUID, so the returned raw List holds UUIDs, not Object
	 * arrays.
	 */
	public List findAllItemIds(Connection conn)
			throws InternalRepositoryException {
		List rows = MediatorUtils.fetchData(conn, getQueryRewriter()
				.rewriteQuery(
						"Select {ITEM_UUID} From {REPOSITORY.ITEM_TYPES} Where {ITEM_TYPE_DBID} = ?"),
				new int[] { 0 }, new Object[] { getItemTypeDbId(conn) },
				new int[] { 1 }, 0);
		ListIterator iter = rows.listIterator();
		while (iter.hasNext()) {
			Object[] row = (Object[]) iter.next();
			String rawUUID = (String) row[0];
			UUID itemId = UUID.valueOf(rawUUID);
			iter.set(itemId);
		}
		return rows;
	}
	
	/**
	 * Runs the state-cleanup deleter for the item first, and only then the base class's background
	 * delete for the handle.
	 */
	public void backgroundDelete(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
		if (deletionLogger.isTraceEnabled()) {
			deletionLogger.trace("DocumentMediatorService backgroundDelete " + anItemHandle.getItemId().getUuidValue()); //$NON-NLS-1$
		}
		AbstractBackgroundDeleter deleter = new DocumentStatesCleanup(anItemHandle);
		super.runDeleter(conn, anItemHandle, deleter);
		super.baseBackgroundDelete(conn, anItemHandle);
	}

    /**
     * Collects item ids and flushes them in batches of MAX_IN_CLAUSE_LENGTH: 2500 handles give
     * calls with 1000, 1000 and 500 ids. An empty handle array returns 0 without running a query.
     * The total is the sum of the per-batch results.
     */
    public long calculateItemStorageSize(Connection conn, IItemHandle[] itemHandles)
            throws TeamRepositoryException {
        long totalSize = 0;
        List<UUID> itemUUIDSubList = new ArrayList<UUID>();
 
        for (IItemHandle itemHandle : itemHandles) {
            itemUUIDSubList.add(itemHandle.getItemId());
            if (itemUUIDSubList.size() == MAX_IN_CLAUSE_LENGTH) {
                totalSize += doCalculateItemStorageSize(conn,
                                        itemUUIDSubList.toArray(new UUID[itemUUIDSubList.size()]));
                itemUUIDSubList.clear();
            }
        }
 
        if (itemUUIDSubList.size() > 0) {
            totalSize += doCalculateItemStorageSize(conn,
                                    itemUUIDSubList.toArray(new UUID[itemUUIDSubList.size()]));
        }
 
        return totalSize;
    }

    /**
     * Adds two sums: the byte lengths of six columns over all matching state rows, and of two
     * columns over the matching type rows. %1$s becomes the provider's byte-length operator and
     * %2$s becomes the placeholder list, so 3 ids give "?,?,?". Locale.ENGLISH keeps the
     * formatting independent of the server's default locale.
     */
    private long doCalculateItemStorageSize(Connection conn, UUID[] itemUUIDSubList)
            throws TeamRepositoryException {
        long totalSize = 0;
        String queryFormat = "SELECT SUM(COALESCE(%1$s(ITEM_UUID),0) + COALESCE(%1$s(KEY_UUID),0) + COALESCE(%1$s(MODIFIED),0)"
                + " + COALESCE(%1$s(ITEM_TYPE_DBID),0) + COALESCE(%1$s(VAL_ENCODING),0) + COALESCE(%1$s(ITEM_VALUE),0))"
                + " FROM {REPOSITORY.ITEM_STATES} WHERE ITEM_UUID IN (%2$s)";
        String sql = String.format(Locale.ENGLISH, queryFormat, getProvider().getByteLengthOperator(),
                                           inArgList(itemUUIDSubList.length));
        List rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery(sql),
                                                new int[] { 4 }, itemUUIDSubList,
                                                new int[] { 1 }, 0);
        ListIterator iter = rows.listIterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            // SUM over zero matching rows yields NULL, which comes back as null here; it is
            // skipped so that an id with no rows adds nothing.
            if (row[0] != null) {
                totalSize += ((Number) row[0]).longValue();
            }
        }
 
        queryFormat = "SELECT SUM(COALESCE(%1$s(ITEM_UUID),0) + COALESCE(%1$s(ITEM_TYPE_DBID),0))"
                        + " FROM {REPOSITORY.ITEM_TYPES} WHERE ITEM_UUID IN (%2$s)";
        sql = String.format(Locale.ENGLISH, queryFormat, getProvider().getByteLengthOperator(),
                                inArgList(itemUUIDSubList.length));
        rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery(sql), new int[]{4},
                                                itemUUIDSubList, new int[] { 1 }, 0);
        ListIterator iter1 = rows.listIterator();
        while (iter1.hasNext()) {
            Object[] row = (Object[]) iter1.next();
            if (row[0] != null) {
                totalSize += ((Number) row[0]).longValue();
            }
        }
        return totalSize;
    }

    /**
     * Builds a comma-separated list of n placeholders and accepts only n from 1 to
     * MAX_IN_CLAUSE_LENGTH. The capacity 2n-1 is exact: n=3 gives "?,?,?", which is 5 characters.
     */
    protected String inArgList(int n) {
          if (n <= 0) {
                throw new IllegalArgumentException("n must be at least 1: "+n);
          }
          if (n > MAX_IN_CLAUSE_LENGTH) {
          throw new IllegalArgumentException("n must not exceed "+MAX_IN_CLAUSE_LENGTH+": "+n);
          }
          StringBuilder builder = new StringBuilder(2*n-1);
          builder.append('?');
          for (int i = 1; i < n; i++) {
          builder.append(",?");  //$NON-NLS-1$
          }
          return builder.toString();
    }

}
