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
 * Schema and index maintenance for the repository database. dropAllSchemas may return before the
 * drops finish, so callers wait on the returned latch. updateAllSchemas has finished its work when
 * it returns. The Except variants skip the listed schemas. createNewIndexes keeps existing
 * indexes, while the rebuild variants drop them before recreating.
 */
public interface IDatabaseMaintenanceService {

    /**
     * This class holds 3 elements:
     * <ul>
     * <li>a reference to an EClass to tables map</li>
     * <li>a {@link List} of {@link EClass} objects</li>
     * <li>a flag indicating if the footprint is simple (i.e. built out of only one set of tables that need to be updated)</li>
     * </ul>
     *
     */
    public static class TablesAndEClasses {

        /**
         * cm and s are stored as given. eClasses always starts empty and is filled by the caller.
         */
        public TablesAndEClasses(ItemTableMap cm, boolean s) {
            classMap = cm;
            eClasses = new LinkedList<EClass>();
            isSimple = s;
        }

        public final ItemTableMap classMap;
        /**
         * The reference is final but the list is mutable, and callers append to it. LinkedList
         * keeps the insertion order.
         */
        public final List<EClass> eClasses;
        public final boolean isSimple;
    }

    /**
     * Drops all existing repository database tables and indices.
     *
     * @return Latch to call {@link CountDownLatch#await()} on to wait for completion of the table drops.
     * @throws TeamRepositoryException
     */
    CountDownLatch dropAllSchemas() throws TeamRepositoryException;

    /**
     * Updates all existing repository database tables and indices.  The updates are assumed to have concluded when this method returns.
     *
     * @param validateOnly
     * @param dropObsolete
     * @param forceUpdate
     * @throws TeamRepositoryException
     */
    UpdateResults updateAllSchemas(boolean validateOnly, boolean dropObsolete, boolean forceUpdate) throws TeamRepositoryException;

    /**
     * Provides a summary of the required updates to tables, indices, column and type definitions, or post-update activities required for all existing repository database artifacts.
     *
     * @param includeOptional
     * @throws TeamRepositoryException
     */
    UpdateResults findAllUpdates(boolean includeOptional) throws TeamRepositoryException;

    /**
     * Performs any post-add tables activities.  This may be comparison of old and new tables.
     * @param oldTables
     * @param newTables
     * @return Whether an update operation was performed
     */
    boolean performPostAddTables(Map<String, String> oldTables, Map<String, String> newTables);

    /**
     * Create indexes for the given set of tables.
     *
     * @param tables
     * @throws TeamRepositoryException
     */
    void createIndexes(Set<ITable> tables) throws TeamRepositoryException;

    /**
     * Create new indexes for the given set of tables. The existing indexes won't be dropped.
     *
     * @param tables
     * @throws TeamRepositoryException
     */
    void createNewIndexes(Set<ITable> tables) throws TeamRepositoryException;

    /**
     * Create indexes for all existing database tables.
     *
     * @throws TeamRepositoryException
     */
    void createAllIndices() throws TeamRepositoryException;

    /**
     * Create indexes for all existing database tables, except those found in the given schemas.
     *
     * @throws TeamRepositoryException
     */
    void createAllIndicesExcept(ISchema[] excludedSchemas) throws TeamRepositoryException;

    /**
     * Drop and recreate indexes for all existing database tables.
     *
     * @throws TeamRepositoryException
     */
    void rebuildAllIndices() throws TeamRepositoryException;

    /**
     * Drop and recreate indices for existing tables, except those found in the given schemas.
     *
     * @param excludedSchemas
     * @throws TeamRepositoryException
     */
    void rebuildAllIndicesExcept(ISchema[] excludedSchemas) throws TeamRepositoryException;

    /**
     * Drop all tables and indices associated with the named schema.
     *
     * @param schemaName
     * @throws TeamRepositoryException
     */
    void dropSchema(String schemaName) throws TeamRepositoryException;

    /**
     * Drop all tables and indices associated with the given contributed schema.
     *
     * @param schemaName
     * @throws TeamRepositoryException
     */
    void dropContributedSchema(String schemaName) throws TeamRepositoryException;

    /**
     * Create all of the tables and indices associated with the given schema.
     *
     * @param schema
     * @throws TeamRepositoryException
     */
    void createSchema(ISchema schema) throws TeamRepositoryException;

    /**
     * Create all indices for the given schema
     *
     * @param schema
     * @throws TeamRepositoryException
     */
    void createIndicesForSchema(ISchema schema) throws TeamRepositoryException;

    /**
     * Update database statistics for all tables and their indices.
     *
     * @param fullScan
     * @throws TeamRepositoryException
     */
    void updateStats(boolean fullScan) throws TeamRepositoryException;

    /**
     * Add the specified index definition.
     * @param anIndex
     * @throws TeamRepositoryException
     */
    void addIndex(IIndex anIndex) throws TeamRepositoryException;

    /**
     * Look for the new table names in the specified update results.
     * @param result
     * @throws TeamRepositoryException
     */
    List<String> findNewTablesInUpdateResults(UpdateResults result) throws TeamRepositoryException;

    /**
     * Find new tables in the UpdateResults and create and load CONFIG_ tables for the EClasses associated with the new tables.
     * @param updateResults
     * @return Collection of files serialized as IManagedItems suitable for uniquifying
     * @throws TeamRepositoryException
     */
    Collection<IManagedItem> createAndPopulateVersionTables(UpdateResults updateResults) throws TeamRepositoryException;

    /**
     * Ensure that queryable tables are configuration-aware.
     * @param result
     * @return A set of the newly configuration-aware queryable tables.
     */
    Set<Table> updateQueryableTableToConfigurationAware(ItemTableMap result) throws TeamRepositoryException;

    /**
     * Get the confirmation messages like "direct table changes confirmation message", "physical database changes confirmation message" and etc.
     * There are two types of confirmation messages. The ones which are required to explicitly confirm by user and the other ones which are being
     * executed in AddTables() automatically without prompting. We -have to- show the latter to user before we actually execute it because
     * it's like modifying user's data without notification.
     *
     * @throws TeamRepositoryException
     */
    List<String> getConfirmationMessages() throws TeamRepositoryException;

    /**
     * Checks for any tables that should or not get uniquified after updating to the latest version to correct for any
     * previously failed uniquifications. If so, and if the new tables are empty; this will uniquify the specified tables.
     * This could take a very long time and multiple servers can participate in uniquifying improperly uniquified tables.
     *
     * @throws TeamRepositoryException
     */
    boolean performPreAddTablesValidation() throws TeamRepositoryException;
}
