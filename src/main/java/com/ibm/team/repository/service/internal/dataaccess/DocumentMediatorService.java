/*
 * Stores items of one type as serialized documents in the ITEM_STATES table and reads them back,
 * using ITEM_CURRENTS to find which state is current for auditable and simple items. Every query
 * is written with braced table and column names and passed through the query rewriter before it
 * runs. Reads go through FetchRows subclasses or MediatorUtils.fetchData, and each row becomes a
 * UUID, handle or item. Writes are not run here: they are queued as IRow objects on the
 * connection's row receiver. When the deferredItemInsertsMode system property is true, key lookups
 * and updates use ids whose first character is replaced by '-', and some operations switch to
 * slower item-by-item paths.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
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
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

/**
 * IItemMediator that uses a LOB field for saving the item (typically an XML document).
 * Only the item representation is saved; the item fields are not saved as separate fields
 * in the database.
 */
@Comment("A data mediator service used for items whose primary representation is a serialized form of the item.")
@ServiceName("Document Mediator Service")
@ServiceDescription("An "
		+ "<link>repository:com.ibm.team.repository.service.internal.dataaccess.IMediatorService</link>"
		+ " (which supports the saving, fetching and deleting of one item type) used for items whose"
		+ " primary representation is a serialized form of the item. Also provides"
		+ " <link>repository:com.ibm.team.repository.service.internal.dataaccess.IMigrationMediatorService</link>."
		+ " See also the abstract classes it is based on:"
		+ " <link>repository:com.ibm.team.repository.service.internal.dataaccess.AbstractSerializedDocumentMediatorService</link>"
		+ " and <link>repository:com.ibm.team.repository.service.internal.dataaccess.BaseMediatorService</link>.")
public final class DocumentMediatorService extends AbstractSerializedDocumentMediatorService implements IMediatorService,  IMigrationMediatorService,IDataAccessConstants {

    /**
     * Message passed to wrapException when the deleted-items result cannot be built from its SQL
     * statement.
     */
    static final String ERROR_FETCHING_DELETED_ITEMS_MSG = Messages.getServerString("DocumentMediatorService.errorFetchingDeletedItems"); //$NON-NLS-1$

    // indicates an error occurred when trying to read a binary stream
    static final String UNABLE_TO_EXTRACT_STREAM_MSG = Messages.getServerString("DocumentMediatorService.unableToExtractBinaryStream"); //$NON-NLS-1$

    /**
     * Set once in the constructor and returned by getGenericMediatorService; the generic mediator
     * also holds a reference back to this instance through addDMS.
     */
    private GenericDocumentMediatorService genericMediator;

    /**
     * The superclass is built from the dependencies and EClass first, then this instance registers
     * itself with the generic mediator, and only then is the field assigned; a null
     * genericMediator fails at addDMS before anything is stored.
     */
    public DocumentMediatorService(final MediatorDependencies dependencies,
			final EClass clazz, final GenericDocumentMediatorService genericMediator) {
		super(dependencies, clazz);

		genericMediator.addDMS(this);
		
		this.genericMediator = genericMediator;
    }

    /**
     * Returns true unconditionally, so every LOB row built by this class takes the GZIP branch and
     * writes encoding 2.
     */
    private boolean shouldUseGZIPCompression()
    {
        return true;
    }

    /**
     * Instance initializers run after the superclass constructor and before the constructor body,
     * so this flag is fixed before addDMS is called and stays the same for the instance's
     * lifetime; it is passed to every InsertLOBRow and UpdateLOBRow.
     */
    private final boolean useGZIP = shouldUseGZIPCompression();

    
    public IGenericMediatorService getGenericMediatorService() {
		return genericMediator;
	}

	/**
     * Delete the item.
     * 
     * @param contributor The contributor performing the delete
     * @throws TeamRepositoryException
     */
    public void delete(final Connection conn, final ItemHandle itemHandle, final ContributorHandle contributor)
            throws TeamRepositoryException
    {
        // All of the delete work is done by the inherited baseDelete; nothing else follows in this
        // method.
        if (!baseDelete(conn, itemHandle, contributor))
            return;
    }

    /**
     * Forwards to delete with the same arguments; this mediator runs no separate state-by-state
     * loop.
     */
    public void deleteAllStates(final Connection conn, final ItemHandle anItemHandle, final ContributorHandle contributor)
    		throws TeamRepositoryException {
    	
    	// just delete the single entity row
    	delete(conn, anItemHandle, contributor);
    }
    
    /**
     * Passes straight through to the superclass implementation with the given current state id.
     */
    public void deleteHistory(Connection conn, AuditableHandle anAuditableHandle, UUID currentState)
    throws TeamRepositoryException {
        super.baseDeleteHistory(conn, anAuditableHandle, currentState);
    }

