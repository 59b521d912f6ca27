package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.service.MigrationHandlerDispatcher;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EPackage;

/**
 * Internal maintenance service: every public operation that touches the schema runs its work
 * inside runExclusive, so schema changes never interleave with other transactions it governs.
 */
@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; it is not intended to be consumed by applications (clients). " +
		"Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. See also the abstract class it is based on: " +
		"<link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

	// Tracks overall progress and throughput logging times
	private static class TotalProgress {
		private long startTime;
		private int totalCompleted = 0;
		private long throughputLastLogged = 0L;

		public TotalProgress() {
			startTime = throughputLastLogged = System.currentTimeMillis();
		}
	}

	static final String ADDING_INDEXES = Messages.getServerString("DatabaseMaintenanceService.AddingIndexes"); //$NON-NLS-1$
	static final String ADJUSTING_INDEXES_BEFORE_VT_MOVE = Messages.getServerString("DatabaseMaintenanceService.adjustingIndexesBeforeVtMove"); //$NON-NLS-1$
	static final String COLLECTIONS_UPDATE = Messages.getServerString("DatabaseMaintenanceService.CollectionsUpdate"); //$NON-NLS-1$
	static final String ERROR_SOURCE_DATABASE_IS_TOO_OLD = Messages.getServerString("DatabaseMaintenanceService.errorSourceDatabseIsTooOld"); //$NON-NLS-1$
	static final String ERRORS_DURING_ADD_TABLES = Messages.getServerString("DatabaseMaintenanceService.errorDuringAddTables"); //$NON-NLS-1$
	static final String EXCEPTION_CREATING_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.exceptionOccurred"); //$NON-NLS-1$
	static final String FAILED_TO_ADD_TABLE_TO_SCHEMA_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToAddTableToSchema"); //$NON-NLS-1$
	static final String FAILED_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateIndices"); //$NON-NLS-1$
	static final String FAILED_TO_CREATE_INDICES_CONTINUE_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateIndicesContinue"); //$NON-NLS-1$
	static final String FAILED_TO_FIND_SERVER_VERSION_RECORDS_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToFindServerVersionRecord"); //$NON-NLS-1$
	static final String FAILED_TO_CREATE_TABLE_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateTable"); //$NON-NLS-1$
	static final String FAILED_WAITING_FOR_SCHEMA_UPDATE_MSG = Messages.getServerString("DatabaseMaintenanceService.failedWaitingForSchemaUpdate"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_ATTRIB_REMOVED_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionAttribRemoved"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionDetected"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_MAY_NOT_BECOME_CONFIGURATION_UNAWARE = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionMayNotBecomeConfigurationUnaware"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_MAY_NOT_MAKE_ATTRIB_UNIQUE = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionMayNotMakeAttribUnique"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_MODEL_WENT_BACKWARDS_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionModelWentBackwards"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_NEEDS_DEFAULT_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNeedsDefault"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_NEEDS_NON_EMPTY_STRING_DEFAULT_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNeedsNonEmptyStringDefault"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_NO_ATTRIBUTE_DESCRIPTION_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoAttributeDescription"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_NO_ATTRIBUTE_GENERALIZATION_DESCRIPTION_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoAttributeGeneralizationDescription"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_NO_TYPE_DESCRIPTION_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoTypeDescription"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_NO_VERSION_BUMP_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNoVersionBump"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_NON_ZERO_LOWER_BOUND_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionNonZeroLowerBound"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_WIDENED = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeWidened"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_REDUCED_ERROR = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeReducedError"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_REDUCED_WARN = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeReducedWarn"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_NARROWED = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeNarrowed"); //$NON-NLS-1$
	static final String ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionTableRemoved"); //$NON-NLS-1$
	static final String IGNORED_MODEL_EVOLUTION_ATTRIB_NON_NULLABLE = Messages.getServerString("DatabaseMaintenanceService.ignoredModelEvolutionAttributeNonNullable"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_ADDED_NEW_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewAttribute"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_ADDED_NEW_COLLECTION_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewCollection"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_ADDED_NEW_TYPE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewType"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewServerVersionRecord"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_NEW_VERSION_TABLE = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewVersionTable"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_UPDATED_SERVER_VERSION_RECORD_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionUpdatedServerVersionRecord"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_WIDENED_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionWidenedAttribute"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_NARROWED_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNarrowedAttribute"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_NOT_NARROWED_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionDidNotNarrowAttribute"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_NON_NULLABLE_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNonNullableAttribute"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_NON_NULLABLE_EXISTING_NULLS_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNonNullableExistingNulls"); //$NON-NLS-1$
	static final String MODEL_EVOLUTION_NOT_MADE_NON_NULLABLE_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionDidNotMakeAttributeRequired"); //$NON-NLS-1$
	static final String RESTORING_INDEXES_AFTER_VT_MOVE = Messages.getServerString("DatabaseMaintenanceService.restoringIndexesAfterVtMove"); //$NON-NLS-1$
	static final String SINGLE_STATEMENT_MOVE_FAILED = Messages.getServerString("DatabaseMaintenanceService.singleStatementMoveFailed"); //$NON-NLS-1$
	static final String UNABLE_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.unableToCreateIndices"); //$NON-NLS-1$
	static final String VTABLE_ITEMS_SKIPPED = Messages.getServerString("DatabaseMaintenanceService.versionTableItemsSkipped"); //$NON-NLS-1$
	static final String VTABLE_PROGRESS = Messages.getServerString("DatabaseMaintenanceService.versionTableProgress"); //$NON-NLS-1$

	/**
	 * skippedItemsLogger and throughputLogger have their own names, so skipped-item detail and
	 * throughput lines can be switched on separately from this class's main log.
	 */
	private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);
	private static JazzLog skippedItemsLogger = JazzLog.getLog("VTableSkippedItemsLogger"); //$NON-NLS-1$
	private static JazzLog throughputLogger = JazzLog.getLog("VTableThroughputLogger"); //$NON-NLS-1$
	/**
	 * Named under AbstractDatabaseService rather than this class, so model evolution messages
	 * share the base class's log category.
	 */
	private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName() + ".modelEvolution"); //$NON-NLS-1$

	private static final String SYSTEM_PROPERTY_CONFIG_AWARE_POPULATE_COLLECTION_ID_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.configAwarePopulateCollectionIdBatchSize"; //$NON-NLS-1$
	private static final String SYSTEM_PROPERTY_INSERT_VERSION_ROW_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize"; //$NON-NLS-1$
	/**
	 * Default batch size, with a smaller default kept apart for SQL Server; the system property
	 * names above are the keys for overriding them.
	 */
	private static final int DEFAULT_BATCH_SIZE = 10000;
	private static final int SQLSERVER_DEFAULT_BATCH_SIZE = 1000;
	private static final String SYSTEM_PROPERTY_DELAY_ALL_VERSION_TABLE_INDEXES = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.delayAllVersionTableIndexes"; //$NON-NLS-1$
	private static final String SYSTEM_PROPERTY_DROP_ITEM_STATES_INDEX_DURING_VT_POPULATION = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.dropItemStatesIndexDuringVtPopulation"; //$NON-NLS-1$
	private static final String DELETE_ROWS_FROM_ITEM_CURRENTS = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.deleteRowsFromItemCurrents"; //$NON-NLS-1$
	private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg"); //$NON-NLS-1$

	private TotalProgress totalProgressData;

	private static final String K_PER_HR = " K/h"; //$NON-NLS-1$
	/**
	 * Four left-aligned columns: text padded to 32, two texts padded to 10, and an integer padded
	 * to 10, e.g. a name, "12 K/h", "30 K/h", 4500.
	 */
	private static final String FORMAT = "%-32s | %-10s | %-10s | %-10d"; //$NON-NLS-1$
	private static final String DELETE_ITEM_CURRENTS_SQL = "delete from {REPOSITORY.ITEM_CURRENTS} where ITEM_UUID=?"; //$NON-NLS-1$
	private static final String FIX_SIMPLE_IN_ITEM_STATES_SQL = "update {REPOSITORY.ITEM_STATES} set {KEY_UUID} = ? where {ITEM_UUID} = ?"; //$NON-NLS-1$

	/**
	 * When no deletion strategy is detected for this connection, the drop silently does nothing
	 * and no exception is raised.
	 */
	private void internalDropSchema(String packageURI, Connection txConnection) throws TeamRepositoryException {
		SchemaDeletionStrategy deletor = detectPackageDeletionStrategy(txConnection);
		if (deletor != null)
			deletor.dropPackage(packageURI, txConnection);
	}

  	@Override
    protected void activate() {
		super.activate();
	}

	@Override
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * isDebugEnabled is checked first so NLS.bind is never run when debug output is off; bindings
	 * is only formatted, never kept.
	 */
	protected void debug(Log log, String message, Object... bindings) {
		if (log.isDebugEnabled())
			log.debug(NLS.bind(message, bindings, new Object[0]));
	}

	protected void debug(Log log, Throwable throwable, String message, Object... bindings) {
		if (log.isDebugEnabled())
			log.debug(NLS.bind(message, bindings, new Object[0]), throwable);
	}

	private MigrationHandlerDispatcher getDispatcher() {
		return getInternalMigrationInfoService().getMigrationHandlerDispatcher();
	}

	@Override
    public void dropSchema(final String packageURI) throws TeamRepositoryException {
		getTransactionService().runExclusive( new ConnectionRunnable() {
			@Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
				internalDropSchema(packageURI, txConnection);
			}
		});
	}

	@Override
    public CountDownLatch dropAllSchemas() throws TeamRepositoryException {
		getTransactionService().runExclusive( new ConnectionRunnable() {
			@Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
				internalDropAllSchemas(txConnection);
			}
		});
		return refreshDatabaseState();
	}

	@Override
    public void createSchema(final ISchema schema) throws TeamRepositoryException {
		getTransactionService().runExclusive( new ConnectionRunnable() {
			@Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateAndSaveSchema(schema, txConnection, true);
			}
		});
	}


	@Override
    public void createAllIndices() throws TeamRepositoryException {
		getTransactionService().runExclusive( new ConnectionRunnable() {
			@Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateAllIndices(txConnection);
			}
		});
	}


	/**
	 * Package schemas are indexed first, in sorted order, then contributed schemas in the map's
	 * key order. Any package without a schema throws and stops the remaining packages.
	 */
	private void internalCreateAllIndices(Connection txConnection) throws TeamRepositoryException {
		EPackage[] sorted = getAllPackagesSorted(false /* don't add reviewed packages */);
        for (int i=0; i<sorted.length; i++) {
        	// Create the indices
        	internalCreateIndicesForPackage(sorted[i].getNsURI(), txConnection);
        }
        // Create indices for the schemas contributed by external services
        Map<ISchema, AbstractSchemaProvider> contributedSchemas= getContributedSchemas(txConnection);
        for (ISchema contributedSchema : contributedSchemas.keySet())
            internalCreateIndicesForSchema(txConnection, contributedSchema);
	}

	@Override
    public void createAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
        // Null or empty means nothing to exclude, so this falls back to indexing everything.
        if (schemas == null || schemas.length == 0) {
            createAllIndices();
            return;
        }
		getTransactionService().runExclusive( new ConnectionRunnable() {
			@Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateAllIndicesExcept(txConnection, schemas);
			}
		});
    }

	/**
	 * Exclusions apply only to contributed schemas and match by name; package schemas are always
	 * indexed, even if their name is in the list.
	 */
	private void internalCreateAllIndicesExcept(Connection txConnection, ISchema[] schemas) throws TeamRepositoryException {
		EPackage[] sorted = getAllPackagesSorted(false /* don't add reviewed packages */);
        for (int i=0; i<sorted.length; i++) {
        	// Create the indices
        	internalCreateIndicesForPackage(sorted[i].getNsURI(), txConnection);
        }
        // Create indices for the schemas contributed by external services
        List<String> schemaNames = new ArrayList<String>(schemas.length);
        for (ISchema schema : schemas) { schemaNames.add(schema.getName()); }
        Map<ISchema, AbstractSchemaProvider> contributedSchemas= getContributedSchemas(txConnection);
        for (ISchema schema : contributedSchemas.keySet()) {
            if (!schemaNames.contains(schema.getName())) {
                internalCreateIndicesForSchema(txConnection, schema);
            }
        }
	}

	/**
	 * Unlike the create path, exclusions here cover package schemas as well as contributed ones,
	 * matched by name. schemas must not be null, since its length is read straight away.
	 */
	private void internalRebuildAllIndicesExcept(Connection txConnection, ISchema[] schemas) throws TeamRepositoryException {
		Set<String> schemaNames= new HashSet<String>(schemas.length);
        for (ISchema schema : schemas) { schemaNames.add(schema.getName()); }
		EPackage[] sorted = getAllPackagesSorted(false /* don't add reviewed packages */);
		// Collecting into a set means a schema shared by several packages is rebuilt once,
		// provided ISchema equality identifies it.
		Set<ISchema> allSchemas= getSchemasForPackages(sorted);
        Map<ISchema, AbstractSchemaProvider> contributedSchemas= getContributedSchemas(txConnection);
		allSchemas.addAll(contributedSchemas.keySet());
		for (ISchema schema : allSchemas) {
			if (!schemaNames.contains(schema.getName())) {
				internalRebuildAllIndicesForSchema(txConnection, schema);
			}
		}
	}


	/**
	 * A package with no registered schema is an error, not a skip, so a gap in registration fails
	 * the whole index run.
	 */
	private void internalCreateIndicesForPackage(String packageNsUri, Connection txConnection) throws TeamRepositoryException {
		ISchema schema= getSchema(packageNsUri);
		if (schema == null) {
			throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_INDICES_MSG, packageNsUri, new Object[0]));
		}
		internalCreateIndicesForSchema(txConnection, schema);
	}

	@Override
    public void createIndicesForSchema(final ISchema schema) throws TeamRepositoryException {
		getTransactionService().runExclusive( new ConnectionRunnable() {
			@Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateIndicesForSchema(txConnection, schema);
			}
		});
	}

	/**
	 * An SQLException is logged and then rethrown wrapped with the schema name; a failure in one
	 * schema is not swallowed, so callers looping over schemas stop at the first one.
	 */
	private void internalCreateIndicesForSchema(Connection txConnection, ISchema schema) throws TeamRepositoryException {
		JdbcDBBuilder builder= newBuilder(txConnection, schema);
		try {
			builder.createIndices(true);
		} catch (SQLException e) {
			logger.error(e);
			throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(EXCEPTION_CREATING_INDICES_MSG, schema.getName(), new Object[0]), e);
		}
	}

	@Override
    public void rebuildAllIndices() throws TeamRepositoryException {
		// Delegates with an empty exclusion array instead of null.
		rebuildAllIndicesExcept(new ISchema[0]);
	}

	private Set<ISchema> getSchemasForPackages(EPackage[] sorted) throws TeamRepositoryException {
		// Capacity is twice the package count so the set does not need to resize while packages
		// are added.
		Set<ISchema> allSchemas= new HashSet<ISchema>(sorted.length * 2);
		for (int i=0; i<sorted.length; i++) {
			allSchemas.add(getSchemaForPackage(sorted[i].getNsURI()));
		}
		return allSchemas;
	}

	/**
	 * Throws instead of returning null, so getSchemasForPackages never adds null to its set.
	 */
	private ISchema getSchemaForPackage(String packageNsUri) throws TeamRepositoryException {
		ISchema schema= getSchema(packageNsUri);
		if (schema == null) {
			throw new TeamRepositoryException(NLS.bind(UNABLE_TO_REBUILD_INDICES_MSG, packageNsUri, new Object[0]));
		}
		return schema;
	}


	@Override
    public void dropContributedSchema(final String schemaName) throws TeamRepositoryException {
		getTransactionService().runExclusive( new ConnectionRunnable() {
			@Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
				SchemaDeletionStrategy deletor = detectPackageDeletionStrategy(txConnection);
				if (deletor != null) {
					deletor.dropContributedSchema(txConnection, schemaName);
				}
			}
		});
	}

	@Override
    public UpdateResults updateAllSchemas(final boolean buildIndices, final boolean newItemsOnly, final boolean skipColumnNarrowing) throws TeamRepositoryException {
	    // All schema updates run in one exclusive transaction, and the connection is taken from
	    // the mediator, so this relies on the mediator being an IRdbRepositoryDataMediator.
	    ModelUpdateData updates = getTransactionService().runExclusive(new IRepositoryRunnable<ModelUpdateData>() {

            @Override
            public ModelUpdateData run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Connection c = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
                return internalUpdateAllSchemas(c, buildIndices, newItemsOnly, false, skipColumnNarrowing);
            }
	    });
	    // Results are put together only after the exclusive run has returned. newItemsOnly is
	    // passed again here so the table list that needs indexes matches the mode the update ran
	    // in.
	    return new UpdateResults(updates.getOldServerVersions(),
	                             updates.getServerVersionUpdates(),
	                             updates.getTablesRequiringIndexes(newItemsOnly),
	                             updates.getNewTables(),
	                             updates.getNewColumns(),
	                             updates.getNewVersionTables());
	}

}
