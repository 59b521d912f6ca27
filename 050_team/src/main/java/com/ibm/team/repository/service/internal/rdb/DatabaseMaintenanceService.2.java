package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.stats.AddTablesStats;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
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
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; it is not intended to be consumed by applications (clients). Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>." +
        " See also the abstract class it is based on: <link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>." +        
        " See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService
        extends AbstractDatabaseService
        implements IDatabaseMaintenanceService {

    // -------------------------------------------------------
    //   Localization
    // -------------------------------------------------------

    static final String FAILED_TO_CREATE_TABLE_MSG =
            Messages.getServerString("DatabaseMaintenanceService.failedToCreateTable");
           
    static final String MODEL_EVOLUTION_ADDED_NEW_ATTRIBUTE_MSG = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewAttribute");

    static final String MODEL_EVOLUTION_ADDED_NEW_COLLECTION_MSG = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewCollection");

    static final String MODEL_EVOLUTION_ADDED_NEW_TYPE_MSG = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewType");

    static final String MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewServerVersionRecord");
    
    static final String MODEL_EVOLUTION_NEW_VERSION_TABLE = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewVersionTable");

    static final String MODEL_EVOLUTION_UPDATED_SERVER_VERSION_RECORD_MSG = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionUpdatedServerVersionRecord");

    static final String MODEL_EVOLUTION_WIDENED_ATTRIBUTE_MSG = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionWidenedAttribute");

    static final String MODEL_EVOLUTION_NARROWED_ATTRIBUTE_MSG = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNarrowedAttribute");

    static final String MODEL_EVOLUTION_NON_NULLABLE_ATTRIBUTE_MSG = 
            Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNonNullableAttribute");

    // --------------------------------------------------------------------
    //   Fields 
    // --------------------------------------------------------------------

    private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName() + ".modelEvolution");

    
    // ---------------------------------------------------------------------
    //   IDatabaseMaintenanceService Methods
    // ---------------------------------------------------------------------

    public UpdateResults findAllUpdates(final boolean skipColumnNarrowing) 
            throws TeamRepositoryException {
        // Runs in an exclusive transaction with findUpdatesOnly true and indices excluded. The
        // database is only inspected, never changed.
        final ModelUpdateData updates 
            = getTransactionService().runExclusive(new IRepositoryRunnable<ModelUpdateData>() {
                    public ModelUpdateData run(IRepositoryDataMediator txMediator)
                            throws TeamRepositoryException {
                        Connection c = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
                        return internalUpdateAllSchemas( c,  // connection
                                        false, // includeIndices
                                        false, // newItemTablesOnly
                                        true,  // findUpdatesOnly
                                        skipColumnNarrowing); 
                    }                                             
                });
        // Passing false means the index set covers tables with new columns and updated indices as
        // well as new tables.
        return new UpdateResults(updates.getOldServerVersions(), updates.getServerVersionUpdates(),  
            updates.getTablesRequiringIndexes(false), updates.getNewTables(), updates.getNewColumns(), updates.getNewVersionTables());
    }

    public boolean performPostAddTables(Map<String, String> versionUpdates, Map<String, String> upgradeParameters) {
        // The boolean result is read from the shared AddTablesStats singleton, not from the call
        // above.
        performPostAddTables(getAllPackagesSorted(true), versionUpdates, upgradeParameters);
        return AddTablesStats.INSTANCE.isAddTablesSuccessful();
    }

    /**
     * This differs from createNewIndexes only in the flag passed to addIndexesForSingleTable.
     * lastProgress is fed back so updateProgress can compare against the last value it reported.
     */
    public void createIndexes(Set<ITable> tablesRequiringIndexes) throws TeamRepositoryException {
        MigrationEventDispatcher.INSTANCE.fireBeginCreateIndexes();
        int count=0, lastProgress=0;
        for (ITable table : tablesRequiringIndexes) {
            addIndexesForSingleTable(table, true);
            lastProgress = updateProgress(tablesRequiringIndexes.size(), ++count, lastProgress);
        }
        MigrationEventDispatcher.INSTANCE.fireEndCreateIndexes();
    }

    public void createNewIndexes(Set<ITable> tablesRequiringIndexes) throws TeamRepositoryException {
        MigrationEventDispatcher.INSTANCE.fireBeginCreateIndexes();
        int count=0, lastProgress=0;
        for (ITable table : tablesRequiringIndexes) {
            addIndexesForSingleTable(table, false);
            lastProgress = updateProgress(tablesRequiringIndexes.size(), ++count, lastProgress);
        }
        MigrationEventDispatcher.INSTANCE.fireEndCreateIndexes();
    }

    public void updateStats(final boolean updateStatsForContributedSchema) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                doUpdateStats(txConnection, updateStatsForContributedSchema);
            }
        });
    }

    /**
     * Built-in package schemas are always processed. Contributed schemas are looked up and
     * processed only when the flag is set.
     */
    public void doUpdateStats(Connection txConnection, boolean updateStatsForContributedSchema) throws TeamRepositoryException {
        for (EPackage ePackage : getAllPackagesSorted(false) ) {
            Schema schema = getSchema( ePackage.getNsURI() );
            doUpdateStats(schema, txConnection);
        }
        if (updateStatsForContributedSchema) {
            Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
            for (ISchema contributedSchema : contributedSchemas.keySet()) { 
                doUpdateStats(contributedSchema, txConnection);
            }
        }
    }

    private void doUpdateStats(ISchema schema, Connection txConnection) {
        IDbProvider dbProvider = getProvider();
        dbProvider.collectStatistics(schema, txConnection);   
    }

    /**
     * Collects the differences found between the model and the database, plus the version records
     * to write. Every add method appends; none of them applies any DDL.
     */
    protected static class ModelUpdateData {
        private List<String> uninstalledPackageURIs = new ArrayList<String>(10);
        private List<String> contributedSchemas = new ArrayList<String>(3);
        
        private List<ColumnClassSF> newColumns = new ArrayList<ColumnClassSF>(50);
        /**
         * Insertion order is kept, so columns are altered in the order they were reported.
         */
        private Map<String, IColumn> widenedColumns = new LinkedHashMap<String, IColumn>(20);
        private Map<String, IColumn> narrowedColumns = new LinkedHashMap<String, IColumn>(20);
        private List<ColumnClassSF> nonNullableColumns = new ArrayList<ColumnClassSF>(20);
        private List<ITable> newTables = new ArrayList<ITable>(20);
        private Map<String, TablesAndEClasses> newVersionTables = new LinkedHashMap<String, TablesAndEClasses>(20);
        
        /**
         * HashMap is used because entries for new or missing records carry null values.
         */
        private Map<String, String> serverVersionRecordUpdates = new HashMap<String, String>(20);
        private Map<String, String> serverVersionRecordOldValues = new HashMap<String, String>(20);
        private List<String> errorMessages = new ArrayList<String>(3);
        private Set<String> loggedAttributes = new HashSet<String>(20);
        private List<IIndex> updatedIndices = new ArrayList<IIndex>(10);
        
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
           // New columns are logged only when userDeclared is true. The column is queued either
           // way.
           logAttributeChange(userDeclared, structuralFeature, "newColumn", MODEL_EVOLUTION_ADDED_NEW_ATTRIBUTE_MSG);
           newColumns.add(new ColumnClassSF(column, eClass, structuralFeature, columnIsNullable, defaultValueOverride));            
        }

        private void logAttributeChange(boolean userDeclared, EStructuralFeature structuralFeature, String change, String messageTemplate) {
            if (userDeclared) {
                String attributeName = structuralFeature.getName();
                String className = structuralFeature.getContainerClass().getName();
                // A fixed locale keeps the de-duplication key the same whatever the default locale
                // is.
                String attributeKey = String.format(Locale.ENGLISH, "%s.%s:%s", className, attributeName, change);
                // Set.add returns false for a key already seen. So each class.attribute:change
                // pair is logged at most once per ModelUpdateData, e.g. key "Foo.bar:newColumn".
                // Only user-declared attributes are logged.
                if (loggedAttributes.add(attributeKey)) {                    
                        modelEvolutionLogger.info(NLS.bind(messageTemplate, attributeName, 
                                                           new Object[] {className}));
                }
            }
        }
        
        public void addNewTableForNewType(ITable table, EClass eClass) {
            String msg = NLS.bind(MODEL_EVOLUTION_ADDED_NEW_TYPE_MSG, eClass.getName());
            addNewTable(table, msg);
        }
        
        public void addNewTableForNewCollection(ITable table, EStructuralFeature  feature, EClass eClass) {
            String msg = NLS.bind(MODEL_EVOLUTION_ADDED_NEW_COLLECTION_MSG, feature.getName(), new Object[] {eClass.getName()});
            addNewTable(table, msg);            
        }

        private void addNewTable(ITable table, String message) {
            modelEvolutionLogger.info(message);            
            for(ITable existingTable : newTables) {
                // Duplicates are matched by logical name, which needs both tables to be Table
                // instances. The log message above is written even when the table is already
                // listed.
                if (((Table) table).getLogicalName().equals(((Table) existingTable).getLogicalName())) {
                    return;
                }                    
            }
            newTables.add(table);
        }
        
        public void addWidenedColumn(IColumn column, EStructuralFeature  structuralFeature) {
           // The key is schema.table.column, e.g. "S.T.C". String.valueOf turns a null schema name
           // into "null". Later reports of the same column are ignored, so the first IColumn is
           // kept and logged once.
           String columnName 
               = new StringBuilder(String.valueOf(column.getTable().getSchema().getName())).append(".").append(column.getTable().getName()).append(".").append(column.getName()).toString();
           if (!widenedColumns.containsKey(columnName)) {
               logAttributeChange(true, structuralFeature, "widenedColumn", MODEL_EVOLUTION_WIDENED_ATTRIBUTE_MSG);
               widenedColumns.put(columnName, column);
           }
        }

        public void addNarrowedColumn(IColumn column, EStructuralFeature  structuralFeature) {
           String columnName 
               = new StringBuilder(String.valueOf(column.getTable().getSchema().getName())).append(".").append(column.getTable().getName()).append(".").append(column.getName()).toString();
           if (!narrowedColumns.containsKey(columnName)) {
               logAttributeChange(true, structuralFeature, "narrowedColumn", MODEL_EVOLUTION_NARROWED_ATTRIBUTE_MSG);
               narrowedColumns.put(columnName, column);
           }
        }

        /**
         * Logging here is unconditional, since userDeclared is passed as true, unlike
         * addNewColumn.
         */
        public void addNonNullableColumn(Column column, EClass eClass, EStructuralFeature structuralFeature, Object defaultValue) {
            logAttributeChange(true, structuralFeature, "nonNullableColumn", MODEL_EVOLUTION_NON_NULLABLE_ATTRIBUTE_MSG);
            nonNullableColumns.add(new ColumnClassSF(column, eClass, structuralFeature, false, defaultValue));
        }

        public void addUpdatedIndex(IIndex index) {
            updatedIndices.add(index);
        }

        public Iterator<ColumnClassSF> getNewColumnIterator() {
            return newColumns.iterator();
        }
        
        public List<IColumn> getNewColumns() {
            // This returns a fresh list of the bare columns. The other getters return the live
            // collections.
            List<IColumn> columnsOnly = new ArrayList<IColumn>(newColumns.size());
            for (ColumnClassSF newColumn : newColumns) {
                columnsOnly.add(newColumn.column);
            }
            return columnsOnly;
        }
        
        public Iterator<IColumn> getWidenedColumnIterator() {
            return widenedColumns.values().iterator();
        }

        public Iterator<IColumn> getNarrowedColumnIterator() {
            return narrowedColumns.values().iterator();
        }

        public List<ColumnClassSF> getNonNullableColumns() {
            return nonNullableColumns;
        }
        
        /**
         * The set collapses duplicates. With newTablesOnly false it also holds tables that gained
         * columns and tables of updated indices. New tables are always included.
         */
        public Set<ITable> getTablesRequiringIndexes(boolean newTablesOnly) {
            Set<ITable> tablesRequiringIndexes  = new HashSet<ITable>();
            if (!newTablesOnly) {
                for (ColumnClassSF cp : newColumns) {
                    tablesRequiringIndexes .add(cp.column.getTable()); 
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
    
        public void addNewServerVersionRecord(String nsURI) {
            String msg = NLS.bind(MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG, nsURI);
            modelEvolutionLogger.info(msg);
            // A new record is stored with a null version. hasServerVersionRecordIncremented uses
            // containsKey, so it still reports true.
            serverVersionRecordUpdates.put(nsURI, null);
        }
        
        public void addNullOldVersionRecord(String nsURI) {
            serverVersionRecordOldValues.put(nsURI, null);
        }
        
        public void addServerVersionRecordUpdate(String nsURI, String newVersion, String oldVersion) {
            String msg = NLS.bind(MODEL_EVOLUTION_UPDATED_SERVER_VERSION_RECORD_MSG, nsURI, oldVersion, newVersion);
            modelEvolutionLogger.info(msg);
            serverVersionRecordUpdates.put(nsURI, newVersion);
            serverVersionRecordOldValues.put(nsURI, oldVersion);
        }
        
        public boolean hasServerVersionRecordIncremented(String uri) {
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
        
        /**
         * True as soon as any error message has been added.
         */
        public boolean didErrorOccur() {
            if (errorMessages.isEmpty())
                return false;
            else
                return true;
        }

        public void addNewVersionTable(ItemTableMap classMap, EClass eClass) {
            String msg = NLS.bind(MODEL_EVOLUTION_NEW_VERSION_TABLE, eClass.getName());
            modelEvolutionLogger.info(msg);
            Table versionTable = classMap.getVersionTable();
            // Item classes that share a version table are grouped under its logical name. isSimple
            // comes from the first EClass added for that table only.
            TablesAndEClasses tableAndDbids = newVersionTables.get(versionTable.getLogicalName());
            if (tableAndDbids == null) {
                boolean isSimple = isEClassSimple(eClass);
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
     * Entries from addNonNullableColumn always carry isNullable false. A null defaultValueOverride
     * means the feature's default is used.
     */
    static class ColumnClassSF {
        public IColumn column;
        public EClass eClass;
        public EStructuralFeature structuralFeature;
        public boolean isNullable;
        public Object defaultValueOverride;
        
        public ColumnClassSF(IColumn c, EClass cl, EStructuralFeature sf, boolean in, Object dvo) {
            column = c;
            eClass = cl;
            structuralFeature = sf;
            isNullable = in;
            defaultValueOverride = dvo;
        }
    }
    
    protected ModelUpdateData internalUpdateAllSchemas(Connection txConnection, boolean includeIndices, boolean newItemTablesOnly, boolean findUpdatesOnly, boolean skipColumnNarrowing) throws TeamRepositoryException {
        // When this reports a fresh schema, every package is created from scratch below instead of
        // being evolved.
        boolean jazzSchemaCreated = ensureJazzSchemaExists(txConnection);
        EPackage[] allPackages = getAllPackagesSorted(true);
        // Move the links package to the end of the list.
        for(int i = 0; i < allPackages.length; i++) {
            if(allPackages[i].getName().equals("links")) {
                // Arrays.asList is backed by the array, so the swap reorders allPackages itself.
                // The package that was last takes the old "links" slot. Every other package keeps
                // its sorted position.
                Collections.swap(Arrays.asList(allPackages), i, allPackages.length - 1);
                break;
            }            
        }
        if (jazzSchemaCreated) {
            for (int i = 0; i < allPackages.length; i++) {
                internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
            }
            internalCreateContributedSchemas(txConnection, includeIndices);
            // A freshly created schema gets every package and contributed schema built in full,
            // with no evolution analysis. Callers then receive null, not an empty ModelUpdateData.
            return null;
        }
        
        ModelUpdateData updates = analyzeModelEvolutions(txConnection, allPackages, findUpdatesOnly, skipColumnNarrowing);        
        // Analysis only: nothing below runs, so no table, column or schema is altered in this
        // mode.
        if (findUpdatesOnly) {
            return updates;
        }
        
        for (Iterator<String> uninstalledIterator = updates.getUninstalledPackageURIIterator(); uninstalledIterator.hasNext(); ) {
            String uninstalledPackageURI = uninstalledIterator.next();
            internalCreateSchemaForPackage(uninstalledPackageURI, txConnection, includeIndices);
        }
        
        // With newItemTablesOnly, column additions and type or nullability changes are skipped.
        // Uninstalled packages, new tables, custom tables and the trailing updates still run.
        if (!newItemTablesOnly) {
            for (Iterator<ColumnClassSF> newColumnIterator = updates.getNewColumnIterator(); newColumnIterator.hasNext(); ) {
                ColumnClassSF cp = newColumnIterator.next();                
                Object defaultValue; 
                String defaultLiteral;
                // A null override means the model's own default applies. Otherwise the override's
                // toString() becomes the literal written into the column definition.
                if (cp.defaultValueOverride == null) {
                    defaultValue = cp.structuralFeature.getDefaultValue();
                    defaultLiteral = getDefaultValueString(cp.structuralFeature);
                }
                else {
                    defaultValue = cp.defaultValueOverride;
                    defaultLiteral = defaultValue.toString();
                }
    
                addColumnForNewAttribute(cp.column, defaultValue, defaultLiteral, cp.isNullable, txConnection);
            }            
            
            // Widened and narrowed columns are both applied through modifyColumnType. Each map
            // holds one entry per schema.table.column.
            for (Iterator<IColumn> widenedColumnIterator = updates.getWidenedColumnIterator(); widenedColumnIterator.hasNext(); ) {
                IColumn widenedColumn = widenedColumnIterator.next();
                modifyColumnType(widenedColumn, txConnection);
            }
            
            for (Iterator<IColumn> narrowedColumnIterator = updates.getNarrowedColumnIterator(); narrowedColumnIterator.hasNext(); ) {
                IColumn narrowedColumn = narrowedColumnIterator.next();
                modifyColumnType(narrowedColumn, txConnection);
            }   
            
            for (ColumnClassSF cp : updates.getNonNullableColumns()) {
                Object defaultValue; 
                String defaultLiteral;
                if (cp.defaultValueOverride == null) {
                    defaultValue = cp.structuralFeature.getDefaultValue();
                    defaultLiteral = getDefaultValueString(cp.structuralFeature);
                }
                else {
                    defaultValue = cp.defaultValueOverride;
                    defaultLiteral = defaultValue.toString();
                }
                
                modifyColumnNonNullable(cp.column , defaultValue, defaultLiteral, txConnection);
            }            
        }
                
        // Tables are created only after all column changes above. A failed CREATE is rethrown with
        // the table name. Only tables created successfully are passed to addToTableMap.
        for (Iterator<ITable> newTableIterator = updates.getNewTableIterator(); newTableIterator.hasNext(); ) {
            ITable newTable = newTableIterator.next();
            try {
                internalCreateTable(newTable, txConnection); 
            } catch (SQLException e) {
                String msg = NLS.bind(FAILED_TO_CREATE_TABLE_MSG, newTable.getName());
                throw TeamRepositoryExceptionHelper.wrapException(msg, e);
            }
            addToTableMap(newTable, txConnection);
        }
        
        if (!newItemTablesOnly) {
            internalUpdateContributedSchemas(txConnection, updates.getContributedSchemas(), includeIndices);
        }
        
        internalUpdateCustomTables(txConnection, allPackages, newItemTablesOnly);

        // These run last, after every table and column change, on every path except analysis-only
        // and a freshly created schema.
        updateAllTypesTable();
        updateConfigAwareMarker();
        return updates;
    }
}