    /**
     * Returns the distinct ids of items of this mediator's type that have at least one state
     * modified strictly before the given time. The raw List holds UUID objects, not row arrays,
     * because each row is replaced in place.
     */
    @SuppressWarnings("unchecked")
    public List findItemIdsModifiedBefore(final Connection conn, final Timestamp modifiedBeforeTime)
            throws InternalRepositoryException
    {
        // The join with ITEM_TYPES and the ITEM_TYPE_DBID filter keep ids from other item types
        // out, even though they share the ITEM_STATES table.
        final String query = getQueryRewriter()
        				.rewriteQuery("select distinct {S.ITEM_UUID} from {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} " //$NON-NLS-1$
                        + "on {T.ITEM_UUID} = {S.ITEM_UUID} where {S.MODIFIED} < ? AND {S.ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
        // The first int array gives one type code per parameter, in the same order as the values
        // array and the '?' markers (timestamp, then type db id); the third array describes the
        // single output column.
        final List rows = MediatorUtils.fetchData(conn, query, new int[] { 3, 0 },
                new Object[] { modifiedBeforeTime, getItemTypeDbId(conn) }, new int[] { 1 }, 0);
        // ListIterator.set swaps each Object[] row for its UUID in the same list, so no second
        // list is allocated; a row holding a raw id string becomes one UUID entry at the same
        // position.
        for (final ListIterator iter = rows.listIterator(); iter.hasNext();)
        {
            final Object[] row = (Object[]) iter.next();
            // Convert to UUID object references
            final String rawUUID = (String) row[0];
            final UUID itemId = UUID.valueOf(rawUUID);
            iter.set(itemId);
        }
        return rows;
    }

    /**
     * The window is open at the start and closed at the end (MODIFIED > since and <= before), so
     * back-to-back windows such as (t0,t1] and (t1,t2] never report a state twice for the same
     * timestamp.
     */
    @SuppressWarnings("unchecked")
    public List findItemIdsModifiedBetween(final Connection conn, final Timestamp modifiedSinceTime, final Timestamp modifiedBeforeTime)
            throws InternalRepositoryException
    {
        final String query = getQueryRewriter()
        				.rewriteQuery("Select Distinct {S.ITEM_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} " //$NON-NLS-1$
                        + "on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.MODIFIED} > ? And {S.MODIFIED} <= ? AND {S.ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$

        // Three parameters are bound in order: the two timestamps, then the type db id, each
        // matched by a type code in the first array.
        final List rows = MediatorUtils.fetchData(conn, query, new int[] { 3, 3, 0 },
                new Object[] { modifiedSinceTime, modifiedBeforeTime, getItemTypeDbId(conn) }, new int[] { 1 }, 0);
        for (final ListIterator iter = rows.listIterator(); iter.hasNext();)
        {
            final Object[] row = (Object[]) iter.next();
            // Convert to UUID object references
            final String rawUUID = (String) row[0];
            final UUID itemId = UUID.valueOf(rawUUID);
            iter.set(itemId);
        }
        return rows;
    }

    /**
     * Builds a lazily read result of ids from DELETED_ITEMS for this mediator's type, choosing the
     * statement by which bounds are non-null. Both bounds are inclusive here. The last branch
     * handles every remaining case, including both bounds null, in which case both null values are
     * bound.
     */
    public IItemQueryResult fetchDeletedItems(final Connection connection, final IItemType type, final Timestamp deletedAfter, final Timestamp deletedBefore)
            throws TeamRepositoryException
    {

        // One output column, the ITEM_UUID of each deleted item.
        final int[] outputShape = new int[] { 4 };

        String query;
        Object[] parameters;
        int[] parmTypes;

        // deleted after is specified but not before
        if (deletedAfter != null && deletedBefore == null)
        {
            // Only the lower bound is applied, so every deletion at or after deletedAfter of this
            // type is returned.
            query = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ?"); //$NON-NLS-1$
            parmTypes = new int[] { 0, 3 };
            parameters = new Object[] { getItemTypeDbId(connection), deletedAfter };
        }
        // deleted before is specified but not after
        else if (deletedAfter == null && deletedBefore != null)
        {
            // Only the upper bound is applied, so every deletion at or before deletedBefore of
            // this type is returned.
            query = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} <= ?"); //$NON-NLS-1$
            parmTypes = new int[] { 0, 3 };
            parameters = new Object[] { getItemTypeDbId(connection), deletedBefore };
        }
        // both deleted after and deleted before have values
        else
        {
            // Parameter order must follow the '?' order: type db id, lower bound, upper bound.
            query = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ? And {DELETED_WHEN} <= ?"); //$NON-NLS-1$
            parmTypes = new int[] { 0, 3, 3 };
            parameters = new Object[] { getItemTypeDbId(connection), deletedAfter, deletedBefore };
        }

        // create the lazy query result
        try
        {
            // The rows are not read here; the QueryFetchRows object keeps the connection,
            // statement and parameters and is wrapped in an ItemQueryResult of the requested type.
            // Only an SQLException thrown while building it is caught, and it is rethrown with the
            // deleted-items message.
            final QueryFetchRows data = new QueryFetchRows(connection, query, parmTypes, parameters, outputShape, getProvider());
            final IItemQueryResult result = new ItemQueryResult(data, type);
            return result;
        }
        catch (final SQLException e)
        {
            throw TeamRepositoryExceptionHelper.wrapException(ERROR_FETCHING_DELETED_ITEMS_MSG, e);
        }
    }

    /**
     * Checks whether a state row exists whose item id and key both match the handle. Both ids are
     * read from the handle first, so the handle must carry a state id. The answer is true as soon
     * as at least one row has been processed.
     */
    public boolean itemStateExists(final Connection connection, final ItemHandle itemHandle) throws InternalRepositoryException
    {
        final Object[] parameters = new Object[2];
        parameters[0] = itemHandle.getItemId().getUuidValue();
        parameters[1] = itemHandle.getStateId().getUuidValue();
        String query = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Where {A.ITEM_UUID} = ? and {A.KEY_UUID} = ?"; //$NON-NLS-1$
        query = getQueryRewriter().rewriteQuery(query);

        // A one-element array lets the anonymous processRow record a value, since it can only
        // capture effectively final locals.
        final UUID[] current = new UUID[] { null };
        // create the fetcher
        FetchRows fetcher;
		try {
			// Building the FetchRows prepares the statement and can throw SQLException, which is
			// wrapped as an internal exception; execute later calls processRow once per result
			// row.
			fetcher = new FetchRows(connection, query, parameters)
			{
			    protected void processRow() throws SQLException
			    {
			    	final UUID stateId = UUID.valueOf(getString(1));
			    	current[0] = stateId;
			    }
			};
		} catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(ERROR_FETCHING_ITEM_MSG, e);
		}

        // execute the query
        fetcher.execute();

        // close resources
        if (fetcher != null)
            fetcher.close();
        if (current[0] != null)
        	return true;
        return false;
    }

    /**
     * Returns handles to every state of one item. Simple items are rejected. For auditable types
     * the query also returns the current state id from ITEM_CURRENTS, and the handle for that
     * state is moved to the front; other states keep the database row order, as no ORDER BY is
     * given. Example: rows S1, S2, S3 with current S2 give [S2, S1, S3].
     */
    @SuppressWarnings("unchecked")
	public ItemHandle[] fetchAllStates(final Connection conn, final UUID itemId) throws InternalRepositoryException
     {
        if (isSimpleItem)
            throw new InternalRepositoryException(new UnsupportedOperationException());

        final Object[] parameters = new Object[1];
        parameters[0] = itemId.getUuidValue();
        String query;
        // Declared final so the anonymous FetchRows can read which branch was chosen.
        final boolean includesCurrentAuditableState;
        if (isAuditable)
        {
            query = "Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} " //$NON-NLS-1$
                    + "on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ?"; //$NON-NLS-1$
            includesCurrentAuditableState = true;
        }
        else
        {
        	// Non-auditable types join ITEM_TYPES instead, return one column, and get no
        	// current-first ordering.
        	query = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_TYPES T} "
        		+ "on {T.ITEM_UUID} = {A.ITEM_UUID} Where {A.ITEM_UUID} = ?";
            includesCurrentAuditableState = false;
        }
        query = getQueryRewriter().rewriteQuery(query);

