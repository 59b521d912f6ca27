package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.service.IInternalMigrationInfoService;
import com.ibm.team.repository.migration.internal.stats.AddTablesStats;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.IIndexStatement;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IndexStatement;
import com.ibm.team.repository.service.db.provider.internal.DbProviderInfo;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.DataTypeMapper;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class DatabaseMaintenanceService extends AbstractDatabaseService implements
        IDatabaseMaintenanceService {
    
    static final String FAILED_TO_ADD_TABLE_TO_SCHEMA_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToAddTableToSchema"); //$NON-NLS-1$
    /**
     * Bound with a table name in addIndexesForSingleTable and with an SQL statement in addIndex.
     */
    static final String FAILED_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateIndices"); //$NON-NLS-1$
    static final String FAILED_TO_CREATE_INDICES_CONTINUE_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateIndicesContinue"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_SHRUNK = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeShrunk"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_WIDENED = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeWidened"); //$NON-NLS-1$

    private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);
    
    private void processStringSizeChanges(ModelUpdateData updates, Column column, EStructuralFeature feature, String modelURI, Connection connection) throws TeamRepositoryException {
        // Only VARCHAR columns have their size compared. Other types return without touching
        // updates.
        if (column.getJdbcType() != java.sql.Types.VARCHAR)
            return;
        int modelSize = getProvider().getVarcharTypeSize(column.getDbType());
        int dbSize;
        try {
            dbSize = getProvider().getVarcharColumnSize(column, connection);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
        if (modelSize == dbSize)
            return;

        // A wider model column is accepted only when the component's model descriptor records a
        // widening for this class and attribute. In every other case, and always when the model is
        // narrower, the problem is added to updates instead of thrown, so the caller can go on
        // checking the remaining columns.
        if (modelSize > dbSize) {
            // Is this a legal model evolution?
            String attributeName = feature.getName();
            String className = feature.getContainerClass().getName();
            if (!ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().hasAttributeWidened(className, attributeName)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_WIDENED, feature.getName(), feature.getContainerClass().getName());
                updates.addErrorMessage(msg);
            }
            else {
                updates.addWidenedColumn(column, feature);
            }
           
        }
        else {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_SHRUNK, feature.getName(), feature.getContainerClass().getName());
            updates.addErrorMessage(msg);
        }
    }
    
    private Integer getDiscriminatorValue(EClass eClass, EStructuralFeature feature, String modelURI) throws InternalRepositoryException {
        String attribName = feature.getName();
        String typeName = eClass.getName();
        IType type = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().getNamespaceAndTypeBeforeAttributeWasGeneralized(typeName, attribName);
        // Null means no earlier type is recorded for this attribute on this class, and the caller
        // gets null instead of a DBID.
        if (type == null)
            return null;
        return ItemTypesToDBIDs.INSTANCE.getDBID(type);
    }

    protected void updateDefaultValuesInNewColumn(IColumn newColumn, EClass eClass, EStructuralFeature structuralFeature, Connection txConnection) throws TeamRepositoryException {
        Object defaultValue = structuralFeature.getDefaultValue();
        // With a null default, the new column's values are left as the provider created them.
        if (defaultValue != null)
            getProvider().updateAllValuesInColumn(newColumn, defaultValue, txConnection);
    }
    
    private void addIndexesForSingleTable(final ITable modifiedTable, final boolean recreateAll) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                ISchema schema = modifiedTable.getSchema();
                JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
                try {
                    List<IIndexStatement> statements = aBuilder.getIndexCreateStatementsForTable(modifiedTable, recreateAll);
                    for (IIndexStatement statement : statements) {
                        String sql = statement.getStatement();
                        try {
                            aBuilder.executeStatements(new String[] { sql });
                        } catch (SQLException e) {
                            // Only a possible log overflow is tolerated. That index is skipped,
                            // the loop still commits and moves on, and indices created earlier
                            // stay in place. Any other SQLException ends the loop and is rethrown
                            // below, wrapped with the table name.
                            if (DbProviderInfo.CURRENT.isPossibleTransactionLogOverflowException(e)) {
                                // possible transaction log overflow - log and continue
                                String msg = NLS.bind(FAILED_TO_CREATE_INDICES_CONTINUE_MSG, modifiedTable.getName(), e.getMessage(), sql);
                                MigrationEventDispatcher.INSTANCE.logExtraInfo(msg);
                                logger.debug(msg, e);
                            }
                            else {
                                // some other SQL exception - so treat it as an error and throw all the way back to the user.
                                throw e;
                            }
                        }
                        // Commit after every statement.
                        txConnection.commit();
                    }
                } catch(SQLException e) {
                    String msg = NLS.bind(FAILED_TO_CREATE_INDICES_MSG, modifiedTable.getName());
                    throw TeamRepositoryExceptionHelper.wrapException(msg, e);
                }
            }
        });
    }

	protected void addToTableMap(ITable table, Connection connection) throws TeamRepositoryException {
		String schemaName = table.getSchema().getName();
		IPersistentMappingService mappingService = getPersistentMappingService();
		// The cast requires a Table; any other ITable implementation throws ClassCastException.
		// The schema name is used as given, not upper-cased as in internalCreateAndSaveTable.
		mappingService.saveTableName(connection, schemaName, (Table)table);
    }

	protected void removeFromTableMap(ITable table, Connection connection) throws TeamRepositoryException {
		String schemaName = table.getSchema().getName();
		IPersistentMappingService mappingService = getPersistentMappingService();
		mappingService.deleteTableName(connection, schemaName, table.getName());
    }
    
	protected void internalUpdateContributedSchemas(Connection txConnection, List<String> availableContributedSchemas, boolean includeIndices) throws TeamRepositoryException {
        Map<ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
        for (Map.Entry<ISchema, AbstractSchemaProvider> schemaEntry : schemas.entrySet()) {
        	ISchema schema = schemaEntry.getKey();
        	String schemaName = schema.getName();
        	// A schema not yet in the database is built in full, with indices only when
        	// includeIndices is set. Post-create setup runs afterwards on the same connection. A
        	// failure in either step is logged and rethrown with the contributing plugin id, which
        	// stops the remaining schemas.
        	if (!availableContributedSchemas.contains(schemaName)) {
	        	try {
					internalCreateAndSaveSchema(schema, txConnection, includeIndices);
					schemaEntry.getValue().runPostCreateSetup(schema, txConnection);
	        	} catch (TeamRepositoryException e) {
	        		String msg = NLS.bind(FAILED_TO_BUILD_SCHEMA_MSG, schema.getName(), schemaEntry.getValue().getContributingPluginId());
	        		DatabaseMaintenanceService.logger.error(msg, e);
	                throw new TeamRepositoryException(msg, e);
				}
        	} else {
        		// the schema already exists: create only those of its tables which do not yet exist
        		for (ITable table : schema.getTables()) {
        			// For a schema that already exists, only missing tables are created. Existing
        			// tables get no new columns here, and includeIndices is not applied.
        			if (!getProvider().doesTableExist(table, txConnection)) {
        				internalCreateAndSaveTable(schema, table, txConnection);
        			}
        		}
        	}
        }
	}

	private void internalCreateAndSaveTable(ISchema schema, ITable table, Connection txConnection) throws TeamRepositoryException {
		try {
			// The table is created before its mapping is saved, so a failed create leaves no
			// mapping entry.
			internalCreateTable(table, txConnection);
			IPersistentMappingService mappingService = getPersistentMappingService();
		    Schema baseSchema = buildSchema(schema);
			Table baseTable = buildTable(table);
			// Upper-casing with Locale.ENGLISH keeps the mapping key the same under every default
			// locale. Under Turkish, for example, "i" would otherwise become a dotted capital.
			String schemaName = baseSchema.getDbName().toUpperCase(Locale.ENGLISH);
		    mappingService.saveTableName(txConnection, schemaName, baseTable);
		} catch (SQLException e) {
			String message = NLS.bind(FAILED_TO_ADD_TABLE_TO_SCHEMA_MSG, table.getName(), schema.getName());
	           DatabaseMaintenanceService.logger.error(message, e);
	            throw TeamRepositoryExceptionHelper.wrapException(message, e);
		} catch (TeamRepositoryException e) {
			String message = NLS.bind(FAILED_TO_ADD_TABLE_TO_SCHEMA_MSG, table.getName(), schema.getName());
	           DatabaseMaintenanceService.logger.error(message, e);
	            throw new TeamRepositoryException(message, e);
        }
	}

    /**
     * Converts a column's default literal into the Java object the provider writes into existing
     * rows. A JDBC type not listed here throws IllegalArgumentException rather than returning
     * null.
     */
    private Object getDefaultValueObject(int jdbcType, String defaultLiteralValue) {
        switch (jdbcType) {
            case Types.VARCHAR:
                return defaultLiteralValue;
            case Types.TIMESTAMP:
                // TIMESTAMP and DATE literals are epoch milliseconds: "0" gives 1970-01-01 00:00
                // UTC and "86400000" one day later. A non-numeric literal throws
                // NumberFormatException.
                return new Timestamp(Long.parseLong(defaultLiteralValue));
            case Types.BIGINT:
                return Long.valueOf(defaultLiteralValue);
            case Types.INTEGER:
                return Integer.valueOf(defaultLiteralValue);
            case Types.SMALLINT:
                // SMALLINT and TINYINT columns are read as booleans. "true" in any case gives
                // true, and every other literal, including "1", gives false.
                return Boolean.valueOf(defaultLiteralValue);
            case Types.TINYINT:
                return Boolean.valueOf(defaultLiteralValue);
            case Types.LONGVARCHAR:
            	return defaultLiteralValue;
            case Types.LONGVARBINARY:
                // Only a single byte is parsed, so the literal must be a decimal in -128..127.
                // "200" throws NumberFormatException.
                return Byte.parseByte(defaultLiteralValue);
            case Types.DATE:
                return new Date(Long.parseLong(defaultLiteralValue));
            case Types.REAL:
            	return Float.valueOf(defaultLiteralValue);
            case Types.DECIMAL:
                return new BigDecimal(defaultLiteralValue);
            case Types.DOUBLE:
                return Double.valueOf(defaultLiteralValue);
        }
        throw new IllegalArgumentException(NLS.bind("Unsupported JDBC type {0} used", jdbcType)); //$NON-NLS-1$
    }

    private void internalUpdateCustomTables(Connection txConnection, EPackage[] allPackages, boolean newTablesOnly) throws TeamRepositoryException {
    	DataTypeMapper mapper = new DataTypeMapper(getProvider());
        for (EPackage aPackage: allPackages) {
            String packageURI = aPackage.getNsURI();
            Schema schema = getSchemaForCustomTables(packageURI);
            for (Object tableElement : schema.getTables()) {
                Table table = (Table) tableElement;
                // Create the table if it doesn't already exist
                if(!getProvider().doesTableExist(table, txConnection)) {
                    internalCreateAndSaveTable(schema, table, txConnection);
                    // With newTablesOnly set, only tables created just now get their indices.
                    // Existing tables are not altered and nothing is dropped.
                    if (newTablesOnly) {
                        for (Iterator iter = table.getIndices().iterator(); iter.hasNext();) {
                            IIndex index = (IIndex) iter.next();
                            if (!getProvider().doesIndexExist(index, txConnection)) {
                                // addIndex runs in its own exclusive transaction, not on
                                // txConnection.
                                addIndex(index);
                            }
                        }
                    }
                }
                if (!newTablesOnly) {
                    List<String> existingColumnNames = getProvider().getColumnNames(table, txConnection);
                    for (Column column : table.getColumns()) {
                        String name = column.getName();
                        if (!existingColumnNames.contains(name)) {
                            // A column without a default literal is added with both the default
                            // object and the literal null.
                            Object defaultValueObject = null;
                            String defaultLiteralValue = column.getDefaultValueLiteral();
                            if (defaultLiteralValue != null) {
                                defaultValueObject = getDefaultValueObject(column.getJdbcType(),
                                        defaultLiteralValue);
                            }
                            getProvider().addColumn(column, defaultValueObject, defaultLiteralValue,
                                    column.isNullable(), txConnection);
                        }
                    }
                    for (Iterator iter = table.getIndices().iterator(); iter.hasNext();) {
                        IIndex index = (IIndex) iter.next();
                        if (!getProvider().doesIndexExist(index, txConnection)) {
                            addIndex(index);
                        }
                    }
                }
            }
            // drop obsolete custom tables
            if (!newTablesOnly) {
                String[] obsoleteTableNames = getObsoleteCustomTableNames(packageURI); // current logical mapping table names
                for (String obsoleteTableName : obsoleteTableNames) {
                    // Look up the database table name for the logical table name.
                    String nameInDb = mapper.asValidTableName(schema.getLogicalName(), obsoleteTableName, new HashSet<String>(0));
                    try {
                    	// In single-schema mode the drop targets the shared schema, but the
                    	// mapping entry below is still removed under schema.getDbName().
                    	String schemaName = getProvider().useSingleSchema() ? getProvider().getSingleSchemaName() : schema.getDbName();
                        getProvider().dropTable(schemaName, nameInDb, txConnection);
                    } catch (TeamRepositoryException e) {
                        if (!(e.getCause() instanceof SQLException))
                            throw e; // if not database problem, then rethrow. if a database problem, then ignore and drop from mapping anyway
                    }
                    // Reached even when the drop failed with an ignored database error.
                    IPersistentMappingService mappingService = getPersistentMappingService();
                    mappingService.deleteTableName(txConnection, schema.getDbName(), nameInDb);
                }
            }
        }
	}

    private String[] getObsoleteCustomTableNames(String packageNsUri) {
        return getComponentMetadataProviderManagerService().getObsoleteCustomTableNames(packageNsUri);
    }
    
    protected void updateAllTypesTable() throws TeamRepositoryException {
        getTransactionService().runInTransaction(false, new ConnectionRunnable() {
            public void run(Connection conn) throws TeamRepositoryException {
                ItemTypesToDBIDs.INSTANCE.updateAllTypesTable(conn, getQueryRewriter());
            }
        });
    }

    private void initializeMigrationHandlers(EPackage[] allPackages, Map<String, String> updates) {
		IComponentService componentService = getComponentService();

		// determine versions from currently loaded and updating packages
		int mapSize = (int)(allPackages.length * 0.75 + 1);
		Map<String, String> allVersions = new HashMap<String, String>(mapSize);
		EPackage[] eps = allPackages;
		for (EPackage aPackage : eps) {
			String modelVersionString = componentService.getModelVersion(aPackage);
			allVersions.put(aPackage.getNsURI(), modelVersionString);
		}

		// A version in updates replaces the loaded version for the same nsURI and adds URIs that
		// are not loaded.
		Iterator<Map.Entry<String, String>> updateIter = updates.entrySet().iterator();
		while (updateIter.hasNext()) {
			Map.Entry<String, String> update = updateIter.next();
			allVersions.put(update.getKey(), update.getValue());
		}
		
		getDispatcher().initializeMigrationHandlers(allVersions);
	}

    private void performPostAddTables(EPackage[] allPackages, Map<String, String> updates, Map<String, String> upgradeParameters) {
		// Handlers receive the version map before the parameters are set and before any
		// postAddTables call. The stats listener is registered before any of the dispatched steps
		// run.
		initializeMigrationHandlers(allPackages, updates);
		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(AddTablesStats.INSTANCE);
		// An empty parameter map leaves the dispatcher's parameters as they were.
		if (upgradeParameters.size() != 0) {
			getDispatcher().setMigrationParameters(upgradeParameters);
		}
		EPackage[] eps = allPackages;
		for (EPackage aPackage : eps) {
			getDispatcher().postAddTables(aPackage);
		}
		// Bridge handlers run only after every package has been processed, and stage 2 runs last.
		getDispatcher().postAddTablesForBridgeHandlers();
		getDispatcher().postAddTablesStage2();
	}

    public void addIndex(IIndex index) throws TeamRepositoryException {
        IndexStatement indexStatement = getProvider().createIndex(index);
        final String indexStmtString = indexStatement.getStatement();
        final String[] stmtsToRun = { indexStmtString };
        final ISchema schema = index.getTable().getSchema();
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                try {
                    JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
                    aBuilder.executeStatements(stmtsToRun);
                } catch (SQLException e) {
                    // This message is bound with the SQL text, while addIndexesForSingleTable
                    // binds the table name into the same message.
                    String msg = NLS.bind(FAILED_TO_CREATE_INDICES_MSG, indexStmtString);
                    throw TeamRepositoryExceptionHelper.wrapException(msg, e);
                }
            }
        });
    }

    private void dropIndex(IIndex index) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                getProvider().dropIndex(index.getTable().getSchema().getName(), index.getTable().getName(), index, txConnection);
                commitToClearDropIfNecessary(txConnection);
            }
        });
        
    }

    private void commitToClearDropIfNecessary(Connection connection) throws TeamRepositoryException {
        // Commits only when the provider reports that a drop stays pending until commit. Otherwise
        // the drop is completed with the rest of the transaction.
        if (getProvider().requiresCommitToClearPendingDrop()) {
            try {
                connection.commit();
            }
            catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapException(e);
            }
        }
    }

    public void rebuildAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
        getTransactionService().runInTransaction(false, new ConnectionRunnable() {
            public void run(Connection conn) throws TeamRepositoryException {
                internalRebuildAllIndicesExcept(conn, schemas);
            }
        });
    }

    private boolean isContainmentReference(EStructuralFeature structuralFeature) {
        // True only for a containment EReference. Attributes and non-containment references give
        // false.
        if (structuralFeature instanceof EReference && ((EReference)structuralFeature).isContainment())
            return true;
        else
            return false;
    }

    public List<String> findNewTablesInUpdateResults(UpdateResults updateResults) throws TeamRepositoryException {
        List<String> newTables = new LinkedList<String>();
        IDbProvider dbProvider = getProvider();
        // Names keep the order of updateResults.newTables. The result is an empty list when there
        // are no new tables.
        for (Iterator<ITable> i = updateResults.newTables.iterator(); i.hasNext();) {
            ITable table = i.next();
            String qName = dbProvider.getQualifiedName(table);
            newTables.add(qName);
        }
        return newTables;
    }

    public List<String> getConfirmationMessages()  throws TeamRepositoryException {
        IRepositoryRunnable<List<String>> block = new IRepositoryRunnable<List<String>>() {
            public List<String> run(IRepositoryDataMediator txMediator)  throws TeamRepositoryException {
                Connection txConnection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
                List<String> allMessages = new LinkedList<String>();
                // Packages are processed in the sorted order, so messages follow that order.
                EPackage[] allPackages = getAllPackagesSorted(true);
                for (final EPackage aPackage: allPackages) {
                    // Only packages with a pre-add-tables migration handler are asked for a
                    // message.
                    if (getDispatcher().doesPreAddTablesMigrationHandlerExist(aPackage)) {
                        ServerVersionRecord dbVersion = getServerVersionRecord(aPackage.getNsURI(), txConnection);
                        // With no server version record for the package, the handler gets a null
                        // database version.
                        String dbVersionString = (dbVersion == null) ? null : dbVersion.getVerticalVersion();
                        String newVersion = getComponentService().getModelVersion(aPackage);
                        String message = getDispatcher().getAddTablesConfirmationMessage(aPackage, dbVersionString, newVersion);
                        // Null messages are skipped, so the list can be empty.
                        if (message != null)
                            allMessages.add(message);
                    }
                }
                return allMessages;
            }
        };
        return getTransactionService().runExclusive(block);
    }

    private IMediatorService getSVRMediatorService() {
        return getComponentMetadataProviderManagerService().getMediatorService(RepositoryPackage.eINSTANCE.getServerVersionRecord());
    }
    
    private IBaseServerDescriptionService getBaseServerDescriptionService() {
        return getService(IBaseServerDescriptionService.class);
    }
    
    private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
        return getService(IComponentMetadataProviderManagerService.class);
    }
    
    private IComponentService getComponentService() {
        return getService(IComponentService.class);
    }
    
    private IInternalMigrationInfoService getInternalMigrationInfoService() {
        return getService(IInternalMigrationInfoService.class);
    }
    
    private IMappingService getMappingService() {
        return getService(IMappingService.class);
    }
    
    private IServerQueryService getQueryService() {
        return getService(IServerQueryService.class);
    }
    
}
