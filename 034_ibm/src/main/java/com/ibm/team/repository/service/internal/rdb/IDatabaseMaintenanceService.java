package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.eclipse.emf.ecore.EClass;

/**
 * Performs database upgrades IF the server is already started. Also manages the indices.
 * 
 * Note that many of these operations are fairly heavyweight and need no-op shortcuts when the server is not busy. These 
 * shortcuts should be tested with {@link IApplicationService#isServerBusy()}::
 * 
 * <pre>
 * if (getApplicationService().isServerBusy()){
 *    log.info("The server is busy - scheduled tasks are deferred until later under exponential backoff."); //$NON-NLS-1$
 *    return 0;
 * }
 * </pre>
 */
public interface IDatabaseMaintenanceService {

    /**
     * Drops all schemas.
     * 
     * @return a CountDownLatch that indicates when the dropping has completed
     */
    public abstract CountDownLatch dropAllSchemas() throws TeamRepositoryException;
        
    /**
     * Update the relational database, starting with upgrading the package map records.
     * 
     * @param remove true to force the removal of extra columns and indexes, possibly causing data loss if a developer
     * forgets to mark a field as deprecated. When true, warning messages that would otherwise throw an exception are
     * simply printed for the traced statistics of class and field counts.
     */
    public abstract UpdateResults updateAllSchemas(boolean remove, boolean needsFullUpdate) throws TeamRepositoryException;

    /**
     * Identify updates but do not update the relational database
     * 
     */
    public UpdateResults findAllUpdates() throws TeamRepositoryException;

    /**
     * Perform all the actions necessary after creating new tables
     * 
     * Adds the new tables and their columns, and creates the indices on those tables. Must not create 
     * indices on pre-existing tables unless in Developer mode - that is for createTablesAndIndices()
     */
    public boolean performPostAddTables(Map<String, String> tableNames, Map<String, String> columnNames);

    
    /**
     * Creates the indexes for tables.
     * Assumes the set of schemas has already been handled.
     */
    public abstract void createIndexes(Set<ITable> tables) throws TeamRepositoryException;

    /**
     * Create the new indexes reported by getNewIndexesAndTables
     */
    public abstract void createNewIndexes(Set<ITable> newIndexes) throws TeamRepositoryException;

    /**
     * Creates all indices for Jazz tables
     */
    public abstract void createAllIndices() throws TeamRepositoryException;

    /**
     * Creates all indices for Jazz tables, skipping those in the schemas provided
     */
    public abstract void createAllIndicesExcept(ISchema[] jazzSchema) throws TeamRepositoryException;

    /**
     * Rebuilds all of the Jazz table indices.
     * Drops existing indexes if possible, and then creates all the indices 
     */
    public abstract void rebuildAllIndices() throws TeamRepositoryException;
    
    /**
     * Rebuilds all of the Jazz table indices, skipping those in the schemas provided.
     * Drops existing indexes if possible, and then creates all the indices 
     */
    public abstract void rebuildAllIndicesExcept(ISchema[] jazzSchema) throws TeamRepositoryException;

    /**
     * Drops the specified schema
     */
    public abstract void dropSchema(String schemaName) throws TeamRepositoryException;

    /**
     * Drop the specified contributed schema by removing its package-based 
     * records from the package map tables and the schema from schema updates,
     * and then calling dropSchema.  
     */
    public abstract void dropContributedSchema(String schemaName) throws TeamRepositoryException;

    /**
     * Creates the specified schema
     */
    public abstract void createSchema(ISchema schemaName) throws TeamRepositoryException;

    /**
     * Creates indices for a newly created schema
     */
    public abstract void createIndicesForSchema(ISchema schemaName) throws TeamRepositoryException;

    /**
     * Run the updateStats DB operation for all necessary columns and indexes.
     * This is a fairly heavy operation. This will guarantee execution if runEvenIfBusy is true
     * (if so, then be sure that the caller has checked to make sure that the server isn't busy!) 
     * @param runEvenIfBusy guarantee execution even if the server is busy (skips the server busy check)
     */
    public abstract void updateStats(boolean runEvenIfBusy) throws TeamRepositoryException;

    /**
     * Unlike updateStats, this takes no busy flag. Callers apply the isServerBusy shortcut
     * described above when it matters.
     */
    public abstract void addIndex(final IIndex index) throws TeamRepositoryException;
    
    /**
     * Inspect the results schema and return the tables that will be created when PersistentPackageMap is 
     * updated
     */
    public abstract List<String> findNewTablesInUpdateResults(UpdateResults results) throws TeamRepositoryException;

	/**
	 * Interface methods are implicitly public and abstract, so this and the next method behave
	 * like the others despite lacking the modifiers.
	 */
	Collection<IManagedItem> createAndPopulateVersionTables(UpdateResults results) throws TeamRepositoryException;

	public Set<Table> updateQueryableTableToConfigurationAware(ItemTableMap classMap) throws TeamRepositoryException;
	
    public abstract List<String> getConfirmationMessages() throws TeamRepositoryException;
    
    /**
     * Nested classes in an interface are implicitly public and static. classMap and isSimple are
     * fixed at construction. eClasses is a final reference, but its contents are filled in by
     * callers afterwards.
     */
    public static class TablesAndEClasses {
        public final ItemTableMap classMap;
        public final List<EClass> eClasses;
        public final boolean isSimple;
        
        public TablesAndEClasses(ItemTableMap classMap, boolean simple) {
            this.classMap = classMap;
            // Each instance gets its own empty list, so instances never share EClass entries.
            this.eClasses = new LinkedList<EClass>();
            this.isSimple = simple;
        }
    }


}
