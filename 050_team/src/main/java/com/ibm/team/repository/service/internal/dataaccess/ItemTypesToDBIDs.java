/*
 * Keeps a lazily loaded, process-wide map from item type names to the integer ids stored in the
 * ALL_TYPES table, and seeds or extends that table. setState must supply the connection pool and
 * metadata service before the first lookup, and switching to another pool drops the cached map.
 * getTypesMap reads every row through a pooled read-only connection and keeps the result until
 * clearTypesMap or setState drops it; lookups by EClass, by type and by id all go through that
 * map. initDatabase and updateAllTypesTable insert registered types, skipping provisional disabled
 * ones, and then clear the cache so the next lookup rereads the table.
 */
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

public class ItemTypesToDBIDs {
	/**
	 * Single shared instance; the constructor is private.
	 */
	public static final ItemTypesToDBIDs INSTANCE = new ItemTypesToDBIDs();
	
	/**
	 * Names in braces are passed through RepositoryQueryRewriter.rewriteQuery before the statement
	 * is run.
	 */
	private static final String INSERT_ITEM_TYPE_DBIDS = "Insert Into {REPOSITORY.ALL_TYPES} ({DBID}, {ITEM_TYPE}) VALUES (?, ?)"; //$NON-NLS-1$

	private static final String SELECT_ALL_ITEM_TYPE_DBIDS = "Select {DBID}, {ITEM_Type} From {REPOSITORY.ALL_TYPES}"; //$NON-NLS-1$
	
	static final String UNABLE_TO_FIND_DBID_MSG = Messages.getServerString("ItemTypesToDBIDs.unableToFIndDbid");  //$NON-NLS-1$

	static final String FAILED_TO_FIND_TYPE_DBID_MSG = Messages.getServerString("ItemTypesToDBIDs.failedToFindType");  //$NON-NLS-1$
	
	static final String MEDIATOR_POOL_NOT_SET_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorPoolNotSet");  //$NON-NLS-1$

	static final String MEDIATOR_DID_NOT_PROVIDE_CONNECTION_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorDidNotProvideConnection");  //$NON-NLS-1$

	static final String ERROR_EXECUTING_STMT_MSG = Messages.getServerString("ItemTypesToDBIDs.errorExecutingStatement");  //$NON-NLS-1$

	static final String MEDIATOR_COULD_NOT_BE_CREATED_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorCouldNotBeCreated");  //$NON-NLS-1$

	/**
	 * Null until loaded, and again after a clear; every write to it happens inside a synchronized
	 * method.
	 */
	private Map<String, Integer> allTypes;
	private IConnectionPoolService pool;
	private IComponentMetadataProviderManagerService cmpms;
	
	private ItemTypesToDBIDs() {
	}
	
	public Integer getDBID(EClass clazz) throws InternalRepositoryException {
		// If we got a handle interface, use the item interface instead
		if (ItemUtil.isHandle(clazz)) {
			return getDBID(ItemUtil.itemTypeFor(clazz));
		}
		
		return getDBID(ItemUtil.itemType2String(clazz));
	}
	
	public Integer getDBID(IType type) throws InternalRepositoryException {
		return getDBID(ItemUtil.itemType2String(type));
	}

	public boolean hasDBID(IType type) throws InternalRepositoryException {
		String itemTypeString = ItemUtil.itemType2String(type);
		// Unlike getDBID, an unknown type gives false instead of an exception, though it still
		// triggers a load if the map is empty.
		return getTypesMap().containsKey(itemTypeString);
	}

