package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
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
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IndexStatement;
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
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; it is not intended to be consumed by applications (clients). Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. See also the abstract class it is based on: <link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

	static final String FAILED_TO_ADD_TABLE_TO_SCHEMA_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToAddTableToSchema"); //$NON-NLS-1$
	static final String FAILED_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateIndices");  //$NON-NLS-1$

	private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);

	protected void internalUpdateContributedSchemas(Connection txConnection, List<String> availableContributedSchemas, boolean includeIndices) throws TeamRepositoryException {
		// Schemas missing from availableContributedSchemas are built whole, and their post-create
		// setup runs. Schemas already present only get their missing tables created, without
		// indices or post-create setup.
		Map<ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
		for (Map.Entry<ISchema, AbstractSchemaProvider> schemaEntry : schemas.entrySet()) {
			ISchema schema = schemaEntry.getKey();
			String schemaName = schema.getName();
			if (!availableContributedSchemas.contains(schemaName)) {
				try {
					internalCreateAndSaveSchema(schema, txConnection, includeIndices);
					schemaEntry.getValue().runPostCreateSetup(schema, txConnection);
				} catch (TeamRepositoryException e) {
					String msg = NLS.bind(FAILED_TO_BUILD_SCHEMA_MSG, schema.getName(), schemaEntry.getValue().getContributingPluginId());
					logger.error(msg, e);
					throw new TeamRepositoryException(msg, e);
				}
			} else {
				for (ITable table : schema.getTables()) {
					if (!getProvider().doesTableExist(table, txConnection)) {
						internalCreateAndSaveTable(schema, table, txConnection);
					}
				}
			}
		}
	}

	/**
	 * Creates the table, then records its name mapping under the upper-cased schema DB name. Both
	 * SQL and repository failures are logged and rethrown with the same table and schema message.
	 */
	private void internalCreateAndSaveTable(ISchema schema, ITable table, Connection txConnection) throws TeamRepositoryException {
		try {
			internalCreateTable(table, txConnection);

			IPersistentMappingService mappingService = getPersistentMappingService();
			Schema baseSchema = buildSchema(schema);
			Table baseTable = buildTable(table);
			// Locale.ENGLISH keeps upper-casing independent of the server's default locale, so
			// letters like 'i' map the same everywhere.
			String schemaName = baseSchema.getDbName().toUpperCase(Locale.ENGLISH);
			mappingService.saveTableName(txConnection, schemaName, baseTable);
		} catch (SQLException e) {
			String message = NLS.bind(FAILED_TO_ADD_TABLE_TO_SCHEMA_MSG, table.getName(), schema.getName());
			logger.error(message, e);
			throw TeamRepositoryExceptionHelper.wrapException(message, e);
		} catch (TeamRepositoryException e) {
			String message = NLS.bind(FAILED_TO_ADD_TABLE_TO_SCHEMA_MSG, table.getName(), schema.getName());
			logger.error(message, e);
			throw new TeamRepositoryException(message, e);
		}
	}

	/**
	 * Conversions of String representations to Objects for calling IDbProvider.addColumn() in
	 * internalUpdateCustomTables().
	 */
	private Object getDefaultValueObject(int jdbcType, String defaultLiteralValue) {
		// TINYINT and SMALLINT become Boolean, and Boolean.valueOf yields true only for "true" in
		// any case. DATE and TIMESTAMP expect epoch milliseconds, so "0" gives 1970-01-01. Bad
		// numeric text throws NumberFormatException. LONGVARBINARY accepts only a single byte
		// value from -128 to 127.
		switch (jdbcType) {
		case Types.TINYINT:
			return Boolean.valueOf(defaultLiteralValue);
		case Types.BIGINT:
			return Long.valueOf(defaultLiteralValue);
		case Types.LONGVARBINARY:
			return Byte.parseByte(defaultLiteralValue);
		case Types.LONGVARCHAR:
			return defaultLiteralValue;
		case Types.DECIMAL:
			return new BigDecimal(defaultLiteralValue);
		case Types.INTEGER:
			return Integer.valueOf(defaultLiteralValue);
		case Types.SMALLINT:
			return Boolean.valueOf(defaultLiteralValue);
		case Types.REAL:
			return new Float(defaultLiteralValue);
		case Types.DOUBLE:
			return new Double(defaultLiteralValue);
		case Types.VARCHAR:
			return defaultLiteralValue;
		case Types.DATE:
			return new Date(Long.parseLong(defaultLiteralValue));
		case Types.TIMESTAMP:
			return new Timestamp(Long.parseLong(defaultLiteralValue));
		// Types not listed here are rejected rather than passed through.
		default:
			throw new IllegalArgumentException(NLS.bind("Unsupported JDBC type {0} used", Integer.valueOf(jdbcType))); //$NON-NLS-1$
		}
	}

	/**
	 * With newTablesOnly set, only missing tables and their missing indices are created. Otherwise
	 * every table also gets missing columns and indices, and obsolete tables are dropped.
	 */
	private void internalUpdateCustomTables(Connection txConnection, EPackage[] allPackages, boolean newTablesOnly) throws TeamRepositoryException {
		DataTypeMapper mapper = new DataTypeMapper(getProvider());
		for (EPackage aPackage : allPackages) {
			// get our schema for this package
			String packageURI = aPackage.getNsURI();
			Schema schema = getSchemaForCustomTables(packageURI);

			// create new tables, and add new columns to existing tables
			for (Iterator tableIter = schema.getTables().iterator(); tableIter.hasNext();) {
				Table table = (Table)tableIter.next();
				if (!getProvider().doesTableExist(table, txConnection)) {
					internalCreateAndSaveTable(schema, table, txConnection);
					// Indices of a new table are added here only in newTablesOnly mode. In the
					// other mode the loop below adds them.
					if (newTablesOnly) {
						for (Iterator indexIter = table.getIndices().iterator(); indexIter.hasNext();) {
							IIndex index = (IIndex)indexIter.next();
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
							// Without a default literal, the column is added with a null default.
							// With one, both the converted object and the literal text go to the
							// provider.
							Object defaultValueObject = null;
							String defaultLiteralValue = column.getDefaultValueLiteral();
							if (defaultLiteralValue != null) {
								defaultValueObject = getDefaultValueObject(column.getJdbcType(), defaultLiteralValue);
							}
							getProvider().addColumn(column, defaultValueObject, defaultLiteralValue, column.isNullable(), txConnection);
						}
					}
					for (Iterator indexIter = table.getIndices().iterator(); indexIter.hasNext();) {
						IIndex index = (IIndex)indexIter.next();
						if (!getProvider().doesIndexExist(index, txConnection)) {
							addIndex(index);
						}
					}
				}
			}

			// delete obsolete tables
			if (!newTablesOnly) {
				String[] obsoleteTableNames = getObsoleteCustomTableNames(packageURI);
				for (String obsoleteTableName : obsoleteTableNames) {
					// Passing an empty set of taken names means the derived name depends only on
					// the logical schema name and the obsolete table name.
					String nameInDb = mapper.asValidTableName(schema.getLogicalName(), obsoleteTableName, new HashSet<String>(0));
					try {
						// Single-schema providers drop from their one shared schema, while the
						// mapping delete below always uses schema.getDbName().
						String schemaName = getProvider().useSingleSchema() ? getProvider().getSingleSchemaName() : schema.getDbName();
						getProvider().dropTable(schemaName, nameInDb, txConnection);
					} catch (TeamRepositoryException e) {
						// A drop failure caused by an SQLException is ignored, so the mapping row
						// is still deleted. Any other failure propagates.
						if (!(e.getCause() instanceof SQLException))
							throw e;
					}
					// delete the mapping information for this table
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
			@Override
			public void run(Connection conn) throws TeamRepositoryException {
				ItemTypesToDBIDs.INSTANCE.updateAllTypesTable(conn, getQueryRewriter());
			}
		});
	}

	/**
	 * computes all the versions to use during migration and prepares the dispatcher for migration.
	 */
	private void initializeMigrationHandlers(EPackage[] allPackages, Map<String, String> updates) {
		IComponentService componentService = getComponentService();
		//initial capacity of 75% of the number of packages plus one
		int mapSize = (int)((double)allPackages.length * 0.75 + 1.0);
		Map<String, String> allVersions = new HashMap<String, String>(mapSize);
		for (EPackage aPackage : allPackages) {
			String modelVersionString = componentService.getModelVersion(aPackage);
			allVersions.put(aPackage.getNsURI(), modelVersionString);
		}
		// Entries in updates replace the installed model version for the same namespace URI.
		for (Iterator<Map.Entry<String, String>> updateIter = updates.entrySet().iterator(); updateIter.hasNext();) {
			Map.Entry<String, String> update = updateIter.next();
			allVersions.put(update.getKey(), update.getValue());
		}

		getDispatcher().initializeMigrationHandlers(allVersions);
	}


	/**
	 * Handlers must be initialized with the version map before any postAddTables call. The steps
	 * then run in order: each package in array order, bridge handlers, then stage 2.
	 */
	private void performPostAddTables(EPackage[] allPackages, Map<String, String> updates, Map<String, String> upgradeParameters) {
		initializeMigrationHandlers(allPackages, updates);

		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(AddTablesStats.INSTANCE);
		// Parameters are set only when some were supplied, so an empty map leaves the dispatcher's
		// parameters untouched.
		if (upgradeParameters.size()!=0) {
			getDispatcher().setMigrationParameters(upgradeParameters);
		}
		for (EPackage aPackage : allPackages) {
			getDispatcher().postAddTables(aPackage);
		}
		// run the post add table migration handlers for the bridge packages, if any
		getDispatcher().postAddTablesForBridgeHandlers();
		getDispatcher().postAddTablesStage2();
	}

	@Override
	public void addIndex(IIndex index) throws TeamRepositoryException {
		// Each index is created in its own exclusive transaction. A SQL failure is wrapped with
		// the failing statement text.
		final IndexStatement indexStatement = getProvider().createIndex(index);
		final String indexStmtString = indexStatement.getStatement();
		final String[] stmtsToRun = new String[] { indexStmtString };
		final ISchema schema = index.getTable().getSchema();
		getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException
			{
				try {
					JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
					aBuilder.executeStatements(stmtsToRun);
				} catch (SQLException e) {
					String msg = NLS.bind(FAILED_TO_CREATE_INDICES_MSG, indexStmtString);
					throw TeamRepositoryExceptionHelper.wrapException(msg, e);
				}
			}
		});
	}

	private void dropIndex(final IIndex index) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				getProvider().dropIndex(index.getTable().getSchema().getName(), index.getTable().getName(), index, txConnection);
				// Some providers keep a dropped index pending until commit, so those providers
				// commit here.
				commitToClearDropIfNecessary(txConnection);
			}
		});
	}

	private void commitToClearDropIfNecessary(Connection connection) throws TeamRepositoryException {

		if (getProvider().requiresCommitToClearPendingDrop()) {
			try {
				connection.commit();
			} catch (SQLException e) {
				throw TeamRepositoryExceptionHelper.wrapException(e);
			}
		}
	}

	@Override
	public void rebuildAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
		// Read-your-own-writes is off for this transaction.
		final boolean isRYOW = false;
		getTransactionService().runInTransaction(isRYOW, new ConnectionRunnable() {
			@Override
			public void run(Connection conn) throws TeamRepositoryException {
				internalRebuildAllIndicesExcept(conn, schemas);
			}
		});
	}

	/**
	 * True only for EReference features marked as containment. Attributes and non-containment
	 * references give false.
	 */
	private boolean isContainmentReference(EStructuralFeature structuralFeature) {
		if (structuralFeature instanceof EReference) {
			EReference ref = (EReference)structuralFeature;
			if (ref.isContainment()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<String> findNewTablesInUpdateResults(UpdateResults updateResults) throws TeamRepositoryException {
		List<String> newTables = new LinkedList<String>();
		IDbProvider dbProvider = getProvider();
		// Qualified names keep the order of updateResults.newTables. No new tables gives an empty
		// list.
		for (Iterator<ITable> i = updateResults.newTables.iterator(); i.hasNext();) {
			ITable table = i.next();
			String qName = dbProvider.getQualifiedName(table);
			newTables.add(qName);
		}
		return newTables;
	}

	@Override
	public List<String> getConfirmationMessages() throws TeamRepositoryException {
		IRepositoryRunnable<List<String>> block = new IRepositoryRunnable<List<String>>() {
			@Override
			public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Connection txConnection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();

				List<String> allMessages = new LinkedList<String>();
				// Only packages with a pre-add-tables migration handler contribute. A package with
				// no stored version record passes a null DB version, and null messages are
				// dropped.
				EPackage[] allPackages = getAllPackagesSorted(true);
				for (EPackage pkg : allPackages) {
					if (getDispatcher().doesPreAddTablesMigrationHandlerExist(pkg)) {
						ServerVersionRecord dbVersion = getServerVersionRecord(pkg.getNsURI(), txConnection);
						String dbVersionString = (dbVersion == null) ? null : dbVersion.getVerticalVersion();
						String newVersion = getComponentService().getModelVersion(pkg);
						String message = getDispatcher().getAddTablesConfirmationMessage(pkg, dbVersionString, newVersion);
						if (message != null) {
							allMessages.add(message);
						}
					}
				}
				return allMessages;
			}
		};
		return getTransactionService().runExclusive(block);
	}

	@Override
	public boolean performPreAddTablesValidation() throws TeamRepositoryException {
		IRepositoryRunnable<Boolean> block = new IRepositoryRunnable<Boolean>() {
			@Override
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Connection txConnection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();

				boolean result = true;
				EPackage[] allPackages = getAllPackagesSorted(true);
				// Validation does not stop at the first failure, so every package with a handler
				// is checked. The result is false if any check fails.
				for (EPackage pkg : allPackages) {
					if (getDispatcher().doesPreAddTablesMigrationHandlerExist(pkg)) {
						ServerVersionRecord dbVersion = getServerVersionRecord(pkg.getNsURI(), txConnection);
						String dbVersionString = (dbVersion == null) ? null : dbVersion.getVerticalVersion();
						String newVersion = getComponentService().getModelVersion(pkg);
						Boolean valid = getDispatcher().performPreAddTablesValidation(pkg, dbVersionString, newVersion);
						if (!valid) {
							result = false;
						}
					}
				}
				return result;
			}
		};
		return getTransactionService().runExclusive(block).booleanValue();
	}

	/**
	 * Convenience method to return the mediator service for ServerVersionRecord objects.
	 * 
	 * @return an IMediatorService which maps between relational database tables and fields and
	 *         ServerVersionRecord objects
	 */
	private IMediatorService getSVRMediatorService() {
		return getComponentMetadataProviderManagerService().getMediatorService(RepositoryPackage.eINSTANCE.getServerVersionRecord());
	}

	/* Service Accessors */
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
