package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;

/**
 * Service implementation that removes rows from ITEM_CURRENTS whose item ids also have rows in a version table.
 * It also stores some state so that successive calls to {@link #runCleanup(int, int)} pick up where the last
 * call left off.
 */
@Service(requiredServices = { IComponentMetadataProviderManagerService.class, IComponentService.class, IInternalTransactionService.class,
    IMappingService.class })
public class CleanupItemCurrentsAfterConfigAwareMigrationService extends AbstractService implements ICleanupItemCurrentsAfterConfigAwareMigrationService {
    
    // Null until the first cache fill in this server run. After that it holds the version tables
    // not yet found empty, and the head is the table being drained. Only resetForUnitTesting sets
    // it back to null.
    private LinkedList<Table> versionTablesLeftToProcess = null;
    // Ids fetched but not yet deleted. It is refilled only when empty and is drained from the
    // front, at most numItemsToProcess per call.
    private LinkedList<UUID> itemIdCache = new LinkedList<UUID>();

    private static JazzLog logger;

    // Bound to unused placeholders of the fixed-size delete. It is not a UUID string, so it
    // matches no ITEM_UUID value.
    private static final String UNMATCHED_UUID = "unmatched";
    // Every delete statement has exactly this many placeholders, so one prepared statement serves
    // every chunk. For example, 45 ids run three executions: 20 ids, 20 ids, then 5 ids plus 15
    // padding values.
    private static final int ROWS_PER_STATEMENT = 20;

    public CleanupItemCurrentsAfterConfigAwareMigrationService() {
        super();
    }
    
    // Synchronized because the cache and table list are shared between calls; overlapping calls
    // would take ids from the same cache. Returns true only once the cache is empty and every
    // version table has yielded an empty fetch.
    public synchronized boolean runCleanup(int numItemsToProcess, int numItemsToCache) throws TeamRepositoryException {
        // Fail fast on invalid parameters
        if (numItemsToProcess <= 0)
            throw new IllegalArgumentException("numItemsToProcess must be greater than 0");
        if (numItemsToCache <= 0)
            throw new IllegalArgumentException("numItemsToCache must be greater than 0");
        // A refill happens only when the cache is empty and is capped at numItemsToCache, so a
        // smaller cache could never supply a full batch.
        if (numItemsToCache < numItemsToProcess)
            throw new IllegalArgumentException("numItemsToCache must be at least as large as numItemsToProcess");
        
        // Fetch the next uuids to process
        List<UUID> itemIdsToProcess = fetchNextUuidsToProcess(numItemsToProcess, numItemsToCache);
        // May be fewer than numItemsToProcess, because a leftover is not topped up. With a cache
        // of 50 and a batch of 20, calls get 20, 20, then 10.
        getLogger().debug("Processing {0} items", itemIdsToProcess.size());

        // Return if we have nothing to process because we are done
        if(itemIdsToProcess.isEmpty()) {
            getLogger().debug("No more items to process.");
            return true;
        }
        
        // Perform the delete
        deleteItemIdRows(itemIdsToProcess);
        
        // Report that we are not yet done processing this step
        return false;
    }
    
    public synchronized void resetForUnitTesting() {
        versionTablesLeftToProcess = null;
        itemIdCache = new LinkedList<UUID>();
    }

    /**
     * Fetch the next batch of items to process. If the item id cache already contains unprocessed items, return these
     * items. If the item id cache is empty, populate it with
     * new items to process
     * 
     * @param numItemsToProcess The number of items to process in the current batch
     * @param numItemsToCache The number of items to put in the itemIdCache (used to fetch new data when itemIdCache is
     * empty )
     * @return The list of ids to process
     * @throws TeamRepositoryException if there is an issue fetching the item ids
     */
    private List<UUID> fetchNextUuidsToProcess(int numItemsToProcess, int numItemsToCache) throws TeamRepositoryException {
        // The cache is refilled only when fully empty, so a leftover smaller than a batch is
        // returned alone.
        List<UUID> nextUuids = new ArrayList<UUID>(numItemsToProcess);
        // Check to see if we need to fetch data and, if so, fetch some
        if(itemIdCache.isEmpty())
            populateItemIdCache(numItemsToCache);
        
        // Remove items from the cache and add them to the next list
        for(int i = 0; i < numItemsToProcess && !itemIdCache.isEmpty(); i++)
            nextUuids.add(itemIdCache.removeFirst());
        
        // Empty only when every remaining version table returned no joined rows.
        return nextUuids;
    }
    
