package com.ibm.team.repository.service.internal.rdb;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.stats.AddTablesStats;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    static final String FAILED_TO_CREATE_TABLE_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateTable"); //$NON-NLS-1$

    private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName() + ".modelEvolution"); //$NON-NLS-1$

    
    /**
     * Collects the schema changes found during analysis, together with log and error state.
     * Getters other than getNewColumns return the live lists and maps.
     */
    protected static class ModelUpdateData {

        private List<String>            uninstalledPackageURIs      = new ArrayList<String>(10);

        private List<String>            contributedSchemas          = new ArrayList<String>(3);

        private List<ColumnClassSF>     newColumns                  = new ArrayList<ColumnClassSF>(50);

        private List<IColumn>           widenedColumns              = new ArrayList<IColumn>(20);

        private List<ITable>            newTables                   = new ArrayList<ITable>(20);

        private Map<String, TablesAndEClasses> newVersionTables           = new LinkedHashMap<String, TablesAndEClasses>(20);

        private Map<String, String>     serverVersionRecordUpdates  = new HashMap<String, String>(20);

        private Map<String, String>     serverVersionRecordOldValues  = new HashMap<String, String>(20);      // null value here means package was added
        
        private List<String>            errorMessages               = new ArrayList<String>(3);

        private List<String>            loggedAttributes            = new ArrayList<String>(20);
        
        private List<IIndex>            updatedIndices        = new ArrayList<IIndex>(10);

        public void addUninstalledPackageURI(String uninstalledPackageURI) {
            uninstalledPackageURIs.add(uninstalledPackageURI);
        }

        public Iterator<String> getUninstalledPackageURIIterator() {
            return uninstalledPackageURIs.iterator();
        }

        public void addContributedSchema(String contributedSchema) {
            contributedSchemas.add(contributedSchema);
        }

        public List<String> getContributedSchemas() {
            return contributedSchemas;
        }

        public void addNewColumn(IColumn column, EClass eClass, EStructuralFeature structuralFeature, boolean userDeclared, boolean columnIsNullable, Object defaultValueOverride) {
            if (userDeclared) {
                String attributeName = structuralFeature.getName();
                String className = structuralFeature.getContainerClass().getName();
                // The log is deduplicated by "attribute,containerClass", so subclasses that
                // inherit a feature log it once. The column itself is still recorded on every
                // call.
                String attributeKey = String.format(Locale.ENGLISH, "%s,%s", attributeName, className); //$NON-NLS-1$
                if (!loggedAttributes.contains(attributeKey)) {
                    loggedAttributes.add(attributeKey);
                    String msg = NLS.bind(MODEL_EVOLUTION_ADDED_NEW_ATTRIBUTE_MSG, attributeName, new Object[] { className });
                    modelEvolutionLogger.info(msg);
                }
            }
            newColumns.add(new ColumnClassSF(column, eClass, structuralFeature, columnIsNullable, defaultValueOverride));
        }

        public void addNewTableForNewType(ITable table, EClass eClass) {
            String msg = NLS.bind(MODEL_EVOLUTION_ADDED_NEW_TYPE_MSG, eClass.getName(), new Object[] {});
            addNewTable(table, msg);
        }

        public void addNewTableForNewCollection(ITable table, EStructuralFeature feature, EClass eClass) {
            String msg = NLS.bind(MODEL_EVOLUTION_ADDED_NEW_COLLECTION_MSG, feature.getName(), new Object[] { eClass.getName() });
            addNewTable(table, msg);
        }

        private void addNewTable(ITable table, String message) {
            modelEvolutionLogger.info(message);
            // Tables are deduplicated by logical name, but the message is logged before the check,
            // so a duplicate is still logged. Both tables must be Table instances, or the cast
            // fails.
            for (ITable existingTable : newTables) {
                if (((Table) table).getLogicalName().equals(((Table) existingTable).getLogicalName())) {
                    return;
                }
            }
            newTables.add(table);
        }

        public void addWidenedColumn(IColumn column, EStructuralFeature structuralFeature) {
            String attributeName = structuralFeature.getName();
            String className = structuralFeature.getContainerClass().getName();
            String msg = NLS.bind(MODEL_EVOLUTION_WIDENED_ATTRIBUTE_MSG, attributeName, new Object[] { className });
            modelEvolutionLogger.info(msg);
            widenedColumns.add(column);
        }

        public void addUpdatedIndex(IIndex index) {
            updatedIndices.add(index);
        }
        
        public Iterator<ColumnClassSF> getNewColumnIterator() {
            return newColumns.iterator();
        }

        /**
         * Returns a new list holding only the columns, in the order they were added.
         */
        public List<IColumn> getNewColumns() {
            List<IColumn> columnsOnly = new ArrayList<IColumn>(newColumns.size());
            for (ColumnClassSF newColumn : newColumns) {
                columnsOnly.add(newColumn.column);
            }
            return columnsOnly;
        }

        public Iterator<IColumn> getWidenedColumnIterator() {
            return widenedColumns.iterator();
        }
        
        /**
         * With newTablesOnly only new tables are returned. Otherwise tables of new columns and
         * updated indices are included too. The HashSet drops duplicates.
         */
        public Set<ITable> getTablesRequiringIndexes(boolean newTablesOnly) {
            Set<ITable> tablesRequiringIndexes = new HashSet<ITable>();
            if (!newTablesOnly) {
                for (ColumnClassSF cp : newColumns) {
                    tablesRequiringIndexes.add(cp.column.getTable());
                }
                for (IIndex thisIndex : updatedIndices) {
                    tablesRequiringIndexes.add(thisIndex.getTable());
                }
            }
            tablesRequiringIndexes.addAll(newTables);
            return tablesRequiringIndexes;
        }
        
        public List<ITable> getNewTables() {
            return newTables;
        }

        public Iterator<ITable> getNewTableIterator() {
            return newTables.iterator();
        }

        /**
         * A null new version marks a record that does not exist yet.
         * hasServerVersionRecordIncremented still returns true for it because it tests the key.
         */
        public void addNewServerVersionRecord(String nsURI) {
            String msg = NLS.bind(MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG, nsURI, new Object[] {});
            modelEvolutionLogger.info(msg);
            serverVersionRecordUpdates.put(nsURI, null);
        }

        // this is an update for a new package, we are setting old version as null to store this information
        public void addNullOldVersionRecord(String nsURI) {
            serverVersionRecordOldValues.put(nsURI, null);
        }

        public void addServerVersionRecordUpdate(String nsURI, String newVersion, String oldVersion) {
            String msg = NLS.bind(MODEL_EVOLUTION_UPDATED_SERVER_VERSION_RECORD_MSG, nsURI, new Object[] { oldVersion, newVersion });
            modelEvolutionLogger.info(msg);
            serverVersionRecordUpdates.put(nsURI, newVersion);
            serverVersionRecordOldValues.put(nsURI, oldVersion);
        }
        
        public boolean hasServerVersionRecordIncremented(String uri){
            return serverVersionRecordUpdates.containsKey(uri);
        }

        public Map<String, String> getServerVersionUpdates() {
            return serverVersionRecordUpdates;
        }

        public Map<String, String> getOldServerVersions() {
            return serverVersionRecordOldValues;
        }
        
        public void addErrorMessage(String message) {
            errorMessages.add(message);
        }

        public List<String> getErrorMessages() {
            return errorMessages;
        }
        
        public boolean didErrorOccur() {
            if (errorMessages.isEmpty()) {
                return false;
            }
            return true;
        }

        public void addNewVersionTable(ItemTableMap classMap, EClass eClass) {
            String msg = NLS.bind(MODEL_EVOLUTION_NEW_VERSION_TABLE, eClass.getName(), new Object[] {});
            modelEvolutionLogger.info(msg);
            Table versionTable = classMap.getVersionTable();
            // Classes are grouped by the logical name of their version table, in insertion order.
            // isSimple is taken only from the first class added for that table.
            TablesAndEClasses tableAndDbids = newVersionTables.get(versionTable.getLogicalName());
            if (tableAndDbids == null) {
                boolean isSimple = DatabaseMaintenanceService.isEClassSimple(eClass);
                tableAndDbids = new TablesAndEClasses(classMap, isSimple);
                newVersionTables.put(versionTable.getLogicalName(), tableAndDbids);
            }
            tableAndDbids.eClasses.add(eClass);
        }

        public Collection<TablesAndEClasses> getNewVersionTables() {
            return newVersionTables.values();
        }

    }

    /**
     * A new column together with the class and feature it came from, its nullability and an
     * optional default override.
     */
    static class ColumnClassSF {

        public IColumn column;

        public EClass eClass;

        public EStructuralFeature structuralFeature;

        public boolean isNullable;

        public Object defaultValueOverride;

        public ColumnClassSF(IColumn column, EClass eClass, EStructuralFeature structuralFeature, boolean nullable, Object defaultValue) {
            this.column = column;
            this.eClass = eClass;
            this.structuralFeature = structuralFeature;
            this.isNullable = nullable;
            this.defaultValueOverride = defaultValue;
        }
    }

    static final String MODEL_EVOLUTION_ADDED_NEW_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewAttribute"); //$NON-NLS-1$

    static final String MODEL_EVOLUTION_ADDED_NEW_COLLECTION_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewCollection"); //$NON-NLS-1$

    static final String MODEL_EVOLUTION_ADDED_NEW_TYPE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewType"); //$NON-NLS-1$

    static final String MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewServerVersionRecord"); //$NON-NLS-1$

    static final String MODEL_EVOLUTION_NEW_VERSION_TABLE = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewVersionTable"); //$NON-NLS-1$
    
    static final String MODEL_EVOLUTION_UPDATED_SERVER_VERSION_RECORD_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionUpdatedServerVersionRecord"); //$NON-NLS-1$

    static final String MODEL_EVOLUTION_WIDENED_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionWidenedAttribute"); //$NON-NLS-1$

    /**
     * Collects statistics for every package schema, and for contributed schemas only when asked.
     */
    public void doUpdateStats(Connection txConnection, boolean updateStatsForContributedSchema ) throws TeamRepositoryException {
        EPackage[] sorted = getAllPackagesSorted(false);
        for (EPackage ePackage : sorted) {
            Schema schema = getSchema(ePackage.getNsURI());
            doUpdateStats(schema, txConnection);
        }
        if(updateStatsForContributedSchema) {
            Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
            for (ISchema contributedSchema : contributedSchemas.keySet()) {
                doUpdateStats(contributedSchema, txConnection);
            }
        }
    }

    private void doUpdateStats(ISchema schema,Connection txConnection) {
        IDbProvider dbProvider = getProvider();
        dbProvider.collectStatistics(schema, txConnection);
    }    
    
    /**
     * Brings the database schema in line with the installed packages. It either builds everything,
     * returns only the analysis, or applies the found changes in order: uninstalled packages, new
     * and widened columns, new tables, contributed schemas, custom tables, then markers.
     */
    protected ModelUpdateData internalUpdateAllSchemas(Connection txConnection, boolean includeIndices, boolean newItemTablesOnly, boolean findUpdatesOnly) throws TeamRepositoryException {
        boolean jazzSchemaCreated = ensureJazzSchemaExists(txConnection);
        EPackage[] allPackages = getAllPackagesSorted(true);
        /*
         * Place the links package as the last iteration item.
         */
        for (int i = 0; i < allPackages.length; i++) {
            if (allPackages[i].getName().equals("links")) { //$NON-NLS-1$
                // Arrays.asList is backed by allPackages, so this swap reorders the array itself
                // and moves the "links" package to the end, after every other package. The package
                // that was last takes the old slot of "links" rather than shifting down, so the
                // sorted order changes for that one package. Only the first package named "links"
                // is moved.
                java.util.Collections.swap(Arrays.asList(allPackages), i, (allPackages.length - 1));
                break;
            }
        }
        // When the Jazz schema has just been created, every package and contributed schema is
        // built from scratch and null is returned. This happens even when findUpdatesOnly is set,
        // so callers must handle a null result.
        if (jazzSchemaCreated) {
            for (int i = 0; i < allPackages.length; i++) {
                internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
            }
            internalCreateContributedSchemas(txConnection, includeIndices);
            return null;
        }
        ModelUpdateData updates = analyzeModelEvolutions(txConnection, allPackages);

        // With findUpdatesOnly the analysis is returned before any DDL runs, so the database is
        // left unchanged.
        if (findUpdatesOnly)
            return updates;

        for (Iterator<String> uninstalledIterator = updates.getUninstalledPackageURIIterator(); uninstalledIterator.hasNext();) {
            String uninstalledPackageURI = uninstalledIterator.next();
            internalCreateSchemaForPackage(uninstalledPackageURI, txConnection, includeIndices);
        }

        if (!newItemTablesOnly) {
            for (Iterator<ColumnClassSF> newColumnIterator = updates.getNewColumnIterator(); newColumnIterator.hasNext();) {
                ColumnClassSF cp = newColumnIterator.next();
                Object defaultValue;
                String defaultLiteral;
                // A non-null override supplies both the value and the SQL literal (through
                // toString). Otherwise both come from the structural feature's own default.
                if (cp.defaultValueOverride == null) {
                    defaultValue = cp.structuralFeature.getDefaultValue();
                    defaultLiteral = getDefaultValueString(cp.structuralFeature);
                } else {
                    defaultValue = cp.defaultValueOverride;
                    defaultLiteral = defaultValue.toString();
                }
                addColumnForNewAttribute(cp.column, defaultValue, defaultLiteral, cp.isNullable, txConnection);
            }
            for (Iterator<IColumn> widenedColumnIterator = updates.getWidenedColumnIterator(); widenedColumnIterator.hasNext();) {
                IColumn widenedColumn = widenedColumnIterator.next();
                modifyColumnType(widenedColumn, txConnection);
            }
        }
        // New tables are created even when newItemTablesOnly is set. A table is added to the table
        // map only after it was created without an SQLException. The exception is rethrown
        // wrapped, with the table name in the message.
        for (Iterator<ITable> newTableIterator = updates.getNewTableIterator(); newTableIterator.hasNext();) {
            ITable newTable = newTableIterator.next();
            try {
                internalCreateTable(newTable, txConnection);
            } catch (SQLException e) {
                String msg = NLS.bind(FAILED_TO_CREATE_TABLE_MSG, newTable.getName(), new Object[] {});
                throw TeamRepositoryExceptionHelper.wrapException(msg, e);
            }
            addToTableMap(newTable, txConnection);
        }
        if (!newItemTablesOnly) {
            // contributed schemas need a chance to update their
            // tables if this is not just an item table add
            internalUpdateContributedSchemas(txConnection, updates.getContributedSchemas(), includeIndices);
        }
        // These steps run on every path except the fresh-schema one, including when
        // newItemTablesOnly is set.
        internalUpdateCustomTables(txConnection, allPackages, newItemTablesOnly);
        updateAllTypesTable();
        updateConfigAwareMarker();
        return updates;
    }

    /**
     * For one class, holds its migration handler and the path to its config membership feature, if
     * there is one.
     */
    private class VersionTableMigrationData {

        public final EClass eClass;

        public final IMigrationHandler migrationHandler;

        public final String[] pivotalFeature;

        public VersionTableMigrationData(EClass eClass) throws TeamRepositoryException {
            this.eClass = eClass;
            EPackage ePackage = eClass.getEPackage();
            String packageURI = ePackage.getNsURI();
            migrationHandler = getDispatcher().getMigrationHandler(packageURI);

            List<String[]> pivotalFeatures = ItemUtil.collectAcrossAllAttributes(eClass, new ItemUtil.EStructuralFeatureVisitor<String[]>() {
                @Override
                public String[] visit(EStructuralFeature sf, List<EStructuralFeature> path) {
                    // Only features annotated queryableProperty whose configMembershipParameter
                    // detail is present and not "false" (in any case) count.
                    EAnnotation ann = sf.getEAnnotation("queryableProperty"); //$NON-NLS-1$
                    if (ann == null)
                        return null;
                    String configMemt = ann.getDetails().get("configMembershipParameter");//$NON-NLS-1$
                    if (configMemt == null || configMemt.equalsIgnoreCase(Boolean.FALSE.toString()))
                        return null;
                    // The result is the path names followed by the feature name. For a path [a, b]
                    // and feature c, this gives {"a", "b", "c"}.
                    String[] p = new String[path.size() + 1];
                    for (int i = 0; i < path.size(); i++) {
                        p[i] = path.get(i).getName();
                    }
                    p[path.size()] = sf.getName();
                    return p;
                }
            });

            // At most one such feature is allowed per class. If there is none, pivotalFeature is
            // null.
            if (pivotalFeatures.size() > 1)
                throw new TeamRepositoryException("Error processing " + eClass.getName() + ":  More than one " + "configMembershipParameter" + " not yet supported."); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
            if (pivotalFeatures.size() == 0)
                pivotalFeature = null;
            else
                pivotalFeature = pivotalFeatures.get(0);
        }
    }

    private Map<UUID, IManagedItem> contextToConfigCache = new HashMap<UUID, IManagedItem>(25);
    
    private List<IManagedItem> components = new ArrayList<IManagedItem>(25);
    
    @Override
    public Collection<IManagedItem> createAndPopulateVersionTables(final UpdateResults updateResults) throws TeamRepositoryException {
        // If there are no new version tables, the method returns at once, without initializing
        // handlers or opening a transaction.
        if(updateResults.newVersionTables.isEmpty()) {
            return Collections.emptyList();
        }
        initializeMigrationHandlers(getAllPackagesSorted(true), updateResults.oldVersions);
        // Runs exclusively, and the tables are always created before they are populated.
        getTransactionService().runExclusive(new ConnectionRunnable() {

            @Override
            protected void run(final Connection txConnection) throws TeamRepositoryException {
                doCreateVersionTables(txConnection, updateResults);
                doPopulateVersionTables(txConnection, updateResults);
            }
        });
        // The result is a new collection: the cached configuration items followed by the
        // components.
        Collection<IManagedItem> cis = new ArrayList<IManagedItem>(contextToConfigCache.values());
        cis.addAll(components);
        return cis;

    }

    private void doCreateVersionTables(final Connection txConnection, UpdateResults updates) throws TeamRepositoryException {
        // The stats listener is registered before any table is created.
        MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(AddTablesStats.INSTANCE);
        for (Iterator<TablesAndEClasses> newVersionTableIterator = updates.newVersionTables.iterator(); newVersionTableIterator.hasNext();) {
            TablesAndEClasses newVersionTableInfo = newVersionTableIterator.next();

            Table newVersionTable = newVersionTableInfo.classMap.getVersionTable();
            try {
                internalCreateTable(newVersionTable, txConnection);
                for (Iterator<?> indexIterator = newVersionTable.getIndices().iterator(); indexIterator.hasNext();) {
                    IIndex index = (IIndex) indexIterator.next();
                    // Only clustered indices are added here, and only when version-table indexing
                    // is not delayed and the index does not exist yet.
                    if(indexIsClustered(index) && !shouldDelayAllVersionTableIndexes() && !getProvider().doesIndexExist(index, txConnection)) {
                        addIndex(index);
                    }
                }
            } catch (SQLException e) {
                String msg = NLS.bind(FAILED_TO_CREATE_TABLE_MSG, newVersionTable.getName(), new Object[] {});
                throw TeamRepositoryExceptionHelper.wrapException(msg, e);
            }
            addToTableMap(newVersionTable, txConnection);
            
            ItemTableMap queryableTableMap = newVersionTableInfo.classMap;
            Table queryableTable = queryableTableMap.getTable();
            // Tells the queryable-table update whether that table itself was created in this run.
            boolean newTable = updates.newTables.contains(queryableTable);
            Set<Table> tablesRequiringIndexes = doUpdateQueryableTable(newVersionTableInfo.classMap, newTable, updates.newColumns, txConnection);
            // Tables found here are added to the shared set in updates for later index creation.
            for (Table tableRequiringIndex : tablesRequiringIndexes) {
                updates.tablesRequiringIndexes.add(tableRequiringIndex);
            }
        }
    }

}