	private Integer getDBID(String itemTypeString) throws InternalRepositoryException {
		Map typeMap = getTypesMap();
		// A missing name throws rather than returning null, so callers of getDBID never receive
		// null.
		Integer dbid = (Integer)typeMap.get(itemTypeString);
		if(dbid == null) {
			throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_DBID_MSG, itemTypeString));
		}
		return dbid;
	}

	public ItemType getType(int dbid) throws InternalRepositoryException {
		Map typeMap = getTypesMap();
		// The reverse lookup is a linear scan of all entries, returning the first name whose id
		// matches.
		Set entries = typeMap.entrySet();
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (((Integer)entry.getValue()).intValue() == dbid) {
				String typeName = (String)entry.getKey();
				return ItemUtil.string2ItemType(typeName);
			}
		}
		throw new InternalRepositoryException(NLS.bind(FAILED_TO_FIND_TYPE_DBID_MSG, Integer.valueOf(dbid)));
	}

	public synchronized void setState(IConnectionPoolService pool, IComponentMetadataProviderManagerService cmpms) {
		// Compared by reference; any different pool, including null, discards the cached map
		// because its ids were read from the old database.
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
		if (allTypes != null) return allTypes;
		if (pool == null) {
			throw new InternalRepositoryException(MEDIATOR_POOL_NOT_SET_MSG);
		}
		final IConnectionPool connectionPool = pool.getConnectionPool();
		try { // to get the connection and release it.
			Connection conn = connectionPool.getConnection();
			try { // to use the connection and then release it.
				try {
					// read-only access with autocommit enabled
					conn.setAutoCommit(true);
					conn.setReadOnly(true);
					
					return getTypesMap(conn);
				}
				finally {
					// If autocommit is off at this point, the transaction is rolled back so the
					// pooled connection goes back without pending changes.
					if (!conn.getAutoCommit()) { // prevent uncommitted changes
						conn.rollback();
					}
				}
			}
			finally {
				// The connection is released whether the load succeeds or throws.
				connectionPool.releaseConnection(conn);
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		} catch (TeamRepositoryException e) {
			// A TeamRepositoryException raised inside the try is rewrapped as an
			// InternalRepositoryException with the mediator message.
			throw new InternalRepositoryException(MEDIATOR_COULD_NOT_BE_CREATED_MSG, e);
		}
	}
	
	/**
	 * Rechecks the cache because updateAllTypesTable calls this directly with its own connection;
	 * cmpms must already be set by setState.
	 */
	private synchronized Map getTypesMap(Connection conn) throws InternalRepositoryException {
		if (allTypes != null) return allTypes;

		RepositoryQueryRewriter rewriter = cmpms.getMediatorDependencies().getQueryRewriter();
		
		// Bring all rows in the table
		String query = rewriter.rewriteQuery(SELECT_ALL_ITEM_TYPE_DBIDS);
		FetchRows fetcher = null;
		try {
			// The new map is published before the fetch runs, and the final local lets the
			// anonymous FetchRows fill that same map.
			allTypes = new HashMap();
			final Map results = allTypes;
			fetcher = new FetchRows(conn, query, null) {
				protected void processRow() throws SQLException {
					int dbid = getInt(1);
					String itemType = getString(2);
					// If two rows carry the same type name, the later row's id replaces the
					// earlier one.
					results.put(itemType, dbid);
				}
			};
			fetcher.execute();
		} catch (SQLException e) {
			// On a SQL failure the partly filled map is dropped so the next call reloads it.
			allTypes = null;
			throw TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(ERROR_EXECUTING_STMT_MSG, query), e);
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(MEDIATOR_COULD_NOT_BE_CREATED_MSG, e);
		}
		finally {
			if (fetcher != null) {
				// The fetcher is closed whether or not execute succeeded.
				fetcher.close();
			}
		}
		return allTypes;
	}

	/**
	 * Inserts all registered item types into the ALL_TYPES table, numbering them from 1,
	 * and clears the cached types map.
	 * @param conn
	 * @param rewriter
	 */
	public static synchronized void initDatabase(Connection conn, RepositoryQueryRewriter rewriter) throws InternalRepositoryException {
		// Start index 0 gives ids 1 to n over the types kept after filtering; for example, three
		// registered types with one provisional and disabled get ids 1 and 2.
		IItemType[] allTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
		doInitDatabase(conn, rewriter, allTypes, 0);
		// The cache is cleared so the next lookup rereads the newly filled table.
		INSTANCE.clearTypesMap(); 
	}

	public static synchronized void doInitDatabase(Connection conn,
		   RepositoryQueryRewriter rewriter, IItemType[] allItemTypes, int startIndex) 
				throws InternalRepositoryException {
		// The final copy is what the anonymous BatchUpdate captures.
		final int startingIndex = startIndex;
		IItemType[] itemTypesToCreate = filterProvisionalItems(allItemTypes);
		BatchUpdate bu = new BatchUpdate() {
			public void setParams(PreparedStatement ps, Object arg, int index) throws SQLException {
				IItemType itemType = (IItemType)arg;
				// The id is index plus startIndex plus one; with startIndex 40, index 0 gets id
				// 41.
				ps.setInt(1, (index + startingIndex + 1));  // id counter starts at 1, not 0
				ps.setString(2, ItemUtil.itemType2String(itemType));
			}
			
			public boolean resultMustBe1() {
				return true;
			}
		};
		
		bu.execute(conn, rewriter.rewriteQuery(INSERT_ITEM_TYPE_DBIDS), itemTypesToCreate);
	}
	
	/**
	 * This method traverses a list of itemTypes and filters out any 
	 * Provisional types that are disabled by default. All types that are neither Provisional, nor Disabled by default are
	 * retained in the filtered list
	 * @param allItemTypes The list of item types that needs to be filtered
	 * @return an array of item types that are not provisional and disabled
	 */
	private static IItemType[] filterProvisionalItems(IItemType[] allItemTypes) {
		List<IItemType> filteredItemTypeList = new LinkedList<IItemType>();
		for (IItemType itemType : allItemTypes) {
			// The cast requires every registered IItemType to be an ItemType, or it throws
			// ClassCastException.
			ItemType eClassType = (ItemType)itemType;
			EClass eClass = ItemUtil.getItemEClass(eClassType);
			if (!ItemUtil.isProvisionalAndDisabled(eClass)) {
				filteredItemTypeList.add(itemType);
			}
		}
		return filteredItemTypeList.toArray(new IItemType[filteredItemTypeList.size()]);
	}
	
	public synchronized void updateAllTypesTable(Connection conn, RepositoryQueryRewriter rewriter) throws TeamRepositoryException {
		// Uses the cached map if present, otherwise loads it through the caller's connection
		// rather than the pool.
		Map<String,Integer> allTypesMap = getTypesMap(conn);
		// An empty map gives 0, so new ids then start at 1, as in initDatabase.
		int maxDBID = getMaxDBId(allTypesMap);
		IItemType[] allItemTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
		IItemType[] itemTypesNotPresentInDB = findItemTypesNotPresentInDB(allItemTypes, allTypesMap);
		// New types are numbered upward from maxDBID plus one and gaps are not reused; with
		// existing ids 1 to 5 and 9, two new types get 10 and 11.
		doInitDatabase(conn, rewriter, itemTypesNotPresentInDB, maxDBID);
		// The cached map lacks the rows just inserted, so it is dropped to force a reload.
		clearTypesMap();
	}

	private int getMaxDBId(Map<String,Integer> allTypesMap) {
		Collection<Integer> values = allTypesMap.values();
		int max = 0;
		for (int integerValue : values) {
			if (integerValue > max) {
				max = integerValue;
			}
		}
		return max;
	}

	private IItemType[] findItemTypesNotPresentInDB(IItemType[] itemTypes, Map<String, Integer> allTypesMap) {
		Collection<String> itemTypesInDatabase = allTypesMap.keySet();
		Collection<IItemType> itemTypesNotPresentInDB = new ArrayList<IItemType>(20);
		for (IItemType itemType : itemTypes) {
			String itemTypeName = ItemUtil.itemType2String(itemType);
			// Types are matched by the same string form used for the stored ITEM_TYPE values.
			if (!itemTypesInDatabase.contains(itemTypeName)) {
				itemTypesNotPresentInDB.add(itemType);
			}
		}
		return itemTypesNotPresentInDB.toArray(new IItemType[itemTypesNotPresentInDB.size()]);
	}

}