    /**
     * Fill the entries of itemIdCache with item ids that have entries in both ITEM_CURRENTS and a version table.
     * This query requires looking at the version tables so a class variable is kept to store the current tables that
     * still need to be processed.
     * 
     * @param numItemsToCache The target number of uuids to put in the cache
     * @throws TeamRepositoryException if there is an error fetching the uuids
     */
    private void populateItemIdCache(int numItemsToCache) throws TeamRepositoryException {
        // Initialize the list of version tables to clean if this is the first call to runCleanup in this server run
        if(versionTablesLeftToProcess == null)
            versionTablesLeftToProcess = getAllVersionTables();
        
        // Initialize the itemIdCache
        itemIdCache = new LinkedList<UUID>();
        
        // Keep looping while we have tables to process and we do not have any uuids ready
        while(true) {
            // Stop if there are no tables left to process
            if(versionTablesLeftToProcess.isEmpty())
                break;
            
            // Get the table we are currently processing and fetch the next uuids in it
            Table currentVersionTable = versionTablesLeftToProcess.getFirst();
            // A table leaves the list only after a fetch on it comes back empty. Deleted
            // ITEM_CURRENTS rows no longer join, so repeated fetches on one table eventually
            // return nothing. Tables with no matches are dropped one after another within a single
            // call.
            populateItemIdCacheForTable(currentVersionTable, numItemsToCache);
            
            // If we did not get any items to cache, remove the current table since it does not have any left to process
            if(itemIdCache.isEmpty())
                versionTablesLeftToProcess.removeFirst();
            else
                // Done processing - break
                break;
        }
    }
    
