package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

/**
 * Process-wide singleton that caches the ALL_TYPES table as item type name to DBID. The map is
 * loaded on first use and dropped when the pool changes or clearTypesMap is called.
 */
public class ItemTypesToDBIDs {

	public static final ItemTypesToDBIDs INSTANCE = new ItemTypesToDBIDs();

	/**
	 * String representing an insert statement to add itemType to ALL_TYPES table
	 */
	private static final String INSERT_ITEM_TYPE_DBIDS = "Insert Into {REPOSITORY.ALL_TYPES} ({DBID}, {ITEM_TYPE}) VALUES (?, ?)";  //$NON-NLS-0$

	private static final String SELECT_ALL_ITEM_TYPE_DBIDS = "Select {DBID}, {ITEM_Type} From {REPOSITORY.ALL_TYPES}"; //$NON-NLS-0$

	static final String UNABLE_TO_FIND_DBID_MSG = Messages.getServerString("ItemTypesToDBIDs.unableToFIndDbid"); //$NON-NLS-0$
	static final String FAILED_TO_FIND_TYPE_DBID_MSG = Messages.getServerString("ItemTypesToDBIDs.failedToFindType"); //$NON-NLS-0$
	static final String MEDIATOR_POOL_NOT_SET_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorPoolNotSet"); //$NON-NLS-0$
	static final String MEDIATOR_DID_NOT_PROVIDE_CONNECTION_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorDidNotProvideConnection"); //$NON-NLS-0$
	static final String ERROR_EXECUTING_STMT_MSG = Messages.getServerString("ItemTypesToDBIDs.errorExecutingStatement"); //$NON-NLS-0$
	static final String MEDIATOR_COULD_NOT_BE_CREATED_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorCouldNotBeCreated"); //$NON-NLS-0$

	private Map<String, Integer> allTypes;
	private IConnectionPoolService pool;
	private IComponentMetadataProviderManagerService cmpms;

	private ItemTypesToDBIDs() {
	}

	public Integer getDBID(EClass clazz) throws InternalRepositoryException {
		// Handle classes are keyed by their item type's string rather than the handle class
		// itself.
		if (ItemUtil.isHandle(clazz)) {
			return getDBID(ItemUtil.itemTypeFor(clazz));
		}

		return getDBID(ItemUtil.itemType2String(clazz));
	}

	public Integer getDBID(IType type) throws InternalRepositoryException {
		return getDBID(ItemUtil.itemType2String(type));
	}
	
	public boolean hasDBID(IType type) throws InternalRepositoryException{
		String itemTypeString = ItemUtil.itemType2String(type); 
		return getTypesMap().containsKey(itemTypeString);
	}