        final UUID[] current = new UUID[] { null };
        final List<ItemHandle> handles = new ArrayList<ItemHandle>();
        // create the fetcher
        FetchRows fetcher;
		try {
			fetcher = new FetchRows(conn, query, parameters)
			{
			    protected void processRow() throws SQLException
			    {
			    	final UUID stateId = UUID.valueOf(getString(1));
			    	// Handles are built through the mediator's item type, so their concrete class
			    	// matches the stored type.
			    	final ItemHandle itemHandle = (ItemHandle) itemType.createItemHandle(itemId, stateId);
			        if (includesCurrentAuditableState)
			        {
			            // The current state id is read from the second column of the first row
			            // only and reused for the later rows.
			            if (current[0] == null)
			            {
			                current[0] = UUID.valueOf(getString(2));
			            }
			            if (stateId.equals(current[0]))
			            {
			                // Inserting at index 0 keeps the current state first whatever position
			                // its row had in the result.
			                handles.add(0, itemHandle);
			            }
			            else
			            {
			                handles.add(itemHandle);
			            }
			        }
			        else
			            handles.add(itemHandle);
			    }
			};
		} catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(ERROR_FETCHING_ITEM_MSG, e);
		}

        // execute the query
        fetcher.execute();

        // close resources
        if (fetcher != null)
            fetcher.close();
        // toArray fills the presized array and returns it.
        final ItemHandle[] results = new ItemHandle[handles.size()];
        return handles.toArray(results);
    }

	/**
	 * This mediator is not configuration-aware, so both configuration-based fetches throw the
	 * unchecked IllegalStateException rather than an InternalRepositoryException.
	 */
	public ItemHandle[] fetchAllStatesWithConfigurations(Connection conn, UUID itemUuid, List<IConfiguration> configurations, Timestamp modifiedSince) throws InternalRepositoryException {
		throw new IllegalStateException("This method should not be invoked on a non-configuration-aware mediator");
	}
	
	public Collection<IConfigurationAwareItemHandle> fetchStateHandlesInChangeSet(Connection connection, IChangeSet changeSet) throws InternalRepositoryException{
		throw new IllegalStateException("This method should not be invoked on a non-configuration-aware mediator");
	}
	
    /**
     * Batch form of fetchAllStates. In deferred item inserts mode it calls the single-item form
     * once per id and concatenates the results, so the current-first order applies within each
     * item's group. Otherwise one IN query is run in blocks through QueryByBlocksFactory, handles
     * are returned in row order with no current-first ordering, and the join is with ITEM_TYPES
     * for every kind of type.
     */
    @SuppressWarnings("resource")
	public ItemHandle[] fetchAllStates(final Connection conn, final UUID[] itemIds) throws InternalRepositoryException
    {
        if (isSimpleItem)
            throw new InternalRepositoryException(new UnsupportedOperationException());

        // in deferred item inserts mode fetch the states item by item. This is a slow path.
        if (Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode")) { //$NON-NLS-1$
            final List<ItemHandle> allHandles = new LinkedList<ItemHandle>();
            for (UUID itemId : itemIds) {
                allHandles.addAll(Arrays.asList(fetchAllStates(conn, itemId)));
            }
            return allHandles.toArray(new ItemHandle[allHandles.size()]);
        }
        
        // The statement stops after 'in '; the id strings are handed to QueryByBlocksFactory.exec
        // separately through itemIdValues.
        final String query = getQueryRewriter()
                .rewriteQuery("Select {A.KEY_UUID}, {A.ITEM_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_TYPES C} " //$NON-NLS-1$
                    + "on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} in "); //$NON-NLS-1$
        Object[] itemIdValues = getRawValues(itemIds);

        final List<IItemHandle> handles = new LinkedList<IItemHandle>();
        // The open ResultSet is handed over to the FetchRows built below, which becomes
        // responsible for closing it.
        ResultSet rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
        // create the fetcher
        FetchRows fetcher;
        try {
            fetcher = new FetchRows(rs)
            {
                protected void processRow() throws SQLException
                {
                    final UUID stateId = UUID.valueOf(getString(1));
                    final UUID itemId = UUID.valueOf(getString(2));
                    final ItemHandle itemHandle = (ItemHandle) itemType.createItemHandle(itemId, stateId);
                    handles.add(itemHandle);
                }
            };
            // Clearing rs after the FetchRows is built means the finally block closes it only if
            // construction failed, so the result set is closed exactly once on either path.
            rs = null; // a FetchRows closes the RS on close
        }
        finally
        {
            closeResultSet(rs);
        }

        // execute the query
        fetcher.execute();

        // close resources
        if (fetcher != null)
            fetcher.close();

        // Each row gives both the state id and the item id, so handles for many items can be built
        // from one result.
        final ItemHandle[] results = new ItemHandle[handles.size()];
        return handles.toArray(results);
    }

    /**
     * Same as the single-item fetchAllStates, restricted to states modified strictly after
     * modifiedSince. The current auditable state is moved to the front only when it is itself in
     * the window; otherwise no handle is moved and the current id read from the row is only used
     * for the comparison.
     */
    @SuppressWarnings("unchecked")
    public ItemHandle[] fetchStatesModifiedSince(final Connection conn, final UUID itemId, final Timestamp modifiedSince) throws InternalRepositoryException
    {
        if (isSimpleItem)
            throw new InternalRepositoryException(new UnsupportedOperationException());

        // based on the state of the versionable, we determine whether we
        // should get the current state id as well
        final Object[] parameters = new Object[2];
        // Parameters are bound in '?' order: item id string, then the lower bound.
        parameters[0] = itemId.getUuidValue();
        parameters[1] = modifiedSince;
        final String query;
        final boolean includesCurrentAuditableState;
        if (isAuditable)
        {
            query = "Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} " //$NON-NLS-1$
                    + "on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ? And {A.MODIFIED} > ?"; //$NON-NLS-1$
            includesCurrentAuditableState = true;
        }
        else
        {
            query = "Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} " //$NON-NLS-1$
                    + "on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ?"; //$NON-NLS-1$
            includesCurrentAuditableState = false;
        }

        // The rewritten text goes into a new final local because query was assigned in the
        // branches above.
        final String finalQuery = getQueryRewriter().rewriteQuery(query);

        final UUID[] current = new UUID[] { null };
        final List<ItemHandle> handles = new ArrayList<ItemHandle>();
        // create the fetcher
        FetchRows fetcher;
		try {
			fetcher = new FetchRows(conn, finalQuery, parameters)
			{
			    protected void processRow() throws SQLException
			    {
			    	final UUID stateId = UUID.valueOf(getString(1));
			    	final ItemHandle itemHandle = (ItemHandle) itemType.createItemHandle(itemId, stateId);
			        if (includesCurrentAuditableState)
			        {
			            if (current[0] == null)
			            {
			                current[0] = UUID.valueOf(getString(2));
			            }
			            if (stateId.equals(current[0]))
			            {
			                handles.add(0, itemHandle);
			            }
			            else
			            {
			                handles.add(itemHandle);
			            }
			        }
			        else
			            handles.add(itemHandle);
			    }
			};
		} catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(ERROR_FETCHING_ITEM_MSG, e);
		}
        // execute the query
        fetcher.execute();

        // close resources
        if (fetcher != null)
            fetcher.close();

        final ItemHandle[] results = new ItemHandle[handles.size()];
        return handles.toArray(results);
    }

    /**
     * Fetches the current state document of one item. Auditable items look up the current state id
     * in ITEM_CURRENTS first and return null when none is found, even after the deferred-mode
     * retry. Simple items use the item id itself as the key, so no lookup is needed. Versionable
     * types fail. With rewrite set, the item is passed through rewriteItem with the JPI mapping
     * service before being returned.
     */
    public Item fetchCurrent(final Connection conn, final UUID itemId, final String[] properties, final boolean rewrite)
            throws InternalRepositoryException
    {
    	if (isAuditable){
    		
	        final UUID[] itemIds = { itemId };
	        final List<String> stateIds = fetchMultipleCurrentStateIds(conn, getQueryRewriter(), itemIds);

	        if (stateIds.isEmpty())
	            return null;

	        // Only one id was asked for, so the first entry is the state of that item.
	        final String rawCurrentStateId = stateIds.get(0);

	        final Item result = fetchByKeyId(conn, rawCurrentStateId, properties);
	        if (rewrite)
	            rewriteItem(result, getJPIMappingService());

	        return result;
    	}
    	
    	if(isSimpleItem){
    	    // Simple item state rows are keyed by item id, which matches
    	    // addStateRowInsertionToRowReceiver and the keyUUID choice in updateState.
    	    final String rawCurrentStateId = itemId.getUuidValue();

    	    final Item result = fetchByKeyId(conn, rawCurrentStateId, properties);
    	    if (rewrite)
    	        rewriteItem(result, getJPIMappingService());

    	    return result;
    	}
    	
    	throw new InternalRepositoryException("Undefined operation for versionable types");
    }
    
    /**
     * Produces the ITEM_STATES keys for a batch fetch. For auditable types the array can be
     * shorter than itemIds when some items have no current row, and it follows database order, not
     * input order. For simple items it is the item ids themselves, same length and order.
     */
    protected String[] computeStateIdsForMultiFetch(Connection conn, UUID[] itemIds) throws InternalRepositoryException {
    	String[] keyIdsArray;
    	if(isAuditable){
	        final List<String> stateIds = fetchMultipleCurrentStateIds(conn, getQueryRewriter(), itemIds);
	        keyIdsArray = new String[stateIds.size()];
	        keyIdsArray = stateIds.toArray(keyIdsArray);
    	}
    	else if (isSimpleItem){
    		keyIdsArray = getRawValues(itemIds);
    	}
    	else{
    		throw new InternalRepositoryException("Undefined operation for versionable types");
    	}
		return keyIdsArray;
    }

	/**
	 * Returns a handle to the current state of each item found in ITEM_CURRENTS, for auditable and
	 * simple types. Items with no current row are left out, and the order follows the HashMap's
	 * iteration order, not the input order.
	 */
	public ItemHandle[] fetchCurrentStateHandles(Connection txConnection, UUID[] itemIds) throws InternalRepositoryException {
        if (!isAuditable && !isSimpleItem)
        	throw new InternalRepositoryException("Undefined operation for versionable types");
        
		final Map<UUID, UUID> map = fetchMultipleCurrentItemAndStateIds(txConnection, getQueryRewriter(), itemIds);

        final ItemHandle[] stateHandles = new ItemHandle[map.size()];
        int i=0;
        for (Map.Entry<UUID, UUID> mapEntry : map.entrySet()) {
        	stateHandles[i++] = ItemUtil.createItemHandle(itemType, mapEntry.getKey(), mapEntry.getValue());
        }
        return stateHandles;
	}
    
    /**
     * Maps item id to current state id for all given items with one blocked IN query. Only when
     * that query finds nothing at all and deferred item inserts mode is on, every id is rewritten
     * and the query runs once more; a partial match skips the retry. On the retry path the map
     * keys are taken from the ITEM_UUID column as stored, so they carry the rewritten ids.
     */
    final static Map<UUID, UUID> fetchMultipleCurrentItemAndStateIds(final Connection conn, final RepositoryQueryRewriter rewriter, final UUID[] itemIds)
    throws InternalRepositoryException
	{
	    final String query = rewriter.rewriteQuery("Select {C.ITEM_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_CURRENTS C} Where {C.ITEM_UUID} IN "); //$NON-NLS-1$
	    final Object[] itemIdValues = getRawValues(itemIds);
	    //assume every item has a state
	    final Map<UUID, UUID> results = new HashMap<UUID, UUID>(itemIds.length);
	    ResultSet rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
	    // create the fetcher
	    FetchRows fetcher;
	    try
	    {
	        fetcher = new FetchRows(rs)
	        {
	
	            protected void processRow() throws SQLException
	            {
	                final String itemIdValue = getString(1);
	                final String stateIdValue = getString(2);
                    // A repeated item id in the result overwrites the earlier entry, so each item
                    // id appears at most once.
                    results.put(UUID.valueOf(itemIdValue), UUID.valueOf(stateIdValue));
	            }
	        };
	        rs = null; // fetcher.close will close the result set
	    }
	    finally
	    {
	        closeResultSet(rs);
	    }
	    // execute the query
	    fetcher.execute();
	
	    // close resources
	    if (fetcher != null)
	        fetcher.close();
	    
	    if (results.isEmpty())
	    {
	    	// perhaps deferred item insert?
	    	boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
	        if (deferredItemInsertsMode) {
	        	// in deferred item inserts mode the current rows are keyed by the uuid
	        	// with its first character replaced by '-'
	        	for (int i=0; i < itemIdValues.length; i++) {
	        		// The array comes fresh from getRawValues, so rewriting it in place leaves the
	        		// caller's UUID array unchanged. Example: the id string 'A12' becomes '-12'.
	        		itemIdValues[i] = '-' + itemIdValues[i].toString().substring(1);
	        	}
	        	
	        	// try again with the rewritten ids
		        rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
		        // create the fetcher
		        try
		        {
		            fetcher = new FetchRows(rs)
		            {
		                protected void processRow() throws SQLException
		                {
		                    final String itemIdValue = getString(1);
		                    final String stateIdValue = getString(2);
		                    results.put(UUID.valueOf(itemIdValue), UUID.valueOf(stateIdValue));
		                }
		            };
		            rs = null; // fetcher.close will close the result set
		        }
		        finally
		        {
		            closeResultSet(rs);
		        }
		        // execute the query
		        fetcher.execute();
	        }
	    }
	    
	    return results;
	}

    /**
     * Same lookup and deferred-mode retry as fetchMultipleCurrentItemAndStateIds, but it returns
     * only the state id strings in database order. Callers cannot tell which item each state
     * belongs to, and a missing item simply shortens the list.
     */
    @SuppressWarnings("unchecked")
	final static List<String> fetchMultipleCurrentStateIds(final Connection conn, final RepositoryQueryRewriter rewriter, final UUID[] itemIds)
        throws InternalRepositoryException
    {
        final String query = rewriter.rewriteQuery("Select {C.STATE_UUID} From {REPOSITORY.ITEM_CURRENTS C} Where {C.ITEM_UUID} IN "); //$NON-NLS-1$
        final Object[] itemIdValues = getRawValues(itemIds);
        //assume every item has a state
        final List<String> results = new ArrayList<String>();
        ResultSet rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
        // create the fetcher
        FetchRows fetcher;
        try
        {
            fetcher = new FetchRows(rs)
            {

                protected void processRow() throws SQLException
                {
                    final String stateId = getString(1);
                    results.add(stateId);
                }
            };
            rs = null; // fetcher.close will close the result set
        }
        finally
        {
            closeResultSet(rs);
        }
        // execute the query
        fetcher.execute();

        // close resources
        if (fetcher != null)
            fetcher.close();
        
        if (results.isEmpty())
        {
        	// perhaps deferred item insert?
        	boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
	        if (deferredItemInsertsMode) {
	        	// in deferred item inserts mode the current rows are keyed by the uuid
	        	// with its first character replaced by '-'
	        	for (int i=0; i < itemIdValues.length; i++) {
	        		itemIdValues[i] = '-' + itemIdValues[i].toString().substring(1);
	        	}
	        	
	        	// try again with the rewritten ids
		        rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);
		        // create the fetcher
		        try
		        {
		            fetcher = new FetchRows(rs)
		            {
		                protected void processRow() throws SQLException
		                {
		                    final String stateId = getString(1);
		                    results.add(stateId);
		                }
		            };
		            rs = null; // a FetchRows closes the RS on close
		        }
		        finally
		        {
		            closeResultSet(rs);
		        }
		        // execute the query
		        fetcher.execute();
	        }
        }

        return results;
    }

    /**
     * Reads the encoding and serialized value columns for the given state keys in blocks and lets
     * the inherited doReadItemValuesByBlocks turn them into items. It is static and takes its
     * rewriter from the dependencies, so it needs no mediator instance; the ITEM_TYPES join limits
     * results to keys whose item has a type row.
     */
    @SuppressWarnings("unchecked")
	static List<Item> fetchMultipleByKeyId(final MediatorDependencies dependencies, final Connection conn, final String[] rawKeyIds,
            final String[] properties, final boolean fetchingOnlyImmutableStates) throws InternalRepositoryException
    {
        final List<Item> result = doReadItemValuesByBlocks(dependencies, conn,
                dependencies.getQueryRewriter().rewriteQuery("Select {S.VAL_ENCODING}, {S.ITEM_VALUE} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} " //$NON-NLS-1$
                        + "on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.KEY_UUID} IN "), rawKeyIds, properties, fetchingOnlyImmutableStates); //$NON-NLS-1$
        return result;
    }

    /**
     * Returns handles to states of one item modified strictly before the given time. Simple items
     * and abstract EClasses raise a plain UnsupportedOperationException, not the wrapped form used
     * by fetchAllStates. For auditable types the current state, if present, comes first.
     */
    @SuppressWarnings("unchecked")
	public List fetchModifiedStatesBefore(final Connection conn, final UUID itemId, final Timestamp modifiedBeforeTime) throws InternalRepositoryException
    {
        if (isSimpleItem)
            throw new UnsupportedOperationException();

        if (clazz.isAbstract())
            throw new UnsupportedOperationException();

        final List modifiedStateHandles = new ArrayList();
        /*
         * For an auditable type, fetch the item handle and check the state id
         * for the isCurrent state.
         */
        if (isAuditable)
        {

            // Here the item id is bound as a UUID object with its own type code, and two output
            // columns are read: state key and current state id.
            final List rows = MediatorUtils
                    .fetchData(
                            conn,
                            getQueryRewriter()
                                    .rewriteQuery("Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ? And {A.MODIFIED} < ?"), //$NON-NLS-1$
                            new int[] { 4, 3 }, new Object[] { itemId, modifiedBeforeTime }, new int[] { 1, 2 }, 0);
            for (final Iterator iter = rows.iterator(); iter.hasNext();)
            {
                final Object[] row = (Object[]) iter.next();
                final UUID stateId = UUID.valueOf((String) row[0]);
                final IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);

                final UUID currentStateId = UUID.valueOf((String) row[1]);
                // The current state id is compared on every row, because each joined row carries
                // it.
                if (currentStateId.equals(stateId)) // iff this is the current
                // state
                {
                    modifiedStateHandles.add(0, itemHandle);
                }
                else
                {
                    modifiedStateHandles.add(itemHandle);
                }
            }

            return modifiedStateHandles;
        }
        // For non-auditable item, get a list of item handles.
        final List rows = MediatorUtils
                .fetchData(
                        conn,
                        getQueryRewriter()
                                .rewriteQuery("Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} < ?"),
                        new int[] { 4, 3 }, new Object[] { itemId, modifiedBeforeTime }, new int[] { 1 }, 0);
        // Non-auditable results keep the database row order, and no current state is looked up.
        for (final Iterator iter = rows.iterator(); iter.hasNext();)
        {
            final Object[] row = (Object[]) iter.next();
            final UUID stateId = UUID.valueOf((String) row[0]);
            final IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);
            modifiedStateHandles.add(itemHandle);
        }

        return modifiedStateHandles;
    }

    /**
     * Returns handles to states of one item modified in the window (since, before], with the same
     * item-kind checks and the same current-first rule for auditable types as
     * fetchModifiedStatesBefore.
     */
    @SuppressWarnings("unchecked")
	public List fetchModifiedStates(final Connection conn, final UUID itemId, final Timestamp modifiedSinceTime, final Timestamp modifiedBeforeTime)
            throws InternalRepositoryException
    {
        if (isSimpleItem)
            throw new UnsupportedOperationException();

        if (clazz.isAbstract())
            throw new UnsupportedOperationException();

        final List modifiedStateHandles = new ArrayList();
        /*
         * For an auditable type, fetch the item handle and check the state id
         * for the isCurrent state.
         */
        if (isAuditable)
        {

            // The auditable query joins ITEM_CURRENTS only, without ITEM_TYPES, and filters on the
            // state row's item id.
            final List rows = MediatorUtils
                    .fetchData(
                            conn,
                            getQueryRewriter()
                                    .rewriteQuery("Select {S.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_CURRENTS C} On {S.ITEM_UUID} = {C.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"), //$NON-NLS-1$
                            new int[] { 4, 3, 3 }, new Object[] { itemId, modifiedSinceTime, modifiedBeforeTime },
                            new int[] { 1, 2 }, 0);
            for (final Iterator iter = rows.iterator(); iter.hasNext();)
            {
                final Object[] row = (Object[]) iter.next();
                final UUID stateId = UUID.valueOf((String) row[0]);
                final IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);

                final UUID currentStateId = UUID.valueOf((String) row[1]);
                if (currentStateId.equals(stateId)) // iff this is the current
                // state
                {
                    modifiedStateHandles.add(0, itemHandle);
                }
                else
                {
                    modifiedStateHandles.add(itemHandle);
                }
            }

            return modifiedStateHandles;
        }
        // For non-auditable item, get a list of item handles.
        final List rows = MediatorUtils
                .fetchData(
                        conn,
                        getQueryRewriter()
                                .rewriteQuery("Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"), //$NON-NLS-1$
                        new int[] { 4, 3, 3 }, new Object[] { itemId, modifiedSinceTime, modifiedBeforeTime }, new int[] { 1 }, 0);
        for (final Iterator iter = rows.iterator(); iter.hasNext();)
        {
            final Object[] row = (Object[]) iter.next();
            final UUID stateId = UUID.valueOf((String) row[0]);
            final IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);
            modifiedStateHandles.add(itemHandle);
        }

        return modifiedStateHandles;
    }

    /**
     * Returns the ids of items of this type deleted in the inclusive window [since, before].
     * Unlike fetchDeletedItems, it reads all rows at once and always binds both bounds.
     */
    @SuppressWarnings("unchecked")
    public List findDeletedItemIds(final Connection conn, final Timestamp modifiedSinceTime, final Timestamp modifiedBeforeTime)
            throws InternalRepositoryException
    {
        // Get a list of deleted items in the delete history table
        final String query = getQueryRewriter().rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ? And {DELETED_WHEN} <= ?");//$NON-NLS-1$
        final List rows = MediatorUtils.fetchData(conn, query, new int[] { 0, 3, 3 }, new Object[] {
                getItemTypeDbId(conn), modifiedSinceTime, modifiedBeforeTime }, new int[] { 1 }, 0);

        // A new list is built here, where the find-modified methods instead replace rows in place.
        final List itemIds = new ArrayList(rows.size());
        for (final Iterator iter = rows.iterator(); iter.hasNext();)
        {
            final Object[] row = (Object[]) iter.next();
            final UUID itemId = UUID.valueOf((String) row[0]);
            itemIds.add(itemId);
        }
        return itemIds;
    }

    /**
     * Converts UUIDs to their string values into a new array of the same length and order; a null
     * element fails with a NullPointerException.
     */
    private static String[] getRawValues(final UUID[] uuids)
    {
        final String[] output = new String[uuids.length];
        for (int i = 0; i < uuids.length; i++)
        {
            final UUID uuid = uuids[i];
            output[i] = uuid.getUuidValue();
        }
        return output;
    }

    /**
     * Update newState blob and update the current version to point to it
     * 
     * @throws TeamRepositoryException 
     */
    public void update(final Connection conn, final Item currentState, final Item ... newStates) throws TeamRepositoryException {
    	// For auditable types every new state is written through updateAuditableStates, then an
    	// early update makes ITEM_CURRENTS point at the last element of newStates, so their order
    	// decides which state becomes current. Example: [S1, S2, S3] makes S3 current. For simple
    	// items exactly one state is accepted; it updates the current row and queues an
    	// UpdateLOBRow keyed by the item id. Versionable types are refused.
    	IRowReceiver rr = getRowReciever(conn);
        if (isAuditable){
            updateAuditableStates(conn, useGZIP, newStates);
            // update the current item state to point to the last state saved
            IRow row = new UpdateItemCurrentRow(currentState.getStateId(), newStates[newStates.length-1]); 
            rr.receiveEarlyUpdate(row);
        } else if (isSimpleItem) {
        	// NLS.bind puts the actual count into {0}, so a call with two states reports 2.
        	if (newStates.length != 1)
        		throw new InternalRepositoryException(NLS.bind("Must pass in exactly 1 new SimpleItem state, not {0}", newStates.length ));
        	SimpleItem newState = (SimpleItem) newStates[0];
            IRow row = new UpdateItemCurrentRow(currentState.getStateId(), newState); 
            rr.receiveEarlyUpdate(row);
            row = new UpdateLOBRow(newState, newState.getItemId(), useGZIP);
            rr.receiveInsert(row);
        }
        else{
        	throw new TeamRepositoryException(new UnsupportedOperationException("update of Versionable")); //$NON-NLS-1$
        }    	
	}

	public void updateState(final Connection conn, final Item oldItem, final Item newItem, final boolean isCurrent) 
	    throws TeamRepositoryException {
		// Overwrites the stored document of one existing state in place. The key is the state id
		// for auditable items and the item id otherwise, matching how state rows are keyed on
		// insert. A null newItem is refused before any row is queued.
		IRowReceiver rr = getRowReciever(conn);
		if (newItem == null)
			throw new InternalRepositoryException("Must pass in non-null item");
		UUID keyUUID = newItem.isAuditable() ? newItem.getStateId() : newItem.getItemId();
    	IRow row = new UpdateLOBRow(newItem, keyUUID, useGZIP);
    	rr.receiveUpdate(row);
	}

	/**
     * Saves a new state of the item; simple items must be updated instead.
     */
    public void save(final Connection conn, final Item anItem) throws TeamRepositoryException
    {
        // Versionable items not yet stored take the saveNew path. Auditable items get an early
        // update of the current row to this state plus a new state row keyed by the state id.
        // Versionable items that already exist only get a new state row, and the current row is
        // not touched. Remaining non-versionable types are refused: simple items with a checked
        // exception, others with an unchecked one.
        if (isVersionable && !itemExistsPreSave(conn, anItem))
        {
            saveNew(conn, anItem);
            return;
        }
        final UUID keyUUID;
    	final IRowReceiver rr = getRowReciever(conn);
    	if (isAuditable){
    		final Auditable auditableItem = (Auditable)anItem;
            keyUUID = auditableItem.getStateId();
            IRow row = new UpdateItemCurrentRow(auditableItem);
            rr.receiveEarlyUpdate(row);
    		row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
    		rr.receiveInsert(row);
            return;
    	}
        if(!isVersionable){
        	if (isSimpleItem)
                throw new TeamRepositoryException(new UnsupportedOperationException("save of SimpleItem; must update instead")); //$NON-NLS-1$
        	throw new UnsupportedOperationException(clazz.toString());
        }
        		
    	// Reaching this point means the type is versionable and the item already exists.
    	final UnmanagedItem unmanagedItem = (UnmanagedItem)anItem;
        keyUUID = unmanagedItem.getStateId();
		final IRow row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
		rr.receiveInsert(row);    	
    }

	/**
	 * Queues an insert of the item's ITEM_CURRENTS row on the given receiver.
	 */
	protected void addCurrentRowInsertionToRowReceiver(final IRowReceiver rr, Item anItem) throws TeamRepositoryException {
		IRow row = new InsertItemCurrentRow(anItem);
		rr.receiveInsert(row);		
	}
	
	/**
	 * Types that are neither versionable nor auditable key their state row by item id; all others
	 * by state id.
	 */
	protected void addStateRowInsertionToRowReceiver(final IRowReceiver rr, Item anItem, int itemTypeDbIdInt, boolean isCurrent)
			throws TeamRepositoryException {
    	final UUID keyUUID;
    	if(!isVersionable && !isAuditable){
    		keyUUID = anItem.getItemId();
    	}
    	else{
    		keyUUID = anItem.getStateId();
    	}
    	IRow row = new InsertLOBRow(anItem, keyUUID, itemTypeDbIdInt, useGZIP);
    	rr.receiveInsert(row);
	}
    
    
	/**
	 * Writes only the state row, with no current row and no existence check. The property is
	 * checked on every call, so this refuses to run unless deferred item inserts mode is on.
	 */
	public void saveItemStateOnly(final Connection conn, final Item anItem) throws TeamRepositoryException
    {
        //prevent calling this method unless in deferredItemInsertsMode (not for live system)
        if (!Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode")) { //$NON-NLS-1$
            throw new TeamRepositoryException("saveItemStateOnly method can only be used during online migration in deferred inserts mode.");
        }

        final IRowReceiver rr = getRowReciever(conn);
    	final UUID keyUUID;
    	if(!isVersionable && !isAuditable){
    		keyUUID = anItem.getItemId();
    	}
    	else{
    		keyUUID = anItem.getStateId();
    	}
		final IRow row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
		rr.receiveInsert(row);
    }
      
    
    /**
     * Handles both versionable, non-versionable, auditable and non-auditable items.
     */
    public void importItem(final Connection conn, final Item anItem, final ItemImportStatus itemStatus) throws TeamRepositoryException
    {
    	// The inherited existence check decides the path. A new non-auditable item goes through
    	// saveNew. A new auditable item gets an ITEM_TYPES row and a state row, and no
    	// ITEM_CURRENTS row is queued here. An existing simple item has its current row replaced
    	// and its document updated under the item id. Any other existing item gets a new state row
    	// keyed by its state id.
    	final IRowReceiver rr = getRowReciever(conn);
        final boolean itemExists = super.itemExistsPreImport(conn,anItem,itemStatus);

        if (!itemExists)
        {
        	if (!isAuditable){
        		saveNew(conn, anItem);
            	return;
        	}
        	Auditable auditable = (Auditable)anItem;
        	// The type db id is fetched once and shared by both inserted rows.
        	final int dbId = getItemTypeDbIdInt(conn);
    		IRow row = new InsertItemTypeRow(auditable, dbId);
    		rr.receiveInsert(row);
    		row = new InsertLOBRow(auditable, auditable.getStateId(), dbId, useGZIP);
    		rr.receiveInsert(row);
    	}
        //For non-versionable items generate an update statement
        else if (isSimpleItem) {
        	final SimpleItem simpleItem = (SimpleItem)anItem;
        	// The old current row is queued for deletion ahead of the insert of its replacement,
        	// which uses the same item id.
        	IRow row = new DeleteItemRows(simpleItem, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID");
        	rr.receiveDelete(row, 0, true);
        	row = new InsertItemCurrentRow(simpleItem);
        	rr.receiveInsert(row);
        	row = new UpdateLOBRow(simpleItem, simpleItem.getItemId(), useGZIP);
        	rr.receiveUpdate(row);
        }
        else {
        	final IRow row = new InsertLOBRow(anItem, anItem.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
        	rr.receiveInsert(row);
        }
    }

    /**
     * Existing auditable items get a new current row and state row without any delete of an
     * earlier current row, unlike importNewAuditableCurrent; new items go through saveNew.
     */
    public void importAuditableCurrent(final Connection conn, final Auditable auditable, final ItemImportStatus itemStatus) throws TeamRepositoryException
    {
        final boolean itemExists = super.itemExistsPreImport(conn,auditable,itemStatus);

        if (!itemExists)
        {
        	saveNew(conn, auditable);
        	return;
    	}
        
    	final IRowReceiver rr = getRowReciever(conn);
		IRow row = new InsertItemCurrentRow(auditable);
		rr.receiveInsert(row);
		row = new InsertLOBRow(auditable, auditable.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
		rr.receiveInsert(row);

    }

    /**
     * Existing auditable items have their ITEM_CURRENTS row deleted and re-inserted for this
     * state, and a new state row added; new items go through saveNew.
     */
    public void importNewAuditableCurrent(final Connection conn, final Auditable auditable, final ItemImportStatus itemStatus) throws TeamRepositoryException
    {
        final boolean itemExists = super.itemExistsPreImport(conn,auditable,itemStatus);

        if (!itemExists)
        {
    		saveNew(conn, auditable);
        	return;
    	}
    	
       	final IRowReceiver rr = getRowReciever(conn);
       	IRow row = new DeleteItemRows(auditable, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID");
    	rr.receiveDelete(row, 0, true);
		row = new InsertItemCurrentRow(auditable);
		rr.receiveInsert(row);
		row = new InsertLOBRow(auditable, auditable.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
		rr.receiveInsert(row);
    }

    // ----------------------------------------- private classes ---------------------------------
    // Statement that updates the serialized value of an existing item state
    private static class UpdateLOBRow extends AbstractRow {

    	/**
    	 * The row to update: a state id or an item id, as chosen by the caller.
    	 */
    	private final UUID keyUUID;
    	private final boolean useGZIP;
    	/**
    	 * The four parameters are modified time, encoding, document and key, and setParameters
    	 * must fill positions 1 to 4 in that order.
    	 */
    	final private String UPDATE_SQL = "Update {REPOSITORY.ITEM_STATES} Set {MODIFIED} = ?, {VAL_ENCODING} = ?, {ITEM_VALUE} = ? Where {KEY_UUID} = ?"; //$NON-NLS-1$
    	
		/**
		 * The item is kept as the AbstractRow handle, and getItemToSave casts it back.
		 */
		public UpdateLOBRow(final Item itemToSave, final UUID keyUUID, boolean useGZIP) {
			super(itemToSave);
			this.keyUUID = keyUUID;
			this.useGZIP = useGZIP;
		}
		
	    private Item getItemToSave() {
			return (Item)handle;
		}
	    
		public String getSQL() {
			return UPDATE_SQL;
		}

		/**
		 * The encoding number written always matches the document writer used: 2 with
		 * setDocumentGZIP, 1 with setDocument. In deferred item inserts mode the key is rewritten
		 * the same way as in the current-row lookups, so an id string 'A12' updates the row keyed
		 * '-12'.
		 */
		public void setParameters(final PreparedStatement ps) throws InternalRepositoryException {
    		setTimestamp(ps, "MODIFIED", 1, getItemToSave().getModified()); //$NON-NLS-1$
            if (useGZIP)
            {
	    		setInt( ps, "VAL_ENCODING", 2, 2 ); //$NON-NLS-1$ // CE=2
	    		setDocumentGZIP( ps, "ITEM_VALUE", 3, getItemToSave() ); //$NON-NLS-1$
            }
            else
            {
	    		setInt( ps, "VAL_ENCODING", 2, 1 ); //$NON-NLS-1$ // CE=1
	    		setDocument( ps, "ITEM_VALUE", 3, getItemToSave() ); //$NON-NLS-1$
            }
            String stateId = keyUUID.getUuidValue();
            final boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
            if (isDeferredItemInsertsMode) {
            	stateId = '-' + stateId.substring(1);
            }
            setString(ps, "KEY_UUID", 4, stateId); //$NON-NLS-1$
		}

		public void validateResult(final int result)
				throws TeamRepositoryException {
			oneOrNotFound(result);
		}

	    /**
	     * The SQL uses braced names, so it must go through the query rewriter before it is
	     * prepared.
	     */
	    public boolean needsRewrite() {
	    	return true;
	    }
		/**
		 * Gives only the modified time and the key for display, leaving out the document, and
		 * applies the same deferred-mode key rewrite so the shown key matches the bound one.
		 */
		@Override
		protected List<String[]> toStringSqlArgs() {
            String stateUUID = keyUUID.getUuidValue();
            final boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
            if (isDeferredItemInsertsMode) {
            	stateUUID = '-' + stateUUID.substring(1);
            }
			List<String[]> args = new ArrayList<String[]>(4);
			args.add(new String[] { "MODIFIED", getItemToSave().getModified().toString() });
			args.add(new String[] { "KEY_UUID", stateUUID});
			return args;
		}
    }

	@Override
	protected void deleteCurrentStateRows(final ItemHandle handle, final IRowReceiver rr) throws TeamRepositoryException {
		// Removal of the current-state pointer row is delegated to the shared DeleteItemRows
		// helper.
		DeleteItemRows.deleteCurrentStateIdRow(handle, rr);
	}

	/**
	 * Adds the byte size of the items' ITEM_CURRENTS id columns to the size computed by the
	 * superclass, querying in batches of at most 1000 item ids. Example: 2500 handles run batches
	 * of 1000, 1000 and 500. With no handles only the base size is returned. A duplicate id within
	 * one batch matches its row once, but in two batches it is counted twice.
	 */
	@Override
	public long calculateItemStorageSize(Connection conn,
			IItemHandle[] itemHandles) throws TeamRepositoryException {
		long totalSize = super.calculateItemStorageSize(conn, itemHandles);
		List<UUID> itemUUIDSubList = new ArrayList<UUID>();
		for (IItemHandle itemHandle : itemHandles) {
			itemUUIDSubList.add(itemHandle.getItemId());
			// Flushing at exactly 1000 keeps each IN list bounded; the leftover ids are summed
			// after the loop.
			if (itemUUIDSubList.size() == 1000) {
				totalSize += doCalculateItemStorageSize(conn, itemUUIDSubList.toArray(new UUID[itemUUIDSubList.size()]));
				itemUUIDSubList.clear();
			}
		}
		if (itemUUIDSubList.size() > 0) {
			totalSize += doCalculateItemStorageSize(conn, itemUUIDSubList.toArray(new UUID[itemUUIDSubList.size()]));
		}
		return totalSize;
	}
	
	/**
	 * Sums the byte lengths of ITEM_UUID and STATE_UUID over the current rows of one batch.
	 * String.format inserts the provider's byte-length function in both places marked %1$s and a
	 * placeholder list sized to the batch for %2$s; Locale.ENGLISH keeps the formatting free of
	 * the default locale. COALESCE turns a null length into 0 before it is added.
	 */
	private long doCalculateItemStorageSize(Connection conn, UUID[] itemUUIDSubList) throws TeamRepositoryException {
		long totalSize = 0;
		//No xxxx_LOB_STATES so the item state size is not calculated
		String sql = String.format(Locale.ENGLISH, "SELECT SUM(COALESCE(%1$s(ITEM_UUID),0) + COALESCE(%1$s(STATE_UUID),0)) FROM {REPOSITORY.ITEM_CURRENTS}" +
				" WHERE ITEM_UUID IN (%2$s)",
				getProvider().getByteLengthOperator(),
				inArgList(itemUUIDSubList.length));
		final List rows = MediatorUtils
				.fetchData(conn, getQueryRewriter().rewriteQuery(sql), 
						new int[] { 4 }, itemUUIDSubList, new int[] { 1 }, 0
			);
		for (ListIterator iter1 = rows.listIterator(); iter1.hasNext();)
		{
			Object[] row = (Object[]) iter1.next();
			// SUM over no matching rows yields NULL, so a batch with no current rows adds nothing
			// instead of failing on the cast.
			if (row[0] != null) {
				totalSize += ((Number)row[0]).longValue();
			}
		}
		return totalSize;
	}
	
}