    /**
     * Fill the entries of itemIdCache with item ids that have entries in both ITEM_CURRENTS and one particular
     * version table.
     * 
     * @param versionTable The version table currently being processed
     * @param numItemsToCache The target number of uuids to put in the cache
     * @throws TeamRepositoryException if there is an error fetching the uuids
     */
    private void populateItemIdCacheForTable(Table versionTable, int numItemsToCache) throws TeamRepositoryException {
        // Built per fill because the join uses this table's mapped column names. Throws
        // MappingException if they are not mapped.
        final String sql = buildFetchItemIdSql(versionTable);
        
        IRepositoryRunnable<Void> txnBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                Connection c = mediator.getTxConnection();
                try {
                    PreparedStatement ps = c.prepareStatement(sql);
                    try {
                        ResultSet rs = ps.executeQuery();
                        try {
                            // The query has no row limit, so this count caps the cache, and the
                            // unread rest of the result set is dropped when the statement closes.
                            int resultCount = 0;
                            // Loop through the results, stopping at numItemsToCache
                            while(resultCount < numItemsToCache && rs.next()) {
                                String itemId = rs.getString(1);
                                // The inner join yields one row per version row, so an id with
                                // several versions is cached several times. Its later deletes
                                // simply match no rows.
                                itemIdCache.add(UUID.valueOf(itemId));
                                resultCount++;
                            }
                        } finally {
                            rs.close();
                        }
                    } finally {
                        ps.close();
                    }
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                }
                
                return null;
            }
        };

        // Read-only transaction; results reach the itemIdCache field from inside the runnable.
        getInternalTransactionService().runInTransaction(true, txnBlock);
        
        getLogger().debug("Populated itemId cache with {0} entries from table {1}", itemIdCache.size(), versionTable.getName());
    }
    
    /**
     * Get a list of all the version tables in the system that may need cleanup. A table may need cleanup if the number
     * of rows is greater than 0.
     * 
     * This method does not bother check if the row length > 0 so that we avoid having to validate every version table.
     * 
     * @return The list of all version tables in the database
     */
    private LinkedList<Table> getAllVersionTables() {
        // Only concrete EClasses whose table map has a version table are listed. Empty tables stay
        // in and are dropped on their first empty fetch.
        LinkedList<Table> tables = new LinkedList<Table>();

        // Iterate through the metadata objects
        Collection<EPackage> allPackages = getComponentService().getComponentPackages();
        for (EPackage aPackage : allPackages) {
            for (EClassifier eClassifier : aPackage.getEClassifiers()) {
                // Only check the EClass objects
                if(!(eClassifier instanceof EClass))
                    continue;
                
                // Only check non-abstract objects
                EClass aClass = (EClass)eClassifier;
                if(aClass.isAbstract())
                    continue;
                
                // Get the table map and add it to the list if it has a version table
                ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
                if(classMap != null && classMap.getVersionTable() != null) {
                    tables.add(classMap.getVersionTable());
                }
            }
        }
        
        getLogger().debug("Found {0} version tables to clean", tables.size());
        
        return tables;
    }
    
    /**
     * Construct the SQL text to fetch the item ids that have entries in both ITEM_CURRENTS and the given version
     * table, by joining ITEM_CURRENTS to the version table.
     * 
     * @param versionTable The version table that is ready to be cleaned
     * @return The sql text
     * @throws MappingException if the version table or ITEM_CURRENTS is not mapped
     */
    private String buildFetchItemIdSql(Table versionTable) throws MappingException {
        String versionItemIdColumn = versionTable.findColumn("ITEM_ID").getDbName();
        Table itemCurrentsTable = getItemCurrentsTable();
        String itemCurrentsItemIdColumn = itemCurrentsTable.findColumn("ITEM_UUID").getDbName();
        
        StringBuilder sb = new StringBuilder();
        // Produces: select v.<item id> from <ITEM_CURRENTS> c inner join <version table> v on
        // v.<item id>=c.<item uuid>.
        sb.append("select v.").append(versionItemIdColumn);
        sb.append(" from ").append(itemCurrentsTable.getQualifiedName()).append(" c");
        sb.append(" inner join ").append(versionTable.getQualifiedName()).append(" v");
        sb.append(" on v.").append(versionItemIdColumn).append("=c.").append(itemCurrentsItemIdColumn);

        return sb.toString();
    }
    
    /**
     * Build the sql string to delete the ITEM_CURRENTS rows for the given item ids.
     * 
     * @param size The number of item ids to delete
     * @return The text of the SQL statement
     * @throws MappingException if an exception occurs resolving the ITEM_CURRENTS columns
     */
    private String buildDeleteSql(int size) throws MappingException {
        Table itemCurrentsTable = getItemCurrentsTable();
        String itemCurrentsItemIdColumn = itemCurrentsTable.findColumn("ITEM_UUID").getDbName();
        
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ").append(itemCurrentsTable.getQualifiedName());
        sb.append(" where ").append(itemCurrentsItemIdColumn).append(" in (?");
        // Appends size - 1 more placeholders after the first, so size 3 gives "in (?, ?, ?)". size
        // must be at least 1.
        for(int i = 0; i < size - 1; i++)
            sb.append(", ?");
        sb.append(")");

        return sb.toString();
    }
    
    /**
     * Get the Table object for itemCurrents
     * 
     * @return The table which represents ITEM_CURRENTS
     * @throws MappingException if the table is not mapped
     */
    private Table getItemCurrentsTable() throws MappingException {
        return getComponentMetadataProviderManagerService()
            .getSchema("com.ibm.team.repository")
            .getTable("ITEM_CURRENTS");
    }
    
    /**
     * Delete the rows of ITEM_CURRENTS that have the specified UUIDs in ITEM_UUID.
     * 
     * @param itemIds The item ids to delete rows for
     * @throws TeamRepositoryException if an error occurs
     */
    private void deleteItemIdRows(final List<UUID> itemIds) throws TeamRepositoryException {
        // Always ROWS_PER_STATEMENT placeholders, whatever the number of ids, so the statement is
        // prepared once.
        final String sql = buildDeleteSql(ROWS_PER_STATEMENT);
        
        IRepositoryRunnable<Void> txnBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                Connection c = mediator.getTxConnection();
                try {
                    PreparedStatement ps = c.prepareStatement(sql);
                    try {
                        int i = 0;
                        while(i < itemIds.size()) {
                            // JDBC parameters are 1-based. i keeps counting past the list end
                            // while the last chunk is padded, which ends the outer loop.
                            for(int j = 1; j <= ROWS_PER_STATEMENT; j++, i++) {
                                // If an id exists, we set that in the statement, otherwise, we use one that will not
                                // match anything.
                                String arg = (i >= itemIds.size()) ? UNMATCHED_UUID : itemIds.get(i).getUuidValue();
                                
                                ps.setString(j, arg);
                            }
                            // Every placeholder is rebound on each pass, so no id from the
                            // previous chunk is reused.
                            int updateCount = ps.executeUpdate();
                            
                            getLogger().debug("Deleted {0} rows", updateCount);
                        }
                    } finally {
                        ps.close();
                    }
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                }
                return null;
            }
        };
        // Write transaction; all chunks of this batch commit or fail together.
        getInternalTransactionService().runInTransaction(false, txnBlock);
    }

    private JazzLog getLogger() {
        if(logger == null)
            logger = JazzLog.getLog(CleanupItemCurrentsAfterConfigAwareMigrationService.class);
        return logger;
    }
    
    private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
        return getService(IComponentMetadataProviderManagerService.class);
    }
    private IComponentService getComponentService() {
        return getService(IComponentService.class);
    }
    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }
    private IMappingService getMappingService() {
        return getService(IMappingService.class);
    }
}