	private Integer getDBID(String itemTypeString) throws InternalRepositoryException {
		Map typeMap = getTypesMap();
		Integer dbid = (Integer)typeMap.get(itemTypeString);
		if (dbid == null)
		{
			throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_DBID_MSG, itemTypeString));
		}
		return dbid;
	}
	
	public ItemType getType(int dbid) throws InternalRepositoryException {
		Map typeMap = getTypesMap();
		Set entries = typeMap.entrySet();
		Iterator iter = entries.iterator();
		// Linear scan over all entries. The first entry whose DBID matches wins; no match throws.
		do {
			if (!iter.hasNext()) {
				throw new InternalRepositoryException(NLS.bind(FAILED_TO_FIND_TYPE_DBID_MSG, Integer.valueOf(dbid)));
			}
			Map.Entry entry = (Map.Entry) iter.next();
			if (((Integer)entry.getValue()).intValue() == dbid) {
				String typeName = (String) entry.getKey();
				return ItemUtil.string2ItemType(typeName);
			}
		} while (true);
	}

	public synchronized void setState(IConnectionPoolService pool, IComponentMetadataProviderManagerService cmpms) {
		// A different pool may point at another database, so the cached map is discarded. Passing
		// the same pool again keeps the cache.
		if (this.pool != pool) {
			allTypes = null;
		}
		this.pool = pool;
		this.cmpms = cmpms;
	}

	public synchronized void clearTypesMap() {
		allTypes = null;
	}
	
	public synchronized Map<String, Integer> getTypesMap() throws InternalRepositoryException {
		if (allTypes != null) {
			return allTypes;
		}
		// Without a pool from setState, nothing can be loaded, so a lookup before that fails here.
		if (pool == null) {
			throw new InternalRepositoryException(MEDIATOR_POOL_NOT_SET_MSG);
		}

		IConnectionPool connectionPool = pool.getConnectionPool();
		try {
			Connection conn = connectionPool.getConnection();
			try {
				try {
					conn.setAutoCommit(true);
					conn.setReadOnly(true);
					
					Map typesMap = getTypesMap(conn);
					
					return typesMap;
				} finally {
					// The read leaves no open transaction. A rollback is issued only if autocommit
					// is off when the connection goes back to the pool.
					if (!conn.getAutoCommit()) {
						conn.rollback();
					}
				}
			} finally {
				connectionPool.releaseConnection(conn);
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(MEDIATOR_COULD_NOT_BE_CREATED_MSG, e);
		}
	}
	
	/**
	 * Reads through the caller's connection. The cache is checked again because
	 * updateAllTypesTable calls this directly.
	 */
	private synchronized Map getTypesMap(Connection conn) throws InternalRepositoryException {
		if (allTypes != null) {
			return allTypes;
		}

		RepositoryQueryRewriter rewriter = cmpms.getMediatorDependencies().getQueryRewriter();
		String query = rewriter.rewriteQuery(SELECT_ALL_ITEM_TYPE_DBIDS);
		try {
			// The map is published before the fetch fills it. On SQLException it is reset to null,
			// so a partly filled map is never served later.
			allTypes = new HashMap();
			// Each fetched row is stored as item type name -> DBID in the cached map
			Map results = allTypes;
			FetchRows fetcher = new FetchRows(conn, query, null)
			{
				protected void processRow() throws SQLException {
					int dbid = getInt(1);
					String itemType = getString(2);
					results.put(itemType, Integer.valueOf(dbid));
				}
			};
			fetcher.execute();
		} catch (SQLException e) {
			allTypes = null;
			throw TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(ERROR_EXECUTING_STMT_MSG, query), e);
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(MEDIATOR_COULD_NOT_BE_CREATED_MSG, e);
		}
		
		return allTypes;
	}

    /**
     * Common code for initializing a database to enter the hard-coded item type IDs.
     * 
     * @param conn the connection used for the initialization.
     * @param rewriter the query rewriter
     * @throws InternalRepositoryException
     */
	public static synchronized void initDatabase(Connection conn,
            RepositoryQueryRewriter rewriter) throws InternalRepositoryException {
        // Numbers every registered type from 1, so this only fits a table that holds no rows yet.
        IItemType[] allTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
        doInitDatabase(conn, rewriter, allTypes, 0);
        INSTANCE.clearTypesMap();
    }

	/**
     * doInitDatabase performs the actual initialization of the ALL_TYPES table.
     * 
     * @param conn the data base connection 
     * @param rewriter the query rewriter
     * @param itemTypesToCreate the array of newly defined itemTypes.
     * @param startIndex - the offset of the first inserted key in the table key column
     * @throws InternalRepositoryException
     */
	public static synchronized void doInitDatabase(Connection conn,
			final RepositoryQueryRewriter rewriter,
			final IItemType[] itemTypesToCreate, final int startIndex) throws InternalRepositoryException {
		BatchUpdate bu = new BatchUpdate() {
			@Override
			public void setParams(PreparedStatement ps, Object arg, int i) throws SQLException {
				IItemType itemType = (IItemType) arg;
				// DBIDs continue after startIndex and are 1-based. If i counts 0, 1, 2 and
				// startIndex is 12, the rows get 13, 14 and 15.
				ps.setInt(1, i + startIndex + 1);
				ps.setString(2, ItemUtil.itemType2String(itemType));
			}
			
			@Override
			public boolean resultMustBe1() {
				return true;
			}
		};
		bu.execute(conn, rewriter.rewriteQuery(INSERT_ITEM_TYPE_DBIDS), itemTypesToCreate);
	}
	
	/**
	* Check whether all IItemType have entries in the ALL_TYPES DB table.
	* If some item types are not yet stored in the ALL_TYPES table, they are added to it.
	* 
	* @param conn the connection used for the initialization
	* @param rewriter the query rewriter
	* @exception TeamRepositoryException will be thrown in case of trouble accessing the database.
	*/
	public synchronized void updateAllTypesTable(Connection conn, RepositoryQueryRewriter rewriter) 
	    throws TeamRepositoryException {
		Map<String, Integer> allTypesMap = getTypesMap(conn);
		// New types are numbered after the highest existing DBID, so gaps are never reused. An
		// empty table gives 0, so numbering starts at 1.
		int maxDBID = getMaxDBId(allTypesMap);
		
		IItemType[] allItemTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
		IItemType[] itemTypesNotPresentInDB = findItemTypesNotPresentInDB(allItemTypes, allTypesMap);
        doInitDatabase(conn, rewriter, itemTypesNotPresentInDB, maxDBID);
		// The cache is dropped after inserting, so the next lookup rereads the table including the
		// new rows.
		clearTypesMap();
	}

	/** 
	 * Compute the maximum key value of the ALL_TYPES table. */
	private int getMaxDBId(Map<String, Integer> allTypesMap) { 
		Collection<Integer> values = allTypesMap.values();
		int max = 0;
		for  (int integerValue: values) {
			if (integerValue > max)
				max = integerValue;
		}
		return max;
	}
	
	/**
	 * Return an array of item types that are not present in the ALL_TYPES database table. 
	 */
	private IItemType[] findItemTypesNotPresentInDB(IItemType[] itemTypes, Map<String, Integer> allTypesMap) {
		Collection<String> itemTypesInDatabase = allTypesMap.keySet();
		Collection<IItemType>   itemTypesNotPresentInDB = new ArrayList<IItemType>(20);
		for (IItemType itemType: itemTypes) {
			String itemTypeName = ItemUtil.itemType2String(itemType);
			// Presence is decided by the same itemType2String key the cached map uses.
			if (! itemTypesInDatabase.contains(itemTypeName)) { 
				itemTypesNotPresentInDB.add(itemType);
			}
		}
		return itemTypesNotPresentInDB.toArray(new IItemType[itemTypesNotPresentInDB.size()]);
	}
}
