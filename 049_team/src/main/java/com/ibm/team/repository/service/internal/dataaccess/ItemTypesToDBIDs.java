/*
 * Maps item type strings to integer DBIDs stored in the ALL_TYPES table, through one shared
 * instance. The map is loaded lazily through the mediator pool set by setPool and kept until it is
 * cleared. Lookups by EClass or IItemType reduce to a string key, and getType does the reverse by
 * scanning the map. initDatabase and updateAllTypesTable insert rows and then clear the cache, so
 * the next lookup reloads it from the database.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.rdb.RdbMediatorPool;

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

public class ItemTypesToDBIDs {
    
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final ItemTypesToDBIDs INSTANCE = new ItemTypesToDBIDs();
    
    private static final String INSERT_ITEM_TYPE_DBIDS = "Insert Into {REPOSITORY.ALL_TYPES} ({DBID}, {ITEM_TYPE}) VALUES (?, ?)";    
    private static final String SELECT_ALL_ITEM_TYPE_DBIDS = "Select {DBID}, {ITEM_Type} From {REPOSITORY.ALL_TYPES}";
    static final String UNABLE_TO_FIND_DBID_MSG =
        Messages.getServerString("ItemTypesToDBIDs.unableToFIndDbid"); //$NON-NLS-1$
    static final String FAILED_TO_FIND_TYPE_DBID_MSG =
        Messages.getServerString("ItemTypesToDBIDs.failedToFindType"); //$NON-NLS-1$
    static final String MEDIATOR_POOL_NOT_SET_MSG =
        Messages.getServerString("ItemTypesToDBIDs.mediatorPoolNotSet"); //$NON-NLS-1$
    static final String MEDIATOR_DID_NOT_PROVIDE_CONNECTION_MSG =
        Messages.getServerString("ItemTypesToDBIDs.mediatorDidNotProvideConnection"); //$NON-NLS-1$
    static final String ERROR_EXECUTING_STMT_MSG =
        Messages.getServerString("ItemTypesToDBIDs.errorExecutingStatement"); //$NON-NLS-1$
    static final String MEDIATOR_COULD_NOT_BE_CREATED_MSG =
        Messages.getServerString("ItemTypesToDBIDs.mediatorCouldNotBeCreated"); //$NON-NLS-1$
    /**
     * Null means not loaded yet. Once loaded, the same HashMap is returned to every caller of
     * getTypesMap.
     */
    private Map<String, Integer> allTypes;
    private RdbMediatorPool pool;

    private ItemTypesToDBIDs() {
        // only available from this class
    }

    /**
     * Handle classes are first mapped to the item type they refer to; other classes convert to the
     * type string directly.
     */
    public Integer getDBID(EClass clazz) throws InternalRepositoryException {
        if (ItemUtil.isHandle(clazz)) {
            return getDBID(ItemUtil.itemTypeFor(clazz));
        } else {
            return getDBID(ItemUtil.itemType2String(clazz));
        }
    }

    public Integer getDBID(IItemType type) throws InternalRepositoryException {
        return getDBID(ItemUtil.itemType2String(type));
    }
    
    /**
     * Never returns null: a type with no row throws instead.
     */
    private Integer getDBID(String itemTypeString) throws InternalRepositoryException {
        Map typeMap = getTypesMap();
        Integer dbid = (Integer)typeMap.get(itemTypeString);
        if (dbid == null) {
            throw new InternalRepositoryException(NLS.bind(ItemTypesToDBIDs.UNABLE_TO_FIND_DBID_MSG,
                new Object[]{itemTypeString}));
        }
        return dbid;
    }
    
    /**
     * Reverse lookup is a linear scan over the whole map and returns the type of the first entry
     * whose DBID matches.
     */
    public ItemType getType(int dbid) throws InternalRepositoryException {
        Map typeMap = getTypesMap();
        Set entries = typeMap.entrySet();
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            int value = ((Integer)entry.getValue()).intValue();
            if (value == dbid) {
                String typeName = (String)entry.getKey();
                return ItemUtil.string2ItemType(typeName);
            }
        }
        throw new InternalRepositoryException(NLS.bind(ItemTypesToDBIDs.FAILED_TO_FIND_TYPE_DBID_MSG,
            new Object[]{new Integer(dbid)}));
    }
    
    /**
     * Handing over a different pool discards a map loaded through the old one; passing the same
     * instance keeps the cache.
     */
    public synchronized void setPool(RdbMediatorPool pool) {
        if (this.pool != pool) {
            allTypes = null;
        }
        this.pool = pool;
    }
    
    public synchronized void clearTypesMap() {
        allTypes = null;
    }

    /**
     * Returns the cached map, or runs SELECT_ALL_ITEM_TYPE_DBIDS once through a pooled mediator's
     * transaction connection to fill it. Throws if setPool has not been called.
     */
    public synchronized Map getTypesMap() throws InternalRepositoryException {
        if (allTypes != null) {
            return allTypes;
        }
        if (pool == null) {
            throw new InternalRepositoryException(MEDIATOR_POOL_NOT_SET_MSG);
        }
        IRdbRepositoryDataMediator mediator = null;
        // The brace placeholders must be resolved before the query can execute.
        RepositoryQueryRewriter rewriter = pool.getMetadataProviderManagerService().getQueryRewriter();
        final String query = rewriter.rewriteQuery(SELECT_ALL_ITEM_TYPE_DBIDS);
        try {
            mediator = pool.getMediator();
            Connection conn = mediator.getTxConnection();
            if (conn == null) {
                throw new InternalRepositoryException(MEDIATOR_DID_NOT_PROVIDE_CONNECTION_MSG);
            }
            try {
                conn.setReadOnly(true);
                // The cache field is assigned before the fetch so rows land straight in it; the
                // SQLException handler resets it to null so a partly filled map is not kept.
                allTypes = new HashMap<String, Integer>();
                final Map results = allTypes;
                FetchRows fetcher = new FetchRows(conn, query, null /* no extra parms */) {

                    protected void processRow() throws SQLException {
                        int dbid = getInt(1);
                        String itemType = getString(2);
                        results.put(itemType, new Integer(dbid));
                    }};
                fetcher.execute();
            } finally {
                // Ends the read transaction before the mediator goes back to the pool.
                if (!conn.getAutoCommit()) {
                    conn.rollback();
                }
            }
        } catch (SQLException e) {
            allTypes = null;
            throw new InternalRepositoryException(NLS.bind(ERROR_EXECUTING_STMT_MSG, new Object[]{query}), e);
        } catch (TeamRepositoryException e) {
            throw new InternalRepositoryException(MEDIATOR_COULD_NOT_BE_CREATED_MSG, e);
        } finally {
            // Only a mediator that was actually obtained is released, on both success and failure
            // paths.
            if (mediator != null) {
                pool.releaseMediator(mediator);
            }
        }
        return allTypes;
    }

    /**
     * Numbers every registered type from 1, then drops the cached map so it is reloaded with the
     * new rows.
     */
    public static synchronized void initDatabase(Connection conn, RepositoryQueryRewriter rewriter) throws InternalRepositoryException {
        IItemType[] allTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
        doInitDatabase(conn, rewriter, allTypes, 0);
        ItemTypesToDBIDs.INSTANCE.clearTypesMap();
    }

    /**
     * Inserts the given item types into the item types table, numbering them after the given index.
     * 
     * @param itemTypesToCreate -
     *            new item types that configured for the repository
     * @param startIndex -
     *            max index that was created for previous item types
     */
    public static synchronized void doInitDatabase(Connection conn, RepositoryQueryRewriter rewriter,
            final IItemType[] itemTypesToCreate, final int startIndex) throws InternalRepositoryException {
        BatchUpdate bu = new BatchUpdate() {
            public void setParams(PreparedStatement ps, Object arg, int index) throws SQLException {
                IItemType itemType = (IItemType)arg;
                // The DBID is index + startIndex + 1; for example, startIndex 12 with index 0
                // gives 13.
                ps.setInt(1, index + startIndex + 1);
                ps.setString(2, ItemUtil.itemType2String(itemType));
            }
            
            public boolean resultMustBe1() {
                return true;
            }
        };
        bu.execute(conn, rewriter.rewriteQuery(INSERT_ITEM_TYPE_DBIDS), itemTypesToCreate);
    }
    
    /**
     * Adds only the registered types that have no row yet, numbering them after the current
     * highest DBID. For example, with a maximum of 12 and two new types, they get 13 and 14. If
     * nothing is missing, an empty array is passed on.
     */
    public synchronized void updateAllTypesTable(Connection conn, RepositoryQueryRewriter rewriter)
            throws TeamRepositoryException {
        Map<String, Integer> allTypesMap = getTypesMap();
        int maxDBID = getMaxDBId(allTypesMap);
        IItemType[] allTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
        IItemType[] itemTypesNotPresentInDB = findItemTypesNotPresentInDB(allTypes, allTypesMap);
        doInitDatabase(conn, rewriter, itemTypesNotPresentInDB, maxDBID);
        clearTypesMap();
    }

    /**
     * Returns 0 for an empty map, so numbering then starts at 1, as in initDatabase.
     */
    private int getMaxDBId(Map<String, Integer> allTypesMap) {
        Collection<Integer> values = allTypesMap.values();
        int max = 0;
        for (int integerValue : values) {
            if (integerValue > max)
                max = integerValue;
        }
        return max;
    }

    /**
     * Compares by the same string form used as the map key.
     */
    private IItemType[] findItemTypesNotPresentInDB(IItemType[] itemTypes, Map<String, Integer> allTypesMap) {
        Collection<String> itemTypesInDatabase = allTypesMap.keySet();
        Collection<IItemType> itemTypesNotPresentInDB = new ArrayList<IItemType>(20);
        for (IItemType itemType : itemTypes) {
            String itemTypeName = ItemUtil.itemType2String(itemType);
            if (!itemTypesInDatabase.contains(itemTypeName)) {
                itemTypesNotPresentInDB.add(itemType);
            }
        }
        return itemTypesNotPresentInDB.toArray(new IItemType[itemTypesNotPresentInDB.size()]);
    }
}
