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
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.stats.AddTablesStats;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.service.db.provider.internal.DbProviderInfo;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import org.eclipse.emf.ecore.EAnnotation;
import com.ibm.team.repository.migration.internal.impl.NewConfigAwareVersionRow;
import com.ibm.team.repository.migration.internal.service.SimpleItemStatesKeyConversionUtil;
import com.ibm.team.repository.service.internal.db.util.IQueryIterator;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.schemagen.IndexDescriptor;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.db.util.DbUtil;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import org.eclipse.emf.common.util.EList;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.util.VersionStringComparator;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.vvc.PLEEnablementCache;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.IPLEEnablementCacheProvider;
import com.ibm.team.repository.service.vvc.model.IComponent;
import org.eclipse.emf.ecore.EClassifier;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import org.eclipse.emf.ecore.EObject;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.db.provider.IIndexStatement;
import java.sql.Types;
import com.ibm.team.repository.migration.internal.service.IInternalMigrationInfoService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.db.provider.IndexStatement;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.schemagen.DataTypeMapper;
import java.math.BigDecimal;
import java.sql.Date;
import org.eclipse.emf.ecore.EReference;

@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; it is not intended to be consumed by applications (clients). " +
		"Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. See also the abstract class it is based on: " +
		"<link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

	// Tracks overall progress and throughput logging times
	private static class TotalProgress {
		/**
		 * Wall-clock start of the whole version-table population; logThroughput divides
		 * totalCompleted by the time since this instant to give the overall K/h figure.
		 */
		private long startTime;
		/**
		 * Rows moved over all item types in this run; doMoveVersionRows increments it together
		 * with the per-type counter, once for every row handed to moveRow.
		 */
		private int totalCompleted = 0;
		/**
		 * Time of the last throughput line; updateProgress forces a new line once more than 15
		 * minutes have passed since this value, even when no new 10 percent step was reached.
		 */
		private long throughputLastLogged = 0L;

		/**
		 * Both timestamps start at the same instant, so the first time-triggered throughput line
		 * cannot appear sooner than 15 minutes after population begins.
		 */
		public TotalProgress() {
			startTime = throughputLastLogged = System.currentTimeMillis();
		}
	}

	/**
	 * Localized message templates, loaded once when the class is initialized; most are NLS
	 * patterns whose {0}, {1}, ... placeholders are filled by NLS.bind at the call sites below.
	 */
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
	 * General logger for this service; index and schema failures and the trace output of
	 * individual row moves go here.
	 */
	private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);
	/**
	 * Separate named logger that receives one line for each item skipped during version-table
	 * population (see noConfigurationFound), so skipped items can be routed apart from the general
	 * log.
	 */
	private static JazzLog skippedItemsLogger = JazzLog.getLog("VTableSkippedItemsLogger"); //$NON-NLS-1$
	/**
	 * Named logger that receives the fixed-width throughput rows written by logThroughput.
	 */
	private static JazzLog throughputLogger = JazzLog.getLog("VTableThroughputLogger"); //$NON-NLS-1$
	/**
	 * Model-evolution logger named after the base class plus ".modelEvolution"; ModelUpdateData
	 * and the analysis methods report each detected change and each illegal evolution through it.
	 */
	private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName() + ".modelEvolution"); //$NON-NLS-1$

	/**
	 * Names of system or repository properties that tune the migration. The methods that read them
	 * write the same string literals inline, so a name changed here must also be changed where it
	 * is read.
	 */
	private static final String SYSTEM_PROPERTY_CONFIG_AWARE_POPULATE_COLLECTION_ID_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.configAwarePopulateCollectionIdBatchSize"; //$NON-NLS-1$
	private static final String SYSTEM_PROPERTY_INSERT_VERSION_ROW_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize"; //$NON-NLS-1$
	/**
	 * Default JDBC batch sizes for version-row inserts; getBatchSize uses the same two values,
	 * 1000 when the provider name matches the literal it checks and 10000 for every other
	 * provider.
	 */
	private static final int DEFAULT_BATCH_SIZE = 10000;
	private static final int SQLSERVER_DEFAULT_BATCH_SIZE = 1000;
	/**
	 * These flags are read with Boolean.getBoolean, so each is on only when its system property is
	 * set to "true" in any letter case; unset or any other text means off.
	 */
	private static final String SYSTEM_PROPERTY_DELAY_ALL_VERSION_TABLE_INDEXES = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.delayAllVersionTableIndexes"; //$NON-NLS-1$
	private static final String SYSTEM_PROPERTY_DROP_ITEM_STATES_INDEX_DURING_VT_POPULATION = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.dropItemStatesIndexDuringVtPopulation"; //$NON-NLS-1$
	private static final String DELETE_ROWS_FROM_ITEM_CURRENTS = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.deleteRowsFromItemCurrents"; //$NON-NLS-1$
	/**
	 * Fixed configuration id given to every version row whose context cannot be found;
	 * getConfigForContext returns it for a null context, and the single-statement SQL uses it as
	 * the coalesce fallback for rows with no CIJT match.
	 */
	private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg"); //$NON-NLS-1$

	/**
	 * Overall progress for the current population run; doPopulateVersionTables replaces it at the
	 * start, and logThroughput and updateProgress read it, so they may only run after that
	 * assignment.
	 */
	private TotalProgress totalProgressData;

	private static final String K_PER_HR = " K/h"; //$NON-NLS-1$
	/**
	 * Throughput row layout: item type name left-aligned in 32 characters, per-type and overall
	 * K/h strings in 10 characters each, then the overall row count; e.g. type Foo, "120 K/h", "95
	 * K/h" and 40000 make one pipe-separated row.
	 */
	private static final String FORMAT = "%-32s | %-10s | %-10s | %-10d"; //$NON-NLS-1$
	/**
	 * SQL with brace-quoted logical names, which the query rewriter turns into physical schema,
	 * table and column names before the statement is prepared; doMoveVersionRows writes these same
	 * texts inline.
	 */
	private static final String DELETE_ITEM_CURRENTS_SQL = "delete from {REPOSITORY.ITEM_CURRENTS} where ITEM_UUID=?"; //$NON-NLS-1$
	private static final String FIX_SIMPLE_IN_ITEM_STATES_SQL = "update {REPOSITORY.ITEM_STATES} set {KEY_UUID} = ? where {ITEM_UUID} = ?"; //$NON-NLS-1$

	/**
	 * Drops the tables of one model package with whatever deletion strategy the base class detects
	 * on this connection; when none is detected the call returns without dropping anything.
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
	 * Formats the message only when debug is enabled on the given log, so callers can pass
	 * bindings freely without paying for NLS.bind when debug output is off.
	 */
	protected void debug(Log log, String message, Object... bindings) {
		if (log.isDebugEnabled())
			log.debug(NLS.bind(message, bindings, new Object[0]));
	}

	/**
	 * Same as the overload above, but the throwable is attached to the debug record.
	 */
	protected void debug(Log log, Throwable throwable, String message, Object... bindings) {
		if (log.isDebugEnabled())
			log.debug(NLS.bind(message, bindings, new Object[0]), throwable);
	}

	/**
	 * Looks the dispatcher up through the migration info service on every call rather than caching
	 * it; migration handlers are initialized and queried through this object.
	 */
	private MigrationHandlerDispatcher getDispatcher() {
		return getInternalMigrationInfoService().getMigrationHandlerDispatcher();
	}

	/**
	 * Each public schema operation below runs its internal counterpart on the single connection
	 * supplied to the transaction service's runExclusive block.
	 */
	@Override
    public void dropSchema(final String packageURI) throws TeamRepositoryException {
		getTransactionService().runExclusive( new ConnectionRunnable() {
			@Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
				internalDropSchema(packageURI, txConnection);
			}
		});
	}

	/**
	 * The drop runs first inside the exclusive block; only after it returns is
	 * refreshDatabaseState called, and the latch it returns lets the caller wait for that refresh.
	 */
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

	/**
	 * Creates and records one schema, passing true so its indices are built in the same call.
	 */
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
	 * Creates indices for every registered model package (reviewed packages excluded) in sorted
	 * order, then for every contributed schema. A package without a schema aborts the whole run
	 * with UNABLE_TO_CREATE_INDICES_MSG.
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

	/**
	 * A null or empty exclusion list means nothing is excluded, so the call is handed to
	 * createAllIndices instead.
	 */
	@Override
    public void createAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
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
	 * Only contributed schemas are filtered by name; the indices of every model package schema are
	 * created even when that schema appears in the exclusion list.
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
	 * Unlike the create variant, the name filter applies to package schemas and contributed
	 * schemas alike. Gathering them into one set first means a schema shared by several packages,
	 * or also contributed, is rebuilt only once.
	 */
	private void internalRebuildAllIndicesExcept(Connection txConnection, ISchema[] schemas) throws TeamRepositoryException {
		Set<String> schemaNames= new HashSet<String>(schemas.length);
        for (ISchema schema : schemas) { schemaNames.add(schema.getName()); }
		EPackage[] sorted = getAllPackagesSorted(false /* don't add reviewed packages */);
		Set<ISchema> allSchemas= getSchemasForPackages(sorted);
        Map<ISchema, AbstractSchemaProvider> contributedSchemas= getContributedSchemas(txConnection);
		allSchemas.addAll(contributedSchemas.keySet());
		for (ISchema schema : allSchemas) {
			if (!schemaNames.contains(schema.getName())) {
				internalRebuildAllIndicesForSchema(txConnection, schema);
			}
		}
	}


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
	 * Builds the schema's indices through a JDBC builder bound to this connection; an SQLException
	 * is logged and rethrown wrapped, with the schema name in the message.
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

	/**
	 * An empty exclusion array rebuilds the indices of every package and contributed schema.
	 */
	@Override
    public void rebuildAllIndices() throws TeamRepositoryException {
		rebuildAllIndicesExcept(new ISchema[0]);
	}

	/**
	 * Capacity is twice the package count; each lookup throws when a package has no schema, so the
	 * returned set never holds null.
	 */
	private Set<ISchema> getSchemasForPackages(EPackage[] sorted) throws TeamRepositoryException {
		Set<ISchema> allSchemas= new HashSet<ISchema>(sorted.length * 2);
		for (int i=0; i<sorted.length; i++) {
			allSchemas.add(getSchemaForPackage(sorted[i].getNsURI()));
		}
		return allSchemas;
	}

	/**
	 * Same lookup as internalCreateIndicesForPackage, but it fails with the rebuild message
	 * because it serves the rebuild path.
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

	/**
	 * Detects and applies all model changes in one exclusive transaction, then copies the
	 * collected data into UpdateResults. With newItemsOnly the tables-requiring-indexes set holds
	 * only newly created tables.
	 */
	@Override
    public UpdateResults updateAllSchemas(final boolean buildIndices, final boolean newItemsOnly, final boolean skipColumnNarrowing) throws TeamRepositoryException {
	    ModelUpdateData updates = getTransactionService().runExclusive(new IRepositoryRunnable<ModelUpdateData>() {

            @Override
            public ModelUpdateData run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Connection c = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
                return internalUpdateAllSchemas(c, buildIndices, newItemsOnly, false, skipColumnNarrowing);
            }
	    });
	    return new UpdateResults(updates.getOldServerVersions(),
	                             updates.getServerVersionUpdates(),
	                             updates.getTablesRequiringIndexes(newItemsOnly),
	                             updates.getNewTables(),
	                             updates.getNewColumns(),
	                             updates.getNewVersionTables());
	}


    
    // ---------------------------------------------------------------------
    //   IDatabaseMaintenanceService Methods
    // ---------------------------------------------------------------------

    public UpdateResults findAllUpdates(final boolean skipColumnNarrowing) 
            throws TeamRepositoryException {
        // Same analysis as updateAllSchemas but with findUpdatesOnly set, so
        // internalUpdateAllSchemas returns right after analysis and alters nothing; the index set
        // covers tables with new columns and missing indexes as well as new tables.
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
        return new UpdateResults(updates.getOldServerVersions(), updates.getServerVersionUpdates(),  
            updates.getTablesRequiringIndexes(false), updates.getNewTables(), updates.getNewColumns(), updates.getNewVersionTables());
    }

    /**
     * Runs the post-add-tables migration handlers for all packages, reviewed ones included, and
     * reports success through the AddTablesStats singleton, which the private overload registers
     * as a migration event listener.
     */
    public boolean performPostAddTables(Map<String, String> versionUpdates, Map<String, String> upgradeParameters) {
        performPostAddTables(getAllPackagesSorted(true), versionUpdates, upgradeParameters);
        return AddTablesStats.INSTANCE.isAddTablesSuccessful();
    }

    /**
     * Creates every index of each table (recreateAll true), each table in its own exclusive block
     * through addIndexesForSingleTable, and logs progress in 10 percent steps between the begin
     * and end events.
     */
    public void createIndexes(Set<ITable> tablesRequiringIndexes) throws TeamRepositoryException {
        MigrationEventDispatcher.INSTANCE.fireBeginCreateIndexes();
        int count=0, lastProgress=0;
        for (ITable table : tablesRequiringIndexes) {
            addIndexesForSingleTable(table, true);
            // updateProgress returns the last step it logged, which is fed back so each step is
            // logged once. With 4 tables the steps are 25 rounded to 30, then 50, 75 rounded to
            // 80, then 100.
            lastProgress = updateProgress(tablesRequiringIndexes.size(), ++count, lastProgress);
        }
        MigrationEventDispatcher.INSTANCE.fireEndCreateIndexes();
    }

    /**
     * Same loop as createIndexes, except that the builder is asked for statements with recreateAll
     * false.
     */
    public void createNewIndexes(Set<ITable> tablesRequiringIndexes) throws TeamRepositoryException {
        MigrationEventDispatcher.INSTANCE.fireBeginCreateIndexes();
        int count=0, lastProgress=0;
        for (ITable table : tablesRequiringIndexes) {
            addIndexesForSingleTable(table, false);
            lastProgress = updateProgress(tablesRequiringIndexes.size(), ++count, lastProgress);
        }
        MigrationEventDispatcher.INSTANCE.fireEndCreateIndexes();
    }

    /**
     * Collects database statistics in an exclusive transaction; the flag decides whether
     * contributed schemas are included.
     */
    public void updateStats(final boolean updateStatsForContributedSchema) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                doUpdateStats(txConnection, updateStatsForContributedSchema);
            }
        });
    }

    /**
     * Statistics are always gathered for the schema of every model package (reviewed packages
     * excluded); contributed schemas are added only when the flag is true.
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

    /**
     * Collecting the statistics is left entirely to the database provider.
     */
    private void doUpdateStats(ISchema schema, Connection txConnection) {
        IDbProvider dbProvider = getProvider();
        dbProvider.collectStatistics(schema, txConnection);   
    }

    /**
     * Accumulates what analyzeModelEvolutions finds: packages to install, new tables and columns,
     * columns to widen, narrow or make non-nullable, indexes to add, new version tables, server
     * version record changes and error messages. internalUpdateAllSchemas applies it and
     * UpdateResults is built from its getters; the ordered maps keep changes in discovery order.
     */
    protected static class ModelUpdateData {
        private List<String> uninstalledPackageURIs = new ArrayList<String>(10);
        private List<String> contributedSchemas = new ArrayList<String>(3);
        
        /**
         * A plain list, so the same column can be recorded more than once;
         * addColumnForNewAttribute checks the database before adding, which makes repeats
         * harmless.
         */
        private List<ColumnClassSF> newColumns = new ArrayList<ColumnClassSF>(50);
        /**
         * Keyed by "schema.table.column", so a column reached through several features is altered
         * only once.
         */
        private Map<String, IColumn> widenedColumns = new LinkedHashMap<String, IColumn>(20);
        private Map<String, IColumn> narrowedColumns = new LinkedHashMap<String, IColumn>(20);
        private List<ColumnClassSF> nonNullableColumns = new ArrayList<ColumnClassSF>(20);
        private List<ITable> newTables = new ArrayList<ITable>(20);
        /**
         * Keyed by the version table's logical name; every EClass that maps to the same version
         * table is added to one TablesAndEClasses entry.
         */
        private Map<String, TablesAndEClasses> newVersionTables = new LinkedHashMap<String, TablesAndEClasses>(20);
        
        /**
         * Package URI to new model version; a null value marks a package that gets a brand-new
         * server version record. serverVersionRecordOldValues holds the previous database version,
         * null for new records.
         */
        private Map<String, String> serverVersionRecordUpdates = new HashMap<String, String>(20);
        private Map<String, String> serverVersionRecordOldValues = new HashMap<String, String>(20);
        private List<String> errorMessages = new ArrayList<String>(3);
        /**
         * Keys of the form "class.attribute:change" already logged, so each change is written to
         * the evolution log once even when several tables report it.
         */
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
        
        /**
         * The column is always recorded but logged only when userDeclared is true. A non-null
         * override replaces the feature's own default when the column is later added.
         */
        public void addNewColumn(IColumn column, EClass eClass, EStructuralFeature structuralFeature, boolean userDeclared, boolean columnIsNullable, Object defaultValueOverride) {
           logAttributeChange(userDeclared, structuralFeature, "newColumn", MODEL_EVOLUTION_ADDED_NEW_ATTRIBUTE_MSG);
           newColumns.add(new ColumnClassSF(column, eClass, structuralFeature, columnIsNullable, defaultValueOverride));            
        }

        /**
         * Builds the key from the Java container class name, the attribute name and the change
         * kind; e.g. class a.B, attribute c and change "newColumn" give "a.B.c:newColumn". Set.add
         * returns false for a repeat, which suppresses the second log line.
         */
        private void logAttributeChange(boolean userDeclared, EStructuralFeature structuralFeature, String change, String messageTemplate) {
            if (userDeclared) {
                String attributeName = structuralFeature.getName();
                String className = structuralFeature.getContainerClass().getName();
                String attributeKey = String.format(Locale.ENGLISH, "%s.%s:%s", className, attributeName, change);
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

        /**
         * The message is logged before the duplicate check, so a repeat still logs. Tables are
         * compared by logical name, which requires every ITable passed here to be a Table.
         */
        private void addNewTable(ITable table, String message) {
            modelEvolutionLogger.info(message);            
            for(ITable existingTable : newTables) {
                if (((Table) table).getLogicalName().equals(((Table) existingTable).getLogicalName())) {
                    return;
                }                    
            }
            newTables.add(table);
        }
        
        /**
         * The first feature that reports a column decides the log message; later reports for the
         * same key are ignored.
         */
        public void addWidenedColumn(IColumn column, EStructuralFeature  structuralFeature) {
           String columnName 
               = new StringBuilder(String.valueOf(column.getTable().getSchema().getName())).append(".").append(column.getTable().getName()).append(".").append(column.getName()).toString();
           if (!widenedColumns.containsKey(columnName)) {
               logAttributeChange(true, structuralFeature, "widenedColumn", MODEL_EVOLUTION_WIDENED_ATTRIBUTE_MSG);
               widenedColumns.put(columnName, column);
           }
        }

        /**
         * Narrowing follows the same keying and first-report rule as widening.
         */
        public void addNarrowedColumn(IColumn column, EStructuralFeature  structuralFeature) {
           String columnName 
               = new StringBuilder(String.valueOf(column.getTable().getSchema().getName())).append(".").append(column.getTable().getName()).append(".").append(column.getName()).toString();
           if (!narrowedColumns.containsKey(columnName)) {
               logAttributeChange(true, structuralFeature, "narrowedColumn", MODEL_EVOLUTION_NARROWED_ATTRIBUTE_MSG);
               narrowedColumns.put(columnName, column);
           }
        }

        /**
         * Always logged (userDeclared true) and stored as non-nullable; the default may be null,
         * in which case modifyColumnNonNullable later needs a literal or a column without NULLs.
         */
        public void addNonNullableColumn(Column column, EClass eClass, EStructuralFeature structuralFeature, Object defaultValue) {
            logAttributeChange(true, structuralFeature, "nonNullableColumn", MODEL_EVOLUTION_NON_NULLABLE_ATTRIBUTE_MSG);
            nonNullableColumns.add(new ColumnClassSF(column, eClass, structuralFeature, false, defaultValue));
        }

        public void addUpdatedIndex(IIndex index) {
            updatedIndices.add(index);
        }

        /**
         * Iterates the full records, including feature and default override, which
         * internalUpdateAllSchemas needs to add each column.
         */
        public Iterator<ColumnClassSF> getNewColumnIterator() {
            return newColumns.iterator();
        }
        
        /**
         * Projects the records to bare columns for UpdateResults; duplicates in newColumns stay
         * duplicates here.
         */
        public List<IColumn> getNewColumns() {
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
         * With newTablesOnly only the new tables are returned; otherwise tables that gained a
         * column and tables with a missing index are included too. The set removes duplicates, so
         * a table with several changes is indexed once.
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
    
        /**
         * A null new version marks a record to be created rather than updated;
         * hasServerVersionRecordIncremented treats both cases the same.
         */
        public void addNewServerVersionRecord(String nsURI) {
            String msg = NLS.bind(MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG, nsURI);
            modelEvolutionLogger.info(msg);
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
        
        /**
         * True for a package that gets a new record or a version bump; verifyModelHasIncremented
         * relies on detectModelIncrement having run for that package first, which
         * findModelEvolutions ensures.
         */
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
         * Any recorded message counts as an error; analyzeModelEvolutions then throws after
         * logging them all.
         */
        public boolean didErrorOccur() {
            if (errorMessages.isEmpty())
                return false;
            else
                return true;
        }

        /**
         * The simple-item flag is decided by the first EClass seen for a version table; later
         * EClasses for the same table are only appended to its list.
         */
        public void addNewVersionTable(ItemTableMap classMap, EClass eClass) {
            String msg = NLS.bind(MODEL_EVOLUTION_NEW_VERSION_TABLE, eClass.getName());
            modelEvolutionLogger.info(msg);
            Table versionTable = classMap.getVersionTable();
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
     * Record of one column change together with the EClass and feature it came from, the
     * nullability to apply and an optional default that overrides the feature's own.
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
    
    /**
     * Detects and applies schema changes in a fixed order: analysis, new packages, column
     * additions and alterations, new tables, contributed schemas, custom tables, then the type
     * table and the configuration-aware marker. Returns the analysis, or null when the master
     * schema had to be created first.
     */
    protected ModelUpdateData internalUpdateAllSchemas(Connection txConnection, boolean includeIndices, boolean newItemTablesOnly, boolean findUpdatesOnly, boolean skipColumnNarrowing) throws TeamRepositoryException {
        // When this reports that the master schema was created, every package and contributed
        // schema is built from scratch below and the method returns null without analysis.
        boolean jazzSchemaCreated = ensureJazzSchemaExists(txConnection);
        EPackage[] allPackages = getAllPackagesSorted(true);
        // Move the links package to the end of the list.
        for(int i = 0; i < allPackages.length; i++) {
            if(allPackages[i].getName().equals("links")) {
                // Arrays.asList is a view over the array, so the swap reorders allPackages itself
                // and puts the "links" package last. It is a swap, not a shift: [a, links, b, c]
                // becomes [a, c, b, links].
                Collections.swap(Arrays.asList(allPackages), i, allPackages.length - 1);
                break;
            }            
        }
        if (jazzSchemaCreated) {
            for (int i = 0; i < allPackages.length; i++) {
                internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
            }
            internalCreateContributedSchemas(txConnection, includeIndices);
            return null;
        }
        
        // Throws when any illegal evolution was found, so nothing below runs against an invalid
        // model.
        ModelUpdateData updates = analyzeModelEvolutions(txConnection, allPackages, findUpdatesOnly, skipColumnNarrowing);        
        // Report-only mode returns here, before any DDL is issued.
        if (findUpdatesOnly) {
            return updates;
        }
        
        // Packages missing from the package map are created with all their tables.
        for (Iterator<String> uninstalledIterator = updates.getUninstalledPackageURIIterator(); uninstalledIterator.hasNext(); ) {
            String uninstalledPackageURI = uninstalledIterator.next();
            internalCreateSchemaForPackage(uninstalledPackageURI, txConnection, includeIndices);
        }
        
        // newItemTablesOnly skips every change to existing columns; only new tables are created
        // further down.
        if (!newItemTablesOnly) {
            for (Iterator<ColumnClassSF> newColumnIterator = updates.getNewColumnIterator(); newColumnIterator.hasNext(); ) {
                ColumnClassSF cp = newColumnIterator.next();                
                Object defaultValue; 
                String defaultLiteral;
                // An override (a discriminator value from analysis) wins over the feature default,
                // and its toString becomes the literal; e.g. override Integer 12 gives
                // defaultValue 12 and literal "12".
                if (cp.defaultValueOverride == null) {
                    defaultValue = cp.structuralFeature.getDefaultValue();
                    defaultLiteral = getDefaultValueString(cp.structuralFeature);
                }
                else {
                    defaultValue = cp.defaultValueOverride;
                    defaultLiteral = defaultValue.toString();
                }
    
                // Skipped when the column already exists, so repeated records are harmless.
                addColumnForNewAttribute(cp.column, defaultValue, defaultLiteral, cp.isNullable, txConnection);
            }            
            
            // Widened and narrowed columns both go through modifyColumnType, which alters each one
            // to its type in the model.
            for (Iterator<IColumn> widenedColumnIterator = updates.getWidenedColumnIterator(); widenedColumnIterator.hasNext(); ) {
                IColumn widenedColumn = widenedColumnIterator.next();
                modifyColumnType(widenedColumn, txConnection);
            }
            
            for (Iterator<IColumn> narrowedColumnIterator = updates.getNarrowedColumnIterator(); narrowedColumnIterator.hasNext(); ) {
                IColumn narrowedColumn = narrowedColumnIterator.next();
                modifyColumnType(narrowedColumn, txConnection);
            }   
            
            // Runs after new columns are added, with the same default resolution as above;
            // modifyColumnNonNullable fills NULLs first or fails when it cannot.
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
                
        // Each new table is created and then registered in the persistent table map; a creation
        // failure aborts with the table name.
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
        
        // Contributed schemas are touched only in a full update; the list holds the schemas
        // already recorded in the package map.
        if (!newItemTablesOnly) {
            internalUpdateContributedSchemas(txConnection, updates.getContributedSchemas(), includeIndices);
        }
        
        // Runs in both modes; the flag limits it to creating missing custom tables.
        internalUpdateCustomTables(txConnection, allPackages, newItemTablesOnly);

        // updateAllTypesTable runs in its own runInTransaction block; the marker update is left to
        // the base class.
        updateAllTypesTable();
        updateConfigAwareMarker();
        return updates;
    }

    /**
     * The components.
     */
    private List<IManagedItem> components = new ArrayList<IManagedItem>(25);
    /**
     * The map that stores a mapping of context->configuration pairs for each
     * component configuration.
     */
    private Map<UUID, IManagedItem> contextToConfigCache = new HashMap<UUID, IManagedItem>(25);

    /**
     * Progress of one item type during the row move; lastReportedProgress holds the last
     * percentage step, a multiple of 10, already logged.
     */
    private static class ItemTypeProgress {
        private ItemType itemType;
        private long startTime;
        /**
         * Row count from getRowDataCountForEClass; moveVersionRows creates this object only when
         * the count is positive, which keeps updateProgress from dividing by zero.
         */
        private final int totalRowsToMove;
        private int lastReportedProgress= 0; // no progress reported yet
        private int totalCompleted= 0;
        /**
         * Rows whose context could not be found; they are still inserted, under the fixed homeless
         * configuration.
         */
        private int totalSkipped=0;

        public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
            this.itemType=itemType;
            this.startTime= System.currentTimeMillis();
            this.totalRowsToMove= totalRowsToMove;
        }
    }

    /**
     * A carrier class for data related to queryable properties found
     * in an EClass and its super classes.
     */
    private class VersionTableMigrationData {
        /**
         * The EClass whose current rows are being moved.
         */
        public final EClass eClass;
        /**
         * Handler registered for the EClass's package, or null when none; with no handler, every
         * row without a premapped context goes to the homeless configuration.
         */
        public final IMigrationHandler migrationHandler;
        /**
         * Names of the features leading to the single attribute marked as configuration membership
         * parameter, e.g. {"owner", "id"}; null when the class has none.
         */
        public final String[] pivotalFeature;
        /**
         * Initialize the migration data for the given eClass.
         * @param eClass The given eClass.
         * @throws TeamRepositoryException
         */
        public VersionTableMigrationData(EClass eClass) throws TeamRepositoryException {
            this.eClass = eClass;
            // For the given eClass, look for a migration handler.
            EPackage ePackage = eClass.getEPackage();
            String packageURI = ePackage.getNsURI();
            // Looked up once per EClass here and reused through the migration data cache.
            this.migrationHandler = getDispatcher().getMigrationHandler(packageURI);
            // for the given eClass, look for any queryableProperty properties.
            // we will collect the features on any EClass that are annotated with queryableProperty.
            List<String[]> pivotalFeatures = ItemUtil.collectAcrossAllAttributes(eClass, new ItemUtil.EStructuralFeatureVisitor<String[]>() {
    			@Override
				public String[] visit(EStructuralFeature feature, List<EStructuralFeature> steps) {
					EAnnotation queryablePropertyAnnotation = feature.getEAnnotation("queryableProperty"); //$NON-NLS-1$
					if (queryablePropertyAnnotation != null) {
					    String configMemberParamNum = (String) queryablePropertyAnnotation.getDetails().get("configMembershipParameter"); //$NON-NLS-1$
					    // Compared case-insensitively, so "FALSE" also disables it, while any
					    // other value, such as "1", marks the feature.
					    if (configMemberParamNum != null && ! configMemberParamNum.equalsIgnoreCase(Boolean.FALSE.toString())) {
					        // Path length is the walked steps plus the feature itself; an
					        // attribute directly on the class yields a one-element path.
					        String[] featurePath = new String[steps.size() + 1];
					        for(int i=0; i<steps.size(); i++) {
					            featurePath[i] = steps.get(i).getName();
					        }
					        featurePath[steps.size()] = feature.getName();
					        return featurePath;
					    }
					}
    				return null;
    			}
            });
            // At most one marked feature per class is accepted; two or more throw, and none leaves
            // pivotalFeature null.
            if (pivotalFeatures.size() > 1) {
                throw new TeamRepositoryException("Error processing " + eClass.getName() +  //$NON-NLS-1$
                        ":  More than one " + "configMembershipParameter" + " not yet supported."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (pivotalFeatures.size() == 0) {
                pivotalFeature = null;
            } else {
                pivotalFeature = pivotalFeatures.get(0);
            }
        }
    }

    /**
     * Creates the version tables recorded in updateResults and copies current rows into them, all
     * in one exclusive block. Returns the configuration and component items created on the way;
     * they are only held in memory and must be saved by the caller.
     */
    @Override
    public Collection<IManagedItem> createAndPopulateVersionTables(UpdateResults updateResults) throws TeamRepositoryException {
        if (updateResults.newVersionTables.isEmpty()) {
            return Collections.emptyList();
        }
        // Handlers are given the model version of every package, overridden by the pre-upgrade
        // database version from oldVersions (null for new packages).
        initializeMigrationHandlers(getAllPackagesSorted(true), updateResults.oldVersions);
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
                doCreateVersionTables(txConnection, updateResults);
                doPopulateVersionTables(txConnection, updateResults);
            }
        });
        // the configurations and components created while populating must be saved by the caller
        Collection<IManagedItem> configurationItemsToSave = new ArrayList<IManagedItem>(contextToConfigCache.values());
        // Configurations come from contextToConfigCache and components from the components list,
        // both filled by createConfig during population.
        configurationItemsToSave.addAll(components);
        return configurationItemsToSave;
    }

    /**
     * Creates each new version table, registers it, and rebuilds the primary keys of its queryable
     * table for configuration awareness. Tables that need collection id indexes are added to
     * updates.tablesRequiringIndexes, so the caller's UpdateResults is changed in place.
     */
    private void doCreateVersionTables(Connection txConnection, UpdateResults updates) throws TeamRepositoryException {
        MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(AddTablesStats.INSTANCE);
        Iterator<IDatabaseMaintenanceService.TablesAndEClasses> newVersionTableIterator = updates.newVersionTables.iterator();
        while (newVersionTableIterator.hasNext()) {
            IDatabaseMaintenanceService.TablesAndEClasses newVersionTableInfo = newVersionTableIterator.next();
            Table newVersionTable = newVersionTableInfo.classMap.getVersionTable();
            try {
                internalCreateTable(newVersionTable, txConnection);
                // only clustered indexes are created before the rows are moved, unless all are delayed
                for (Iterator<?> iterator = newVersionTable.getIndices().iterator(); iterator.hasNext();) {
                    IIndex index = (IIndex) iterator.next();
                    // Only clustered indexes are built before the move, and only when not
                    // postponed by the system property and not already present; the rest wait
                    // until doPopulateVersionTables has moved the rows.
                    if (indexIsClustered(index) && !shouldDelayAllVersionTableIndexes()
                            && !getProvider().doesIndexExist(index, txConnection)) {
                        addIndex(index);
                    }
                }
            } catch (SQLException e) {
                String msg = NLS.bind(FAILED_TO_CREATE_TABLE_MSG, newVersionTable.getName(), new Object[0]);
                throw TeamRepositoryExceptionHelper.wrapException(msg, e);
            }
            addToTableMap(newVersionTable, txConnection);
            ItemTableMap queryableTableMap = newVersionTableInfo.classMap;
            Table queryableTable = queryableTableMap.getTable();
            // A queryable table created in this same upgrade gets no collection id columns,
            // because doUpdateQueryableTable returns an empty set for it.
            boolean newTable = updates.newTables.contains(queryableTable);
            Set<Table> tablesRequiringIndexes = doUpdateQueryableTable(newVersionTableInfo.classMap, newTable,
                    updates.newColumns, txConnection);
            // Merged into the results so a later createIndexes also covers the collection id
            // columns.
            for (Table tableRequiringIndex : tablesRequiringIndexes) {
                updates.tablesRequiringIndexes.add(tableRequiringIndex);
            }
        }
    }

    /**
     * Moves the current rows of each new configuration-aware type into its version table. Order:
     * optional drop of the item states primary key, creation of the CIJT table, row moves with the
     * remaining indexes per table, drop of CIJT, then restoring the primary key.
     */
    private void doPopulateVersionTables(Connection txConnection, UpdateResults updates) throws TeamRepositoryException {
        Iterator<IDatabaseMaintenanceService.TablesAndEClasses> newVersionTableIterator = updates.newVersionTables.iterator();
        Map<EClass, VersionTableMigrationData> migrationDataCache = new HashMap<EClass, VersionTableMigrationData>();
        // Fresh totals for throughput logging in this run.
        totalProgressData = new TotalProgress();
        // With the drop property on, the item states primary key is dropped for the duration of
        // the move and recreated at the end.
        if (shouldDropPrimaryKeyIndexDuringVersionTablePopulation()) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(ADJUSTING_INDEXES_BEFORE_VT_MOVE);
            Table itemStatesTable = getItemStatesTable();
            getProvider().dropPrimaryKeyIndex(itemStatesTable.getSchema().getName(), itemStatesTable.getName(),
                    itemStatesTable.getPrimaryKey().getName(), txConnection);
            commitToClearDropIfNecessary(txConnection);
        }
        // One CIJT table serves every version table in this run, so context-to-configuration rows
        // accumulate across types.
        Table configIdJoinTable = null;
        try {
            configIdJoinTable = createTemporaryConfigIdJoinTable(txConnection);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
        Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache = new HashMap<IMigrationHandler, Map<Object, UUID>>();
        // The item type of every EClass in every new version table is listed before any row moves,
        // and the full list goes to each handler's version row iterator.
        List<IItemType> newConfigAwareTypes = new LinkedList<IItemType>();
        for (IDatabaseMaintenanceService.TablesAndEClasses c : updates.newVersionTables) {
            for (EClass ec : c.eClasses) {
                newConfigAwareTypes.add(ItemUtil.itemTypeFor(ec));
            }
        }
        // Tables are processed in the iteration order of updates.newVersionTables.
        while (newVersionTableIterator.hasNext()) {
            IDatabaseMaintenanceService.TablesAndEClasses newVersionTableInfo = newVersionTableIterator.next();
            ITable newVersionTable = newVersionTableInfo.classMap.getVersionTable();
            moveVersionRows(txConnection, migrationDataCache, premappedConfigurationCache, newVersionTableInfo.eClasses,
                    newVersionTable, newVersionTableInfo.isSimple, newConfigAwareTypes);
            // add the indexes that were not created with the table
            for (IIndex index : newVersionTable.getIndices()) {
                // Precedence makes this (clustered and not postponed) or already existing:
                // clustered indexes built at creation and any existing index are skipped, the rest
                // are created now.
                if (indexIsClustered(index) && !shouldDelayAllVersionTableIndexes()
                        || getProvider().doesIndexExist(index, txConnection)) {
                    continue;
                }
                addIndex(index);
            }
        }
        // CIJT is dropped and unregistered only after every table has been moved.
        if (configIdJoinTable != null) {
            getProvider().dropTable(configIdJoinTable, txConnection);
            removeFromTableMap(configIdJoinTable, txConnection);
        }
        // Recreates the item states primary key dropped at the start.
        if (shouldDropPrimaryKeyIndexDuringVersionTablePopulation()) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(RESTORING_INDEXES_AFTER_VT_MOVE);
            Table itemStatesTable = getItemStatesTable();
            getProvider().setPrimaryKey(itemStatesTable, txConnection);
            commitToClearDropIfNecessary(txConnection);
        }
    }

    /**
     * Create the temporary table that maps context ids (KEY_COL) to
     * configuration ids (VAL_COL).
     */
    private Table createTemporaryConfigIdJoinTable(Connection txConnection) throws SQLException, TeamRepositoryException {
        // The table has two VARCHAR(250) columns, KEY_COL for a context value and VAL_COL for a
        // configuration id, lives in the persistent mapping service's master schema and is
        // registered in the table map so brace-quoted queries can resolve it. KEY_COL gets a
        // non-unique index; the conditional insert and the joins both look rows up by that column.
        Table table = RdbFactory.eINSTANCE.createTable();
        Column keyCol = RdbFactory.eINSTANCE.createColumn();
        keyCol.setDbName("KEY_COL"); //$NON-NLS-1$
        keyCol.setLogicalName("KEY_COL"); //$NON-NLS-1$
        keyCol.setDbType("VARCHAR(250)"); //$NON-NLS-1$
        keyCol.setNullable(true);
        keyCol.setTable(table);
        Column valCol = RdbFactory.eINSTANCE.createColumn();
        valCol.setDbName("VAL_COL"); //$NON-NLS-1$
        valCol.setLogicalName("VAL_COL"); //$NON-NLS-1$
        valCol.setDbType("VARCHAR(250)"); //$NON-NLS-1$
        valCol.setTable(table);
        table.setDbName("CIJT"); //$NON-NLS-1$
        table.setLogicalName("CIJT"); //$NON-NLS-1$
        table.setSchema(getPersistentMappingService().getSchema());
        table.getColumns().add(keyCol);
        table.getColumns().add(valCol);
        internalCreateTable(table, txConnection);
        addToTableMap(table, txConnection);
        Index index = RdbFactory.eINSTANCE.createIndex();
        index.setDbName("CIJTI"); //$NON-NLS-1$
        index.setTable(table);
        index.getColumns().add(keyCol);
        index.setUnique(false);
        addIndex(index);
        return table;
    }

    /**
     * Read through Boolean.getBoolean, so only the system property value "true", in any case,
     * turns it on.
     */
    private boolean shouldDropPrimaryKeyIndexDuringVersionTablePopulation() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.dropItemStatesIndexDuringVtPopulation"); //$NON-NLS-1$
    }

    /**
     * Looks up the repository package's ITEM_STATES table in the schema map of its metadata
     * provider.
     */
    private Table getItemStatesTable() throws MappingException {
        IComponentMetadataProvider repoMetadataProvider = getComponentMetadataProviderManagerService()
                .getProviderForPackage("com.ibm.team.repository"); //$NON-NLS-1$
        return repoMetadataProvider.getSchemaMap().getSchema().getTable("ITEM_STATES"); //$NON-NLS-1$
    }

    /**
     * Index implementations other than Index cannot report clustering and are treated as
     * non-clustered.
     */
    private boolean indexIsClustered(IIndex index) {
        if (!(index instanceof Index)) {
            return false;
        }
        return ((Index) index).isClustered();
    }

    /**
     * Same rule as shouldDropPrimaryKeyIndexDuringVersionTablePopulation, for the property that
     * postpones all version-table indexes, clustered ones included, until after the move.
     */
    private boolean shouldDelayAllVersionTableIndexes() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.delayAllVersionTableIndexes"); //$NON-NLS-1$
    }

    /**
     * Writes one throughput row with the per-type and overall rates, then resets the time-based
     * trigger used by updateProgress.
     */
    private void logThroughput(ItemTypeProgress itemProgressData) {
        String itemType = itemProgressData.itemType.getName();
        long itemTypeThroughput = getThroughput(itemProgressData.startTime, itemProgressData.totalCompleted);
        long overallThroughput = getThroughput(totalProgressData.startTime, totalProgressData.totalCompleted);
        throughputLogger.info(String.format("%-32s | %-10s | %-10s | %-10d", itemType, //$NON-NLS-1$
                itemTypeThroughput + " K/h", //$NON-NLS-1$
                overallThroughput + " K/h", //$NON-NLS-1$
                Integer.valueOf(totalProgressData.totalCompleted)));
        totalProgressData.throughputLastLogged = System.currentTimeMillis();
    }

    /**
     * Return the throughput in thousands of rows per hour.
     */
    private long getThroughput(long startTime, int moved) {
        long vTableElapsed = System.currentTimeMillis() - startTime;
        // A zero or negative elapsed time is raised to 1 ms so the division below cannot fail.
        if (vTableElapsed <= 0L) {
            vTableElapsed = 1L;
        }
        // Rows per millisecond times 3,600,000 ms per hour, divided by 1000, reduces to
        // moved*3600/elapsed; e.g. 50,000 rows in 60,000 ms gives 3000 K/h, three million rows per
        // hour.
        return moved * 3600L / vTableElapsed;
    }

    /**
     * Simple items are EClasses whose Java instance class is a SimpleItem; they get the extra item
     * states update during the move.
     */
    private static boolean isEClassSimple(EClass eClass) {
		return SimpleItem.class.isAssignableFrom(eClass.getInstanceClass());
    }

    /**
     * Return the count of items of the given eClass in the repository.
     * @param txConnection the connection to the repository db.
     * @param eClass the eClass.
     * @return the number of current items of the given eClass.
     * @throws TeamRepositoryException
     * @throws SQLException 
     */
    private int getRowDataCountForEClass(Connection txConnection, EClass eClass) throws TeamRepositoryException, SQLException {
        // Counts current items of the EClass by joining the type table to the currents table on
        // item UUID and filtering by the type's DBID; a result with no row or with more than one
        // row is rejected.
        String stmt =
    		  "select count(*) " //$NON-NLS-1$ 
    		+ "from {REPOSITORY.ITEM_TYPES A} " //$NON-NLS-1$ 
    		+ "join {REPOSITORY.ITEM_CURRENTS B} " //$NON-NLS-1$ 
    		+ "on {A.ITEM_UUID} = {B.ITEM_UUID} " //$NON-NLS-1$ 
    		+ "where {A.ITEM_TYPE_DBID} = ?"; //$NON-NLS-1$ 
        // Brace-quoted logical names must be rewritten into physical names before the statement
        // can be prepared.
        stmt= getQueryRewriter().rewriteQuery(stmt);
        PreparedStatement ps = txConnection.prepareStatement(stmt);
        try {
            ps.setInt(1, ItemTypesToDBIDs.INSTANCE.getDBID(eClass));
            ResultSet result = ps.executeQuery();
            try {
                if (result.next()) {
                    int tableSize = result.getInt(1);
                    if (! result.next()) {
                        return tableSize;
                    } else {
                        throw new TeamRepositoryException("Unexpected number of results"); //$NON-NLS-1$
                    }
                } else {
                    throw new TeamRepositoryException("Unexpected empty result"); //$NON-NLS-1$
                }
            }
            finally {
                result.close();
            }
        }
        finally {
            ps.close();
        }
    }

    /**
     * Get the string used to query the source queryable table.
     * @param data
     * @param includePivotColumnInResult
     * @param sortByItemId
     * @return
     * @throws TeamRepositoryException
     */
    private String getRowQuerySql(VersionTableMigrationData data, boolean includePivotColumnInResult, boolean sortByItemId) throws TeamRepositoryException {
        // Builds the row source for the batched move. Result columns are positional and
        // doMoveVersionRows reads them by index: 1 item UUID, 2 state UUID, 3 the queryable
        // table's modified time, 4 the pivot column when requested.
        String pivotSelection = ""; //$NON-NLS-1$
        ItemTableMap tableMap = getMappingService().getTableMapForEClass(data.eClass);
        String queryableTableColumnName = getProvider().getQualifiedName(tableMap.getTable());
        String itemIdColumnName = tableMap.getTable().getColumnName("itemId"); //$NON-NLS-1$
        String modifiedColumnName = tableMap.getTable().getColumnName("modified"); //$NON-NLS-1$
        // Callers ask for the pivot column only when pivotalFeature is non-null.
        if (includePivotColumnInResult) {
            StringBuilder pivotalFeatureNameBuilder = new StringBuilder(data.pivotalFeature[0]);
            for(int i=1; i<data.pivotalFeature.length; i++) {
                pivotalFeatureNameBuilder.append('.').append(data.pivotalFeature[i]);
            }
            String pivotalFeatureName = pivotalFeatureNameBuilder.toString();
            String pivotColumnName;
            try {
                // A path such as {"owner"} may have no column of that name; the lookup then
                // retries "owner.itemId", the column of an item reference.
                pivotColumnName = tableMap.getTable().getColumnName(pivotalFeatureName);
            } catch (IllegalArgumentException e) {
                // possible the columnName ends in ".itemId"
                pivotColumnName = tableMap.getTable().getColumnName(pivotalFeatureName + ".itemId"); //$NON-NLS-1$
            }
            pivotSelection = ", C." + pivotColumnName; //$NON-NLS-1$
        }

        StringBuilder sql= new StringBuilder();
            sql.append("select {A.ITEM_UUID}, {B.STATE_UUID}, C.").append(modifiedColumnName).append(pivotSelection) //$NON-NLS-1$
            .append(" from {REPOSITORY.ITEM_TYPES A} join {REPOSITORY.ITEM_CURRENTS B} on {A.ITEM_UUID} = {B.ITEM_UUID} join ") //$NON-NLS-1$
            .append(queryableTableColumnName).append(" C on {B.ITEM_UUID} = C.").append(itemIdColumnName) //$NON-NLS-1$
            .append(" where {A.ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
        // Descending item UUID order is requested only when the migration handler asks for sorting
        // for this item type.
        if(sortByItemId) {
            sql.append(" order by {A.ITEM_UUID} desc"); //$NON-NLS-1$
        }
        String sqlString = sql.toString();
        return getQueryRewriter().rewriteQuery(sqlString);
    }

    private boolean shouldPerformDeletesFromItemCurrents() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.deleteRowsFromItemCurrents"); //$NON-NLS-1$
    }

    /**
     * Return a sql string to insert a row in the given new version
     * table.
     */
    private String getInsertSql(ITable newVersionTable) {
        // Column order item, state, config, created matches the parameters moveRow sets 1 to 4;
        // IS_CURRENT is the literal 1 for every moved row.
        Table table= (Table) newVersionTable;
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(table.getQualifiedName()).append(" (").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("ITEM_ID").getName()).append(", ").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("STATE_ID").getName()).append(", ").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("CONFIG_ID").getName()).append(", ").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("IS_CURRENT").getName()).append(", ").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("CREATED").getName()).append(") values (?, ?, ?, 1, ?)"); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    /**
     * -1 is the "unset" sentinel for the repository property; any other configured number is used
     * as it is.
     */
    private int getBatchSize() {
        int batchSize = RepositoryServiceProperties.INSTANCE.getIntegerProperty("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize", -1); //$NON-NLS-1$
        // Without a setting the size depends on the provider name: 1000 when it matches the
        // checked literal, 10000 for every other provider.
        if (batchSize == -1) {
            // if there is no batch size set, take a suggestion for the best
            // size from the database flavor.
            if ("sqlserver".equalsIgnoreCase(getProvider().getName())) { //$NON-NLS-1$
                batchSize = 1000;
            } else {
                batchSize = 10000;
            }
        }
        return batchSize;
    }

    /**
     * Populate the config id join table with a context id -> configuration id
     * row for each distinct pivot value of the given queryable table that is
     * not yet present.
     * @return always true.
     */
    private boolean ensureConfigIdJoinTableIsPopulated(Connection c, String queryableTableName, String pivotColumnName, Map<Object, UUID> premappedConfigs) throws SQLException, TeamRepositoryException {
        PreparedStatement selectPs=null;
        PreparedStatement insertPs=null;
            // For each distinct pivot value in the queryable table, finds its context (premapped
            // first), resolves the configuration for it, and inserts a KEY_COL/VAL_COL row only
            // when that key is not present yet. Resolving a new context here also creates its
            // configuration in memory.
            String selectSql = new StringBuilder().append("select distinct ").append(pivotColumnName) //$NON-NLS-1$
                .append(" from ").append(queryableTableName).toString(); //$NON-NLS-1$

            selectPs= c.prepareStatement(selectSql);
            try {
                // Providers whose SELECT needs a FROM clause supply a dummy table; for the others
                // the clause is empty.
                String dummyTable = DbProviderInfo.CURRENT.getDummyTable();
                dummyTable=(dummyTable == null) ? "" : "from "+dummyTable; //$NON-NLS-1$ //$NON-NLS-2$
                // Each bound value may need a cast to char(23) so the database can type the
                // parameters in the SELECT list.
                String argument = getProvider().getArgumentWithCastIfNecessary("char(23)"); //$NON-NLS-1$

                // The SELECT DISTINCT with a count guard inserts the pair only when no row with
                // that key exists, which keeps repeated pivot values and later tables from
                // duplicating keys.
                String insertSql = new StringBuilder().append("insert into {JAZZ.CIJT} select distinct "). //$NON-NLS-1$
                append(argument).append(", ").append(argument).append(" ").append(dummyTable). //$NON-NLS-1$ //$NON-NLS-2$
                append(" where (select count(*) from {JAZZ.CIJT} where KEY_COL=?) = 0"). //$NON-NLS-1$
                toString();

                insertSql = getQueryRewriter().rewriteQuery(insertSql);
                insertPs= c.prepareStatement(insertSql);
                try {
                    ResultSet rs= selectPs.executeQuery();
                    try {
                        while (rs.next()) {
                            String id= rs.getString(1);
                            UUID contextId = null;
                            //  Premapped ids can either be stored as Strings or as a UUID in the cache. Check both
                            try {
                                // Premapped maps may be keyed by UUID or by String, so the UUID
                                // form is tried first and a parse failure is ignored.
                                UUID uuid = UUID.valueOf(id);
                                contextId = premappedConfigs.get(uuid);
                            } catch (Exception e) {
                            }
                            // Falls back to the raw string key when the UUID lookup found nothing
                            // or the value was not a UUID.
                            if (contextId == null) { contextId = premappedConfigs.get(id); }
                            // A null context maps to the homeless configuration; otherwise one
                            // configuration per context is created on first use and reused from
                            // the cache.
                            UUID configId = getConfigForContext(contextId);
                            // Parameters 1 and 2 are the inserted key and configuration id;
                            // parameter 3 repeats the key for the existence guard.
                            insertPs.setString(1, id);
                            insertPs.setString(2, configId.getUuidValue());
                            insertPs.setString(3, id);
                            insertPs.executeUpdate();
                        }

                    } finally {
                        rs.close();
                    }
                } finally {
                    insertPs.close();
                }
            } finally {
                selectPs.close();
            }
        return true;
    }

    /**
     * One hop of a join chain used by the single-statement move: the table to join, the column
     * matched against the previous alias (join1), and the column carried to the next hop or to
     * CIJT (join2).
     */
    private static class SingleStatmentMoveJoinStep {
        public final Table table;
        public final Column join1;
        public final Column join2;
        public SingleStatmentMoveJoinStep(Table t, Column j1, Column j2) {
            this.table = t;
            this.join1 = j1;
            this.join2 = j2;
        }
    }
	
	/**
	 * Handler-supplied specs win whenever the handler returns a non-null list, even an empty one;
	 * only otherwise do the two built-in EClass names get fixed specs, and every other class gets
	 * none.
	 */
	private List<String> getSingleStatementMoveJoinSpecs(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
		List<String> handlerProvidedSpecs = migrationHandler.getSingleStatementMoveJoinSpecs(eClass);
		if (handlerProvidedSpecs != null) {
			return handlerProvidedSpecs;
		}
		
		if ("ExecutionElementResult".equals(eClass.getName())) {
			List<String> result = new ArrayList<String>(2);
			result.add("com.ibm.rqm.execution/ExecutionResult.stepResults | itemId | JZ_PARENT_ID");
			result.add("com.ibm.rqm.execution/ExecutionTaskResult | itemId | projectArea.itemId");
			return result;
		} else if ("ManualExecutionScriptStepLookup".equals(eClass.getName())) {
			List<String> result = new ArrayList<String>(1);
			result.add("com.ibm.rqm.planning/ExecutionScript | itemId | projectArea.itemId");
			return result;
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Parses the join specs ("schema/table | join1 | join2") for the given EClass into join steps.
	 */
	private List<SingleStatmentMoveJoinStep> getSingleStatementMoveJoinStep(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
		// Each spec must read "schema/table | join1 | join2"; find is used, so extra text around a
		// match is tolerated. E.g. "a.b/T | x | y.itemId" gives schema "a.b", table "T", join1 "x"
		// and join2 "y.itemId".
		List<String> handlerProvidedSpecs = getSingleStatementMoveJoinSpecs(eClass, migrationHandler);
		if (handlerProvidedSpecs.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<SingleStatmentMoveJoinStep> steps = new ArrayList<SingleStatmentMoveJoinStep>(handlerProvidedSpecs.size());
		final String pattern = "([\\w\\.]+)/([\\w\\.]+)\\s*\\|\\s*([\\w\\.]+)\\s*\\|\\s*([\\w\\.]+)";
		Pattern joinSpecPattern = Pattern.compile(pattern);
		for (String spec : handlerProvidedSpecs) {
			Matcher matcher = joinSpecPattern.matcher(spec);
			// A spec that does not match aborts the move with the spec text in the message.
			if (!matcher.find()) {
				throw new TeamRepositoryException("Migration handler for " + eClass.getName() + " returned non-compliant join spec string: " + spec);
			}
			
			String schemaName = matcher.group(1);
			String tableName = matcher.group(2);
			String join1Name = matcher.group(3);
			String join2Name = matcher.group(4);
			// Schema and table are looked up by name, and the join columns by the names given in
			// the spec.
			Schema schema = getComponentMetadataProviderManagerService().getSchema(schemaName);
			Table table = schema.getTable(tableName);
			Column join1Column = table.findColumn(join1Name);
			Column join2Column = table.findColumn(join2Name);
			steps.add(new SingleStatmentMoveJoinStep(table, join1Column, join2Column));
		}
		
		return steps;
	}
	
	/**
	 * The handler can veto the attempt; four EClass names are always vetoed regardless of the
	 * handler.
	 */
	private boolean shouldSkipSingleStatementMoveAttempt(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
		boolean resultFromHandler = migrationHandler.shouldSkipSingleStatementMoveAttempt(eClass);
		if (resultFromHandler) {
			return true;
		}
		
		String name = eClass.getName();
		if (("ArchivedApprovalGroup".equals(name)) ||
		    ("DatapoolRecordSelectionCriteria".equals(name)) ||
		    ("VersionedKeyword".equals(name)) ||
		    ("ExecutionSequenceResult".equals(name))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Appends left outer joins q0, q1, ... after the base alias q: step 0 joins q.firstStartColumn
	 * to q0.join1, step i joins q(i-1).join2 to qi.join1, and CIJT is joined on the last step's
	 * join2. With two steps: "q.P=q0.A", "q0.B=q1.C", then "q1.D = KEY_COL". joinSteps must be
	 * non-empty.
	 */
	private void addJoinStepsToQuery(StringBuilder sb, List<SingleStatmentMoveJoinStep> joinSteps, String firstStartColumnName) {
		String currentShortName = null;
		for (int i = 0; i < joinSteps.size(); i++) {
			SingleStatmentMoveJoinStep joinStep = joinSteps.get(i);
			// Alias for this step; the previous alias is plain "q" for step 0.
			currentShortName = "q" + i;
			String previousShortName = "q";
			if (i != 0) {
				previousShortName += (i - 1);
			}
			
			String startColumnName;
			if (i == 0) {
				startColumnName = firstStartColumnName;
			} else {
				// Later steps start from the column the previous step carries forward.
				startColumnName = joinSteps.get(i-1).join2.getDbName();
			}
			sb.append(" left outer join ")
			  .append(joinStep.table.getQualifiedName())
			  .append(" ")
			  .append(currentShortName)
			  .append(" on ")
			  .append(previousShortName)
			  .append(".")
			  .append(startColumnName)
			  .append("=")
			  .append(currentShortName)
			  .append(".")
			  .append(joinStep.join1.getDbName());
		}
		// Rows with no CIJT match have a null configuration value, which the SELECT turns into the
		// homeless configuration through coalesce.
		sb.append(" left outer join {JAZZ.CIJT J} on ")
		  .append(currentShortName)
		  .append(".")
		  .append(joinSteps.get(joinSteps.size()-1).join2.getDbName())
		  .append(" = {J.KEY_COL}");
	}
	
	
	/**
	 * Builds one INSERT ... SELECT that copies every matching row of the queryable table into the
	 * version table with IS_CURRENT 1, CREATED from the modified column and CONFIG_ID from CIJT.
	 * The CIJT join comes either from the pivot column directly or through the join steps.
	 */
	private String generateSingleStatementMoveVersionRowsSql(Connection connection, Table newVersionTable, VersionTableMigrationData data, List<SingleStatmentMoveJoinStep> joinSteps, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache) throws SQLException, TeamRepositoryException {
		ItemTableMap queryableTableMap = getMappingService().getTableMapForEClass(data.eClass);
		Table queryableTable = queryableTableMap.getTable();
		StringBuilder sb = new StringBuilder();
		// The target column list and the SELECT list are in the same order: item, state,
		// configuration, current flag, creation time.
		sb.append("insert into ")
		  .append(newVersionTable.getQualifiedName())
		  .append(" (")
		  .append(newVersionTable.getColumnName("ITEM_ID"))
		  .append(", ")
		  .append(newVersionTable.getColumnName("STATE_ID"))
		  .append(", ")
		  .append(newVersionTable.getColumnName("CONFIG_ID"))
		  .append(", ")
		  .append(newVersionTable.getColumnName("IS_CURRENT"))
		  .append(", ")
		  .append(newVersionTable.getColumnName("CREATED"))
		  .append(") select q.")
		  .append(queryableTable.getColumnName("itemId"))
		  .append(", q.")
		  .append(queryableTable.getColumnName("stateId"))
		  .append(", coalesce({J.VAL_COL}, '")
		  .append(CONFIGURATION_FOR_HOMELESS_ITEMS.getUuidValue())
		  .append("'), 1, q.")
		  .append(queryableTable.getColumnName("modified"))
		  .append(" from ")
		  .append(queryableTable.getQualifiedName())
		  .append(" q ");
		// With a pivotal feature the pivot column is resolved as in getRowQuerySql, and the
		// handler's premapped contexts are loaded once per handler and cached.
		if (data.pivotalFeature != null) {
			// Join the table back to the CIJT, using the pivotal feature column as the key
			StringBuilder pivotalFeatureNameBuilder = new StringBuilder(data.pivotalFeature[0]);
			for (int i = 1; i < data.pivotalFeature.length; i++) {
				pivotalFeatureNameBuilder.append('.').append(data.pivotalFeature[i]);
			}
			String pivotalFeatureName = pivotalFeatureNameBuilder.toString();
			String pivotColumnName;
			try { 
				pivotColumnName = queryableTableMap.getTable().getColumnName(pivotalFeatureName);
			} catch (IllegalArgumentException e) {
				// Could be something.itemId, try that
				pivotColumnName = queryableTableMap.getTable().getColumnName(pivotalFeatureName + ".itemId");
			}
			Map<Object, UUID> premappedConfigs = premappedConfigurationCache.get(data.migrationHandler);
			if (premappedConfigs == null) {
				MigrationEventDispatcher.INSTANCE.fireBeginLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
				premappedConfigs = data.migrationHandler.getPremappedContextsForConfigurationAwareItems();
				MigrationEventDispatcher.INSTANCE.fireEndLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
				premappedConfigurationCache.put(data.migrationHandler, premappedConfigs);
			}
			
			// Without join steps CIJT is first populated from the pivot values and then joined
			// directly; with join steps the chain starts from the pivot column instead.
			if ((joinSteps == null) || (joinSteps.isEmpty())) {
				boolean allConfigIdsAccountedFor = ensureConfigIdJoinTableIsPopulated(connection, queryableTable.getQualifiedName(), pivotColumnName, premappedConfigs);
				if (!allConfigIdsAccountedFor) {
					return null;
				}
				sb.append("left outer join {JAZZ.CIJT J} on q.")
				  .append(pivotColumnName)
				  .append(" = {J.KEY_COL}");
			} else {
				// Use the join steps instead of populating the join table
				addJoinStepsToQuery(sb, joinSteps, pivotColumnName);
			}
		} else {
			// Without a pivotal feature the chain starts from the item id column;
			// doMoveVersionRows only reaches this branch when join steps exist.
			addJoinStepsToQuery(sb, joinSteps, queryableTable.getColumnName("itemId"));
		}
		// A shared inheritance table holds rows of several classes; the discriminator filter keeps
		// only this EClass's rows, e.g. " where DISC=17" for DBID 17.
		ColumnMap discrimCol = queryableTableMap.getInheritanceDiscriminatorColumn();
		if (discrimCol != null) {
			int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(data.eClass);
			sb.append(" where ")
			  .append(discrimCol.getDbName())
			  .append("=")
			  .append(dbid);
		}
		// Brace-quoted names, such as the CIJT columns, are rewritten before execution.
		return getQueryRewriter().rewriteQuery(sb.toString());
	}
	/**
	 * Returns false only when no SQL could be built; otherwise it disables logging on the target
	 * table, runs the insert, commits, and re-enables logging even when the insert fails.
	 */
	private boolean doSingleStatementMoveVersionRows(Connection connection, Table newVersionTable, VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache) throws SQLException, TeamRepositoryException {
		
		List<SingleStatmentMoveJoinStep> joinSteps = getSingleStatementMoveJoinStep(data.eClass, data.migrationHandler);
		
		String sql = generateSingleStatementMoveVersionRowsSql(connection, newVersionTable, data, joinSteps, premappedConfigurationCache);
		
		if (sql == null) {
			return false;
		}

		
		// Disable logging on the target table during the bulk insert.
		getProvider().disableLoggingOnCurrentTransaction(newVersionTable.getQualifiedName(), connection);
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			// The commit comes before logging is re-enabled, so the bulk insert completes while
			// logging is off.
			connection.commit();
		} finally {
			//Re-enable after use.
			getProvider().reenableLogging(newVersionTable.getQualifiedName(), connection);
		}
		return true;
	}
	
	/**
	 * Moves the version rows of the given EClass into the new version table, either with a single
	 * statement or row by row in batches.
	 */
	private void doMoveVersionRows(Connection txConnection, EClass eClass, ITable newVersionTable,
			VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache, 
			ItemTypeProgress progressData, List<IItemType> newConfigAwareTypes, boolean isSimple) throws TeamRepositoryException, SQLException {
		
		// The pivot column is read only when a pivotal feature exists and the handler does not
		// supply its own rows; the handler is probed by asking for an iterator over an empty type
		// list.
		boolean includePivotColumnInResult = (data.pivotalFeature != null) &&
		                                     ((data.migrationHandler == null ||
											   data.migrationHandler.getVersionRowIterator(txConnection, Collections.EMPTY_LIST) ==
												null));
		
		// Single-statement decision: start from the pivot case, clear it on a veto, force it on
		// whenever join specs exist (applied after the veto), and for simple items require merge
		// support in the database. E.g. pivot, veto and join specs together give true, unless a
		// simple item meets a database without merge.
		boolean attemptSingleStatementMove = includePivotColumnInResult;
		attemptSingleStatementMove &= !shouldSkipSingleStatementMoveAttempt(eClass, data.migrationHandler);
		attemptSingleStatementMove |= ((getSingleStatementMoveJoinStep(eClass, data.migrationHandler).isEmpty())) ? false : true;
		attemptSingleStatementMove &= (isSimple) ? SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider()) : true; 

		// On success simple items still get their item states rows updated, then the type is done;
		// a null SQL logs SINGLE_STATEMENT_MOVE_FAILED and falls through to the row-by-row path.
		if (attemptSingleStatementMove) {
			boolean successfulSingleStatementMove = 
					doSingleStatementMoveVersionRows(txConnection, (Table)newVersionTable, data, premappedConfigurationCache);
			if (successfulSingleStatementMove) {
				if (isSimple) {
					SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, getProvider(), getQueryRewriter(), eClass);
				}
				return; // Done
			}
			MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(SINGLE_STATEMENT_MOVE_FAILED, eClass.getName()));
		}
		ItemType itemType = ItemUtil.itemTypeFor(eClass);
		// Ordering by item id is requested only by a handler that asks for it for this type.
		boolean sortByItemId = ((data.migrationHandler != null) &&
							    (data.migrationHandler.shouldSortItemsToVersionTable(itemType)));
		String rowQuerySql = getRowQuerySql(data, includePivotColumnInResult, sortByItemId);
		String insertSql = getInsertSql(newVersionTable);
		// Rows are deleted from the currents table as they are moved only when the system property
		// is set.
		String deleteSql = (shouldPerformDeletesFromItemCurrents() ? 
						   getQueryRewriter().rewriteQuery("delete from {REPOSITORY.ITEM_CURRENTS} where ITEM_UUID=?") :
						   null);
				
		// Simple items get a per-row item states update only when the database cannot merge;
		// otherwise one merge-based update runs after all rows are moved.
		String fixItemStatesSql = (isSimple && !SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider())) ?
				getQueryRewriter().rewriteQuery("update {REPOSITORY.ITEM_STATES} set {KEY_UUID} = ? where {ITEM_UUID} = ?") :
				null;
		// Rows are inserted in JDBC batches of this size, each followed by a commit.
		int batchSize = getBatchSize();
		logger.debug("Batch size: " + batchSize);
		// The open query cursor must survive the periodic commits, so holdability is switched to
		// HOLD_CURSORS_OVER_COMMIT and restored in the finally block.
		int originalHoldability = txConnection.getHoldability();
		txConnection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
		
		PreparedStatement queryPS = null;
		PreparedStatement insertPS = null;
		PreparedStatement deletePS = null;
		PreparedStatement fixPS = null;
		try {
			insertPS = txConnection.prepareStatement(insertSql);
			deletePS = (deleteSql == null) ? null : txConnection.prepareStatement(deleteSql);
			fixPS = (fixItemStatesSql == null) ? null : txConnection.prepareStatement(fixItemStatesSql);
			// A handler that supplies an iterator provides each row's configuration itself,
			// bypassing the pivot and context lookup below.
			IQueryIterator<NewConfigAwareVersionRow> versionRowIterator = 
				(data.migrationHandler == null) ? 
					null : 
					data.migrationHandler.getVersionRowIterator(txConnection, newConfigAwareTypes);
			IDbProvider provider = getProvider();
			if(versionRowIterator != null){
				try{
					NewConfigAwareVersionRow versionRow = versionRowIterator.next();
					// Counts rows in this pass; a batch is flushed and committed each time the
					// count is a multiple of batchSize, e.g. after rows 1000 and 2000 for size
					// 1000, and the remainder after the loop.
					Integer index = 0;
					while(versionRow != null){
						logger.trace("Insert row into {0}: itemId={1}, stateId={2}, configId={3}, created={4}", new Object[]{((Table)newVersionTable).getQualifiedName(), versionRow.getItemId(), versionRow.getStateId(), versionRow.getConfigId(), versionRow.getCreated()}); //$NON-NLS-1$
						index++;
						// Arguments in moveRow order: configuration, item id, state id, creation
						// time.
						moveRow(insertPS, deletePS, fixPS, versionRow.getConfigId(), versionRow.getItemId().getUuidValue(), versionRow.getStateId().getUuidValue(),  versionRow.getCreated(), provider); 
						progressData.totalCompleted++;
						totalProgressData.totalCompleted++;
						if((index % batchSize) == 0){
							finishBatch(insertPS, deletePS, fixPS);
							txConnection.commit();
						}	
						updateProgress(progressData);
						versionRow = versionRowIterator.next();
					}
					finishBatch(insertPS, deletePS, fixPS);
				} finally{
					versionRowIterator.close();
				}
			} else{
				// Without a handler iterator the rows come from the join query, filtered by this
				// type's DBID.
				int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(eClass);
				queryPS = txConnection.prepareStatement(rowQuerySql);	
				queryPS.setInt(1, dbid);
				ResultSet rs = queryPS.executeQuery();
				try {
					int txnCount = 0;
					while (rs.next()) {
						String itemId = rs.getString(1);
						String stateId = rs.getString(2);
						// Reading the timestamp through the provider leaves type conversion to the
						// database flavor.
						Timestamp modified = provider.getTimestamp(rs, 3);
						Object pivotObject = null;
						// Pivot values that parse as UUIDs are used as UUID keys; others are
						// converted back to a Java string by the provider, matching both key forms
						// of the premapped maps.
						if (includePivotColumnInResult) {	
							String pivotString = rs.getString(4);
							try {
								pivotObject = UUID.valueOf(pivotString);
							} catch (IllegalArgumentException e) {
								// OK, we have a string that isn't a UUID
								// dump it through the provider so it can be converted back into a Java String
								pivotObject = provider.convertOutputStringData(pivotString);
							}
						}
						
						// A null context counts the row as skipped, yet the row is still inserted,
						// under the homeless configuration returned by getConfigForContext.
						UUID contextId = getContextId(itemId, data, premappedConfigurationCache, pivotObject);
						if (contextId == null) {
							progressData.totalSkipped++;
						}
						UUID configId = getConfigForContext(contextId);
						
						if (logger.isTraceEnabled()) {
							logger.trace("Moving itemId = {0}, stateId = {1} to stream {2}, config {3}",
									new Object[]{itemId, stateId, (contextId == null ? "null" : contextId.getUuidValue()),
									configId.getUuidValue()});
						}
						
						moveRow(insertPS, deletePS, fixPS, configId, itemId, stateId, modified, provider);
						
	
						txnCount++;
						progressData.totalCompleted++;
						totalProgressData.totalCompleted++;
						// Same flush-and-commit rule as the iterator path, with an explicit
						// counter reset.
						if (txnCount >= batchSize) {
							finishBatch(insertPS, deletePS, fixPS);
							txConnection.commit();
							txnCount = 0;
						}
						updateProgress(progressData);
						
					}
					// Flushes the final partial batch; the finally block commits it.
					finishBatch(insertPS, deletePS, fixPS);
				}
				finally{
					rs.close();
				}			
			} 
		} finally {
			if (insertPS != null) {
				insertPS.close();
			}
			if (deletePS != null) {
				deletePS.close();
			}
			if (fixPS != null) {
				fixPS.close();
			}
			if (queryPS != null) {
				queryPS.close();
			}
			// The finally block commits whatever batches were executed, also when the loop threw,
			// and then restores the original holdability.
			txConnection.commit();
			txConnection.setHoldability(originalHoldability);
		}
		// Merge-capable databases update the item states rows of simple items in one pass after
		// all rows are committed.
		if (isSimple && SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider())) {
			SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, getProvider(), getQueryRewriter(), eClass);
		}
	}
	
	/**
	 * Makes the table of the provided ItemTableMap configuration aware, in a new transaction.
	 * 
	 * @return the Set of tables returned by the update
	 * 
	 * @throws TeamRepositoryException if an error occurs during the operation
	 */
	@Override
	public Set<Table> updateQueryableTableToConfigurationAware(final ItemTableMap queryableTableMap) throws TeamRepositoryException {
		// Rebuilds primary keys and adds collection id columns for a queryable table in
		// runInTransaction with its first flag false; newTable is false and newColumns empty, so
		// every collection id column is added and populated.
		return getTransactionService().runInTransaction(false, new IRepositoryRunnable<Set<Table>>(){
			@Override
			public Set<Table> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doUpdateQueryableTable(queryableTableMap, false, Collections.EMPTY_LIST, ((IRdbRepositoryDataMediator)txMediator).getTxConnection());
			}
		});
	}
	
	/**
	 * Drop (if present) any indices whose column-set is the same as(and index is different from) 
	 * the primary key on the provided table.
	 */
	private void doDropIndexSameAsPrimaryKey(Table queryableTable, String schemaName, Connection txConnection) throws TeamRepositoryException {
		// Tables without a primary key are left alone.
		Key primary = queryableTable.getPrimaryKey();
		if (primary == null) {
			return;
		}
		
		String primaryName = primary.getDbName();
		List<String> primaryCols = new ArrayList<String>();
		for (Column col : primary.getColumns()) {
			primaryCols.add(col.getName());
		}
		
		// Index metadata comes from the live database, not from the model.
		List<IndexDescriptor> indices = getProvider().getIndices(queryableTable, txConnection);
		
		List<String> names = new ArrayList<String>(1);
		for (IndexDescriptor desc : indices) {
			if (primaryName.equalsIgnoreCase(desc.getName())) {
				continue;
			}
			List<String> colNames = desc.getColumns();
			// List equality compares columns in order, so for a primary key (A, B) an index on (A,
			// B) is dropped while one on (B, A) is kept; the primary key's own index is skipped by
			// name, case-insensitively.
			if (primaryCols.equals(colNames)) {
				names.add(desc.getName());
			}
		}
		if (!names.isEmpty()) {
			getProvider().dropIndices(schemaName, queryableTable, names, txConnection);
		}
	}

    /**
     * Recreates the primary keys of a queryable table and of all its child tables from the model,
     * then adds and fills collection id columns unless the table is new. Returns the tables that
     * need collection id indexes.
     */
    private Set<Table> doUpdateQueryableTable(ItemTableMap queryableTableMap, boolean newTable, List<IColumn> newColumns, Connection txConnection) throws TeamRepositoryException {
        // do the item table
        Table queryableTable = queryableTableMap.getTable();
        String schemaName = queryableTable.getSchema().getName();

        String tableName = queryableTable.getName();
        String indexName = queryableTable.getPrimaryKey().getName();
        // drop the PK and any index that matches it
        getProvider().dropPrimaryKeyIndex(schemaName, tableName, indexName, txConnection);
        // On providers that need it, a commit after each drop clears the pending drop before the
        // next DDL runs.
        commitToClearDropIfNecessary(txConnection);
        doDropIndexSameAsPrimaryKey(queryableTable, schemaName, txConnection);
        commitToClearDropIfNecessary(txConnection);
        // create our primary key index
        getProvider().setPrimaryKey(queryableTable, txConnection);
        commitToClearDropIfNecessary(txConnection);
        // Child tables include those contributed by each subclass stored in this table.
        List<ChildTableMap> childTableMaps = new LinkedList<ChildTableMap>();
        queryableTableMap.collectAllChildTables(childTableMaps);
        EList<SubclassContributionMap> subclassContributions = queryableTableMap.getSubclassContributions();
        for (SubclassContributionMap subclassContribution : subclassContributions) {
            EClass itemClass = subclassContribution.getSubClass();
            queryableTableMap.collectSubclassChildTables(childTableMaps, itemClass);
        }
        for (ChildTableMap childTableMap : childTableMaps) {
            Table childTable = childTableMap.getTable();
            String childTableName = childTable.getName();
            String childIndexName = childTable.getPrimaryKey().getName();
            getProvider().dropPrimaryKeyIndex(schemaName, childTableName, childIndexName, txConnection);
            commitToClearDropIfNecessary(txConnection);
            getProvider().setPrimaryKey(childTable, txConnection);
            commitToClearDropIfNecessary(txConnection);
        }

        MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(COLLECTIONS_UPDATE, queryableTableMap.getTable().getLogicalName()));

        // For a table created in this upgrade, nothing is added or populated and no index is
        // requested.
        if (newTable) {
            return Collections.emptySet();
        }
        return addCollectionIdColumnToChildren(queryableTableMap, newColumns, txConnection);
    }

    /**
     * One collection id column to fill, the column whose value it copies, and the column used to
     * pick rows in batches.
     */
    private static class CollectionIdPopulationStruct {
        public final Column collectionColumn;
        public final Column idColumn;
        public final Column selectorColumn;

        public CollectionIdPopulationStruct(Column collectionColumn, Column idColumn, Column selectorColumn) {
            this.collectionColumn = collectionColumn;
            this.idColumn = idColumn;
            this.selectorColumn = selectorColumn;
        }
    }

    /**
     * Add collection id columns to all child tables of this table map.  Also set up the
     * "collection id" indexes on these tables.
     * @param tableMap
     * @return the tables that need indexes on the new columns
     * @throws TeamRepositoryException
     */
    private Set<Table> addCollectionIdColumnToChildren(TableMap tableMap, List<IColumn> newColumns, Connection txConnection) throws TeamRepositoryException {
        // keep track of all tables holding a collection id column
        Set<Table> tablesRequiringIndexes = new HashSet<Table>();

        // Population data is grouped by the table holding the source id, so one UPDATE per table
        // can set several collection id columns.
        Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData = new HashMap<Table, List<CollectionIdPopulationStruct>>();

        // add the column to the direct multivalue children, so we get them all
        List<ChildTableMap> allChildren = new LinkedList<ChildTableMap>();
        // Multivalued features contributed by subclasses need the column as well.
        for (SubclassContributionMap subclassContributionMap : tableMap.getSubclassContributions()) {
            for (FeatureMap featureMap : subclassContributionMap.getFeatureMaps()) {
                if (featureMap instanceof MultivaluedFeatureMap) {
                    MultivaluedFeatureMap mvFeatureMap = (MultivaluedFeatureMap) featureMap;
                    ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
                    // Columns already added by the schema update are not added again, but their
                    // tables still count as needing indexes.
                    if (!newColumns.contains(columnMap.getColumn()) ) {
                        addCollectionIdColumn(mvFeatureMap, collectionIdPopulationData, txConnection);
                    }
                    tablesRequiringIndexes.add(mvFeatureMap.getCollectionIdColumn().getColumn().getTable());
                }
            }
        }

        // derive a list of all child tables
        tableMap.collectAllChildTables(allChildren);
        // now add the column to all child tables
        for (ChildTableMap child: allChildren) {
            // Every child table gets a collection id column, except where the schema update
            // already added it.
            MultivaluedFeatureMap mvFeatureMap = child.getFeatureMap();
            ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
            if (!newColumns.contains(columnMap.getColumn())) {
                addCollectionIdColumn(mvFeatureMap, collectionIdPopulationData, txConnection);
            }
            tablesRequiringIndexes.add(mvFeatureMap.getCollectionIdColumn().getColumn().getTable());
            // add any single-column index of this table that is on the collection id column
            for (Index index: child.getTable().getIndices()) {
                List<Column> columns = index.getColumns();
                if (columns.size() == 1) {
                    Column column = columns.get(0);
                    if (column.getName().equals(columnMap.getColumn().getName())) {
                        addIndex(index);
                    }
                }
            }
        }

        // Filling starts only after every column has been added.
        populateCollectionIdColumns(collectionIdPopulationData, txConnection);

        return tablesRequiringIndexes;
    }

    /**
     * Adds the collection id column as nullable with no default, commits when the provider needs
     * it, and records how the column is to be filled.
     */
    private void addCollectionIdColumn(MultivaluedFeatureMap mvFeatureMap, Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData, Connection txConnection)
            throws TeamRepositoryException {
        ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
        getProvider().addColumn(columnMap.getColumn(), null, null, true, txConnection);
        commitToClearDropIfNecessary(txConnection);
        gatherCollectionIdPopulationData(mvFeatureMap, columnMap.getColumn(), collectionIdPopulationData);
    }

    /**
     * Chooses by the kind of parent map the table to update and the columns to copy from and
     * select on: an item table or subclass contribution uses the root item id, a multivalued
     * parent uses its internal id, and a single-valued helper uses its internal id with the root's
     * state id as selector.
     */
    private void gatherCollectionIdPopulationData(MultivaluedFeatureMap mvFeatureMap, Column collectionColumn, Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData)
            throws TeamRepositoryException {
        Column idColumn;
        Column selectorColumn;
        Table table;

        AbstractORMap parent = mvFeatureMap.getParent();
        if (parent instanceof ItemTableMap) {
            ItemTableMap parentTableMap = (ItemTableMap) parent;
            table = parentTableMap.getTable();
            // If we're a direct child of the root item table, then we need to collect
            // the item structural feature from the handle
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
            FeatureMap childLinkFeatureMap = parentTableMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else if (parent instanceof MultivaluedFeatureMap) {
            MultivaluedFeatureMap mvParentMap = (MultivaluedFeatureMap) parent;
            table = mvParentMap.getTableMap().getTable();
            // If we're a direct child of another table, then we collect the internal id column...
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getHelper_InternalId();
            FeatureMap childLinkFeatureMap = mvParentMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else if (parent instanceof SingleValuedFeatureMap) {
            SingleValuedFeatureMap svParentMap = (SingleValuedFeatureMap) parent;
            ItemTableMap rootItemTableMap = (ItemTableMap) svParentMap.getParent();
            table = rootItemTableMap.getTable();
            // If we're a child of a single-valued helper, then we collect the internal id column
            // and select rows by the state id of the root item table
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getHelper_InternalId();
            FeatureMap childLinkFeatureMap = svParentMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            EStructuralFeature selectorFeature = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
            FeatureMap selectorFeatureMap = rootItemTableMap.getFeatureMap(selectorFeature);
            ColumnMap selectorColumnMap = selectorFeatureMap.getFirstAttributeColumn();
            selectorColumn = selectorColumnMap.getColumn();
        } else if (parent instanceof SubclassContributionMap) {
            SubclassContributionMap scParentMap = (SubclassContributionMap) parent;
            ItemTableMap rootItemTableMap = (ItemTableMap) scParentMap.getParent();
            table = rootItemTableMap.getTable();
            // If we're a child of a subclass contribution, then we collect the item id column of the root item table
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
            FeatureMap childLinkFeatureMap = rootItemTableMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else {
            // Any other parent kind aborts the whole update.
            throw new TeamRepositoryException("Unexpected parent: " + parent.toString());
        }

        // Groups structs per table so populateCollectionIdColumns can issue one statement per
        // table.
        List<CollectionIdPopulationStruct> structs = collectionIdPopulationData.get(table);
        if (structs == null) {
            structs = new LinkedList<CollectionIdPopulationStruct>();
            collectionIdPopulationData.put(table, structs);
        }
        structs.add(new CollectionIdPopulationStruct(collectionColumn, idColumn, selectorColumn));
    }

    private void populateCollectionIdColumns(Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData, Connection txConnection)
            throws TeamRepositoryException {
        for (Map.Entry<Table, List<CollectionIdPopulationStruct>> singleTableData : collectionIdPopulationData.entrySet()) {
            Table table = singleTableData.getKey();
            // Small tables, or every table when the batch size is 0, are filled with one UPDATE;
            // larger ones in committed batches.
            if (isTableSmallEnoughToPopulateCollectionIdInOneShot(table, txConnection)) {
                populateCollectionIdColumnsForTableSimple(table, singleTableData.getValue(), txConnection);
            } else {
                populateCollectionIdColumnsForTableBatched(table, singleTableData.getValue(), txConnection);
            }
        }
    }

    /**
     * A batch size of 0 means one shot for every table. Otherwise the rows are counted: with size
     * 1000, a table of 800 rows is filled in one shot and one of 5000 rows in batches.
     */
    private boolean isTableSmallEnoughToPopulateCollectionIdInOneShot(Table table, Connection txConnection) throws TeamRepositoryException {
        int batchSize = getPopulateCollectionIdBatchSize();
        if (batchSize == 0) {
            return true;
        }

        // Figure out our table size
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select count(*) from ").append(table.getQualifiedName());
        String sql = sqlBuilder.toString();
        PreparedStatement statement = null;
        ResultSet result = null;
        int tableSize;
        try {
            statement = txConnection.prepareStatement(sql);
            result = statement.executeQuery();
            if (! result.next()) {
                throw new TeamRepositoryException("Unexpected empty result");
            }
            tableSize = result.getInt(1);
            if (result.next()) {
                throw new TeamRepositoryException("Unexpected number of results");
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            DbUtil.close(result);
            DbUtil.close(statement);
        }

        if (tableSize <= batchSize) {
            return true;
        }
        return false;
    }

    /**
     * The system property wins when set; -1 means unset. Unset, the size is 0 (one shot) when
     * disabling transaction logging is enabled and the provider supports it, and 1000 otherwise.
     */
    private int getPopulateCollectionIdBatchSize() {
        int batchSize = Integer.getInteger("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.configAwarePopulateCollectionIdBatchSize", -1); //$NON-NLS-1$
        if (batchSize == -1) { // the normal case
            if (isDisablingTxnLoggingForCollectionIdPopulationEnabled() && getProvider().supportsDisablingLoggingOnCurrentTransaction()) {
                return 0;
            }
            return 1000;
        }
        return batchSize;
    }

    /**
     * Defaults to "true"; Boolean.valueOf makes any value other than "true", in any case, mean
     * false.
     */
    private boolean isDisablingTxnLoggingForCollectionIdPopulationEnabled() {
        return Boolean.valueOf(System.getProperty("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.isDisablingTxnLoggingForCollectionIdPopulationEnabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Sets every collection column of the table from its id column in a single UPDATE with no
     * WHERE clause, with transaction logging disabled and a commit before logging is re-enabled.
     * E.g. two structs give "update T set C1=ID, C2=ID".
     */
    private void populateCollectionIdColumnsForTableSimple(Table table, List<CollectionIdPopulationStruct> columnsList, Connection txConnection) throws TeamRepositoryException {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update ").append(table.getQualifiedName()).append(" set ");
        boolean first = true;
        for (CollectionIdPopulationStruct columns: columnsList) {
            if (first) {
                first = false;
            } else {
                sqlBuilder.append(", ");
            }
            // Column names are resolved from logical names through the target table.
            sqlBuilder.append(table.getColumnName(columns.collectionColumn.getLogicalName())).append("=").append(table.getColumnName(columns.idColumn.getLogicalName()));
        }

        PreparedStatement statement = null;
        try {
            getProvider().disableLoggingOnCurrentTransaction(table.getQualifiedName(), txConnection);
            try {
                statement = txConnection.prepareStatement(sqlBuilder.toString());
                statement.executeUpdate();
                statement.close();
                txConnection.commit();
            } finally {
                getProvider().reenableLogging(table.getQualifiedName(), txConnection);
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            DbUtil.close(statement);
        }
    }


    /**
     * Repeats one UPDATE limited to a batch of rows whose first collection column is still NULL,
     * committing after each, until an execution changes no rows.
     */
    private void populateCollectionIdColumnsForTableBatched(Table table, List<CollectionIdPopulationStruct> columnsList, Connection txConnection) throws TeamRepositoryException {
        // The provider supplies whichever row-limiting clause its SQL dialect uses; all three are
        // built from the same batch size.
        String topNRows = getProvider().topNClause(getPopulateCollectionIdBatchSize());
        String maxRowNum = getProvider().maxRowNumClause(getPopulateCollectionIdBatchSize());
        String fetchFirstNRows = getProvider().fetchFirstNRowsClause(getPopulateCollectionIdBatchSize());
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update ").append(table.getQualifiedName()).append(" set ");
        boolean first = true;
        for (CollectionIdPopulationStruct columns: columnsList) {
            if (first) {
                first = false;
            } else {
                sqlBuilder.append(", ");
            }
            sqlBuilder.append(table.getColumnName(columns.collectionColumn.getLogicalName())).append("=").append(table.getColumnName(columns.idColumn.getLogicalName()));
        }
        // All structs share the table, so the selector and the NULL test come from the first one;
        // gatherCollectionIdPopulationData adds a struct whenever it creates a list, so the list
        // is never empty.
        CollectionIdPopulationStruct selectionColumns = columnsList.get(0); // numerous columns, so just get the selection column from the first
        sqlBuilder.append(" where ").append(table.getColumnName(selectionColumns.selectorColumn.getLogicalName()))
                  .append(" in (select ").append(topNRows).append(table.getColumnName(selectionColumns.selectorColumn.getLogicalName()))
                  .append(" from ").append(table.getQualifiedName()).append(" where ").append(table.getColumnName(selectionColumns.collectionColumn.getLogicalName()))
                  .append(" is null ").append(maxRowNum).append(fetchFirstNRows).append(")");
        PreparedStatement statement = null;
        try {
            int rowsUpdated;
            // Each pass fills a batch so its rows no longer match "is null", and the next pass
            // picks the following rows.
            do {
                statement = txConnection.prepareStatement(sqlBuilder.toString());
                rowsUpdated = statement.executeUpdate();
                txConnection.commit();
                statement.close();
            } while (rowsUpdated > 0);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            DbUtil.close(statement);
        }
    }

    /**
     * Adds one row to each batch: the version row insert, an optional delete from the currents
     * table by item id, and an optional item states update setting the key to the state id for
     * that item.
     */
    private void moveRow(PreparedStatement insertPS, PreparedStatement deletePS, PreparedStatement fixPS,
            UUID rootStreamId, String itemId, String stateId, java.sql.Timestamp modified, IDbProvider provider) throws SQLException {
        insertPS.setString(1, itemId);
        insertPS.setString(2, stateId);
        insertPS.setString(3, rootStreamId.getUuidValue());
        provider.setTimestampArg(insertPS, 4, modified);
        insertPS.addBatch();
        if (deletePS != null) {
            deletePS.setString(1, itemId);
            deletePS.addBatch();
        }
        if (fixPS != null) {
            fixPS.setString(1, stateId);
            fixPS.setString(2, itemId);
            fixPS.addBatch();
        }
    }

    /**
     * Executes the batches in insert, delete, update order; commits are left to the caller.
     */
    private void finishBatch(PreparedStatement insertPS, PreparedStatement deletePS, PreparedStatement fixPS) throws SQLException {
        insertPS.executeBatch();
        if (deletePS != null) {
            deletePS.executeBatch();
        }
        if (fixPS != null) {
            fixPS.executeBatch();
        }
    }


    /**
     * Converts index/totalSize to a percentage rounded to the nearest 10 and logs it only when it
     * passes the last logged step; e.g. 46 of 100 gives 46, then (46+5)/10*10 = 50. totalSize must
     * be positive; both callers pass a count of at least one.
     */
    private int updateProgress(int totalSize, Integer index, int lastProgress) {
        int progress = 100 * index / totalSize;
        progress = ((progress + 5) / 10) * 10;
        if (progress > lastProgress) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(VTABLE_PROGRESS, Integer.valueOf(progress), index, Integer.valueOf(totalSize)));
            lastProgress = progress;
        }
        return lastProgress;
    }

    /**
     * Keeps the per-type step in progressData and writes a throughput row whenever a new step was
     * logged or more than 900,000 ms, i.e. 15 minutes, passed since the last one.
     */
    private void updateProgress(ItemTypeProgress progressData) {
        int lastReportedProgress =updateProgress(progressData.totalRowsToMove, Integer.valueOf(progressData.totalCompleted), progressData.lastReportedProgress);
        boolean progressUpdated = lastReportedProgress > progressData.lastReportedProgress;
        if (progressUpdated) {
            progressData.lastReportedProgress = lastReportedProgress;
        }

        long timeElapsedSinceLastThroughputReported = System.currentTimeMillis() -  totalProgressData.throughputLastLogged;
        if (progressUpdated || timeElapsedSinceLastThroughputReported > 15 * 60 * 1000) {
            logThroughput(progressData);
        }
    }

    /**
     * Returns one configuration id per context: the homeless id for null, the cached
     * configuration's id when present, otherwise a newly created configuration that is cached for
     * later rows.
     */
    private UUID getConfigForContext(UUID contextId) {
        if (contextId == null) {
            return CONFIGURATION_FOR_HOMELESS_ITEMS;
        }
        IConfiguration cachedConfig = (IConfiguration) contextToConfigCache.get(contextId);
        if (cachedConfig != null) {
            return cachedConfig.getItemId();
        }
        IConfiguration config = createConfig(contextId);
        contextToConfigCache.put(contextId, config);
        return config.getItemId();
    }

    /**
     * REPOSITORY_URI and the oldest version equal literals written inline in getItemStatesTable,
     * verifyNoTablesRemoved and verifyDbVersionIsNotTooOld.
     */
    private static final String REPOSITORY_URI = "com.ibm.team.repository"; //$NON-NLS-1$
    private static final int OLDEST_ALLOWABLE_REPOSITORY_MODEL_VERSION = 28;

    /**
     * Builds an unsaved configuration with a fresh item id, the given context and a unique
     * creation timestamp, plus a component whose project area is the context. The component goes
     * into components; the caller of createAndPopulateVersionTables saves both.
     */
    private IConfiguration createConfig(UUID contextId) {
        // Create configuration
        IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
        config.setName("Unnamed configuration created during migration - 1");
        config.setContextId(IContext.PUBLIC);
        // The item id is set before the timestamp is taken, because the timestamp provider is
        // keyed by that id.
        UUID itemId = UUID.generate();
        ((ItemHandle) config).setItemId(itemId);

        ((Configuration) config).setContext(contextId);
        ((Configuration) config).setCreationTime(UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(config.getItemId()));
        // Create component
        IComponent component = (IComponent) IComponent.ITEM_TYPE.createItem();
        component.setContextId(IContext.PUBLIC);
        // Location strings serve as ids; getLocation falls back to a random UUID string when none
        // can be computed.
        component.setId(getLocation(component));
        ((Component) component).setProjectAreaId(contextId);
        components.add(component);

        // Add both to configuration
        ((Configuration) config).setId(getLocation(config));
        ((Configuration) config).setComponent(component);
        getPLEEnablementCache().addDisabledConfiguration(config);
        return config;
    }

    private PLEEnablementCache getPLEEnablementCache() {
    	return getService(IPLEEnablementCacheProvider.class).getPLEEnablementCache();
    }

    /**
     * Location of the item under the server's public URI root; an empty result or any exception
     * yields a random UUID string, so an id is still produced.
     */
    private String getLocation(IItem item) {
        try {
            String repositoryURI = getBaseServerDescriptionService().getPublicUriRoot();
            String location = Location.itemLocation(item, repositoryURI).toString();
            if (location != null && location.length() != 0) {
                return location;
            } else {
                logger.debug("Empty location for component = " + item + ", repository URI = " + repositoryURI);
                // we won't have a meaningful location
                return UUID.generate().getUuidValue();
            }
        } catch (Exception e) {
            logger.debug("Error computing location of " + item, e);
            // we won't have a meaningful location
            return UUID.generate().getUuidValue();
        }
    }

    /**
     * Resolves an item's context: first a premapped context for its pivot value, then the
     * handler's answer for an item handle without state. A missing handler or a null answer is
     * logged to the skipped-items logger and gives null.
     */
    private UUID getContextId(
            String itemId,
            VersionTableMigrationData data,
            Map<IMigrationHandler, Map<Object,UUID>> premappedConfigurationCache,
            Object pivotData)
    throws TeamRepositoryException {
        // check for premapped configuration id
        UUID itemUUID = UUID.valueOf(itemId);
        UUID premappedId;
        // Premapped lookups need both a pivot value and a handler; the handler's map is loaded
        // once and cached per handler.
        if (pivotData != null && data.migrationHandler != null) {
            Map<Object,UUID> premappedConfigs = premappedConfigurationCache.get(data.migrationHandler);
            if (premappedConfigs == null) {
                MigrationEventDispatcher.INSTANCE.fireBeginLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
                premappedConfigs = data.migrationHandler.getPremappedContextsForConfigurationAwareItems();
                MigrationEventDispatcher.INSTANCE.fireEndLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
                premappedConfigurationCache.put(data.migrationHandler, premappedConfigs);
            }
            premappedId = premappedConfigs.get(pivotData);
        } else {
            premappedId = null;
        }

        if (premappedId != null) {
            return premappedId;
        }
        ItemType type = ItemUtil.itemTypeFor(data.eClass);

        if (data.migrationHandler == null) {
            return noConfigurationFound("No migration handler found for item " + itemId
                                        + " of type " + type.getNamespaceURI() + "/" + type.getName());
        }

        // The handle carries only type and item id; the state argument is null.
        ItemHandle itemHandle = ItemUtil.createItemHandle(type, itemUUID, null);
        UUID computedContextId = data.migrationHandler.getContextIdForConfigurationAwareItem(itemHandle, pivotData);

        if (computedContextId == null) {
            return noConfigurationFound("Migration handler did not return any context id for item " + itemId
                                        + " of type " + type.getNamespaceURI() + "/" + type.getName());
        }
        return computedContextId;
    }

    /**
     * Logs why the item has no configuration and returns null, so the row is counted as skipped
     * and moved under the homeless configuration.
     */
    private UUID noConfigurationFound(String message) throws TeamRepositoryException {
        skippedItemsLogger.info(message);
        // the item is skipped and the other rows are processed
        return null;
    }

    /**
     * Moves the rows of each EClass sharing a version table, grouped by package URI so each
     * handler's package cache can be released once its classes are done. The HashMap gives no
     * fixed package order.
     */
    private void moveVersionRows(
            Connection txConnection,
            Map<EClass, VersionTableMigrationData> migrationDataCache,
            Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache,
            List<EClass> eClasses,
            final ITable newVersionTable,
            final boolean isSimple,
            final List<IItemType> newConfigAwareTypes
    ) throws TeamRepositoryException {
        Map<String, List<EClass>> sortedEClassesByPackageUri = new HashMap<String, List<EClass>>();
        for (EClass eClass : eClasses) {
            EPackage ePackage = eClass.getEPackage();
            String packageURI = ePackage.getNsURI();
            List<EClass> eClasses4pkg = sortedEClassesByPackageUri.get(packageURI);
            if (eClasses4pkg == null) {
                eClasses4pkg = new ArrayList<EClass>();
                sortedEClassesByPackageUri.put(packageURI, eClasses4pkg);
            }
            eClasses4pkg.add(eClass);
        }

        for (Map.Entry<String, List<EClass>> packageEntry : sortedEClassesByPackageUri.entrySet()) {
            String ePkg = (String) packageEntry.getKey();
            try {
                for (EClass eClass : packageEntry.getValue()) {
                    // Migration data is built once per EClass and reused across tables.
                    VersionTableMigrationData data = getVersionTableMigrationData(eClass, migrationDataCache);

                    // skip empty tables
                    ItemType itemType = ItemUtil.itemTypeFor(eClass);
                    // The count sizes the progress reporting; a zero count skips the move but
                    // still fires the begin and end events.
                    int totalRowsToMove = getRowDataCountForEClass(txConnection, eClass);

                    MigrationEventDispatcher.INSTANCE.fireBeginMoveVersionRowEvent(itemType.getName(), totalRowsToMove);

                    // Throughput is logged once more at the end of each moved type, and the
                    // skipped count is reported only when positive.
                    if (totalRowsToMove > 0) {
                        ItemTypeProgress progressData = new ItemTypeProgress(itemType, totalRowsToMove);
                        doMoveVersionRows(txConnection, eClass, newVersionTable, data, premappedConfigurationCache, progressData, newConfigAwareTypes, isSimple);

                        logThroughput(progressData);
                        if (progressData.totalSkipped > 0) {
                            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(VTABLE_ITEMS_SKIPPED,
                                                                                    Integer.valueOf(progressData.totalSkipped), new Object[0]));
                        }

                        // Per-type handler data is released after each moved type.
                        if (data.migrationHandler != null) {
                            data.migrationHandler.cleanupMigrationDataCacheForType(itemType);
                        }
                    }

                    MigrationEventDispatcher.INSTANCE.fireEndMoveVersionRowEvent();
                }

                // Clean up the migration data cache
                IMigrationHandler migrationHandler = getDispatcher().getMigrationHandler(ePkg);
                if (migrationHandler != null) {
                    migrationHandler.cleanupMigrationDataCacheForPackage(ePkg);
                }
            } catch (SQLException e) {
                // SQL failures from counting or moving are wrapped and end the whole population.
                throw TeamRepositoryExceptionHelper.wrapException(e);
            }
        }
    }

    /**
     * Builds the migration data on first use, which throws for a class with two marked features,
     * and returns the cached instance afterwards.
     */
    private VersionTableMigrationData getVersionTableMigrationData(EClass eClass,
            Map<EClass, VersionTableMigrationData> migrationDataCache)
            throws TeamRepositoryException {
       if (!migrationDataCache.containsKey(eClass)) {
           migrationDataCache.put(eClass, new VersionTableMigrationData(eClass));
       }
       return migrationDataCache.get(eClass);
   }

    /**
     * Prefers the declared literal, then the default object's toString, else null.
     */
    private String getDefaultValueString(EStructuralFeature structuralFeature) {
        String defaultLiteral = structuralFeature.getDefaultValueLiteral();
        if (defaultLiteral != null) {
            return defaultLiteral;
        }

        Object defaultObject = structuralFeature.getDefaultValue();
        if (defaultObject != null) {
            return defaultObject.toString();
        }
        return null;
    }

    /*
     * Analyses the evolutions needed by the system
     * @param allPackages All EPackages of the system. This may contain packages which will not produce any changes to the existing system.
     */
    protected ModelUpdateData analyzeModelEvolutions(Connection connection, EPackage[] allPackages, boolean findUpdatesOnly, boolean skipColumnNarrowing) throws TeamRepositoryException {
        // Refuses to proceed when the marker says the database was configuration aware but the
        // server no longer is.
        checkForIllegalEvolutionAwayFromConfigAware();

        ModelUpdateData updates = new ModelUpdateData();
        // Package URIs from the package map; schemas without a URI are recorded as contributed
        // schemas on updates.
        Map<String, String> packageURIToSchemaName = getInstalledPackages(connection, updates);
        for (EPackage aPackage : allPackages) {
            String packageURI = aPackage.getNsURI();

            // Known packages are analyzed in full; unknown ones are queued for installation with a
            // new server version record and a null old version.
            if (packageURIToSchemaName.containsKey(packageURI)) {
                 //update the type definitions
                findModelEvolutions(updates, aPackage, connection, findUpdatesOnly, skipColumnNarrowing);
            } else {
                //insert new Server Version Record (it will have a null Old Version)
                updates.addUninstalledPackageURI(packageURI);
                updates.addNewServerVersionRecord(packageURI);
                updates.addNullOldVersionRecord(packageURI);
            }
        }
        // Every error from all packages is logged before the single exception, so one run reports
        // all illegal evolutions together.
        if (updates.didErrorOccur()) {
            for (String errorMessage : updates.getErrorMessages()) {
                modelEvolutionLogger.error(errorMessage);
            }

            throw new TeamRepositoryException(ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG);
        }

        return updates;
    }

    private void checkForIllegalEvolutionAwayFromConfigAware() throws TeamRepositoryException {
        // Only a change from aware to unaware is rejected.
        if (isConfigAwareMarkerPresent() && !SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            modelEvolutionLogger.error(ILLEGAL_MODEL_EVOLUTION_MAY_NOT_BECOME_CONFIGURATION_UNAWARE);
            throw new TeamRepositoryException(ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG);
        }
    }

    /**
     * Retrieves the package URIs of all installed Bundles. Schemas without a
     * package URI are recorded as contributed schemas in the update data.
     *
     * @param txConnection The connection to look for the data
     * @param updates the update data to be updated
     * @return A mapping between the PackageURI and the Schema name
     * @throws TeamRepositoryException
     */
    private Map<String, String> getInstalledPackages(Connection txConnection, ModelUpdateData updates) throws TeamRepositoryException {
        // Reads schema name and package URI pairs from the package map, except the master schema's
        // own row.
        IPersistentMappingService mappingService = getPersistentMappingService();
        Schema masterSchema = mappingService.getSchema();
        Map<String, String> packageURIToSchema = new HashMap<String, String>(20);
        try {
            // Rows come in descending ORDER, so if a URI appears twice, the last row read, with
            // the lower ORDER, wins in the map.
            String query =  String.format(Locale.ENGLISH, "SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {%s} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC", getQualifiedLogicalPackageMap(masterSchema));
            RepositoryQueryRewriter queryRewriter = new RepositoryQueryRewriter(masterSchema);
            PreparedStatement statement = txConnection.prepareStatement(queryRewriter.rewriteQuery(query));
            try {
                statement.setString(1, masterSchema.getDbName());
                ResultSet set = statement.executeQuery();
                try {
                    while (set.next()) {
                        String schema = set.getString(1);
                        String packageURI = set.getString(2);

                        if (packageURI == null) {
                            updates.addContributedSchema(schema);
                        } else {
                            packageURIToSchema.put(packageURI, schema);
                        }
                    }
                    return packageURIToSchema;
                } finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }

    /**
     * Qualified logical name used inside the braces of the package map query; e.g. schema "S" and
     * table "PM" give "S.PM".
     */
    protected String getQualifiedLogicalPackageMap(Schema schema) {
        Table pacakgeMapTable = schema.getTable("PACKAGE_MAP");
        String packageMapTableLogicalName = pacakgeMapTable.getLogicalName();
        return schema.getLogicalName() + "." + packageMapTableLogicalName;
    }

    /**
     * Rebuilds a table's primary key from the model: drop the key, drop any index duplicating it,
     * set the key again, committing between steps where the provider needs it. Missing tables are
     * skipped.
     */
    private void fixupPrimaryKeys(Table table, Connection connection) throws TeamRepositoryException {
        if (getProvider().doesTableExist(table, connection)) {
            getProvider().dropPrimaryKey(table, connection);
            commitToClearDropIfNecessary(connection);
            doDropIndexSameAsPrimaryKey(table, table.getSchema().getName(), connection);
            commitToClearDropIfNecessary(connection);
            getProvider().setPrimaryKey(table, connection);
            commitToClearDropIfNecessary(connection);
        }
    }

    /**
     * detectModelIncrement must run before the per-class checks, because they consult
     * hasServerVersionRecordIncremented for this package.
     */
    private void findModelEvolutions(ModelUpdateData updates, EPackage aPackage, Connection connection, boolean findUpdatesOnly, boolean skipColumnNarrowing) throws TeamRepositoryException {
        ISchema schema = getSchema(aPackage.getNsURI());

        verifyNoTablesRemoved(updates, schema, connection, aPackage);
        detectModelIncrement(updates, aPackage, connection);
        findIndexEvolutionsForSchema(updates, aPackage, connection);

        for (EClassifier eClassifier : aPackage.getEClassifiers()) {
            if (eClassifier instanceof EClass) {
                EClass aClass = (EClass) eClassifier;
                findModelEvolutionsForEClass(updates, aClass, aPackage, connection, findUpdatesOnly, skipColumnNarrowing);
            }
        }
    }

    /**
     * Check that no tables have been removed from a model package.
     *
     * Every table present in the model's schema in the database that is no
     * longer part of the model adds an error message to the update data.
     *
     * @param updates the update data to be updated
     * @param schema the model's schema descriptor
     * @param connection
     * @param aPackage the model package
     */
    private void verifyNoTablesRemoved(ModelUpdateData updates, ISchema schema, Connection connection, EPackage aPackage) {
        // A failure listing the tables becomes an error message instead of an exception, and the
        // check stops for this package.
        Collection<String> tableNames = null;
        try {
            tableNames = getTablesInSchema(schema, connection);
        } catch (TeamRepositoryException e) {
            updates.addErrorMessage(e.getMessage());
            return;
        }
        for (String tableName : tableNames) {
            boolean found = false;
            for (ITable table : schema.getTables()) {
                if (tableName.equalsIgnoreCase(table.getName())) {
                    found = true;
                    break;
                }
            }

            // Any database table with no model table of the same name, compared
            // case-insensitively, is an error, except the contributor table of the repository
            // package.
            if (!found) {
                // The Contributor table of the repository package may be missing without an error
                if (!(aPackage.getNsURI().equals("com.ibm.team.repository") &&
                      tableName.equals(getMappingService().getTableMapForEClass(RepositoryPackage.eINSTANCE.getContributor()).getDbName()))) {
                    String msg = NLS
                            .bind(
                                    ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG,
                                    tableName, new Object[] { schema.getName() });
                    updates.addErrorMessage(msg);
                }
            }
        }
    }

    /**
     * Compares the model version with the recorded one. A higher model version gets the too-old
     * check and a record update; a lower one is an error; equal does nothing. Without a record, a
     * new one with a null old version is queued.
     */
    private void detectModelIncrement(ModelUpdateData updates, EPackage pkg,
            Connection conn) throws TeamRepositoryException {

        final String modelVersionString = getComponentService().getModelVersion(pkg);

        // sanity check the version number against the current record in the DB. When the model version is greater,
        // add a version record update to the updates collection. If the DB version is greater than the model
        // version, add a specific message saying we can't go backwards.
        final String uri = pkg.getNsURI();
        final ServerVersionRecord svr = getServerVersionRecord(uri, conn);

        if (svr != null) {
            final String dbVersionString = svr.getVerticalVersion();

            // VersionStringComparator decides the order; e.g. model "30" against database "29"
            // compares greater.
            final int comparison = new VersionStringComparator().compare(modelVersionString, dbVersionString);
            if (comparison > 0) {
                verifyDbVersionIsNotTooOld(uri, dbVersionString); //Check that the db model is not to old. i.e. the Minimum supported
                updates.addServerVersionRecordUpdate(uri, modelVersionString, dbVersionString);
            } else if (comparison < 0) {
                String msg = NLS.bind(
                    ILLEGAL_MODEL_EVOLUTION_MODEL_WENT_BACKWARDS_MSG,
                    uri, new Object[] { dbVersionString, modelVersionString });
                updates.addErrorMessage(msg);
            }
        } else {
            // no server version record exists
            updates.addNewServerVersionRecord(uri);
            updates.addNullOldVersionRecord(uri);
        }
    }

    /**
     * Gets the current Server Version Record for a specific package (identified by its namespace)
     */
    private ServerVersionRecord getServerVersionRecord(String packageId, Connection conn) throws TeamRepositoryException {


        // Fetches every server version record on each call and returns the first whose vertical id
        // equals the package URI, or null.
        List<UUID> serverVersionRecordIDs = getServerVersionRecordIDs();

        if (serverVersionRecordIDs.size() > 0) {
            // fetch Server Version Records by their IDs
            UUID[] itemHandles = (UUID[]) serverVersionRecordIDs.toArray(new UUID[serverVersionRecordIDs.size()]);
            Item[] items = getSVRMediatorService().fetchMultipleCurrents(conn, itemHandles, null);

            for (Item item : items) {
                ServerVersionRecord svr = (ServerVersionRecord) item;
                if (packageId.equals(svr.getVerticalId())) {
                    return svr;
                }
            }
        }

        return null;
    }

    /**
     * Collects the item ids of all server version records; the result is closed even when reading
     * fails.
     */
    private List<UUID> getServerVersionRecordIDs() throws TeamRepositoryException {
        // Build a query to find all IDs for Server Version Records
        IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();
        IItemQueryResult aResult = getQueryService().queryItems( allServerVersionRecordsQuery, IServerQueryService.EMPTY_PARAMETERS);
        try {
            List<UUID> serverVersionRecordIDs = new ArrayList<UUID>(100); //The list of IDs will have all server version records of all bundles when new bundles are installed
            while (aResult.hasNext()) {
                serverVersionRecordIDs.add(aResult.nextHandle().getItemId());
            }
            return serverVersionRecordIDs;
        } finally {
            aResult.close();
        }
    }

    /**
     * Builds a query to find all Server Version Records
     *
     * @return a query for this service
     */
    private IItemQuery createAllServerVersionRecordsQuery()
    {
        // The root query model with no filter selects every server version record.
        BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel serverVersionRecordQueryModel = BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT;
        IItemQuery allServerVersionRecordsQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(serverVersionRecordQueryModel);
        return allServerVersionRecordsQuery;
    }

    private void verifyDbVersionIsNotTooOld(String uri, String dbVersionString)
            throws TeamRepositoryException {
        // Only the repository package has a minimum; its version must parse as an integer, so "27"
        // fails and "28" passes.
        if (!"com.ibm.team.repository".equals(uri)) {
            return;
        }

        // A non-numeric version string throws NumberFormatException here.
        Integer dbVersion = Integer.valueOf(dbVersionString);
        //The minimum supported DB version is 28
        if (dbVersion < 28) {
            String message = ERROR_SOURCE_DATABASE_IS_TOO_OLD;
            throw new TeamRepositoryException(message);
        }
    } //$NON-NLS-1$
    

    
    private void findIndexEvolutionsForSchema(ModelUpdateData updates, EPackage aPackage,
                                              Connection connection)
	throws TeamRepositoryException {
	
	for (EClassifier eClassifier : aPackage.getEClassifiers()) {
            if (eClassifier instanceof EClass) {
		EClass aClass = (EClass) eClassifier;
		findIndexEvolutionsForEClass(updates, aClass, connection);
            }
	}
	
    }
    
    /**
     * Missing indexes are recorded for later creation; an index unique in the model but not in the
     * database is an error; one unique only in the database is dropped and recreated right away
     * during analysis, so this also happens when only finding updates.
     */
    private void findIndexEvolutionsForEClass(ModelUpdateData updates, EClass aClass,
                                              Connection connection)
	throws TeamRepositoryException {
	
	// The contributor class is skipped here as in the other checks.
	if (isContributorClass(aClass))
	    return;

	ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
	if (classMap == null) {
	    return;
	}
	
	Table table = classMap.getTable();
	for (Iterator iterator = table.getIndices().iterator(); iterator.hasNext();) {
	    IIndex index = (IIndex) iterator.next();
	    if (!getProvider().doesIndexExist(index, connection)) {
		updates.addUpdatedIndex(index);
	    } else {
		boolean modelIndexIsUnique = index.isUnique();
		boolean dbIndexIsUnique = getProvider().isIndexUnique(index, connection);
		if (!dbIndexIsUnique && modelIndexIsUnique) {
		    // An existing index may not be made unique
		    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_MAY_NOT_MAKE_ATTRIB_UNIQUE, 
					  index.getName());
		    updates.addErrorMessage(msg);
		} else if (dbIndexIsUnique && !modelIndexIsUnique) {
		    dropIndex(index);
		    addIndex(index);
		}
	    }

	}
	
    }

    /**
     * Identity comparison with the repository package's contributor EClass.
     */
    private boolean isContributorClass(EClass aClass) {
	if (aClass == RepositoryPackage.eINSTANCE.getContributor())
	    return true;
	return false;
    }

    /**
     * Checks the class's own table, then its reference and helper collection tables, then whether
     * it became configuration aware. Classes without a table map are skipped.
     */
    private void findModelEvolutionsForEClass(ModelUpdateData updates,
                                              EClass aClass, EPackage aPackage, Connection connection,
                                              boolean findUpdatesOnly, boolean skipColumnNarrowing)
	throws TeamRepositoryException {
	
	ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
	if (classMap == null) {
	    return;
	}
	
	Table table = classMap.getTable();
	findTableEvolutions(updates, aPackage, table, aClass, connection, findUpdatesOnly, skipColumnNarrowing);
	
	for (ChildTableMap eachMap : getItemTableMapChildren(classMap, aClass)) {
	    if (eachMap.isReferenceCollection() || eachMap.isHelperCollection()) {
		findCollectionEvolutions(updates, aClass, aPackage, eachMap, table, connection,
					 skipColumnNarrowing);
	    }
	}
	
	findEClassesMadeConfigAware(updates, aClass, classMap, connection);	
	
    }

    /**
     * Returns true for a new type. Existing table: removed-attribute check, per-feature map
     * element checks, then a primary key rebuild unless only finding updates. Missing table:
     * requires a version bump and a type declaration, then records the table as new.
     */
    private boolean findTableEvolutions(ModelUpdateData updates, EPackage aPackage,
                                        Table table, EClass eClass,
                                        Connection connection, boolean findUpdatesOnly,
                                        boolean skipColumnNarrowing)
	throws TeamRepositoryException {
	
	if (getProvider().doesTableOrViewExist(table, connection, true)) {
	    // if table exists, go find the evolutions
	    
	    List<String> namesInDb = getProvider().getColumnNames(table, connection);
	    
	    // An attribute can't just be removed from an existing type
	    verifyNoAttributesRemoved(updates, namesInDb, table, eClass);
	    
	    AbstractORMap tableMap = getMappingService().getTableMapForEClass(eClass);

            // Helper features are taken here only when single-valued; multi-valued helpers are
            // checked through findCollectionEvolutions.
            for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {

		List<MapElement> mapElements = getMapsForFeature(feature, tableMap, false);
		for (MapElement mapElement : mapElements) {
		    findMapElementEvolutions(updates, aPackage, eClass, feature, connection, namesInDb,
					     mapElement, skipColumnNarrowing);
		}
            }
		
	    // In a full update existing tables have their primary key rebuilt from the model.
	    if (!findUpdatesOnly) {
		// Attempt primary key fixup on existing tables
		fixupPrimaryKeys(table, connection);
	    }
	    return false;
	} else {
	    // this is a new type
	
	    // first verify that the model has been declared
	    verifyModelHasIncremented(updates, aPackage);
	    
	    // Now we need to verify that the new table has been declared
	    verifyNewTableDeclaration(updates, eClass, aPackage.getNsURI());
	    // Recording the table does not stop the errors above from failing the analysis.
	    updates.addNewTableForNewType(table, eClass);
	    
	    return true;
	}
	
    }
    
    private void verifyNoAttributesRemoved(ModelUpdateData updates, List<String> namesInDb, Table table, 
	    			EClass eClass) {
	
	// The contributor class is exempt.
	if (isContributorClass(eClass))
	    return;
	
	// Every column present in the database but not in the model table is reported; names are
	// compared exactly.
	List<String> namesInModel = getColumnNamesFromModel(table);
	for (String nameInDb : namesInDb) {
	    if (!namesInModel.contains(nameInDb)) {
		// error. attribute removed from existing type
		String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_ATTRIB_REMOVED_MSG, 
				      nameInDb, eClass.getName());
		updates.addErrorMessage(msg);
	    }
	}
	
    }
    
    private List<String> getColumnNamesFromModel(ITable table) {
        
        List<String> columnNames = new ArrayList<String>(table.getColumns().size());
        for (IColumn col : table.getColumns()) {
            columnNames.add(col.getName());
        }
        return columnNames;
        
    }
    
    private List<MapElement> getMapsForFeature(EStructuralFeature feature, 
						AbstractORMap tableMap, boolean lookingForMv)
	throws TeamRepositoryException {
	
	// A feature with no map yields an empty, immutable list.
	FeatureMap featureMap = tableMap.getFeatureMap(feature);
	if (featureMap == null) {
	    return Collections.EMPTY_LIST;
	}
	
	return getMapsForFeatureMap(featureMap, lookingForMv);
    }
    
    private List<MapElement> getMapsForFeatureMap(FeatureMap featureMap, boolean lookingForMv)
	throws TeamRepositoryException {
	
	// Returns the map elements that represent the feature: item refs give their table map if many,
	// else their columns plus the single location column; helper refs give their table and inner
	// columns, recursing into single-valued inner helpers; attributes give their first column.
	List<MapElement> mapElements = new ArrayList<MapElement>(2);
	
	if (featureMap.isItemRef()) {

	    if (featureMap.isMany()) {
		mapElements.add(featureMap.getTableMap());
	    } else {
		mapElements.addAll(featureMap.getColumnMaps());
		
		List<FeatureMap> subFeatures = featureMap.getFeatureMaps();
		// A single item reference must have exactly one sub-feature with exactly one column;
		// anything else throws.
		if (subFeatures.size() != 1) {
		    throw new TeamRepositoryException("Unexpected subFeatures size(" +
						      subFeatures.size() + ") for featureMap " + featureMap);
		}
		FeatureMap subFeature = subFeatures.get(0);
		List<ColumnMap> locColumnMaps = subFeature.getColumnMaps();
		if (locColumnMaps.size() != 1) {
		    throw new TeamRepositoryException("Unexpected column maps size(" + locColumnMaps.size() + 
						      ") for featureMap " + featureMap);
		}
		mapElements.add(locColumnMaps.get(0));
	    }

	} else if (featureMap.isHelperRef()) {
	    
	    // Helpers are returned only when their many-ness matches what the caller asked for.
	    if (featureMap.isMany() != lookingForMv) {
		return mapElements;
	    }

	    mapElements.add(featureMap.getTableMap());
	    
	    for (FeatureMap innerFeatureMap : featureMap.getFeatureMaps()) {
		
		if (innerFeatureMap.getColumnMaps().size() != 0) {
		    if (innerFeatureMap.isMany()) {
			mapElements.add(innerFeatureMap.getTableMap());
		    } else {
			if (innerFeatureMap.getColumnMaps().size() != 1) {
			    throw new TeamRepositoryException("Unexpected column maps size(" + 
							      innerFeatureMap.getColumnMaps().size() + ") for featureMap " + innerFeatureMap);
			}
			mapElements.add(innerFeatureMap.getColumnMaps().get(0));
		    }
		}
		// Single-valued inner helpers may have their own children, collected recursively as
		// single-valued.
		if (!innerFeatureMap.isMany()) {
		    // might have nested children
		    for (FeatureMap innerInnerFeatureMap : innerFeatureMap.getFeatureMaps()) {
			mapElements.addAll(getMapsForFeatureMap(innerInnerFeatureMap, false));
		    }
		}
	    }
	    
	} else {
	    mapElements.add(featureMap.getFirstAttributeColumn());
	}
	
	return mapElements;
	
	
    }
    
    private void verifyModelHasIncremented(ModelUpdateData updates, EPackage pkg) {
	
	String uri = pkg.getNsURI();
	if (!updates.hasServerVersionRecordIncremented(uri)) {
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_VERSION_BUMP_MSG, uri);
	    updates.addErrorMessage(msg);
	}
	
    }
    
    /**
     * Returns whether a new column may be nullable: yes when either lower bound is 0 or less.
     * Otherwise it is non-nullable and needs a default, except a discriminator column. E.g. lower
     * bound 1 with default "x" returns false without an error.
     */
    private boolean verifyNullableSettingIsLegal(ModelUpdateData updates, EClass eClass,
						 IColumn column, EStructuralFeature structuralFeature,
						 EStructuralFeature containingFeature, boolean isDiscriminatorColumn) {
	if (structuralFeature.getLowerBound() <= 0 || containingFeature.getLowerBound() <= 0) {
	    // lower bound can be declared
	    return true;
	}
	
	// need default
	if (!providesDefault(structuralFeature)) {
	    if (!isDiscriminatorColumn) {
		// Discriminator columns are always not null, but we let the SQL generated
		// have a default.
		String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NEEDS_DEFAULT_MSG, column.getName(), eClass.getName());
		updates.addErrorMessage(msg);
	    }
	}
	return false;
    }
    
    /**
     * For String features only, an empty default on a new non-nullable column is an error.
     */
    private void verifyNewStringAttributeDoesNotHaveEmptyDefault(ModelUpdateData updates, EClass eClass,
							 EStructuralFeature structuralFeature) {
	EClassifier featureType = structuralFeature.getEType();
	if (!featureType.getInstanceTypeName().equals("java.lang.String")) {
	    return;
	}
	
	String defaultValue = (String) structuralFeature.getDefaultValue();
	if ("".equals(defaultValue)) {
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NEEDS_NON_EMPTY_STRING_DEFAULT_MSG, 
		    		  structuralFeature.getName(), eClass.getName());
	    updates.addErrorMessage(msg);
	}
	
    }
    
    /**
     * Only getDefaultValue counts here; a literal with no converted value does not.
     */
    private boolean providesDefault(EStructuralFeature structuralFeature) {
	
	if (structuralFeature.getDefaultValue() != null) {
	    return true;
	}
	return false;
    }
    
    /**
     * For containment references, climbs from the map element to the feature map directly below
     * the given feature's map and returns its feature; otherwise returns the feature itself. E.g.
     * a column of feature "size" inside helper feature "details" gives "size".
     */
    private EStructuralFeature getContainedFeatureThatMightBeDeclared(EStructuralFeature feature, MapElement mapElement) {
	
	if (isContainmentReference(feature)) {
	    EObject place;
	    if (mapElement instanceof ChildTableMap) {
		place = ((ChildTableMap)mapElement).getFeatureMap();
	    } else {
		place = ((ColumnMap)mapElement).getParent();
	    }
	    // climb up until the container is the map of the given feature
	    while (((FeatureMap)place.eContainer()).getFeature() != feature) {
		place = place.eContainer();
	    }
	    // The climb relies on the container chain reaching a map of the given feature.
	    return ((FeatureMap)place).getFeature();
	} else {
	    return feature;
	}

    }
    
    /**
     * Decides whether a new column must be declared as an evolved attribute; the caller also skips
     * the check when the enclosing helper feature is declared.
     */
    private boolean columnNeedsDeclaration(ColumnMap map, EStructuralFeature feature,
	    				   List<String> namesInDb) {
	// A column needs declaration only if the column is newly created AND
	// that the column isn't for a newly created helper map. We know the column is newly
	// created if and only if its name isn't currently listed by the columns in the DB
	// table.
	
	FeatureMap featureMap = (FeatureMap)map.getParent();
	if (!featureMap.getFeature().equals(feature)) {
	    // The featureMap is not for the given feature. So, check to see if
	    // the featureMap is pointing to a helper that is newly created.
	    // To find out whether it's newly created, we look at the column of one of its
	    // sub-features
	    if (helperIsNew(featureMap, namesInDb)) {
		return false;
	    }
	}
	
	if (map.getKind().getValue() == 2) {
	    // Columns of this kind don't need to be declared via verifyNewColumnDeclaration
	    return false;
	}
	
	return true;
    }
    
    /**
     * A helper is new when its sibling map for "internalId" maps to a column absent from the
     * database; without such a sibling it counts as not new.
     */
    private boolean helperIsNew(FeatureMap helperMap, List<String> namesInDb) {

	for (FeatureMap helperChild : helperMap.getParent().getFeatureMaps()) {
	    if (helperChild.getFeature().getName().equals("internalId")) {
		// found the child holding the internalId column
		String colName = helperChild.getColumnMaps().get(0).getColumn().getName();
		if (namesInDb.contains(colName)) {
		    return false;
		} else {
		    return true;
		}
	    }
	}
	
	return false;
    }
    
    /**
     * Asks the component registry whether the model declares the attribute as evolved for that
     * class name.
     */
    private boolean isNewAttributeDeclared(String modelURI, String className, String attribName) {
	
	return ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().hasAttributeEvolved(className, attribName);
    }
    
    
    /**
     * Looks for the declaration on the feature inside the helper, then on the feature's declaring
     * class, then on the concrete class; only when all fail is an error added, naming the concrete
     * class.
     */
    private void verifyNewColumnDeclaration(ModelUpdateData updates, EStructuralFeature feature, 
					    EStructuralFeature featureWithinHelper, String modelURI,
					    EClass eClass) {
	
	if (featureWithinHelper != null) {
	    String attribName = featureWithinHelper.getName();
	    String className = featureWithinHelper.getEContainingClass().getInstanceTypeName();
	    boolean foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
	    if (foundDeclaration) {
		return;
	    }
	}
	// check for column being declared on feature
	String attribName = feature.getName();
	String className = feature.getEContainingClass().getInstanceTypeName();
	boolean foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
	if (foundDeclaration) {
	    return;
	}
	
	// if not found, look for column to be declared on subclass
	className = eClass.getInstanceTypeName();
	foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
	
	if (!foundDeclaration) {
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_ATTRIBUTE_DESCRIPTION_MSG, attribName, className);
	    updates.addErrorMessage(msg);
	}
	
    }
    
    /**
     * New collection features must allow zero elements.
     */
    private void verifyNewMultiColumnIsLegal(ModelUpdateData updates, EStructuralFeature feature) {
	
	if (feature.getLowerBound() > 0) {
	    // New multi-valued features must have a lower bound of 0
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NON_ZERO_LOWER_BOUND_MSG, feature.getName());
	    updates.addErrorMessage(msg);
	}
	
    }

    /**
     * The type declaration is looked up by the instance class name.
     */
    private void verifyNewTableDeclaration(ModelUpdateData updates, EClass eClass, String modelURI) {
	
	boolean evolved = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().hasTypeEvolved(eClass.getInstanceClassName());
	if (!evolved) {
	    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_TYPE_DESCRIPTION_MSG, eClass.getInstanceTypeName());
	    updates.addErrorMessage(msg);
	}
    }
    
    /**
     * The class that owns the table gets its own child tables; a subclass sharing the table gets
     * those contributed for it.
     */
    private List<ChildTableMap> getItemTableMapChildren(ItemTableMap map, EClass aClass) {
	
	if (map.getItemClass().equals(aClass)) {
	    return getItemTableMapChildrenForClass(map, aClass);
	} else {
	    return getItemTableMapChildrenForSublcass(map, aClass);
	}
	
    }
    
    /**
     * Excludes child tables that belong to a superclass or another class sharing the table.
     */
    private List<ChildTableMap> getItemTableMapChildrenForClass(ItemTableMap map, EClass aClass) {

	List<ChildTableMap> children = new ArrayList<ChildTableMap>(5);
	map.collectAllChildTables(children);

	List<ChildTableMap> excludingSuperclassFeatures = new ArrayList<ChildTableMap>(children.size());
	for (ChildTableMap child : children) {
	    MultivaluedFeatureMap childFeatureMap = child.getFeatureMap();
	    if (mapMatchesClass(childFeatureMap, aClass)) {
		excludingSuperclassFeatures.add(child);
	    }
	}
	
	return excludingSuperclassFeatures;
    }
    
    private List<ChildTableMap> getItemTableMapChildrenForSublcass(ItemTableMap map, EClass aClass) {

	List<ChildTableMap> children = new ArrayList<ChildTableMap>(5);
	map.collectSubclassChildTables(children, aClass);
	return children;
	
    }
    
    /**
     * Finds the feature that a child table maps. Normally it is the collection feature of aClass;
     * for helper internals it is the feature of the parent map, and the child map itself is
     * checked.
     */
    private void findCollectionEvolutions(ModelUpdateData updates, EClass aClass,
					  EPackage aPackage, ChildTableMap eachMap, Table table,
					  Connection connection, boolean skipColumnNarrowing)
	throws TeamRepositoryException {

	MultivaluedFeatureMap eachFeatureMap = eachMap.getFeatureMap();
	
	String featureName = eachFeatureMap.getFeature().getName();
	EStructuralFeature feature = aClass.getEStructuralFeature(featureName);
	
	List<MapElement> mapElements = Collections.emptyList();
	if (feature != null && feature.equals(eachFeatureMap.getFeature())) {
	    // this should be the normal usual case
	    AbstractORMap tableMap = getMappingService().getTableMapForEClass(aClass);
	    mapElements = getMapsForFeature(feature, tableMap, true);
	} else {
	    AbstractORMap parent = eachFeatureMap.getParent();
	    if (parent instanceof FeatureMap) {
		// this would be the typical case of helpers. The eachFeatureMap
		// maps the helper's easyIds, and the feature map is actually
		// for the container itself. So get the name of the containment
		// featuremap (i.e. the container) and lookup the feature in the model.
		FeatureMap featureMapParent = (FeatureMap) parent;
		featureName = featureMapParent.getFeature().getName();
		feature = aClass.getEStructuralFeature(featureName);
		mapElements = new ArrayList<MapElement>(1);
		// just pass the eachMap. That should be enough for the column
		// checks to work appropriately.
		mapElements.add(eachMap);
	    }
	}
	
	// A column declaration is required when the owning table is neither in the database nor
	// recorded as new in this run.
	if (!getProvider().doesTableExist(table, connection) && !updates.getNewTables().contains(table)) {
	    verifyNewColumnDeclaration(updates, feature, null, aPackage.getNsURI(), aClass);
	}

	// first search within the map of the sub-table that the collection represents
	Table childTable = eachMap.getTable();
	MultivaluedFeatureMap mvFeatureMap = eachMap.getFeatureMap();
	findCollectionTableEvolutions(updates, aPackage, childTable, aClass, feature,
				      mvFeatureMap, mapElements, connection, skipColumnNarrowing);
	
    }
    
    /**
     * A concrete class whose mapping has a version table missing from the database has become
     * configuration aware and gets a new version table.
     */
    private void findEClassesMadeConfigAware(ModelUpdateData updates, EClass aClass,
					     ItemTableMap classMap,
					     Connection connection)
	throws TeamRepositoryException {
	
	Table versionTable = classMap.getVersionTable();
	if (versionTable == null) {
	    return;
	}

	if (!aClass.isAbstract() && !getProvider().doesTableExist(versionTable, connection)) {
	    updates.addNewVersionTable(classMap, aClass);
	}

    }
    
    /**
     * Climbs containers from the collection map; the path may only pass through containment
     * feature maps and must end at an item table map of exactly this class.
     */
    private boolean mapMatchesClass(MultivaluedFeatureMap map, EClass eClass) {
	
	// first climb up until we find an ItemTableMap
	EObject place = map;
	while (true) {
	    EObject container = place.eContainer();
	    if (container == null) {
		return false;
	    }
	    if (container instanceof ItemTableMap) {
		EClass containingClass = ((ItemTableMap)container).getItemClass();
		return containingClass.equals(eClass);
	    } else {
		if (!isContainmentReference(((FeatureMap)place).getFeature())) {
		    return false;
		}
		if (!(container instanceof FeatureMap)) {
		    return false;
		}
		place = (FeatureMap)container;
	    }
	}
	
    }
    
    /**
     * The existence check makes adding idempotent for repeated records and reruns.
     */
    protected void addColumnForNewAttribute(IColumn newColumn, Object defaultValue, String defaultLiteral, boolean isNullable, Connection connection)
	throws TeamRepositoryException {
        // Only add the column if it doesn't already exist in the DB.
        if (!getProvider().getColumnNames(newColumn.getTable(), connection).contains(newColumn.getName())) {
            getProvider().addColumn(newColumn, defaultValue, defaultLiteral, isNullable, connection);
        } 
    }

    /**
     * Alters the column to its type in the model; used for both widening and narrowing.
     */
    private void modifyColumnType(IColumn column, Connection connection)
	throws TeamRepositoryException {
	
	getProvider().modifyColumnType(column, connection);

    } //$NON-NLS-1$

    /**
     * Makes a column NOT NULL: skips columns already non-nullable, fills existing NULLs with the
     * default when one is known, fails when NULLs exist and no default is known, then alters the
     * column.
     */
    private void modifyColumnNonNullable(IColumn column, Object defaultValue, String defaultLiteral, Connection connection)
            throws TeamRepositoryException {
        debug(modelEvolutionLogger, "modifyColumnNonNullable: column: {0}, defaultValue: {1}, defaultLiteral: {2}", column, defaultValue, //$NON-NLS-1$
                defaultLiteral);
        // Nothing to do if the column is already non-nullable in the database.
        boolean dbColumnIsNullable = getProvider().isColumnNullable((Column) column, connection);
        if (!dbColumnIsNullable) {
            debug(modelEvolutionLogger, "modifyColumnNonNullable: Ignoring column {0} because it is already non-nullable.", column); //$NON-NLS-1$
            return;
        }
        Object value = defaultValue;
        // A literal is converted by the column's JDBC type; an unsupported type leaves the value
        // null and falls through to the NULL check.
        if (value == null && defaultLiteral != null) {
            try {
                value = getDefaultValueObject(((Column) column).getJdbcType(), defaultLiteral);
            } catch (IllegalArgumentException ex) {
                // We'll deal with no value being convertible correctly
            }
        }
        if (value != null) {
            debug(modelEvolutionLogger, "modifyColumnNonNullable: Updating existing NULL values for column {0} to default value: {1}", //$NON-NLS-1$
                    column, value);
            // Only rows currently NULL are updated.
            int rowCount = getProvider().updateNullValuesInColumn(column, value, connection);
            debug(modelEvolutionLogger, "Updated {0} values of column {1} in table {2} from NULL to \"{3}\".", Integer.valueOf(rowCount), //$NON-NLS-1$
                    column.getName(), getProvider().getQualifiedName(column.getTable()), value);
        } else {
            // Without a default value, the column can only be made non-nullable if it holds no NULL values.
            debug(modelEvolutionLogger,
                    "modifyColumnNonNullable: Checking for existing NULL values for column {0} because there is no default value.", column); //$NON-NLS-1$
            if (getProvider().isExistingNullValue(column, connection)) {
                debug(modelEvolutionLogger,
                        "modifyColumnNonNullable: Failing because there are existing NULL values for column {0} but there is no default value.", //$NON-NLS-1$
                        column);
                String msg = NLS.bind(MODEL_EVOLUTION_NON_NULLABLE_EXISTING_NULLS_MSG, column.getName(),
                        new Object[] { getProvider().getQualifiedName(column.getTable()) });
                logger.error(msg);
                throw new TeamRepositoryException(msg);
            }
        }
        debug(modelEvolutionLogger, "modifyColumnNonNullable: Altering column {0} to be non-nullable.", column); //$NON-NLS-1$
        getProvider().modifyColumnNonNullable(column, connection);
    }

    private void findCollectionTableEvolutions(ModelUpdateData updates, EPackage aPackage, Table table, EClass eClass,
            EStructuralFeature feature, MultivaluedFeatureMap featureMap, List<MapElement> mapElements, Connection connection,
            boolean skipColumnNarrowing) throws TeamRepositoryException {
        if (getProvider().doesTableExist(table, connection)) {
            /*
             * Table exists; add only missing columns.
             */
            List<String> namesInDb = getProvider().getColumnNames(table, connection);
            for (MapElement mapElement : mapElements) {
                findMapElementEvolutions(updates, aPackage, eClass, feature, connection, namesInDb, mapElement, skipColumnNarrowing);
            }
        } else {
            /*
             * Table does not exist yet; record it as a new collection table.
             */
            updates.addNewTableForNewCollection(table, feature, eClass);
            // Add the collection id column (if configuration aware), which is required for the new table.
            // Only if the table holding that column exists already.
            if (ItemUtil.itemTypeFor(eClass).isConfigurationAware()) {
                // The collection id column is recorded as nullable and not user-declared, so it is
                // added without a log line and with no default.
                IColumn column = featureMap.getCollectionIdColumn().getColumn();
                if (getProvider().doesTableExist(column.getTable(), connection)) {
                    updates.addNewColumn(column, eClass, feature, false, true, null);
                }
            }
            for (MapElement mapElement : mapElements) {
                // If the map element is a child table element and that table is not the primary table,
                // then check to see if that table needs to be created.
                if (mapElement instanceof ChildTableMap) {
                    ChildTableMap cMap = (ChildTableMap) mapElement;
                    Table t = cMap.getTable();
                    // The primary table of our collection has already been handled above
                    if (t != table) {
                        if (!getProvider().doesTableExist(t, connection)) {
                            EStructuralFeature f = getContainedFeatureThatMightBeDeclared(feature, cMap);
                            updates.addNewTableForNewCollection(t, f, eClass);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether the feature that contains the column's parent feature map is declared as a new attribute.
     *
     * @param columnMap
     * @param nsUri
     * @return true if the containing feature is declared as a new attribute
     */
    boolean isDeclaredInParentHelper(ColumnMap columnMap, String nsUri) {
        // For a column whose feature map sits inside another feature map, checks whether that
        // outer feature is declared as evolved; e.g. a column of "size" inside helper feature
        // "details" is covered by a declaration of "details".
        AbstractORMap parentMap = columnMap.getParent();
        if (parentMap instanceof FeatureMap) {
            EObject parentContainer = parentMap.eContainer();
            if (parentContainer instanceof FeatureMap) {
                EStructuralFeature parentFeature = ((FeatureMap) parentContainer).getFeature();
                String attribName = parentFeature.getName();

                String className = parentFeature.getEContainingClass().getInstanceTypeName();
                if (isNewAttributeDeclared(nsUri, className, attribName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks one map element. Existing columns: nullability and VARCHAR size changes. Missing
     * columns: version bump, nullability and empty-default rules, declaration, then recorded as
     * new. Missing tables: version bump, lower bound, declaration, and for nested maps a new
     * collection table.
     */
    private void findMapElementEvolutions(ModelUpdateData updates, EPackage aPackage, EClass eClass, EStructuralFeature feature,
            Connection connection, List<String> namesInDb, MapElement mapElement, boolean skipColumnNarrowing)
            throws TeamRepositoryException {
        if (mapElement instanceof ColumnMap) {
            ColumnMap columnMap = (ColumnMap) mapElement;
            Column column = columnMap.getColumn();
            // The feature actually mapped to this column, which may be contained within the given feature.
            EStructuralFeature actualFeature = getContainedFeatureThatMightBeDeclared(feature, mapElement);
            if (namesInDb.contains(column.getName())) {
                processNullableChanges(updates, columnMap, eClass, column, actualFeature, feature, aPackage.getNsURI(), connection);
                processStringSizeChanges(updates, column, feature, aPackage.getNsURI(), connection, skipColumnNarrowing);
            } else {
                // Kind value 2 marks a discriminator column.
                boolean isDiscriminatorColumn = columnMap.getKind().getValue() == 2;
                // Discriminator columns do not require a version bump.
                if (!isDiscriminatorColumn) {
                    verifyModelHasIncremented(updates, aPackage);
                }
                boolean columnIsNullable;
                // For multi-valued containments the rules apply to the contained feature;
                // otherwise to the feature itself.
                if (isContainmentReference(feature) && feature.isMany()) {
                    // For a multi-valued containment, the empty default check applies to the contained feature.
                    columnIsNullable = verifyNullableSettingIsLegal(updates, eClass, column, actualFeature, feature,
                            isDiscriminatorColumn);
                    if (!columnIsNullable) {
                        verifyNewStringAttributeDoesNotHaveEmptyDefault(updates, eClass, actualFeature);
                    }
                } else {
                    columnIsNullable = verifyNullableSettingIsLegal(updates, eClass, column, actualFeature, feature,
                            isDiscriminatorColumn);
                    if (!columnIsNullable) {
                        verifyNewStringAttributeDoesNotHaveEmptyDefault(updates, eClass, feature);
                    }
                }
                boolean needsDeclaration = columnNeedsDeclaration(columnMap, feature, namesInDb);
                boolean parentDeclared = isDeclaredInParentHelper(columnMap, aPackage.getNsURI());
                // Declaration is checked only when required and the enclosing helper feature is
                // not already declared.
                if (needsDeclaration && !parentDeclared) {
                    verifyNewColumnDeclaration(updates, actualFeature, null, aPackage.getNsURI(), eClass);
                }
                Object defaultValue;
                // A discriminator column gets the DBID of the original subtype as its default.
                if (isDiscriminatorColumn) {
                    defaultValue = getDiscriminatorValue(eClass, actualFeature, aPackage.getNsURI());
                } else {
                    defaultValue = null;
                }
                updates.addNewColumn(column, eClass, actualFeature, needsDeclaration, columnIsNullable, defaultValue);
            }
        } else {
            Table thisTable = ((TableMap) mapElement).getTable();
            if (!getProvider().doesTableExist(thisTable, connection)) {
                verifyModelHasIncremented(updates, aPackage);
                verifyNewMultiColumnIsLegal(updates, feature);
                EStructuralFeature featureWithinHelper = getContainedFeatureThatMightBeDeclared(feature, mapElement);
                verifyNewColumnDeclaration(updates, feature, featureWithinHelper, aPackage.getNsURI(), eClass);
                // Depth three or more marks a nested table map; its table is recorded as a new
                // collection table.
                if (((TableMap) mapElement).getDepth() >= 3) {
                    // Nested table map: record its table as a new collection table.
                    EStructuralFeature actualFeature = getContainedFeatureThatMightBeDeclared(feature, mapElement);
                    updates.addNewTableForNewCollection(thisTable, actualFeature, eClass);
                    // Add the collection id column (if configuration aware), which is required
                    // for the new table. Only if the table holding that column exists already.
                    if (ItemUtil.itemTypeFor(eClass).isConfigurationAware()) {
                        MultivaluedFeatureMap featureMap = ((ChildTableMap) mapElement).getFeatureMap();
                        IColumn column = featureMap.getCollectionIdColumn().getColumn();
                        if (getProvider().doesTableExist(column.getTable(), connection)) {
                            updates.addNewColumn(column, eClass, feature, false, true, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only persistable classes are checked; the model requires a value only when both lower bounds
     * are positive. Nullable in the database but required in the model: logged and ignored unless
     * declared, logged when the provider cannot change it, otherwise recorded.
     */
    private void processNullableChanges(ModelUpdateData updates, ColumnMap columnMap, EClass eClass, Column column,
            EStructuralFeature actualFeature, EStructuralFeature feature, String modelURI, Connection connection)
            throws TeamRepositoryException {
        if (ItemUtil.isDBPersistable(eClass)) {
            // Determine whether the column is now required (non-nullable).
            // If the attribute lower bound is 0 then make the column nullable.
            // If the "actual" feature (the contained feature when dealing with
            // line table columns/features) lower bound is 0, then mark the column
            // as nullable.
            boolean columnIsNullable = feature.getLowerBound() == 0 || actualFeature.getLowerBound() == 0;
            boolean dbColumnIsNullable = getProvider().isColumnNullable(column, connection);
            if (dbColumnIsNullable) {
                if (!columnIsNullable) {
                    String attributeName = feature.getName();
                    String className = feature.getContainerClass().getName();
                    if (!ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor()
                            .hasBecameRequiredAttribute(className, attributeName)) {
                        modelEvolutionLogger.info(NLS.bind(IGNORED_MODEL_EVOLUTION_ATTRIB_NON_NULLABLE, feature.getName(),
                                new Object[] { feature.getContainerClass().getName() }));
                    } else if (!getProvider().canMakeColumnsNonNullable()) {
                        String msg = NLS.bind(MODEL_EVOLUTION_NOT_MADE_NON_NULLABLE_ATTRIBUTE_MSG, feature.getName(),
                                new Object[] { feature.getContainerClass().getName() });
                        modelEvolutionLogger.info(msg);
                    } else {
                        // Multi-valued containments use the contained feature's default.
                        EStructuralFeature effectiveFeature = isContainmentReference(feature) && feature.isMany() ? actualFeature : feature;
                        // For a discriminator column the default value is the id of the original subtype
                        // whose attribute was generalized to the base type.
                        boolean isDiscriminatorColumn = columnMap.getKind().getValue() == 2;
                        Object defaultValue = isDiscriminatorColumn ? getDiscriminatorValue(eClass, actualFeature, eClass.getEPackage()
                                .getNsURI()) : effectiveFeature.getDefaultValue();
                        // Recorded here and applied later.
                        updates.addNonNullableColumn(column, eClass, effectiveFeature, defaultValue);
                    }
                }
            } else {
                // The column is non-nullable in the database but nullable in the model.
                if (columnIsNullable) {
                    modelEvolutionLogger.debug(NLS.bind("The attribute \"{0}\" in class \"{1}\" was illegally changed to be non-nullable.", //$NON-NLS-1$
                            feature.getName(), new Object[] { eClass.getName() }));
                }
            }
        }
    }

    /**
     * Compares the VARCHAR size in the model with the database. E.g. model 512, database 256 needs
     * a widening declaration, else error. Model 128, database 256 needs a narrowing declaration;
     * longer data then gives a warning when narrowing is skipped, else an error; otherwise it is
     * narrowed if the provider can.
     */
    private void processStringSizeChanges(ModelUpdateData updates, Column column, EStructuralFeature feature, String modelURI,
            Connection connection, boolean skipColumnNarrowing) throws TeamRepositoryException {
        // Check for changes in string column length
        if (column.getJdbcType() != Types.VARCHAR) {
            // Only support changes for VARCHAR columns at the moment.
            return;
        }
        // Size parsed from the model's type text, e.g. VARCHAR(256) gives 256.
        int modelSize = getProvider().getVarcharTypeSize(column.getDbType());
        int dbSize;
        try {
            dbSize = getProvider().getVarcharColumnSize(column, connection);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
        if (modelSize == dbSize) {
            return;
        } else if (modelSize > dbSize) {
            String attributeName = feature.getName();
            String className = feature.getContainerClass().getName();
            if (!ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor()
                    .hasAttributeWidened(className, attributeName)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_WIDENED, feature.getName(),
                        new Object[] { feature.getContainerClass().getName() });
                updates.addErrorMessage(msg);
            } else {
                updates.addWidenedColumn(column, feature);
            }
        } else {
            String attributeName = feature.getName();
            String className = feature.getContainerClass().getName();
            if (!ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor()
                    .hasAttributeNarrowed(className, attributeName)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_NARROWED, attributeName, new Object[] { className });
                updates.addErrorMessage(msg);
            } else if (getProvider().isExistingDataLengthGreaterThan(modelSize, column, connection)) {
                // Existing data is longer than the new size: only a warning when narrowing is skipped, an error otherwise.
                if (skipColumnNarrowing) {
                    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_REDUCED_WARN, feature.getName(),
                            new Object[] { feature.getContainerClass().getName() });
                    modelEvolutionLogger.warn(msg);
                } else {
                    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_REDUCED_ERROR, feature.getName(),
                            new Object[] { feature.getContainerClass().getName() });
                    updates.addErrorMessage(msg);
                }
            } else if (getProvider().canNarrowColumns()) {
                updates.addNarrowedColumn(column, feature);
            } else {
                String msg = NLS.bind(MODEL_EVOLUTION_NOT_NARROWED_ATTRIBUTE_MSG, feature.getName(),
                        new Object[] { feature.getContainerClass().getName() });
                modelEvolutionLogger.info(msg);
            }
        }
    }

    /**
     * DBID of the type that owned the attribute before it was generalized to this class, or null
     * when none is recorded.
     */
    private Integer getDiscriminatorValue(EClass eClass, EStructuralFeature feature, String modelURI)
            throws InternalRepositoryException {
        // Get the original model subtype type that was generalized to be this base type.
        String attribName = feature.getName();
        String typeName = eClass.getName();
        IType type = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor()
                .getNamespaceAndTypeBeforeAttributeWasGeneralized(typeName, attribName);
        if (type == null) {
            return null;
        }
        return ItemTypesToDBIDs.INSTANCE.getDBID(type);
    }

    /**
     * Update the new column with any default value defined for it.
     *
     * @param newColumn
     * @param eClass
     * @param structuralFeature
     * @param txConnection
     */
    protected void updateDefaultValuesInNewColumn(IColumn newColumn, EClass eClass, EStructuralFeature structuralFeature,
            final Connection txConnection) throws TeamRepositoryException {
        // Overwrites every row, not only NULLs; nothing happens when the feature has no default.
        Object defaultValue = structuralFeature.getDefaultValue();
        if (defaultValue != null) {
            getProvider().updateAllValuesInColumn(newColumn, defaultValue, txConnection);
        }
    }

    /**
     * Creates the indexes of the given table, committing after each index statement.
     *
     * @param modifiedTable
     * @param recreateAll
     * @throws TeamRepositoryException
     */
    private void addIndexesForSingleTable(final ITable modifiedTable, final boolean recreateAll) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
                ISchema schema = modifiedTable.getSchema();
                JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
                try {
                    // Each index statement runs and commits on its own, so indexes already built
                    // stay when a later one fails. A possible transaction-log overflow is logged
                    // and the next index is tried; any other failure aborts with the table name.
                    List<IIndexStatement> statements = aBuilder.getIndexCreateStatementsForTable(modifiedTable, recreateAll);
                    for (IIndexStatement statement : statements) {
                        String sql = statement.getStatement();
                        try {
                            aBuilder.executeStatements(new String[] { sql });
                        } catch (SQLException e) {
                            /*
                             * A possible transaction log overflow is reported and the remaining indexes are still
                             * created; any other failure aborts.
                             */
                            if (DbProviderInfo.CURRENT.isPossibleTransactionLogOverflowException(e)) {
                                String msg = NLS.bind(FAILED_TO_CREATE_INDICES_CONTINUE_MSG, modifiedTable.getName(),
                                        new Object[] { e.getMessage(), sql });
                                MigrationEventDispatcher.INSTANCE.logExtraInfo(msg);
                                logger.debug(msg, e);
                            } else {
                                throw e;
                            }
                        }
                        txConnection.commit();
                    }
                } catch (SQLException e) {
                    String msg = NLS.bind(FAILED_TO_CREATE_INDICES_MSG, modifiedTable.getName(), new Object[] {});
                    throw TeamRepositoryExceptionHelper.wrapException(msg, e);
                }
            }
        });
    }

    /**
     * Records the table's physical name under its schema in the persistent mapping.
     */
    protected void addToTableMap(ITable table, Connection connection) throws TeamRepositoryException {
        String schemaName = table.getSchema().getName();
        IPersistentMappingService mappingService = getPersistentMappingService();
        mappingService.saveTableName(connection, schemaName, (Table) table);
    }

    /**
     * Removes that mapping entry by schema and table name.
     */
    protected void removeFromTableMap(ITable table, Connection connection) throws TeamRepositoryException {
        String schemaName = table.getSchema().getName();
        IPersistentMappingService mappingService = getPersistentMappingService();
        mappingService.deleteTableName(connection, schemaName, table.getName());
    }

	/**
	 * Schemas not yet in the package map are created with indices as requested, then their
	 * provider's post-create setup runs; a failure names the contributing plugin. Known schemas
	 * only gain missing tables.
	 */
	protected void internalUpdateContributedSchemas(Connection txConnection, List<String> availableContributedSchemas, boolean includeIndices) throws TeamRepositoryException {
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
	 * Creates the table, then records its name under the schema's database name upper-cased with
	 * Locale.ENGLISH, so the server's locale cannot change the letters. Both failure types are
	 * rethrown with the same message.
	 */
	private void internalCreateAndSaveTable(ISchema schema, ITable table, Connection txConnection) throws TeamRepositoryException {
		try {
			internalCreateTable(table, txConnection);

			IPersistentMappingService mappingService = getPersistentMappingService();
			Schema baseSchema = buildSchema(schema);
			Table baseTable = buildTable(table);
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
		// Converts a literal by JDBC type. TINYINT and SMALLINT become Boolean via
		// Boolean.valueOf, so only "true" in any case is true; DATE and TIMESTAMP read epoch
		// milliseconds, e.g. "0" is the epoch. Unsupported types throw IllegalArgumentException.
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
		default:
			throw new IllegalArgumentException(NLS.bind("Unsupported JDBC type {0} used", Integer.valueOf(jdbcType))); //$NON-NLS-1$
		}
	}

	/**
	 * For each package's custom table schema: creates missing tables (with their indexes when only
	 * new tables are wanted), otherwise adds missing columns with converted defaults and missing
	 * indexes, then drops obsolete tables and their mappings.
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
					if (newTablesOnly) {
						for (Iterator indexIter = table.getIndices().iterator(); indexIter.hasNext();) {
							IIndex index = (IIndex)indexIter.next();
							if (!getProvider().doesIndexExist(index, txConnection)) {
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
					// Computes the physical table name from the logical schema name and the
					// obsolete table name.
					String nameInDb = mapper.asValidTableName(schema.getLogicalName(), obsoleteTableName, new HashSet<String>(0));
					try {
						// In single-schema mode the provider's one schema is used.
						String schemaName = getProvider().useSingleSchema() ? getProvider().getSingleSchemaName() : schema.getDbName();
						getProvider().dropTable(schemaName, nameInDb, txConnection);
					} catch (TeamRepositoryException e) {
						// A drop failing with an SQLException cause is ignored, so a table already
						// gone does not stop the update; the mapping is still removed.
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

	/**
	 * Refreshes the type table in its own runInTransaction block.
	 */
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
		// Versions default to each package's model version; entries from updates overwrite them.
		// The map capacity is 0.75 times the package count plus one, e.g. 31 for 40 packages.
		IComponentService componentService = getComponentService();
		//initial capacity of 75% of the number of packages plus one
		int mapSize = (int)((double)allPackages.length * 0.75 + 1.0);
		Map<String, String> allVersions = new HashMap<String, String>(mapSize);
		for (EPackage aPackage : allPackages) {
			String modelVersionString = componentService.getModelVersion(aPackage);
			allVersions.put(aPackage.getNsURI(), modelVersionString);
		}
		for (Iterator<Map.Entry<String, String>> updateIter = updates.entrySet().iterator(); updateIter.hasNext();) {
			Map.Entry<String, String> update = updateIter.next();
			allVersions.put(update.getKey(), update.getValue());
		}

		getDispatcher().initializeMigrationHandlers(allVersions);
	}


	/**
	 * Initializes handlers, registers the statistics listener, passes parameters when any are
	 * given, then runs post-add-tables for every package, for the bridge handlers and for stage 2,
	 * in that order.
	 */
	private void performPostAddTables(EPackage[] allPackages, Map<String, String> updates, Map<String, String> upgradeParameters) {
		initializeMigrationHandlers(allPackages, updates);

		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(AddTablesStats.INSTANCE);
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

	/**
	 * The index statement is generated outside the transaction and executed inside runExclusive; a
	 * failure message includes the SQL text.
	 */
	@Override
	public void addIndex(IIndex index) throws TeamRepositoryException {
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

	/**
	 * Drops the index and commits when the provider needs it, so a following create sees the drop.
	 */
	private void dropIndex(final IIndex index) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				getProvider().dropIndex(index.getTable().getSchema().getName(), index.getTable().getName(), index, txConnection);
				commitToClearDropIfNecessary(txConnection);
			}
		});
	}

	/**
	 * Some providers require a commit after a drop before further DDL; for the others this does
	 * nothing.
	 */
	private void commitToClearDropIfNecessary(Connection connection) throws TeamRepositoryException {

		if (getProvider().requiresCommitToClearPendingDrop()) {
			try {
				connection.commit();
			} catch (SQLException e) {
				throw TeamRepositoryExceptionHelper.wrapException(e);
			}
		}
	}

	/**
	 * Runs the rebuild in runInTransaction with the flag false.
	 */
	@Override
	public void rebuildAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
		final boolean isRYOW = false;
		getTransactionService().runInTransaction(isRYOW, new ConnectionRunnable() {
			@Override
			public void run(Connection conn) throws TeamRepositoryException {
				internalRebuildAllIndicesExcept(conn, schemas);
			}
		});
	}

	/**
	 * True only for EReferences that are containments.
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

	/**
	 * Qualified names of the new tables, in the order of updateResults.newTables.
	 */
	@Override
	public List<String> findNewTablesInUpdateResults(UpdateResults updateResults) throws TeamRepositoryException {
		List<String> newTables = new LinkedList<String>();
		IDbProvider dbProvider = getProvider();
		for (Iterator<ITable> i = updateResults.newTables.iterator(); i.hasNext();) {
			ITable table = i.next();
			String qName = dbProvider.getQualifiedName(table);
			newTables.add(qName);
		}
		return newTables;
	}

	/**
	 * Collects confirmation messages from packages with a pre-add-tables handler, passing the
	 * recorded version (null when none) and the model version; null messages are dropped.
	 */
	@Override
	public List<String> getConfirmationMessages() throws TeamRepositoryException {
		IRepositoryRunnable<List<String>> block = new IRepositoryRunnable<List<String>>() {
			@Override
			public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Connection txConnection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();

				List<String> allMessages = new LinkedList<String>();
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

	/**
	 * Every package with such a handler is validated, even after a failure; the result is true
	 * only if all pass.
	 */
	@Override
	public boolean performPreAddTablesValidation() throws TeamRepositoryException {
		IRepositoryRunnable<Boolean> block = new IRepositoryRunnable<Boolean>() {
			@Override
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Connection txConnection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();

				boolean result = true;
				EPackage[] allPackages = getAllPackagesSorted(true);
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
		// Mediator used to fetch server version records by item id.
		return getComponentMetadataProviderManagerService().getMediatorService(RepositoryPackage.eINSTANCE.getServerVersionRecord());
	}

	/* Service Accessors */
	private IBaseServerDescriptionService getBaseServerDescriptionService() {
		// Each accessor looks its service up again on every call.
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
