/*
 * Keeps the relational schema in step with the mapped model. DDL for whole schemas, indexes and
 * statistics runs inside exclusive transactions. Upgrades first analyse the model into a
 * ModelUpdateData, then apply the new columns, widened columns and new tables it recorded.
 * Analysis walks every package, class, feature map and column, records each illegal change as an
 * error message, and throws once after all packages are checked. For types that become
 * configuration aware, it creates version tables, resets primary keys and collection id columns,
 * and moves each current item state into the new table. Rows move either through one insert-select
 * joined with the temporary CIJT key-to-configuration table or row by row in committed batches.
 * Items with no context go to one fixed configuration, and configurations created for other
 * contexts are cached in instance fields and returned with their components.
 */
package com.ibm.team.repository.service.internal.rdb;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.service.MigrationHandlerDispatcher;
import com.ibm.team.repository.migration.internal.stats.AddTablesStats;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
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
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.db.provider.internal.DbProviderInfo;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.ibm.team.repository.migration.internal.impl.NewConfigAwareVersionRow;
import com.ibm.team.repository.migration.internal.service.SimpleItemStatesKeyConversionUtil;
import com.ibm.team.repository.service.internal.db.util.IQueryIterator;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import java.sql.Timestamp;
import org.eclipse.emf.common.util.EList;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.db.util.DbUtil;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.common.internal.util.VersionStringComparator;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import org.eclipse.emf.ecore.EClassifier;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import org.eclipse.emf.ecore.EObject;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.migration.internal.service.IInternalMigrationInfoService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.db.provider.IIndexStatement;
import com.ibm.team.repository.service.db.provider.IndexStatement;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.schemagen.DataTypeMapper;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;
import org.eclipse.emf.ecore.EReference;

/**
 * See {@link IDatabaseMaintenanceService}. Compares the mapped model against the existing schema.
 * Evolution errors and the new tables and columns it finds are recorded in ModelUpdateData.
 */
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    /**
     * Running totals across every item type of one version-table population. startTime drives the
     * overall throughput figure. throughputLastLogged lets updateProgress force a throughput line
     * after 15 minutes without one.
     */
    private static class TotalProgress {
        private long startTime;
        private int totalCompleted;
        private long throughputLastLogged;
        
        public TotalProgress() {
            this.totalCompleted = 0;
            // Both clocks start at the same instant, so the first time-forced throughput line
            // comes 15 minutes after construction unless progress advances first.
            this.startTime = this.throughputLastLogged = System.currentTimeMillis();
        }

    }

    /**
     * Localized message templates, resolved once when the class loads. Those passed to NLS.bind
     * take positional arguments; for example FAILED_TO_CREATE_TABLE_MSG receives the table name.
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
    /**
     * The ILLEGAL_MODEL_EVOLUTION_* templates are bound and added as error messages during
     * analysis. The exception is MAY_NOT_BECOME_CONFIGURATION_UNAWARE, which is logged directly.
     * ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG is the single exception text thrown once any error was
     * collected.
     */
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
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_SHRUNK = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeShrunk"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_WIDENED = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeWidened"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionTableRemoved"); //$NON-NLS-1$
    /**
     * The MODEL_EVOLUTION_* templates are logged at info level on modelEvolutionLogger whenever
     * ModelUpdateData records a legal change.
     */
    static final String MODEL_EVOLUTION_ADDED_NEW_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewAttribute"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_ADDED_NEW_COLLECTION_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewCollection"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_ADDED_NEW_TYPE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewType"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewServerVersionRecord"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_NEW_VERSION_TABLE = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewVersionTable"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_UPDATED_SERVER_VERSION_RECORD_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionUpdatedServerVersionRecord"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_WIDENED_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionWidenedAttribute"); //$NON-NLS-1$
    /**
     * Logged around dropping and restoring the ITEM_STATES primary key when the
     * dropItemStatesIndexDuringVtPopulation property is set.
     */
    static final String RESTORING_INDEXES_AFTER_VT_MOVE = Messages.getServerString("DatabaseMaintenanceService.restoringIndexesAfterVtMove"); //$NON-NLS-1$
    static final String SINGLE_STATEMENT_MOVE_FAILED = Messages.getServerString("DatabaseMaintenanceService.singleStatementMoveFailed"); //$NON-NLS-1$
    static final String UNABLE_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.unableToCreateIndices"); //$NON-NLS-1$
    /**
     * VTABLE_PROGRESS is bound with the rounded percentage, the rows done and the total.
     * VTABLE_ITEMS_SKIPPED is bound with the count of rows that found no context.
     */
    static final String VTABLE_ITEMS_SKIPPED = Messages.getServerString("DatabaseMaintenanceService.versionTableItemsSkipped"); //$NON-NLS-1$
    static final String VTABLE_PROGRESS = Messages.getServerString("DatabaseMaintenanceService.versionTableProgress"); //$NON-NLS-1$

    /**
     * skippedItemsLogger gets one line per item whose context could not be found. throughputLogger
     * gets the fixed-width lines built in logThroughput.
     */
    private static JazzLog logger=JazzLog.getLog(DatabaseMaintenanceService.class);
    private static JazzLog skippedItemsLogger = JazzLog.getLog("VTableSkippedItemsLogger"); //$NON-NLS-1$
    private static JazzLog throughputLogger = JazzLog.getLog("VTableThroughputLogger"); //$NON-NLS-1$
    
    /**
     * Named after AbstractDatabaseService plus ".modelEvolution", so model evolution messages can
     * be configured apart from this class's own logger.
     */
    private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName()+".modelEvolution");

    /**
     * Read by getPopulateCollectionIdBatchSize, which builds the same key by concatenating two
     * literals. An unset value means -1 there.
     */
    private static final String SYSTEM_PROPERTY_CONFIG_AWARE_POPULATE_COLLECTION_ID_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.configAwarePopulateCollectionIdBatchSize"; //$NON-NLS-1$
    /**
     * Read through RepositoryServiceProperties in getBatchSize, which repeats this key as a
     * literal.
     */
    private static final String SYSTEM_PROPERTY_INSERT_VERSION_ROW_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize"; //$NON-NLS-1$
    /**
     * The two defaults getBatchSize falls back to when no batch size is configured. The smaller
     * one applies only when the provider name equals sqlserver, ignoring case.
     */
    private static final int DEFAULT_BATCH_SIZE = 10000;
    private static final int SQLSERVER_DEFAULT_BATCH_SIZE = 1000;
    /**
     * Both flags are read with Boolean.getBoolean, so only the system property value "true", in
     * any case, turns them on.
     */
    private static final String SYSTEM_PROPERTY_DELAY_ALL_VERSION_TABLE_INDEXES = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.delayAllVersionTableIndexes"; //$NON-NLS-1$
    private static final String SYSTEM_PROPERTY_DROP_ITEM_STATES_INDEX_DURING_VT_POPULATION = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.dropItemStatesIndexDuringVtPopulation"; //$NON-NLS-1$

    /**
     * When set, every row moved row by row also deletes that item's ITEM_CURRENTS row, in the same
     * batch and commit.
     */
    private static final String DELETE_ROWS_FROM_ITEM_CURRENTS = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.deleteRowsFromItemCurrents"; //$NON-NLS-1$

    /**
     * Configuration that receives every version row whose context is null. It is also the coalesce
     * fallback of the single-statement move when no CIJT row matches.
     */
    private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg"); //$NON-NLS-1$
    
    /**
     * Replaced by doPopulateVersionTables before any row moves. logThroughput and updateProgress
     * dereference it, so they must run only after that reset.
     */
    private TotalProgress totalProgressData;    

    /**
     * Same text as the literals used in logThroughput: type name padded to 32, two throughput
     * values padded to 10, and the total row count.
     */
    private static final String K_PER_HR = " K/h"; //$NON-NLS-1$
    private static final String FORMAT = "%-32s | %-10s | %-10s | %-10d"; //$NON-NLS-1$
    /**
     * Braced names are resolved by the query rewriter. The same texts appear as literals in
     * doMoveVersionRows, where the first feeds deletePS and the second feeds fixPS.
     */
    private static final String DELETE_ITEM_CURRENTS_SQL = "delete from {REPOSITORY.ITEM_CURRENTS} where ITEM_UUID=?"; //$NON-NLS-1$
    private static final String FIX_SIMPLE_IN_ITEM_STATES_SQL = "update {REPOSITORY.ITEM_STATES} set {KEY_UUID} = ? where {ITEM_UUID} = ?"; //$NON-NLS-1$

    /**
     * Lifecycle hooks only delegate, so this service keeps no state of its own across activation.
     */
    @Override
    protected void activate() {
        super.activate();
    }

    @Override
    protected void deactivate() {
        super.deactivate();
    }
    
    /**
     * Looked up on every call, so handlers initialized through the dispatcher are seen by later
     * calls in the same run.
     */
    private MigrationHandlerDispatcher getDispatcher() {
        return getInternalMigrationInfoService().getMigrationHandlerDispatcher();
    }
    
	@Override
    public void dropSchema(final String packageURI) throws TeamRepositoryException {
	    
        // The drop runs on the exclusive transaction's connection, so strategy detection and the
        // drop see the same database state.
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
			protected void run(final Connection txConnection) throws TeamRepositoryException {
				internalDropSchema(packageURI, txConnection);
            }
        });
    }

    private void internalDropSchema(final String packageURI, final Connection txConnection)
    throws TeamRepositoryException
    {
	    // The deletion strategy depends on the connected database. A null strategy makes the drop
	    // a silent no-op.
	    SchemaDeletionStrategy deletor = detectPackageDeletionStrategy(txConnection);
	    if (deletor != null) {
	        deletor.dropPackage(packageURI, txConnection);
	    }
    }
    
    @Override
    public CountDownLatch dropAllSchemas() throws TeamRepositoryException {
        // All schemas are dropped first; the latch comes from refreshDatabaseState, which is
        // started only after the exclusive drop has returned.
        getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
            protected void run(final Connection txConnection) throws TeamRepositoryException {
				internalDropAllSchemas(txConnection);
            }
        });
        
        return refreshDatabaseState();
    }

    
    @Override
    public void createSchema(final ISchema schema) throws TeamRepositoryException {
        // Passes true for the include-indices flag, so the schema's indexes are created with it.
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
			protected void run(final Connection txConnection) throws TeamRepositoryException {
				internalCreateAndSaveSchema(schema, txConnection, true);
            }
        });
    }


    @Override
    public void createAllIndices() throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
			protected void run(final Connection txConnection) throws TeamRepositoryException {
				internalCreateAllIndices(txConnection);
			}
		});
	}
	
	/**
	 * Package schemas come first, in sorted order, and contributed schemas after them. A package
	 * without a schema throws before any contributed schema is touched.
	 */
	private void internalCreateAllIndices(Connection txConnection) throws TeamRepositoryException {
		EPackage[] sorted = getAllPackagesSorted(false);
		for (int i = 0; i < sorted.length; i++) {
		    internalCreateIndicesForPackage(sorted[i].getNsURI(), txConnection);
		}
		
		final Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
		for(ISchema contributedSchema : contributedSchemas.keySet()) {
            internalCreateIndicesForSchema(txConnection, contributedSchema);
		}
	}

	@Override
	public void createAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
		// A null or empty exclusion list means nothing is excluded, so the call falls through to
		// createAllIndices.
		if (schemas==null || schemas.length==0) {
			createAllIndices();
			return;
		}
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
			protected void run(final Connection txConnection) throws TeamRepositoryException {
				internalCreateAllIndicesExcept(txConnection, schemas);
			}
		});
	}
	
	private void internalCreateAllIndicesExcept(Connection txConnection, ISchema[] schemas) throws TeamRepositoryException {
		// Package schemas always get indexes here; only contributed schemas can be excluded.
		EPackage[] sorted = getAllPackagesSorted(false);
		for (int i = 0; i < sorted.length; i++) {
		    internalCreateIndicesForPackage(sorted[i].getNsURI(), txConnection);
		}

		// Exclusion matches by schema name, not by instance, so a different ISchema object with
		// the same name is still skipped.
		List<String> schemaNames = new ArrayList<String>(schemas.length);
		for(ISchema schema : schemas) {
			schemaNames.add(schema.getName());
		}
		
        final Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
        for(ISchema contributedSchema : contributedSchemas.keySet()) {
			if (!schemaNames.contains(contributedSchema.getName())) {
                internalCreateIndicesForSchema(txConnection, contributedSchema);
			}
		}
	}

	// Rebuilds all indexes, except the indexes of these schemas
	private void internalRebuildAllIndicesExcept(Connection txConnection, ISchema[] schemas) throws TeamRepositoryException {
		// Rebuilds the union of package and contributed schemas. The HashSet merges a schema
		// reached twice, and any schema whose name is in the exclusion set is skipped.
		Set<String> schemaNames = new HashSet<String>(schemas.length);
		for(ISchema schema : schemas) {
			schemaNames.add(schema.getName());
		}
		
		EPackage[] sorted = getAllPackagesSorted(false);
		Set<ISchema> allSchemas = getSchemasForPackages(sorted);
        // add the contributed package schemas
		allSchemas.addAll(getContributedSchemas(txConnection).keySet());
		for(ISchema schema : allSchemas) {
		    if (!schemaNames.contains(schema.getName())) {
		        internalRebuildAllIndicesForSchema(txConnection, schema);
			}
		}
	}
	
	private void internalCreateIndicesForPackage(String packageNsUri, Connection txConnection) throws TeamRepositoryException {
        // A package with no schema is an error here rather than being skipped, so every sorted
        // package must map to a schema.
        ISchema schema = getSchema(packageNsUri);
        if (schema==null) {
            throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_INDICES_MSG, packageNsUri));
                }
        this.internalCreateIndicesForSchema(txConnection, schema);
            }
    
    @Override
    public void createIndicesForSchema(final ISchema schema) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
			protected void run(final Connection txConnection) throws TeamRepositoryException {
				internalCreateIndicesForSchema(txConnection, schema);
            }
        });
    }

	private void internalCreateIndicesForSchema(Connection txConnection, ISchema schema)
	        throws TeamRepositoryException {
        // A builder bound to this connection and schema creates the indexes. A SQLException is
        // logged and then wrapped with the schema name in the message.
        JdbcDBBuilder builder = newBuilder(txConnection, schema);
		try {
            builder.createIndices(true);
        } catch (SQLException e) {
            logger.error(e);
            throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(EXCEPTION_CREATING_INDICES_MSG,
                    schema.getName()), e);
		}
	}
	
    /**
     * Delegates with an empty array, so the exclusion set is empty and every schema is rebuilt.
     */
    @Override
    public void rebuildAllIndices() throws TeamRepositoryException {
        // Rebuild all indexes except none
    	rebuildAllIndicesExcept(new ISchema[0]);
    }
    
    /**
     * Capacity is twice the package count. Several packages sharing one schema collapse into one
     * entry.
     */
    private Set<ISchema> getSchemasForPackages(EPackage[] sorted) throws TeamRepositoryException {
        Set<ISchema> allSchemas = new HashSet<ISchema>(sorted.length * 2);
        for (int i = 0; i < sorted.length; i++) {
			allSchemas.add(getSchemaForPackage(sorted[i].getNsURI()));
		}
		return allSchemas;
	}
	
    /**
     * Same lookup as internalCreateIndicesForPackage but fails with the rebuild message, so
     * callers report which operation hit the missing schema.
     */
    private ISchema getSchemaForPackage(String packageNsUri) throws TeamRepositoryException {
	    ISchema schema = getSchema(packageNsUri);
	    if (schema == null) {
	        throw new TeamRepositoryException(NLS.bind(UNABLE_TO_REBUILD_INDICES_MSG, packageNsUri));
        }
        return schema;
	}
	
	@Override
	public void dropContributedSchema(final String schemaName) throws TeamRepositoryException {
	    
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
			protected void run(final Connection txConnection) throws TeamRepositoryException {
			    // The strategy is detected inside the transaction. With none detected, the
			    // contributed schema is left in place without error.
			    SchemaDeletionStrategy deletor = detectPackageDeletionStrategy(txConnection);
		        if (deletor != null) {
		            deletor.dropContributedSchema(txConnection, schemaName);
                }
            }
		});
	}

	@Override
	public UpdateResults updateAllSchemas(final boolean buildIndices, final boolean newItemsOnly)
	        throws TeamRepositoryException {
	    // Analysis and changes happen in one exclusive transaction. newItemsOnly restricts the
	    // changes to new item tables and also limits the indexed tables to new tables only.
	    final ModelUpdateData updates =
	            getTransactionService().runExclusive(new IRepositoryRunnable<ModelUpdateData>() {
                    @Override
                    public ModelUpdateData run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                        final Connection connection =
                                ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
                        return internalUpdateAllSchemas(connection, buildIndices, newItemsOnly,
                                false);
                    }
                });
        return new UpdateResults(updates.getOldServerVersions(), updates.getServerVersionUpdates(),
                updates.getTablesRequiringIndexes(newItemsOnly), updates.getNewTables(),
                updates.getNewColumns(), updates.getNewVersionTables());
    }
    
	/**
	 * Runs analysis with findUpdatesOnly true, so no columns or tables are added. Index uniqueness
	 * downgrades found during analysis are still dropped and recreated at once by
	 * findIndexEvolutionsForEClass.
	 */
	@Override
    public UpdateResults findAllUpdates() throws TeamRepositoryException {
        final ModelUpdateData updates =
                getTransactionService().runExclusive(new IRepositoryRunnable<ModelUpdateData>() {
                    @Override
                    public ModelUpdateData run(IRepositoryDataMediator txMediator)
                            throws TeamRepositoryException {
                        final Connection connection =
                                ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
                        return internalUpdateAllSchemas(connection, false, false, true);
                    }
                });
        return new UpdateResults(updates.getOldServerVersions(), updates.getServerVersionUpdates(),
                updates.getTablesRequiringIndexes(false), updates.getNewTables(),
                updates.getNewColumns(), updates.getNewVersionTables());
	}
    
    @Override
    public boolean performPostAddTables(Map<String, String> versionUpdates, Map<String, String> upgradeParameters) {
		// Post-add-tables handlers run for every sorted package. The result is read from the
		// shared AddTablesStats collector that performPostAddTables registers as a listener.
		performPostAddTables(getAllPackagesSorted(true), versionUpdates, upgradeParameters);
		return AddTablesStats.INSTANCE.isAddTablesSuccessful();
	}

	@Override
	public void createIndexes(Set<ITable> tablesRequiringIndexes) throws TeamRepositoryException {
		// Indexes are rebuilt one table at a time with recreateAll true. Progress is logged each
		// time the rounded percentage rises, for example at 30, 70 and 100 for three tables.
		MigrationEventDispatcher.INSTANCE.fireBeginCreateIndexes();
	    int count = 0;
	    int lastProgress = 0;
	    for (ITable table : tablesRequiringIndexes) {
	        addIndexesForSingleTable(table, true);
	        int size = tablesRequiringIndexes.size();
	        lastProgress = updateProgress(size, ++count, lastProgress);
	    }
		MigrationEventDispatcher.INSTANCE.fireEndCreateIndexes();
	}
	
	@Override
    public void createNewIndexes(Set<ITable> tablesRequiringIndexes) throws TeamRepositoryException {
		// Same loop as createIndexes but passes false, so addIndexesForSingleTable asks the
		// builder for statements with recreateAll off.
		MigrationEventDispatcher.INSTANCE.fireBeginCreateIndexes();
        int count = 0;
        int lastProgress = 0;
        for (ITable table : tablesRequiringIndexes) {
            addIndexesForSingleTable(table, false);
            int size = tablesRequiringIndexes.size();
            lastProgress = updateProgress(size, ++count, lastProgress);
        }
		MigrationEventDispatcher.INSTANCE.fireEndCreateIndexes();
	}
	
	@Override
	public void updateStats(final boolean updateStatsForContributedSchema) throws TeamRepositoryException {
	    // Package schemas always get statistics. Contributed schemas get them only when the flag
	    // is true.
	    getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
            protected void run(final Connection txConnection) throws TeamRepositoryException {
                doUpdateStats(txConnection, updateStatsForContributedSchema);
            }
        });
	}
 //$NON-NLS-1$

    
    protected static class ModelUpdateData {

        /**
         * ModelUpdateData holds the result of one analysis pass. uninstalledPackageURIs lists
         * packages with no PACKAGE_MAP row, whose schemas are created whole.
         */
        private List<String>            uninstalledPackageURIs      = new ArrayList<String>(10);

        /**
         * Names of schemas present in PACKAGE_MAP with a null package URI. They are updated table
         * by table instead of recreated.
         */
        private List<String>            contributedSchemas          = new ArrayList<String>(3);

        /**
         * Each entry keeps the column with the class, the feature, nullability and an optional
         * default override, used when the column is added.
         */
        private List<ColumnClassSF>     newColumns                  = new ArrayList<ColumnClassSF>(50);

        private List<IColumn>           widenedColumns              = new ArrayList<IColumn>(20);

        /**
         * Deduplicated by logical table name in addNewTable, so a collection table reached from
         * two classes is created once.
         */
        private List<ITable>            newTables                   = new ArrayList<ITable>(20);

        /**
         * Keyed by version-table logical name, so subclasses sharing one version table are
         * grouped. The LinkedHashMap keeps discovery order for creation and population.
         */
        private Map<String, TablesAndEClasses> newVersionTables           = new LinkedHashMap<String, TablesAndEClasses>(20);

        /**
         * Package URI to new model version. A null value marks a package that has no server
         * version record yet.
         */
        private Map<String, String>     serverVersionRecordUpdates  = new HashMap<String, String>(20);

        /**
         * Package URI to the version stored before the update; null marks a newly added package.
         */
        private Map<String, String>     serverVersionRecordOldValues  = new HashMap<String, String>(20);      // null value here means package was added
        
        private List<String>            errorMessages               = new ArrayList<String>(3);

        /**
         * Keys of the form "attribute,class" already logged, so a user-declared attribute found on
         * several tables is logged once.
         */
        private List<String>            loggedAttributes            = new ArrayList<String>(20);
        
        /**
         * Indexes found missing in the database. Their tables join the index-requiring set unless
         * only new tables are wanted.
         */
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

        /**
         * Only user-declared attributes are logged, and only once per attribute and class. The
         * column itself is always recorded, even when its log line is suppressed.
         */
        public void addNewColumn(IColumn column, EClass eClass, EStructuralFeature structuralFeature, boolean userDeclared, boolean columnIsNullable, Object defaultValueOverride) {
            if (userDeclared) {
                String attributeName = structuralFeature.getName();
                String className = structuralFeature.getContainerClass().getName();
                // Locale.ENGLISH keeps the key format independent of the server locale; for
                // example attribute name with class Foo gives "name,Foo".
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

        /**
         * The message is logged before the duplicate check, so a table reached twice is logged
         * twice but stored once.
         */
        private void addNewTable(ITable table, String message) {
            modelEvolutionLogger.info(message);
            for (ITable existingTable : newTables) {
                // Relies on every ITable here being the rdbmodel Table, because logical names are
                // only available on that class.
                if (((Table) table).getLogicalName().equals(((Table) existingTable).getLogicalName())) {
                    return;
                }
            }
            newTables.add(table);
        }

        /**
         * Each widened column is logged and stored every time it is reported; there is no
         * deduplication here.
         */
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
         * Returns a fresh list of bare columns, so callers cannot change the stored entries
         * through it.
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
         * With newTablesOnly only the new tables are returned. Otherwise the tables of new columns
         * and missing indexes are added too, and the set merges tables reached more than once.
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

        public void addNewServerVersionRecord(String nsURI) {
            String msg = NLS.bind(MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG, nsURI, new Object[] {});
            modelEvolutionLogger.info(msg);
            // The null new version marks a package with no server version record.
            // hasServerVersionRecordIncremented still counts it because it tests containsKey.
            serverVersionRecordUpdates.put(nsURI, null);
        }

        // this is an update for a new package, we are setting old version as null to store this information
        public void addNullOldVersionRecord(String nsURI) {
            serverVersionRecordOldValues.put(nsURI, null);
        }

        /**
         * Records both sides of a version bump, so callers receive old and new versions per
         * package in two maps.
         */
        public void addServerVersionRecordUpdate(String nsURI, String newVersion, String oldVersion) {
            String msg = NLS.bind(MODEL_EVOLUTION_UPDATED_SERVER_VERSION_RECORD_MSG, nsURI, new Object[] { oldVersion, newVersion });
            modelEvolutionLogger.info(msg);
            serverVersionRecordUpdates.put(nsURI, newVersion);
            serverVersionRecordOldValues.put(nsURI, oldVersion);
        }
        
        /**
         * True for bumped packages and for packages getting a first record.
         * verifyModelHasIncremented relies on this, so it must run after detectModelIncrement for
         * the same package.
         */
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
        
        /**
         * Any recorded message counts as failure. analyzeModelEvolutions throws once after all
         * packages have been checked.
         */
        public boolean didErrorOccur() {
            if (errorMessages.isEmpty()) {
                return false;
            }
            return true;
        }

        /**
         * Classes sharing a version table are collected under its logical name. The simple-item
         * flag is taken from the first class that creates the entry.
         */
        public void addNewVersionTable(ItemTableMap classMap, EClass eClass) {
            String msg = NLS.bind(MODEL_EVOLUTION_NEW_VERSION_TABLE, eClass.getName(), new Object[] {});
            modelEvolutionLogger.info(msg);
            Table versionTable = classMap.getVersionTable();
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
     * Plain holder for one pending new column. A non-null defaultValueOverride replaces the
     * feature's default when the column is added.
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
    } //$NON-NLS-1$

    /**
     * Package schemas are handled in sorted order first. Contributed schemas follow only when
     * requested.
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
        // Statistics collection is left entirely to the database provider.
        IDbProvider dbProvider = getProvider();
        dbProvider.collectStatistics(schema, txConnection);
    }    
    
    /**
     * Ensures the base schema exists, then either builds everything from scratch or analyses and
     * applies the evolutions. findUpdatesOnly stops after analysis, and newItemTablesOnly skips
     * column, contributed-schema and most custom-table work.
     */
    protected ModelUpdateData internalUpdateAllSchemas(Connection txConnection, boolean includeIndices, boolean newItemTablesOnly, boolean findUpdatesOnly) throws TeamRepositoryException {
        boolean jazzSchemaCreated = ensureJazzSchemaExists(txConnection);
        EPackage[] allPackages = getAllPackagesSorted(true);
        /*
         * Place the links package as the last iteration item.
         */
        for (int i = 0; i < allPackages.length; i++) {
            if (allPackages[i].getName().equals("links")) { //$NON-NLS-1$
                // Arrays.asList writes through to the array, so the swap moves the links package
                // to the end and moves the former last package into its old slot.
                java.util.Collections.swap(Arrays.asList(allPackages), i, (allPackages.length - 1));
                break;
            }
        }
        // A freshly created base schema means there is nothing to compare. Every package schema
        // and contributed schema is created directly, and null is returned instead of update data.
        if (jazzSchemaCreated) {
            for (int i = 0; i < allPackages.length; i++) {
                internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
            }
            internalCreateContributedSchemas(txConnection, includeIndices);
            return null;
        }
        // Analysis throws on any illegal evolution, so no DDL below runs when an error is found.
        ModelUpdateData updates = analyzeModelEvolutions(txConnection, allPackages);

        if (findUpdatesOnly)
            return updates;

        // Packages with no PACKAGE_MAP row get their whole schema created, even when only new item
        // tables were requested.
        for (Iterator<String> uninstalledIterator = updates.getUninstalledPackageURIIterator(); uninstalledIterator.hasNext();) {
            String uninstalledPackageURI = uninstalledIterator.next();
            internalCreateSchemaForPackage(uninstalledPackageURI, txConnection, includeIndices);
        }

        if (!newItemTablesOnly) {
            for (Iterator<ColumnClassSF> newColumnIterator = updates.getNewColumnIterator(); newColumnIterator.hasNext();) {
                ColumnClassSF cp = newColumnIterator.next();
                Object defaultValue;
                String defaultLiteral;
                // Without an override, the feature default and its literal are used; for a
                // discriminator the override is the older type's dbid, whose literal comes from
                // toString, for example 42 gives "42".
                if (cp.defaultValueOverride == null) {
                    defaultValue = cp.structuralFeature.getDefaultValue();
                    defaultLiteral = getDefaultValueString(cp.structuralFeature);
                } else {
                    defaultValue = cp.defaultValueOverride;
                    defaultLiteral = defaultValue.toString();
                }
                addColumnForNewAttribute(cp.column, defaultValue, defaultLiteral, cp.isNullable, txConnection);
            }
            // Widening is applied only to columns whose larger size was declared; undeclared
            // widening was already an analysis error.
            for (Iterator<IColumn> widenedColumnIterator = updates.getWidenedColumnIterator(); widenedColumnIterator.hasNext();) {
                IColumn widenedColumn = widenedColumnIterator.next();
                modifyColumnType(widenedColumn, txConnection);
            }
        }
        // New tables are created even when only new item tables are wanted. Each is registered in
        // the table map right after creation, and a SQLException is wrapped with the table name.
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
        // Custom tables, the types table and the config-aware marker are updated last, after all
        // mapped tables exist.
        internalUpdateCustomTables(txConnection, allPackages, newItemTablesOnly);
        updateAllTypesTable();
        updateConfigAwareMarker();
        return updates;
    }

    /**
     * Per-class data for moving version rows: the class's migration handler, which may be null,
     * and the path of the one feature marked as configuration membership parameter.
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

            // Every attribute path of the class is visited. A feature counts only when its
            // queryableProperty annotation has a configMembershipParameter detail that is not
            // false.
            List<String[]> pivotalFeatures = ItemUtil.collectAcrossAllAttributes(eClass, new ItemUtil.EStructuralFeatureVisitor<String[]>() {
                @Override
                public String[] visit(EStructuralFeature sf, List<EStructuralFeature> path) {
                    EAnnotation ann = sf.getEAnnotation("queryableProperty"); //$NON-NLS-1$
                    if (ann == null)
                        return null;
                    String configMemt = ann.getDetails().get("configMembershipParameter");//$NON-NLS-1$
                    // The comparison ignores case, so "False" disables the feature while "true" or
                    // any other text enables it.
                    if (configMemt == null || configMemt.equalsIgnoreCase(Boolean.FALSE.toString()))
                        return null;
                    // The path names are followed by the feature's own name; a path [a] and
                    // feature b give {"a", "b"}, later joined as "a.b".
                    String[] p = new String[path.size() + 1];
                    for (int i = 0; i < path.size(); i++) {
                        p[i] = path.get(i).getName();
                    }
                    p[path.size()] = sf.getName();
                    return p;
                }
            });

            // Only one pivotal feature per class is supported, so a second one fails the whole
            // migration.
            if (pivotalFeatures.size() > 1)
                throw new TeamRepositoryException("Error processing " + eClass.getName() + ":  More than one " + "configMembershipParameter" + " not yet supported."); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
            // With no pivotal feature the class has no pivot column. Its rows are moved only
            // through handler iterators or join steps, or else end up in the homeless
            // configuration.
            if (pivotalFeatures.size() == 0)
                pivotalFeature = null;
            else
                pivotalFeature = pivotalFeatures.get(0);
        }
    }

    /**
     * One configuration created per context id during migration. Values are IConfiguration items,
     * and the map is never cleared here, so it accumulates across calls.
     */
    private Map<UUID, IManagedItem> contextToConfigCache = new HashMap<UUID, IManagedItem>(25);
    
    /**
     * Components created alongside each new configuration, returned together with the
     * configurations to the caller.
     */
    private List<IManagedItem> components = new ArrayList<IManagedItem>(25);
    
    @Override
    public Collection<IManagedItem> createAndPopulateVersionTables(final UpdateResults updateResults) throws TeamRepositoryException {
        // Nothing to do when no version tables are new; migration handlers are not even
        // initialized in that case.
        if(updateResults.newVersionTables.isEmpty()) {
            return Collections.emptyList();
        }
        // Handlers are initialized with the old versions before the exclusive transaction starts,
        // so version row iterators and premapped contexts are ready when rows move.
        initializeMigrationHandlers(getAllPackagesSorted(true), updateResults.oldVersions);
        getTransactionService().runExclusive(new ConnectionRunnable() {

            @Override
            protected void run(final Connection txConnection) throws TeamRepositoryException {
                // Tables must exist before population; both steps share one exclusive transaction
                // connection.
                doCreateVersionTables(txConnection, updateResults);
                doPopulateVersionTables(txConnection, updateResults);
            }
        });
        // Returns the configurations created for contexts plus their components, so the caller can
        // persist them.
        Collection<IManagedItem> cis = new ArrayList<IManagedItem>(contextToConfigCache.values());
        cis.addAll(components);
        return cis;

    }

    private void doCreateVersionTables(final Connection txConnection, UpdateResults updates) throws TeamRepositoryException {
        // Registers the add-tables statistics collector so creation and move events are counted.
        MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(AddTablesStats.INSTANCE);
        for (Iterator<TablesAndEClasses> newVersionTableIterator = updates.newVersionTables.iterator(); newVersionTableIterator.hasNext();) {
            TablesAndEClasses newVersionTableInfo = newVersionTableIterator.next();

            Table newVersionTable = newVersionTableInfo.classMap.getVersionTable();
            try {
                internalCreateTable(newVersionTable, txConnection);
                for (Iterator<?> indexIterator = newVersionTable.getIndices().iterator(); indexIterator.hasNext();) {
                    IIndex index = (IIndex) indexIterator.next();
                    // Clustered indexes are built right away on the empty table unless all
                    // version-table indexes are delayed. Existing indexes are skipped, and the
                    // rest are added after population.
                    if(indexIsClustered(index) && !shouldDelayAllVersionTableIndexes() && !getProvider().doesIndexExist(index, txConnection)) {
                        addIndex(index);
                    }
                }
            } catch (SQLException e) {
                String msg = NLS.bind(FAILED_TO_CREATE_TABLE_MSG, newVersionTable.getName(), new Object[] {});
                throw TeamRepositoryExceptionHelper.wrapException(msg, e);
            }
            // Registered in the table map so later lookups and query rewriting find the new
            // version table.
            addToTableMap(newVersionTable, txConnection);
            
            ItemTableMap queryableTableMap = newVersionTableInfo.classMap;
            Table queryableTable = queryableTableMap.getTable();
            // A queryable table created in the same update already has its collection id columns,
            // so doUpdateQueryableTable skips adding them.
            boolean newTable = updates.newTables.contains(queryableTable);
            // Primary keys of the queryable and child tables are reset, and the tables returned
            // are merged into the index-requiring set.
            Set<Table> tablesRequiringIndexes = doUpdateQueryableTable(newVersionTableInfo.classMap, newTable, updates.newColumns, txConnection);
            for (Table tableRequiringIndex : tablesRequiringIndexes) {
                updates.tablesRequiringIndexes.add(tableRequiringIndex);
            }
        }
    }

    /**
     * Per item type counters: rows expected from the count query, rows moved, rows whose context
     * was null, and the last progress percentage logged.
     */
    private static class ItemTypeProgress {
        private ItemType itemType;
        private long startTime;
        private final int totalRowsToMove;
        private int lastReportedProgress = 0;
        private int totalCompleted = 0;
        private int totalSkipped = 0;

        public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
            this.itemType = itemType;
            this.startTime = System.currentTimeMillis();
            this.totalRowsToMove = totalRowsToMove;
        }
    }

    private void doPopulateVersionTables(Connection txConnection, UpdateResults updates) throws TeamRepositoryException {
        Iterator<IDatabaseMaintenanceService.TablesAndEClasses> newVersionTableIterator = updates.newVersionTables.iterator();
        Map<EClass, VersionTableMigrationData> migrationDataCache = new HashMap<EClass, VersionTableMigrationData>();
        // Fresh totals for this population run; logThroughput and updateProgress read this object.
        totalProgressData = new TotalProgress();

        // Optionally drops the ITEM_STATES primary key before rows move. The same flag is checked
        // at the end to restore it with setPrimaryKey.
        if (shouldDropPrimaryKeyIndexDuringVersionTablePopulation()) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(ADJUSTING_INDEXES_BEFORE_VT_MOVE);
            Table itemStatesTable = getItemStatesTable();
            getProvider().dropPrimaryKeyIndex(itemStatesTable.getSchema().getName(), itemStatesTable.getName(),
                    itemStatesTable.getPrimaryKey().getName(), txConnection);
            commitToClearDropIfNecessary(txConnection);
        }

        // One CIJT table is shared by all version tables in this run. Its insert skips keys
        // already present, so pivot values repeated across classes are stored once.
        Table configIdJoinTable = null;
        try {
            configIdJoinTable = createTemporaryConfigIdJoinTable(txConnection);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }

        // Premapped contexts are loaded at most once per migration handler and reused across
        // classes and tables.
        Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache = new HashMap<IMigrationHandler, Map<Object, UUID>>();

        // Collect the item types of every new version table before moving any rows
        List<IItemType> newConfigAwareTypes = new LinkedList<IItemType>();
        // All new configuration-aware types are gathered before any move, so each handler's
        // version row iterator receives the full set.
        for (IDatabaseMaintenanceService.TablesAndEClasses c : updates.newVersionTables) {
            for (EClass ec : c.eClasses) {
                newConfigAwareTypes.add(ItemUtil.itemTypeFor(ec));
            }
        }

        while (newVersionTableIterator.hasNext()) {
            IDatabaseMaintenanceService.TablesAndEClasses newVersionTableInfo = newVersionTableIterator.next();
            ITable newVersionTable = newVersionTableInfo.classMap.getVersionTable();
            moveVersionRows(txConnection, migrationDataCache, premappedConfigurationCache, newVersionTableInfo.eClasses,
                    newVersionTable, newVersionTableInfo.isSimple, newConfigAwareTypes);

            // Reads as (clustered and not delayed) or already present: clustered indexes were
            // built in doCreateVersionTables unless delayed, and existing ones are skipped.
            for (IIndex index : newVersionTable.getIndices()) {
                if (indexIsClustered(index) && !shouldDelayAllVersionTableIndexes()
                        || getProvider().doesIndexExist(index, txConnection)) {
                    continue;
                }
                addIndex(index);
            }
        }

        // The temporary table is dropped and its table-map entry removed after every version table
        // is populated.
        if (configIdJoinTable != null) {
            getProvider().dropTable(configIdJoinTable, txConnection);
            removeFromTableMap(configIdJoinTable, txConnection);
        }

        // Restores the ITEM_STATES primary key only if it was dropped at the start, committing if
        // the provider needs it.
        if (shouldDropPrimaryKeyIndexDuringVersionTablePopulation()) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(RESTORING_INDEXES_AFTER_VT_MOVE);
            Table itemStatesTable = getItemStatesTable();
            getProvider().setPrimaryKey(itemStatesTable, txConnection);
            commitToClearDropIfNecessary(txConnection);
        }
    }

    // Creates the temporary CIJT table mapping a context key to a configuration id
    private Table createTemporaryConfigIdJoinTable(Connection txConnection) throws SQLException, TeamRepositoryException {
        // Builds the CIJT model by hand: KEY_COL holds a pivot value, VAL_COL the configuration id
        // chosen for it. Both are VARCHAR(250) in the master mapping schema.
        Table table = RdbFactory.eINSTANCE.createTable();

        Column keyCol = RdbFactory.eINSTANCE.createColumn();
        keyCol.setDbName("KEY_COL"); //$NON-NLS-1$
        keyCol.setLogicalName("KEY_COL"); //$NON-NLS-1$
        keyCol.setDbType("VARCHAR(250)"); //$NON-NLS-1$
        // KEY_COL is nullable, so a null distinct pivot value can still be stored and joined.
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

        // The table is created and registered before its index, because addIndex reads the schema
        // from the index's table.
        internalCreateTable(table, txConnection);
        addToTableMap(table, txConnection);

        Index index = RdbFactory.eINSTANCE.createIndex();
        index.setDbName("CIJTI"); //$NON-NLS-1$
        index.setTable(table);
        index.getColumns().add(keyCol);
        // Non-unique index CIJTI on KEY_COL, the column used by the existence check and the joins.
        index.setUnique(false);
        addIndex(index);

        return table;
    }

    /**
     * Only the system property value "true", in any case, enables dropping the ITEM_STATES primary
     * key.
     */
    private boolean shouldDropPrimaryKeyIndexDuringVersionTablePopulation() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.dropItemStatesIndexDuringVtPopulation"); //$NON-NLS-1$
    }

    /**
     * Looks up ITEM_STATES in the repository package's schema map, so the component metadata for
     * that package must be registered.
     */
    private Table getItemStatesTable() throws MappingException {
        IComponentMetadataProvider repoMetadataProvider = getComponentMetadataProviderManagerService()
                .getProviderForPackage("com.ibm.team.repository"); //$NON-NLS-1$
        return repoMetadataProvider.getSchemaMap().getSchema().getTable("ITEM_STATES"); //$NON-NLS-1$
    }

    /**
     * Only the rdbmodel Index carries a clustered flag; any other IIndex is treated as not
     * clustered.
     */
    private boolean indexIsClustered(IIndex index) {
        if (!(index instanceof Index)) {
            return false;
        }
        return ((Index) index).isClustered();
    }

    private boolean shouldDelayAllVersionTableIndexes() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.delayAllVersionTableIndexes"); //$NON-NLS-1$
    }

    private void logThroughput(ItemTypeProgress itemProgressData) {
        // Logs per-type and overall throughput in thousands of rows per hour plus the overall
        // count, then restarts the quiet-period timer.
        String itemType = itemProgressData.itemType.getName();
        long itemTypeThroughput = getThroughput(itemProgressData.startTime, itemProgressData.totalCompleted);
        long overallThroughput = getThroughput(totalProgressData.startTime, totalProgressData.totalCompleted);
        throughputLogger.info(String.format("%-32s | %-10s | %-10s | %-10d", itemType, //$NON-NLS-1$
                itemTypeThroughput + " K/h", //$NON-NLS-1$
                overallThroughput + " K/h", //$NON-NLS-1$
                Integer.valueOf(totalProgressData.totalCompleted)));
        totalProgressData.throughputLastLogged = System.currentTimeMillis();
    }

    // Rows per hour in thousands, given a start time in milliseconds
    private long getThroughput(long startTime, int moved) {
        long vTableElapsed = System.currentTimeMillis() - startTime;
        // A zero elapsed time is raised to 1 ms so the division cannot fail right after the start.
        if (vTableElapsed <= 0) {
            vTableElapsed = 1;
        }
        return moved * 3600L / vTableElapsed;
    }

    /**
     * An item is simple when its EClass instance class is a SimpleItem subtype. Simple items need
     * ITEM_STATES key fixes after their rows move.
     */
    private static boolean isEClassSimple(EClass eClass) {
        return SimpleItem.class.isAssignableFrom(eClass.getInstanceClass());
    }

    private int getRowDataCountForEClass(Connection txConnection, EClass eClass) throws TeamRepositoryException, SQLException {
        // Counts current states of exactly this type's dbid by joining ITEM_TYPES with
        // ITEM_CURRENTS. The count is the progress total, and zero skips the type.
        String query = "select count(*) from {REPOSITORY.ITEM_TYPES A} join {REPOSITORY.ITEM_CURRENTS B} on {A.ITEM_UUID} = {B.ITEM_UUID} where {A.ITEM_TYPE_DBID} = ?"; //$NON-NLS-1$

        query = getQueryRewriter().rewriteQuery(query);
        PreparedStatement ps = txConnection.prepareStatement(query);
        try {
            int i = 1;
            ps.setInt(i++, ItemTypesToDBIDs.INSTANCE.getDBID(eClass));
            ResultSet result = ps.executeQuery();
            try {
                // Exactly one row is expected; an empty or multi-row result is treated as an
                // error.
                if (!result.next()) {
                    throw new TeamRepositoryException("Unexpected empty result"); //$NON-NLS-1$
                }
                int tableSize = result.getInt(1);
                if (result.next()) {
                    throw new TeamRepositoryException("Unexpected number of results"); //$NON-NLS-1$
                }
                return tableSize;
            } finally {
                result.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Builds the row-by-row source query: item, state and modified time, plus the pivot column
     * when asked, from current items of the type joined to its queryable table as C.
     */
    private String getRowQuerySql(VersionTableMigrationData data, boolean includePivotColumnInResult, boolean sortByItemId)
            throws TeamRepositoryException {

        String pivotSelection = ""; //$NON-NLS-1$
        ItemTableMap tableMap = getMappingService().getTableMapForEClass(data.eClass);

        String queryableTableColumnName = getProvider().getQualifiedName(tableMap.getTable());
        String itemIdColumnName = tableMap.getTable().getColumnName("itemId"); //$NON-NLS-1$

        String modifiedColumnName = tableMap.getTable().getColumnName("modified"); //$NON-NLS-1$

        // The pivot path is joined with dots; {"a", "b"} looks up column "a.b". If that throws
        // IllegalArgumentException, "a.b.itemId" is tried for a reference.
        if (includePivotColumnInResult) {
            StringBuilder pivotalFeatureNameBuilder = new StringBuilder(data.pivotalFeature[0]);
            for (int i = 1; i < data.pivotalFeature.length; i++)
                pivotalFeatureNameBuilder.append('.').append(data.pivotalFeature[i]);
            String pivotalFeatureName = pivotalFeatureNameBuilder.toString();

            String pivotColumnName;
            try {
                pivotColumnName = tableMap.getTable().getColumnName(pivotalFeatureName);
            } catch (IllegalArgumentException e) {
                pivotColumnName = tableMap.getTable().getColumnName(pivotalFeatureName + ".itemId"); //$NON-NLS-1$
            }
            pivotSelection = new StringBuilder(", C.").append(pivotColumnName).toString(); //$NON-NLS-1$
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select {A.ITEM_UUID}, {B.STATE_UUID}, C.") //$NON-NLS-1$
                .append(modifiedColumnName).append(pivotSelection).append(
                        " from {REPOSITORY.ITEM_TYPES A} join {REPOSITORY.ITEM_CURRENTS B} on {A.ITEM_UUID} = {B.ITEM_UUID} join ") //$NON-NLS-1$
                .append(queryableTableColumnName).append(" C on {B.ITEM_UUID} = C."). //$NON-NLS-1$
                append(itemIdColumnName).append(" where {A.ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$

        // Descending item id order is added only when the handler asks for sorted items.
        if (sortByItemId) {
            sql.append(" order by {A.ITEM_UUID} desc"); //$NON-NLS-1$
        }
        return getQueryRewriter().rewriteQuery(sql.toString());
    }

    private boolean shouldPerformDeletesFromItemCurrents() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.deleteRowsFromItemCurrents"); //$NON-NLS-1$
    }

    /**
     * Insert into the version table with IS_CURRENT fixed to 1. The four parameters are item id,
     * state id, configuration id and creation time, bound in that order by moveRow.
     */
    private String getInsertSql(ITable newVersionTable) {
        Table table = (Table) newVersionTable;

        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(table.getQualifiedName()).append(" (") //$NON-NLS-1$ //$NON-NLS-2$
                .append(table.findColumn("ITEM_ID").getName()).append(", ") //$NON-NLS-1$
                .append(table.findColumn("STATE_ID").getName()).append(", ") //$NON-NLS-1$
                .append(table.findColumn("CONFIG_ID").getName()).append(", ") //$NON-NLS-1$
                .append(table.findColumn("IS_CURRENT").getName()).append(", ") //$NON-NLS-1$
                .append(table.findColumn("CREATED").getName()).append(") values (?, ?, ?, 1, ?)"); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    private int getBatchSize() {
        // An unset property yields -1, which selects the provider default: 1000 when the provider
        // is named sqlserver and 10000 otherwise.
        int batchSize = RepositoryServiceProperties.INSTANCE.getIntegerProperty("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize", //$NON-NLS-1$
                -1);
        if (batchSize == -1) {
            // Default to a smaller batch size for sqlserver
            if ("sqlserver".equalsIgnoreCase(getProvider().getName())) { //$NON-NLS-1$
                batchSize = 1000;
            } else {
                batchSize = 10000;
            }
        }
        return batchSize;
    }

    // Inserts a key/config id row into CIJT for every distinct pivot value not yet present
    private boolean ensureConfigIdJoinTableIsPopulated(Connection c, String queryableTableName, String pivotColumnName, Map<Object, UUID> premappedConfigs)
            throws SQLException, TeamRepositoryException {
        // For every distinct pivot value in the queryable table, stores a row mapping it to a
        // configuration id in CIJT. Existing keys are left alone.
        PreparedStatement selectPs = null;
        PreparedStatement insertPs = null;

        String selectSql = new StringBuilder("select distinct ").append(pivotColumnName).append(" from ").append(queryableTableName).toString(); //$NON-NLS-1$ //$NON-NLS-2$

        selectPs = c.prepareStatement(selectSql);
        try {
            // Providers that need a FROM in a constant select supply a dummy table; for the
            // others, the clause is left out.
            String dummyTable = DbProviderInfo.CURRENT.getDummyTable();

            dummyTable = (dummyTable == null ? "" : "from " + dummyTable); //$NON-NLS-1$ //$NON-NLS-2$
            // The placeholder is wrapped in a cast where the provider needs one, so both selected
            // parameters have a known type.
            String argument = getProvider().getArgumentWithCastIfNecessary("char(23)"); //$NON-NLS-1$

            // Inserts one (key, value) row unless KEY_COL already holds the key. Parameter 1 is
            // the key, 2 the configuration id, and 3 the key again for the check.
            String insertSql = new StringBuilder(
                    "insert into {JAZZ.CIJT} select distinct ").append(argument).append(", ").append(argument).append(" ").append(dummyTable) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    .append(" where (select count(*) from {JAZZ.CIJT} where KEY_COL=?) = 0").toString(); //$NON-NLS-1$
            insertSql = getQueryRewriter().rewriteQuery(insertSql);

            insertPs = c.prepareStatement(insertSql);
            try {
                ResultSet rs = selectPs.executeQuery();

                try {
                    while (rs.next()) {
                        String id = rs.getString(1);
                        UUID contextId = null;
                        try {
                            // Premapped contexts may be keyed by UUID or by raw value. A value
                            // that does not parse is looked up by its string form instead.
                            UUID uuid = UUID.valueOf(id);
                            contextId = premappedConfigs.get(uuid);
                        } catch (Exception e) {
                            // not a UUID; looked up by its string form below
                        }
                        if (contextId == null)
                            contextId = premappedConfigs.get(id);
                        // Unmapped values get a null context, which getConfigForContext maps to
                        // the homeless configuration; new contexts create and cache a
                        // configuration.
                        UUID configId = getConfigForContext(contextId);
                        int i = 1;
                        insertPs.setString(i++, id);
                        insertPs.setString(i++, configId.getUuidValue());
                        insertPs.setString(i, id);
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
        // Returns true once every distinct value has been processed; exceptions propagate instead
        // of a false result.
        return true;
    }

    /**
     * One hop in a join chain from the queryable table to a column whose value keys CIJT. join1 is
     * matched against the previous hop's column, and join2 feeds the next hop.
     */
    private static class SingleStatmentMoveJoinStep {

        // The table joined in this step.
        public final Table table;

        // The column of table matched against the previous step.
        public final Column join1;

        // The column the next step joins from.
        public final Column join2;

        public SingleStatmentMoveJoinStep(Table t, Column j1, Column j2) {
            this.table = t;
            this.join1 = j1;
            this.join2 = j2;
        }
    }

    private List<String> getSingleStatementMoveJoinSpecs(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
        // Handler-supplied specs win, even when empty. Built-in specs exist for two class names,
        // and every other class gets an empty list.
        List<String> handlerProvidedSpecs = migrationHandler.getSingleStatementMoveJoinSpecs(eClass);

        if (handlerProvidedSpecs != null) {
            return handlerProvidedSpecs;
        }

        if ("ExecutionElementResult".equals(eClass.getName())) { //$NON-NLS-1$
            List<String> result = new ArrayList<String>(2);
            result.add("com.ibm.rqm.execution/ExecutionResult.stepResults | itemId | JZ_PARENT_ID"); //$NON-NLS-1$
            result.add("com.ibm.rqm.execution/ExecutionTaskResult | itemId | projectArea.itemId"); //$NON-NLS-1$
            return result;
        }

        if ("ManualExecutionScriptStepLookup".equals(eClass.getName())) { //$NON-NLS-1$
            List<String> result = new ArrayList<String>(1);
            result.add("com.ibm.rqm.planning/ExecutionScript | itemId | projectArea.itemId"); //$NON-NLS-1$
            return result;
        }

        return Collections.emptyList();
    }

    private List<SingleStatmentMoveJoinStep> getSingleStatementMoveJoinStep(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
        // Parses each spec into a join step. An empty list means no join chain and is returned as
        // is.
        List<String> handlerProvidedSpecs = getSingleStatementMoveJoinSpecs(eClass, migrationHandler);
        if (handlerProvidedSpecs.isEmpty()) {
            return Collections.emptyList();
        }
        List<SingleStatmentMoveJoinStep> steps = new ArrayList<SingleStatmentMoveJoinStep>(handlerProvidedSpecs.size());

        // A spec reads "schema/table | join1 | join2", with names of word characters and dots;
        // "s.x/T | a | b.c" gives schema s.x, table T, join1 a and join2 b.c.
        final String pattern = "([\\w\\.]+)/([\\w\\.]+)\\s*\\|\\s*([\\w\\.]+)\\s*\\|\\s*([\\w\\.]+)"; //$NON-NLS-1$
        Pattern r = Pattern.compile(pattern);

        for (String spec : handlerProvidedSpecs) {
            // split the spec
            Matcher m = r.matcher(spec);
            // find, not matches, is used, so text around a valid spec is tolerated; no match at
            // all fails the migration with the spec text.
            if (!m.find()) {
                throw new TeamRepositoryException(new StringBuilder("Migration handler for ").append(eClass.getName()) //$NON-NLS-1$
                        .append(" returned non-compliant join spec string: ").append(spec).toString()); //$NON-NLS-1$
            }

            String schemaName = m.group(1);
            String tableName = m.group(2);
            String join1Name = m.group(3);
            String join2Name = m.group(4);

            // And now find the matching metadata structures.
            Schema schema = getComponentMetadataProviderManagerService().getSchema(schemaName);
            // Schema and table are resolved by the names from the spec, and columns by findColumn
            // with the join names.
            Table table = schema.getTable(tableName);

            Column join1Column = table.findColumn(join1Name);
            Column join2Column = table.findColumn(join2Name);

            steps.add(new SingleStatmentMoveJoinStep(table, join1Column, join2Column));
        }
        return steps;
    }

    private boolean shouldSkipSingleStatementMoveAttempt(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
        // Skips the single-statement move if the handler says so or the class is one of four named
        // types, which then always go row by row.
        boolean resultFromHandler = migrationHandler.shouldSkipSingleStatementMoveAttempt(eClass);
        if (resultFromHandler) {
            return true;
        }

        String name = eClass.getName();

        if ("ArchivedApprovalGroup".equals(name) || //$NON-NLS-1$
                "DatapoolRecordSelectionCriteria".equals(name) || //$NON-NLS-1$
                "VersionedKeyword".equals(name) || //$NON-NLS-1$
                "ExecutionSequenceResult".equals(name)) { //$NON-NLS-1$
            return true;
        }

        return false;
    }

    /**
     * Chains left outer joins with aliases q0, q1 and so on: the first joins from alias q on
     * firstStartColumnName, and each later one from the previous alias's join2.
     */
    private void addJoinStepsToQuery(StringBuilder sb, List<SingleStatmentMoveJoinStep> joinSteps, String firstStartColumnName) {
        String currentShortName = null;
        for (int i = 0; i < joinSteps.size(); i++) {
            SingleStatmentMoveJoinStep joinStep = joinSteps.get(i);

            currentShortName = new StringBuilder("q").append(i).toString(); //$NON-NLS-1$

            String previousShortName = (i == 0 ? "q" : new StringBuilder("q").append(i - 1).toString()); //$NON-NLS-1$ //$NON-NLS-2$
            // For step i above 0, the start column is step i-1's join2, so two steps give "q.P =
            // q0.A" then "q0.B = q1.C" and finally "q1.D = J.KEY_COL".
            String startColumnName = (i == 0 ? firstStartColumnName : joinSteps.get(i - 1).join2.getDbName());

            sb.append(" left outer join ").append(joinStep.table.getQualifiedName()).append(" ").append(currentShortName).append(" on ").append(previousShortName).append(".") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                    .append(startColumnName).append("=").append(currentShortName).append(".").append(joinStep.join1.getDbName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        // The list must not be empty: the final CIJT join uses the last step's alias and join2
        // column.
        sb.append(" left outer join {JAZZ.CIJT J} on ").append(currentShortName).append(".") //$NON-NLS-1$ //$NON-NLS-2$
                .append(joinSteps.get(joinSteps.size() - 1).join2.getDbName()).append(" = {J.KEY_COL}"); //$NON-NLS-1$
    }

    /**
     * Builds the insert-select statement that moves all version rows of the data's item type in one go.
     *
     * @return the rewritten SQL, or <code>null</code> if not all configurations could be mapped
     */
    private String generateSingleStatementMoveVersionRowsSql(Connection c, Table newVersionTable, VersionTableMigrationData data, List<SingleStatmentMoveJoinStep> joinSteps, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache)
            throws SQLException, TeamRepositoryException {
        // Builds one insert-select copying item, state and modified time from the queryable table
        // aliased q. The configuration comes from CIJT, or the homeless configuration when no CIJT
        // row matches.
        ItemTableMap queryableTableMap = getMappingService().getTableMapForEClass(data.eClass);
        Table queryableTable = queryableTableMap.getTable();

        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(newVersionTable.getQualifiedName()).append(" (").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("ITEM_ID")).append(", ").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("STATE_ID")).append(", ").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("CONFIG_ID")).append(", ").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("IS_CURRENT")).append(", ").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("CREATED")).append(") select q.").//$NON-NLS-1$//$NON-NLS-2$
                append(queryableTable.getColumnName("itemId")).append(", q.").//$NON-NLS-1$//$NON-NLS-2$
                append(queryableTable.getColumnName("stateId")).append(", coalesce({J.VAL_COL}, '").//$NON-NLS-1$//$NON-NLS-2$
                append(CONFIGURATION_FOR_HOMELESS_ITEMS.getUuidValue()).append("'), 1, q.").//$NON-NLS-1$
                append(queryableTable.getColumnName("modified")).append(" from ").//$NON-NLS-1$//$NON-NLS-2$
                append(queryableTable.getQualifiedName()).append(" q ");//$NON-NLS-1$

        // With a pivot feature, its column is resolved like getRowQuerySql does, and premapped
        // contexts are loaded once per handler with begin and end events.
        if (data.pivotalFeature != null) {
            StringBuilder pivotalFeatureNameBuilder = new StringBuilder(data.pivotalFeature[0]);
            for (int i = 1; i < data.pivotalFeature.length; i++) {
                pivotalFeatureNameBuilder.append('.').append(data.pivotalFeature[i]);
            }
            String pivotalFeatureName = pivotalFeatureNameBuilder.toString();
            String pivotColumnName;
            try {
                pivotColumnName = queryableTableMap.getTable().getColumnName(pivotalFeatureName);
            } catch (IllegalArgumentException e) {
                // fall back to the item id column of the pivotal feature
                pivotColumnName = queryableTableMap.getTable().getColumnName(pivotalFeatureName + ".itemId"); //$NON-NLS-1$
            }

            Map<Object, UUID> premappedConfigs = premappedConfigurationCache.get(data.migrationHandler);
            if (premappedConfigs == null) {
                MigrationEventDispatcher.INSTANCE.fireBeginLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
                premappedConfigs = data.migrationHandler.getPremappedContextsForConfigurationAwareItems();
                MigrationEventDispatcher.INSTANCE.fireEndLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
                premappedConfigurationCache.put(data.migrationHandler, premappedConfigs);
            }

            // Join steps, if any, lead from the pivot column to the CIJT key. Otherwise CIJT is
            // filled from the pivot values and joined directly on q's pivot column.
            if (joinSteps != null && !joinSteps.isEmpty()) {
                addJoinStepsToQuery(sb, joinSteps, pivotColumnName);
            }
            else {
                boolean allConfigIdsAccountedFor = ensureConfigIdJoinTableIsPopulated(c, queryableTable.getQualifiedName(), pivotColumnName, premappedConfigs);
                if (!allConfigIdsAccountedFor) {
                    return null; // skipping this data because there are contexts which are not accounted for
                }
                sb.append("left outer join {JAZZ.CIJT J} on q.").append(pivotColumnName).append(" = {J.KEY_COL}"); //$NON-NLS-1$//$NON-NLS-2$
            }
        } else {
            // Without a pivot this branch is reached only with join steps, because
            // doMoveVersionRows attempts the move without a pivot only when join steps exist.
            addJoinStepsToQuery(sb, joinSteps, queryableTable.getColumnName("itemId")); //$NON-NLS-1$
        }
        // Tables shared by several classes have a discriminator column. Filtering on this class's
        // dbid keeps other classes' rows out of the move.
        ColumnMap discrimCol = queryableTableMap.getInheritanceDiscriminatorColumn();
        if (discrimCol != null) {
            int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(data.eClass);
            sb.append(" where ").append(discrimCol.getDbName()).append("=").append(dbid);//$NON-NLS-1$//$NON-NLS-2$

        }
        return this.getQueryRewriter().rewriteQuery(sb.toString());

    }

    /**
     * Returns false only when no SQL could be generated, so the caller falls back to the
     * row-by-row move.
     */
    private boolean doSingleStatementMoveVersionRows(Connection c, Table newVersionTable, VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache)
            throws SQLException, TeamRepositoryException {

        // Check if there are data driven steps to populate an item state row via query joins
        List<SingleStatmentMoveJoinStep> joinSteps = getSingleStatementMoveJoinStep(data.eClass, data.migrationHandler);

        String sql = generateSingleStatementMoveVersionRowsSql(c, newVersionTable, data, joinSteps, premappedConfigurationCache);
        if (sql == null) {
            return false; // couldn't find a config to be associated to items
        }
        // Logging is disabled for the version table in this transaction around the bulk insert and
        // re-enabled in finally, even when the insert fails.
        getProvider().disableLoggingOnCurrentTransaction(newVersionTable.getQualifiedName(), c);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            // Commits the whole move at once, before logging is re-enabled.
            c.commit();
        } finally {
            getProvider().reenableLogging(newVersionTable.getQualifiedName(), c);
        }
        return true;
    }

    /**
     * Moves one type's current states into the version table, first trying one bulk statement and
     * falling back to batched row inserts. Simple items get their ITEM_STATES keys fixed
     * afterwards.
     */
    private void doMoveVersionRows(Connection txConnection, EClass eClass, ITable newVersionTable, final VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache,
            ItemTypeProgress progressData, List<IItemType> newConfigAwareTypes, boolean isSimple) throws TeamRepositoryException, SQLException {
        // The pivot column is selected only when a pivotal feature exists and no version row
        // iterator is available, either because the handler is null or because it returns null for
        // an empty type list.
        boolean includePivotColumnInResult = data.pivotalFeature != null && (data.migrationHandler == null || (data.migrationHandler.getVersionRowIterator(txConnection, Collections.EMPTY_LIST) == null)); // we
        // only
        // select
        // the
        // pivotal
        // column
        // if
        // we
        // do
        // not
        // use
        // the
        // version
        // row
        // iterator

        // Attempt a single statement move unless the migration handler indicates otherwise
        boolean attemptSingleStatementMove = includePivotColumnInResult;
        attemptSingleStatementMove &= !shouldSkipSingleStatementMoveAttempt(eClass, data.migrationHandler);
        // Check if there are data driven steps to populate an item state row via query joins
        attemptSingleStatementMove |= !getSingleStatementMoveJoinStep(eClass, data.migrationHandler).isEmpty();
        // Skip the single statement move for simple items when the database doesn't support merge
        attemptSingleStatementMove &= !(isSimple && !SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider()));
        // The attempt starts from pivot use, is cleared by a skip, is set again by join steps, and
        // is cleared for simple items without merge support. A pivot, no skip, no steps and a
        // non-simple item give true.
        if (attemptSingleStatementMove) {
            boolean successfulSingleStatementMove = doSingleStatementMoveVersionRows(txConnection, (Table) newVersionTable, data, premappedConfigurationCache);
            // After a bulk move of simple items, the ITEM_STATES keys are fixed in bulk; the
            // row-by-row path is then skipped entirely.
            if (successfulSingleStatementMove) {
                if (isSimple) {
                    SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, getProvider(), getQueryRewriter(), eClass);
                }
                return;
            }
            // A failed bulk attempt is reported but not fatal; the rows are moved one by one
            // below.
            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(SINGLE_STATEMENT_MOVE_FAILED, eClass.getName(), new Object[0]));
        }

        ItemType itemType = ItemUtil.itemTypeFor(eClass);
        boolean sortByItemId = data.migrationHandler != null && data.migrationHandler.shouldSortItemsToVersionTable(itemType);
        String rowQuerySql = getRowQuerySql(data, includePivotColumnInResult, sortByItemId);
        String insertSql = getInsertSql(newVersionTable);
        // The ITEM_CURRENTS delete and the ITEM_STATES key fix are prepared only when needed, so
        // moveRow and finishBatch skip null statements.
        String deleteSql = shouldPerformDeletesFromItemCurrents() ? getQueryRewriter().rewriteQuery("delete from {REPOSITORY.ITEM_CURRENTS} where ITEM_UUID=?") : null; //$NON-NLS-1$
        String fixItemStatesSql = isSimple && !SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider()) ? getQueryRewriter().rewriteQuery(
                "update {REPOSITORY.ITEM_STATES} set {KEY_UUID} = ? where {ITEM_UUID} = ?") : null; //$NON-NLS-1$
        int batchSize = getBatchSize();
        logger.debug("Batch size: " + batchSize);//$NON-NLS-1$
        int originalHoldability = txConnection.getHoldability();
        // Holding cursors over commit keeps the source result set open across the per-batch
        // commits. The original holdability is restored after the final commit.
        txConnection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
        PreparedStatement queryPS = null;
        PreparedStatement insertPS = null;
        PreparedStatement deletePS = null;
        PreparedStatement fixPS = null;
        try {
            insertPS = txConnection.prepareStatement(insertSql);
            deletePS = deleteSql == null ? null : txConnection.prepareStatement(deleteSql);
            fixPS = fixItemStatesSql == null ? null : txConnection.prepareStatement(fixItemStatesSql);

            // A handler iterator, when present, supplies complete rows, including configuration
            // ids, and replaces the source query.
            final IQueryIterator<NewConfigAwareVersionRow> vri = data.migrationHandler == null ? null :
                data.migrationHandler.getVersionRowIterator(txConnection, newConfigAwareTypes);

            IDbProvider provider = getProvider();

            if (vri != null) {
                try {
                    NewConfigAwareVersionRow vr = vri.next();
                    Integer index = 0;
                    while (vr != null) {
                        logger.trace("Insert row into {0}: itemId={1}, stateId={2}, configId={3}, created={4}", new Object[] {((Table) newVersionTable).getQualifiedName(), vr.getItemId(), vr.getStateId(), vr.getConfigId(), vr.getCreated()}); //$NON-NLS-1$

                        index++;
                        moveRow(insertPS, deletePS, fixPS, vr.getConfigId(), vr.getItemId().getUuidValue(), vr.getStateId().getUuidValue(), vr.getCreated(), provider);
                        progressData.totalCompleted++;
                        this.totalProgressData.totalCompleted++;
                        // Commits after every full batch; with batch size 10000, commits follow
                        // rows 10000, 20000 and so on. The remainder is flushed after the loop and
                        // committed in finally.
                        if (index % batchSize == 0) {
                            finishBatch(insertPS, deletePS, fixPS);
                            txConnection.commit();
                        }
                        updateProgress(progressData);
                        vr = vri.next();
                    }
                    finishBatch(insertPS, deletePS, fixPS);
                } finally {
                    vri.close();
                }
            } else {
                // Without an iterator, rows come from the source query for this type's dbid, and
                // the context is resolved per row.
                int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(eClass);
                queryPS = txConnection.prepareStatement(rowQuerySql);
                queryPS.setInt(1, dbid);
                ResultSet rs = queryPS.executeQuery();
                try {
                    int txnCount = 0;
                    while (rs.next()) {
                        String itemId = rs.getString(1);
                        String stateId = rs.getString(2);
                        Timestamp modified = provider.getTimestamp(rs, 3);
                        Object pivotObject = null;
                        if (includePivotColumnInResult) {
                            String pivotString = rs.getString(4);
                            try {
                                // Pivot values that are not UUIDs are converted by the provider's
                                // output string conversion and used as premapped keys as they are.
                                pivotObject = UUID.valueOf(pivotString);
                            } catch (IllegalArgumentException e) {
                                pivotObject = provider.convertOutputStringData(pivotString);
                            }
                        }
                        // Rows with no resolvable context are counted as skipped but still moved,
                        // into the homeless configuration.
                        UUID contextId = getContextId(itemId, data, premappedConfigurationCache, pivotObject);
                        // report items in no stream as skipped
                        if (contextId == null) {
                            progressData.totalSkipped++;
                        }

                        // get the root config
                        UUID configId = getConfigForContext(contextId);
                        if (logger.isTraceEnabled()) {
                            logger.trace("Moving itemId = {0}, stateId = {1} to stream {2}, config {3}", new Object[] {itemId, stateId, contextId == null ? "null" : contextId.getUuidValue(), configId.getUuidValue()}); //$NON-NLS-1$//$NON-NLS-2$
                        }
                        moveRow(insertPS, deletePS, fixPS, configId, itemId, stateId, modified, provider);
                        txnCount++;
                        progressData.totalCompleted++;
                        this.totalProgressData.totalCompleted++;
                        // Counts rows since the last commit and resets after each flush and
                        // commit, so each commit covers at most one batch.
                        if (txnCount >= batchSize) {
                            finishBatch(insertPS, deletePS, fixPS);
                            txConnection.commit();
                            txnCount = 0;
                        }
                        updateProgress(progressData);
                    }

                    finishBatch(insertPS, deletePS, fixPS);
                } finally {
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
            // The final commit in finally also covers the last partial batch, and only then is the
            // connection's holdability restored.
            txConnection.commit();
            txConnection.setHoldability(originalHoldability);
        }

        // Fix the item states table now when the database supports merge
        if (isSimple && SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider())) {
            // The bulk ITEM_STATES key fix runs after all rows are committed. Without merge
            // support the key was already fixed row by row through fixPS.
            SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, getProvider(), getQueryRewriter(), eClass);
        }

    }

    @Override
    public Set<Table> updateQueryableTableToConfigurationAware(final ItemTableMap queryableTableMap) throws TeamRepositoryException {
        // Runs the primary-key and collection-id work with newTable false and no known new
        // columns, so every collection id column is added.
        return getTransactionService().runInTransaction(false, new IRepositoryRunnable<Set<Table>>() {
            @Override
            public Set<Table> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return doUpdateQueryableTable(queryableTableMap, false, Collections.<IColumn>emptyList(), ((IRdbRepositoryDataMediator) txMediator).getTxConnection());
            }
        });
    }

    /**
     * Drops and resets the primary keys of the queryable table and every child table, including
     * subclass child tables. Collection id columns are then added unless the table is new.
     */
    private Set<Table> doUpdateQueryableTable(ItemTableMap queryableTableMap, boolean newTable, List<IColumn> newColumns, Connection txConnection) throws TeamRepositoryException {
        Table queryableTable = queryableTableMap.getTable();
        String schemaName = queryableTable.getSchema().getName();
        String tableName = queryableTable.getName();
        String indexName = queryableTable.getPrimaryKey().getName();

        // Each drop and set is followed by a commit when the provider needs one before a pending
        // drop takes effect.
        getProvider().dropPrimaryKeyIndex(schemaName, tableName, indexName, txConnection);
        commitToClearDropIfNecessary(txConnection);
        getProvider().setPrimaryKey(queryableTable, txConnection);
        commitToClearDropIfNecessary(txConnection);

        List<ChildTableMap> childTableMaps = new LinkedList<ChildTableMap>();
        // Child tables of the item class come first; the loop below adds those contributed by each
        // subclass.
        queryableTableMap.collectAllChildTables(childTableMaps);
        // We actually need to dig inside subclasses themselves and find child tables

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

        MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(COLLECTIONS_UPDATE, queryableTableMap.getTable().getLogicalName(), new Object[0]));
        // A table created in this update needs no collection id backfill, so an empty set is
        // returned.
        if (newTable) {
            return Collections.emptySet();
        }
        Set<Table> tablesRequiringIndexes = addCollectionIdColumnToChildren(queryableTableMap, newColumns, txConnection);
        return tablesRequiringIndexes;

    }

    /**
     * One backfill assignment: collectionColumn is set from idColumn. selectorColumn picks the
     * rows to update in batched mode.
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
     * Adds and backfills collection id columns for multivalued features of subclass contributions
     * and for every child table. Returns the tables whose indexes must then be created.
     */
    private Set<Table> addCollectionIdColumnToChildren(TableMap tableMap, List<IColumn> newColumns, Connection txConnection) throws TeamRepositoryException {
        Set<Table> tablesRequiringIndexes = new HashSet<>();

        Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData = new HashMap<>();

        List<ChildTableMap> allChildren = new LinkedList<ChildTableMap>();

        // We actually need to dig inside subclasses themselves and find child tables

        EList<SubclassContributionMap> subclassContributions = tableMap.getSubclassContributions();

        for (SubclassContributionMap subclassContributionMap : subclassContributions) {
            for (FeatureMap featureMap : subclassContributionMap.getFeatureMaps()) {
                if (featureMap instanceof MultivaluedFeatureMap) {
                    MultivaluedFeatureMap mvFeatureMap = (MultivaluedFeatureMap) featureMap;
                    ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
                    // Columns already added as new columns by this update are not added again, and
                    // they are not backfilled here either.
                    if (!newColumns.contains(columnMap.getColumn())) {
                        addCollectionIdColumn(mvFeatureMap, collectionIdPopulationData, txConnection);
                    }
                    tablesRequiringIndexes.add(mvFeatureMap.getCollectionIdColumn().getColumn().getTable());
                }
            }
        }

        tableMap.collectAllChildTables(allChildren);

        for (ChildTableMap child : allChildren) {
            MultivaluedFeatureMap mvFeatureMap = child.getFeatureMap();
            ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
            if (!newColumns.contains(columnMap.getColumn())) {
                addCollectionIdColumn(mvFeatureMap, collectionIdPopulationData, txConnection);
            }
            tablesRequiringIndexes.add(mvFeatureMap.getCollectionIdColumn().getColumn().getTable());
            // Add the indices made up solely of the collection id column
            for (Index index : child.getTable().getIndices()) {
                List<Column> columns = index.getColumns();
                // Only single-column indexes on the collection id column are created now; the
                // returned tables get their other indexes later.
                if (columns.size() == 1) {
                    Column column = columns.get(0);
                    if (column.getName().equals(columnMap.getColumn().getName())) {
                        addIndex(index);
                    }
                }
            }
        }

        // Backfill runs after all columns exist. Each table gets one combined update, or one per
        // batch.
        populateCollectionIdColumns(collectionIdPopulationData, txConnection);

        return tablesRequiringIndexes;
    }

    /**
     * The column is added as nullable with no default, so existing rows start with null until the
     * backfill.
     */
    private void addCollectionIdColumn(MultivaluedFeatureMap mvFeatureMap, Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData, Connection txConnection) throws TeamRepositoryException {
        ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
        getProvider().addColumn(columnMap.getColumn(), null, null, true, txConnection);
        commitToClearDropIfNecessary(txConnection);
        gatherCollectionIdPopulationData(mvFeatureMap, columnMap.getColumn(), collectionIdPopulationData);
    }
    
    /**
     * Chooses the table to update and the id column copied into the collection column from the
     * parent map's kind. Any other parent kind throws.
     */
    private void gatherCollectionIdPopulationData(MultivaluedFeatureMap mvFeatureMap,
            Column collectionColumn, Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData) throws TeamRepositoryException {
        Table table;
        Column idColumn;
        Column selectorColumn;
        
        AbstractORMap parent = mvFeatureMap.getParent();
        if (parent instanceof ItemTableMap) {
            ItemTableMap parentTableMap = (ItemTableMap) parent;
            table = parentTableMap.getTable();
            // The parent of an ItemTableMap should have a single value mapping for its item id
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
            FeatureMap childLinkFeatureMap = parentTableMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else if (parent instanceof MultivaluedFeatureMap) {
            MultivaluedFeatureMap mvParentMap = (MultivaluedFeatureMap) parent;
            table = mvParentMap.getTableMap().getTable();
            // The parent of a nested MultivaluedFeatureMap should have a single value mapping for its internal id
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getHelper_InternalId();
            FeatureMap childLinkFeatureMap = mvParentMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else if (parent instanceof SingleValuedFeatureMap) {
            SingleValuedFeatureMap svParentMap = (SingleValuedFeatureMap) parent;
            ItemTableMap rootItemTableMap = (ItemTableMap) svParentMap.getParent();
            table = rootItemTableMap.getTable();
            // The parent of a nested SingleValueFeatureMap should have a single value mapping for its internal id
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getHelper_InternalId();
            FeatureMap childLinkFeatureMap = svParentMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            // For the SingleValueFeatureMap we need the state id for the root item to select the right row in the table.
            EStructuralFeature selectorFeature = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
            FeatureMap selectorFeatureMap = rootItemTableMap.getFeatureMap(selectorFeature);
            ColumnMap selectorColumnMap = selectorFeatureMap.getFirstAttributeColumn();
            selectorColumn = selectorColumnMap.getColumn();
        } else if (parent instanceof SubclassContributionMap) {
            SubclassContributionMap scParentMap = (SubclassContributionMap) parent;
            ItemTableMap rootItemTableMap = (ItemTableMap) scParentMap.getParent();
            table = rootItemTableMap.getTable();
            // The parents of a nested ContributionMap should have a single value mapping for the root item's item id
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
            FeatureMap childLinkFeatureMap = rootItemTableMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else {
            throw new TeamRepositoryException("Unexpected parent: " + parent.toString()); //$NON-NLS-1$
        }
        
        // Assignments are grouped per table, so one update statement sets all collection columns
        // of that table.
        List<CollectionIdPopulationStruct> structs = collectionIdPopulationData.get(table);
        if (structs == null) {
            structs = new LinkedList<CollectionIdPopulationStruct>();
            collectionIdPopulationData.put(table, structs);
        }
        structs.add(new CollectionIdPopulationStruct(collectionColumn, idColumn, selectorColumn));
    }
    
    private void populateCollectionIdColumns(
            Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData,
            Connection txConnection) throws TeamRepositoryException {
        for (Map.Entry<Table, List<CollectionIdPopulationStruct>> singleTableData : collectionIdPopulationData.entrySet()) {
            Table table = singleTableData.getKey();
            // Small tables, or every table when logging can be disabled, are backfilled in one
            // statement; the rest loop in fixed-size batches.
            if (isTableSmallEnoughToPopulateCollectionIdInOneShot(table, txConnection)) {
                populateCollectionIdColumnsForTableSimple(table, singleTableData.getValue(), txConnection);
            } else {
                populateCollectionIdColumnsForTableBatched(table, singleTableData.getValue(), txConnection);
            }
        }
    }

    private boolean isTableSmallEnoughToPopulateCollectionIdInOneShot(
            Table table, Connection txConnection) throws TeamRepositoryException {
        int batchSize = getPopulateCollectionIdBatchSize();
        // A batch size of 0 forces the one-shot path without counting rows.
        if (batchSize == 0)
            return true;
        
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select count(*) from ").append(table.getQualifiedName()); //$NON-NLS-1$
        String sql = sqlBuilder.toString();
        
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            statement = txConnection.prepareStatement(sql);
            result = statement.executeQuery();
            if (result.next()) {
                int tableSize = result.getInt(1);
                if (result.next())
                    throw new TeamRepositoryException("Unexpected number of results"); //$NON-NLS-1$

                // For example 800 rows with batch size 1000 take the one-shot path, and 1500 rows
                // take the batched path.
                return (tableSize <= batchSize);
            } else {
                throw new TeamRepositoryException("Unexpected empty result"); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            DbUtil.close(result);
            DbUtil.close(statement);
        }
    }
    
    private int getPopulateCollectionIdBatchSize() {
        // An explicit property value wins. -1 means unset and picks 0 when logging can be disabled
        // and the provider supports it, or 1000 otherwise.
        int batchSize = Integer.getInteger("com.ibm.team.repository.service.internal.rdb." + "DatabaseMaintenanceService.configAwarePopulateCollectionIdBatchSize", -1); //$NON-NLS-1$ //$NON-NLS-2$
        if (batchSize == -1) {
            // 0 means the whole table is updated in one statement with transaction logging disabled
            if (isDisablingTxnLoggingForCollectionIdPopulationEnabled()
                    && getProvider().supportsDisablingLoggingOnCurrentTransaction())
                return 0;
            return 1000;
        }
        return batchSize;
    }

    private boolean isDisablingTxnLoggingForCollectionIdPopulationEnabled() {
        // Defaults to true unless the property is set to some other value; Boolean.valueOf accepts
        // only "true" in any case.
        return Boolean.valueOf(System.getProperty("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.isDisablingTxnLoggingForCollectionIdPopulationEnabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void populateCollectionIdColumnsForTableSimple(
            Table table, List<CollectionIdPopulationStruct> columnsList,
            Connection txConnection) throws TeamRepositoryException {
        StringBuilder sqlBuilder = new StringBuilder();
        // One update sets every collection column of the table from its id column, for example
        // "update T set C1=I1, C2=I2".
        sqlBuilder.append("update ").append(table.getQualifiedName()).append(" set "); //$NON-NLS-1$ //$NON-NLS-2$
        boolean first = true;
        for (CollectionIdPopulationStruct columns : columnsList) {
            if (first)
                first = false;
            else
                sqlBuilder.append(", "); //$NON-NLS-1$
            sqlBuilder.append(table.getColumnName(columns.collectionColumn.getLogicalName()))
                .append('=')
                .append(table.getColumnName(columns.idColumn.getLogicalName()));
        }
        
        PreparedStatement statement = null;
        try {
            // Logging is disabled for the table in this transaction, the update is committed, and
            // logging is re-enabled in finally.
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

    private void populateCollectionIdColumnsForTableBatched(
            Table table, List<CollectionIdPopulationStruct> columnsList,
            Connection txConnection) throws TeamRepositoryException {
        // The select statement has to be one of the following (depending on what database is being used):
        //    where StateId in (select top 1000 StateId from T1 where CollectionId is null)
        //    where StateId in (select StateId from (Select ROW_NUMBER() over (StateId) as LineNum, StateId from t1 where CollectionId is null) where LineNum < 1000)
        //    where StateId in (select StateId from T1 where CollectionId is null fetch first 1000 rows only)
        String topNRows = getProvider().topNClause(getPopulateCollectionIdBatchSize());
        String maxRowNum = getProvider().maxRowNumClause(getPopulateCollectionIdBatchSize());
        String fetchFirstNRows = getProvider().fetchFirstNRowsClause(getPopulateCollectionIdBatchSize());
        
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update ").append(table.getQualifiedName()).append(" set "); //$NON-NLS-1$ //$NON-NLS-2$
        boolean first = true;
        for (CollectionIdPopulationStruct columns : columnsList) {
            if (first)
                first = false;
            else
                sqlBuilder.append(", "); //$NON-NLS-1$
            sqlBuilder.append(table.getColumnName(columns.collectionColumn.getLogicalName()))
                .append('=')
                .append(table.getColumnName(columns.idColumn.getLogicalName()));
        }
        // The batch limit is driven by the first assignment's selector and collection columns,
        // while every assignment is applied to the selected rows.
        CollectionIdPopulationStruct selectionColumns = columnsList.get(0); // we just use the first one for the selection criteria
        sqlBuilder.append(" where ").append(table.getColumnName(selectionColumns.selectorColumn.getLogicalName())).append(" in ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("(select ").append(topNRows).append(table.getColumnName(selectionColumns.selectorColumn.getLogicalName())) //$NON-NLS-1$
            .append(" from ").append(table.getQualifiedName()) //$NON-NLS-1$
            .append(" where ").append(table.getColumnName(selectionColumns.collectionColumn.getLogicalName())).append(" is null ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(maxRowNum).append(fetchFirstNRows).append(')');
        String sql = sqlBuilder.toString();
        
        PreparedStatement statement = null;
        try {
            int rowsUpdated;
            // Each pass updates up to one batch of rows whose collection column is still null and
            // commits. Looping stops when a pass updates no rows.
            do {
                statement = txConnection.prepareStatement(sql);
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
     * Adds one version row to the insert batch, plus the optional ITEM_CURRENTS delete for the
     * item and the ITEM_STATES key fix setting KEY_UUID to the state id.
     */
    private void moveRow(PreparedStatement insertPS, PreparedStatement deletePS, PreparedStatement fixPS,
            UUID rootStreamId, String itemId, String stateId, Timestamp modified, IDbProvider provider) throws SQLException {
        // add a row to the versions table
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

    private void finishBatch(PreparedStatement insertPS, PreparedStatement deletePS, PreparedStatement fixPS) throws SQLException {
        // Inserts run before deletes and key fixes, in the same order as moveRow added them.
        insertPS.executeBatch();
        if (deletePS != null) {
            deletePS.executeBatch();
        }
        if (fixPS != null) {
            fixPS.executeBatch();
        }
    }

    private int updateProgress(int totalSize, Integer index, int lastProgress) {
        // Percent done rounded to the nearest ten; 1 of 3 gives 33, then 38/10*10 = 30. A line is
        // logged only when that value exceeds the last one.
        int progress = 100 * index.intValue() / totalSize;
        progress = (progress + 5) / 10 * 10;
        if (progress > lastProgress) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(VTABLE_PROGRESS, Integer.valueOf(progress), new Object[] { index, Integer.valueOf(totalSize) }));
            lastProgress = progress;
        }
        return lastProgress;
    }
    
    /**
     * Per-type progress is logged on each new tenth. Throughput is logged then, or after more than
     * 900000 ms, that is 15 minutes, without a throughput line.
     */
    private void updateProgress(ItemTypeProgress progressData) {
        int lastReportedProgress = updateProgress(progressData.totalRowsToMove, progressData.totalCompleted, progressData.lastReportedProgress);
        boolean progressUpdated = (lastReportedProgress > progressData.lastReportedProgress);
        if (progressUpdated)
            progressData.lastReportedProgress = lastReportedProgress;
        
        long timeElapsedSinceLastThroughputReported = System.currentTimeMillis() - totalProgressData.throughputLastLogged;
        if (progressUpdated || timeElapsedSinceLastThroughputReported > 15L * 60L * 1000L)
            logThroughput(progressData);
    }
    private UUID getConfigForContext(UUID contextId) {
        // A null context maps to the homeless configuration. Otherwise one configuration per
        // context is created on first use and then reused from the cache.
        if (contextId == null)
            return CONFIGURATION_FOR_HOMELESS_ITEMS;
        IConfiguration cachedConfig = (IConfiguration) contextToConfigCache.get(contextId);
        if (cachedConfig != null)
            return cachedConfig.getItemId();
        
        IConfiguration config = createConfig(contextId);
        contextToConfigCache.put(contextId, config);
        return config.getItemId();
    }
    
    private static final String REPOSITORY_URI = "com.ibm.team.repository"; //$NON-NLS-1$
    
    /**
     * The oldest repository model version of a migration that is accepted.
     */
    private static final int OLDEST_ALLOWABLE_REPOSITORY_MODEL_VERSION = 28;
    
    /**
     * Creates a public configuration with a fresh item id, the context, a unique creation
     * timestamp and a new public component. The component is recorded in components.
     */
    private IConfiguration createConfig(UUID contextId) {
        IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
        config.setName("Unnamed configuration created during migration"); //$NON-NLS-1$
        config.setContextId(IContext.PUBLIC);
        
        UUID itemId = UUID.generate();
        ((ItemHandle) config).setItemId(itemId);
        
        ((Configuration)config).setContext(contextId);
        ((Configuration) config).setCreationTime(UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(config.getItemId()));
        
        IComponent component = (IComponent) IComponent.ITEM_TYPE.createItem();
        component.setContextId(IContext.PUBLIC);
        component.setId(getLocation(component));
        ((Component)component).setProjectAreaId(contextId);
        components.add(component);
        
        ((Configuration)config).setId(getLocation(config));
        ((Configuration) config).setComponent(component);
        
        return config;
    }

    /**
     * Uses the item's location under the public URI root. An empty result or any exception falls
     * back to a random UUID string, so the id is never empty.
     */
    private String getLocation(IItem item) {
        try {
            String repositoryURI = getBaseServerDescriptionService().getPublicUriRoot(); 
            String location = Location.itemLocation(item, repositoryURI).toString();
            if (location == null || location.length() == 0) {
                logger.debug("Empty location for component = " + item + ", repository URI = " + repositoryURI); //$NON-NLS-1$ //$NON-NLS-2$
                location = UUID.generate().getUuidValue();
            }
            return location;
        } catch (Exception e) {
            logger.debug("Error computing location of " + item , e); //$NON-NLS-1$
            return UUID.generate().getUuidValue();
        }
    }

    /**
     * Resolves the context for one item: premapped pivot value first, then the handler's per-item
     * answer. A null result is logged to the skipped-items logger.
     */
    private UUID getContextId(String itemId, VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache,
            Object pivotData) throws TeamRepositoryException {
        UUID itemUUID = UUID.valueOf(itemId);

        UUID premappedId;

        // If we don't have a pivot object, don't care about the premapped contexts.
        // Also, we need a migration handler otherwise we do not have the necessary information to call the premapping methods below.
        if (pivotData != null && data.migrationHandler != null) {
            // Premapped contexts are loaded lazily, once per handler, and shared with the
            // single-statement path through the same cache.
            Map<Object, UUID> premappedConfigs = premappedConfigurationCache.get(data.migrationHandler);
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

        if (premappedId != null)
            return premappedId;

        ItemType type = ItemUtil.itemTypeFor(data.eClass);
        if (data.migrationHandler == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("No migration handler found for item ").append(itemId); //$NON-NLS-1$
            sb.append(" of type ") //$NON-NLS-1$
            .append(type.getNamespaceURI())
            .append("/") //$NON-NLS-1$
            .append(type.getName());
            return noConfigurationFound(sb.toString());
        }
        // The handle carries the type and item id with a null state id, and the handler decides
        // the context from it and the pivot value.
        ItemHandle itemHandle = ItemUtil.createItemHandle(type, itemUUID, null);

        UUID computedContextId = data.migrationHandler.getContextIdForConfigurationAwareItem(itemHandle, pivotData);
        if (computedContextId == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Migration handler did not return any context id for item ").append(itemId); //$NON-NLS-1$
            sb.append(" of type ") //$NON-NLS-1$
            .append(type.getNamespaceURI())
            .append("/") //$NON-NLS-1$
            .append(type.getName());
            // Context null points to homeless items pile.
            return noConfigurationFound(sb.toString());
        }
        return computedContextId;
    }

    private UUID noConfigurationFound(String message) throws TeamRepositoryException {
        // Always returns null after logging, so callers treat the item as homeless.
        skippedItemsLogger.info(message);
        return null;
    }

    private void moveVersionRows(final Connection txConnection,
                                 final Map<EClass, VersionTableMigrationData> migrationDataCache,
                                 final Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache,
                                 final List<EClass> eClasses,
                                 final ITable newVersionTable,
                                 final boolean isSimple,
                                 final List<IItemType> newConfigAwareTypes) throws TeamRepositoryException {

        // Groups the table's classes by package, so each handler can clear its per-package cache
        // once all of that package's classes are moved.
        Map<String, List<EClass>> sortedEClassesByPackageUri = new HashMap<String, List<EClass>>();

        // group eclasses by package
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
            String ePkg = packageEntry.getKey();
            try {
                for (EClass eClass : packageEntry.getValue()) {
                    VersionTableMigrationData data = getVersionTableMigrationData(eClass, migrationDataCache);

                    ItemType itemType = ItemUtil.itemTypeFor(eClass);
                    // Types with no current items only fire begin and end events; no rows,
                    // throughput line or handler type cleanup follow.
                    int totalRowsToMove = getRowDataCountForEClass(txConnection, eClass);
                    MigrationEventDispatcher.INSTANCE.fireBeginMoveVersionRowEvent(itemType.getName(), totalRowsToMove);
                    if(totalRowsToMove > 0) {
                        ItemTypeProgress progressData = new ItemTypeProgress(itemType, totalRowsToMove);
                        doMoveVersionRows(txConnection, eClass, newVersionTable, data, premappedConfigurationCache, progressData, newConfigAwareTypes, isSimple);
                        logThroughput(progressData);
                        if(progressData.totalSkipped > 0) {
                            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(VTABLE_ITEMS_SKIPPED, Integer.valueOf(progressData.totalSkipped)));
                        }
                        // Per-type handler caches are released right after that type's rows are
                        // moved.
                        if(data.migrationHandler != null) {
                            // done with the handler, clean up its data cache
                            data.migrationHandler.cleanupMigrationDataCacheForType(itemType);
                        }
                    }
                    MigrationEventDispatcher.INSTANCE.fireEndMoveVersionRowEvent();
                }
                // done with all the eClasses in this package, let the handler clean up the cache
                IMigrationHandler migrationHandler = getDispatcher().getMigrationHandler(ePkg);
                // Handler cleanup for the package runs after all its classes, and only when the
                // dispatcher has a handler for that package.
                if(migrationHandler != null) {
                    // done with this package's handler, clean up its data cache
                    migrationHandler.cleanupMigrationDataCacheForPackage(ePkg);
                }
            } catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapException(e);
            }
        }
    }

    private VersionTableMigrationData getVersionTableMigrationData(EClass eClass,
                                                                   Map<EClass, VersionTableMigrationData> migrationDataCache)
        throws TeamRepositoryException {
        // Migration data is built once per class and reused, so the handler lookup and feature
        // scan run once per class.
        if (!migrationDataCache.containsKey(eClass)) {
            migrationDataCache.put(eClass, new VersionTableMigrationData(eClass));
        }
        return migrationDataCache.get(eClass);
    }

    /**
     * Returns the default value literal string for the given structural
     * feature type.  Returns null if no default literal is provided.
     *
     * @param structuralFeature to consult for the default value literal
     * @return the default literal string.
     */
    private String getDefaultValueString(EStructuralFeature structuralFeature) {
        // The declared literal wins. Otherwise the default object's toString is used, and null
        // when neither exists.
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

    protected ModelUpdateData analyzeModelEvolutions(Connection connection, EPackage[] allPackages) throws TeamRepositoryException {
        // Checked first, so a repository marked configuration aware cannot lose that state even
        // before packages are compared.
        checkForIllegalEvolutionAwayFromConfigAware();
        ModelUpdateData updates = new ModelUpdateData();

        // Also records contributed schemas, which have no package URI, into updates as a side
        // effect.
        Map<String, String> packageURIToSchemaName = getInstalledPackages(connection, updates);

        for (EPackage aPackage : allPackages) {
            String packageURI = aPackage.getNsURI();
            // Known packages are compared in detail; unknown ones are queued for full creation
            // with a new version record and a null old version.
            if (packageURIToSchemaName.containsKey(packageURI)) {
                findModelEvolutions(updates, aPackage, connection);
            } else {
                updates.addUninstalledPackageURI(packageURI);

                updates.addNewServerVersionRecord(packageURI);

                updates.addNullOldVersionRecord(packageURI);
            }
        }

        // Every error is logged before one exception is thrown, so a single run reports all
        // illegal evolutions.
        if (updates.didErrorOccur()) {
            for (String errorMessage : updates.getErrorMessages()) {
                modelEvolutionLogger.error(errorMessage);
            }
            throw new TeamRepositoryException(ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG);
        }

        return updates;
    }

    private void checkForIllegalEvolutionAwayFromConfigAware() throws TeamRepositoryException {
        // Fails when the database carries the config-aware marker but the server no longer
        // describes itself as configuration aware.
        if (isConfigAwareMarkerPresent() && !SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            modelEvolutionLogger.error(ILLEGAL_MODEL_EVOLUTION_MAY_NOT_BECOME_CONFIGURATION_UNAWARE);
            throw new TeamRepositoryException(ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG);
        }
    }

    /**
     * Returns a map of all package URIs to schema names for all
     * schemas that are in the database.
     *
     * @param txConnection database connection
     * @param updates to cache any schemas that have no package URI
     * @return map of package URI to schema name for all schemas installed.
     */
    private Map<String, String> getInstalledPackages(Connection txConnection, ModelUpdateData updates) throws TeamRepositoryException {
        IPersistentMappingService mappingService = getPersistentMappingService();
        Schema masterSchema = mappingService.getSchema();

        Map<String, String> packageURIToSchema = new HashMap<String, String>(20);

        try {
            // Reads schema name and package URI from the master schema's PACKAGE_MAP, leaving out
            // the master schema's own row, in descending ORDER.
            String query = String.format(Locale.ENGLISH,
                    "SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {%s} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC", //$NON-NLS-1$
                    getQualifiedLogicalPackageMap(masterSchema));

            RepositoryQueryRewriter queryRewriter = new RepositoryQueryRewriter(masterSchema);
            final PreparedStatement statement = txConnection.prepareStatement(queryRewriter.rewriteQuery(query));
            try {
                statement.setString(1, masterSchema.getDbName());
                ResultSet set = statement.executeQuery();
                try {
                    while (set.next()) {
                        String schema = set.getString(1);
                        String packageURI = set.getString(2);
                        // Rows with a null package URI are contributed schemas; they are
                        // remembered in updates and left out of the map.
                        if(packageURI == null) {
                            updates.addContributedSchema(schema);
                            continue;
                        }
                        packageURIToSchema.put(packageURI, schema);
                    }
                }  finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }

        return packageURIToSchema;
    }

    /**
     * Builds "schemaLogicalName.tableLogicalName" for the rewriter's braced syntax.
     */
    protected String getQualifiedLogicalPackageMap(Schema schema) {
        Table packageMapTable = schema.getTable("PACKAGE_MAP"); //$NON-NLS-1$
        String packageMapTableLogicalName = packageMapTable.getLogicalName();
        return schema.getLogicalName() + "." + packageMapTableLogicalName; //$NON-NLS-1$
    }

    /**
     * Enumerate the model to find evolutions.
     *
     * @param updates data object
     * @param aPackage for which to find evolutions
     * @param connection to the database
     */
    private void findModelEvolutions(ModelUpdateData updates, EPackage aPackage, Connection connection)
            throws TeamRepositoryException {

        // Order matters: detectModelIncrement must run before the class checks, because
        // verifyModelHasIncremented reads the version updates it records.
        ISchema schema = getSchema(aPackage.getNsURI());

        verifyNoTablesRemoved(updates, schema, connection, aPackage);

        detectModelIncrement(updates, aPackage, connection);
        findIndexEvolutionsForSchema(updates, aPackage, connection);

        for (EClassifier eClassifier : aPackage.getEClassifiers()) {
            if (eClassifier instanceof EClass) {
                EClass aClass = (EClass)eClassifier;
                findModelEvolutionsForEClass(updates, aClass, aPackage, connection);
            }
        }
    }

    /**
     * Every database table must still match a model table, ignoring case. Failures are collected
     * as errors rather than thrown.
     */
    private void verifyNoTablesRemoved(ModelUpdateData updates, ISchema schema, Connection connection, EPackage aPackage) {
        Collection<String> tableNames = null;
        try {
            tableNames = getTablesInSchema(schema, connection);
        } catch (TeamRepositoryException e) {
            updates.addErrorMessage(e.getMessage());
            return;
        }
        for(String tableName : tableNames) {
            boolean found = false;
            for (ITable table : schema.getTables()) {
                if(tableName.equalsIgnoreCase(table.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // The repository package's contributor table is exempt; its name is compared
                // case-sensitively with the mapped db name.
                if (!(aPackage.getNsURI().equals("com.ibm.team.repository") && tableName.equals( //$NON-NLS-1$
                        getMappingService().getTableMapForEClass(RepositoryPackage.eINSTANCE.getContributor()).getDbName()))) {
                    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG, tableName, new Object[] { schema.getName() });
                    updates.addErrorMessage(msg);
                }
            }
        }
    }

    /**
     * Detects if the model version string has incremented for the supplied
     * {@link EPackage} as compared to the server version record in the database.
     * An increment is recorded in the updates data object; a model version that
     * went backwards is reported as an error.
     *
     * @param updates data object
     * @param pkg package to check for a model version increment.
     * @param conn to the database
     */
    private void detectModelIncrement(ModelUpdateData updates, EPackage pkg,
            Connection conn) throws TeamRepositoryException {

        // Compares the loaded model version with the stored record. Newer versions are recorded
        // after the age check, older ones are errors, and equal ones change nothing.
        String modelVersionString = getComponentService().getModelVersion(pkg);
        String uri = pkg.getNsURI();
        ServerVersionRecord svr = getServerVersionRecord(uri, conn);
        if (svr != null) {
            String dbVersionString = svr.getVerticalVersion();
            // The comparator decides order, so a positive result means the model is ahead, for
            // example a model at a higher version than the stored one.
            int comparison = new VersionStringComparator().compare(modelVersionString, dbVersionString);
            if (comparison > 0) {
                // Model evolution detected!
                verifyDbVersionIsNotTooOld(uri, dbVersionString);

                updates.addServerVersionRecordUpdate(uri, modelVersionString, dbVersionString);
            } else if (comparison < 0) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_MODEL_WENT_BACKWARDS_MSG, uri, new Object [] {dbVersionString, modelVersionString});
                updates.addErrorMessage(msg);
            }
        } else {
            updates.addNewServerVersionRecord(uri);

            updates.addNullOldVersionRecord(uri);
        }
    }

    /**
     * Returns the {@link ServerVersionRecord} from persistent storage
     * for the supplied model package URI.  Returns null if there is no
     * {@link ServerVersionRecord} for the supplied model package URI.
     *
     * @param packageId of the package for which we want the server version record
     * @param conn to the database
     * @return the svr or null if there isn't one
     * @throws TeamRepositoryException on error
     */
    private ServerVersionRecord getServerVersionRecord(String packageId, Connection conn) throws TeamRepositoryException {
        // Fetches all version record ids and their current items on each call, then returns the
        // first record whose vertical id equals the package URI.
        List<UUID> serverVersionRecordIDs = getServerVersionRecordIDs();

        if (serverVersionRecordIDs.size() > 0) {
            UUID[] itemHandles = serverVersionRecordIDs.toArray(new UUID[serverVersionRecordIDs.size()]);
            Item[] items = getSVRMediatorService().fetchMultipleCurrents(conn, itemHandles, null);
            for (Item item : items) {
                ServerVersionRecord svr = (ServerVersionRecord) item;
                if (packageId.equals(svr.getVerticalId())) {
                   return svr;
                }
            }
            return null; // didn't find it
        }
        else {
            return null;  // none found in database.
        }
    }

    /**
     * Returns the complete set of server version record itemIds from the database.
     * @return the complete set of server version record itemIds from the database
     * @throws TeamRepositoryException on error
     */
    private List<UUID> getServerVersionRecordIDs() throws TeamRepositoryException {
        // Collects every record id from the query, closing the result in finally even if iteration
        // fails.
        IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();
        IItemQueryResult aResult = getQueryService().queryItems(allServerVersionRecordsQuery, IServerQueryService.EMPTY_PARAMETERS);

        try {
            List<UUID> serverVersionRecordIDs = new ArrayList<UUID>(100);
            while (aResult.hasNext()) {
                serverVersionRecordIDs.add(aResult.nextHandle().getItemId());
            }
            return serverVersionRecordIDs;
        } finally {
            aResult.close();
        }
    }

    private IItemQuery createAllServerVersionRecordsQuery() {
        BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel serverVersionRecordQueryModel = BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT;
        IItemQuery allServerVersionRecordsQuery = (IItemQuery)IItemQuery.FACTORY
                .newInstance(serverVersionRecordQueryModel);
        return allServerVersionRecordsQuery;
    }

    /**
     * Verifies that the supplied package URI's version string is not
     * too old to support.  If it is too old, throw a {@link TeamRepositoryException}.
     *
     * @param uri of the package
     * @param dbVersionString version of the package in the database
     * @throws TeamRepositoryException if the database version is too old
     */
    private void verifyDbVersionIsNotTooOld(String uri, String dbVersionString) throws TeamRepositoryException {

        // Only the repository package has a minimum; every other package passes unchecked.
        if (!"com.ibm.team.repository".equals(uri)) { //$NON-NLS-1$
            return;
        }

        // The stored version must be an integer; anything below 28, the same value as
        // OLDEST_ALLOWABLE_REPOSITORY_MODEL_VERSION, aborts the upgrade.
        Integer dbVersion = Integer.valueOf(dbVersionString);

        // oldest supported db model version
        int MAGIC_NUMBER = 28;
        if (dbVersion.intValue() < MAGIC_NUMBER) {
            String message = ERROR_SOURCE_DATABASE_IS_TOO_OLD;
            throw new TeamRepositoryException(message);
        }
    }
    /**
     * Report indexes that need to be created. The index information is added
     * to the updates data object.
     *
     * @param updates data object
     * @param aPackage to check for indexes
     * @param connection to database
     * @throws TeamRepositoryException on error
     */
    private void findIndexEvolutionsForSchema(ModelUpdateData updates, EPackage aPackage, Connection connection) throws TeamRepositoryException {
        // Only EClass classifiers are mapped to tables; data types and enums are skipped.
        for (EClassifier eClassifier : aPackage.getEClassifiers()) {
            if (eClassifier instanceof EClass) {
                EClass aClass = (EClass)eClassifier;
                findIndexEvolutionsForEClass(updates, aClass, connection);
            }
        }
    }

    /**
     * Report indexes that need to be created. The index information is added
     * to the updates data object.
     *
     * @param updates data object
     * @param aClass to check for indexes
     * @param connection to the database
     * @throws TeamRepositoryException on error
     */
    private void findIndexEvolutionsForEClass(ModelUpdateData updates, EClass aClass, Connection connection) throws TeamRepositoryException {

        // The contributor class is excluded from index checks, matching its exemption in the table
        // and column checks.
        if (isContributorClass(aClass)) {
            return;
        }

        ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
        if(classMap == null) {
            return;
        }

        Table table = classMap.getTable();

        for (Iterator iterator = table.getIndices().iterator(); iterator.hasNext();) {
            IIndex index = (IIndex) iterator.next();

            // Missing indexes are recorded and created later; the uniqueness check applies only to
            // indexes already present.
            if (!getProvider().doesIndexExist(index, connection)) {
                updates.addUpdatedIndex(index);
                continue;
            }

            boolean modelIndexIsUnique = index.isUnique();
            boolean dbIndexIsUnique = getProvider().isIndexUnique(index, connection);

            // Making an existing index unique is an error, since current data might not satisfy
            // the constraint.
            if (!dbIndexIsUnique && modelIndexIsUnique) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_MAY_NOT_MAKE_ATTRIB_UNIQUE, index.getName(), new Object[0]);
                updates.addErrorMessage(msg);
                continue;
            }

            // A unique database index that the model no longer wants unique is dropped and
            // recreated at once, during analysis.
            if (dbIndexIsUnique && !modelIndexIsUnique) {
                dropIndex(index);
                addIndex(index);
            }
        }
    }

    private boolean isContributorClass(EClass aClass) {
        // Compares by identity with the repository package's contributor EClass.
        if (aClass == RepositoryPackage.eINSTANCE.getContributor()) {
            return true;
        }

        return false;
    }

    /**
     * Enumerate model to find data evolutions. Evolutions are added to the
     * provided updates data object.
     *
     * @param updates data object
     * @param aClass to search for evolutions
     * @param aPackage to search for evolutions
     * @param connection to the database
     * @throws TeamRepositoryException on error
     */
    private void findModelEvolutionsForEClass(ModelUpdateData updates, EClass aClass, EPackage aPackage, Connection connection)
            throws TeamRepositoryException
    {
        // Unmapped classes are skipped. Mapped ones are checked for table changes, collection
        // tables and newly required version tables.
        ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
        if(classMap == null) {
            return;
        }

        Table table = classMap.getTable();

        findTableEvolutions(updates, aPackage, table, aClass, connection);

        for (ChildTableMap eachMap : getItemTableMapChildren(classMap, aClass)) {
            // Only reference and helper collections are examined as collection evolutions.
            if(eachMap.isReferenceCollection() || eachMap.isHelperCollection()) {
                findCollectionEvolutions(updates, aClass, aPackage, eachMap, table, connection);
            }
        }

        findEClassesMadeConfigAware(updates, aClass, classMap, connection);
    }

    /**
     * Examine a table for evolutions. If the table is missing, it will be added to the updates
     * data object. All evolutions to the table will be added to the updates data object as well.
     *
     * @param updates data object
     * @param aPackage to search for evolutions
     * @param table to search for evolutions
     * @param eClass mapped to the table
     * @param connection to the database
     * @return true if the table is missing
     * @throws TeamRepositoryException on error
     */
    private boolean findTableEvolutions(ModelUpdateData updates, EPackage aPackage, Table table, EClass eClass, Connection connection) throws TeamRepositoryException {
        // does the table exist?
        if( getProvider().doesTableExist(table, connection) ) {
            // For an existing table, removed columns are errors. Each feature declared directly on
            // this class is then checked through its map elements; inherited features are handled
            // with their own class.
            List<String> namesInDb = getProvider().getColumnNames(table, connection);

            verifyNoAttributesRemoved(updates, namesInDb, table, eClass);

            AbstractORMap tableMap = getMappingService().getTableMapForEClass(eClass);

            // look for attributes that have been added and create those
            for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
                if(!feature.getEContainingClass().equals(  eClass )) {
                    // skip super types
                    continue;
                }

                List<MapElement> mapElements = getMapsForFeature(feature, tableMap, false);
                for (MapElement mapElement : mapElements) {
                    findMapElementEvolutions(updates, aPackage, eClass, feature, connection, namesInDb, mapElement);
                }
            }
            return false;
        } else {
            // A missing table needs a version bump and a type declaration. It is queued as new
            // even if those checks add errors.
            verifyModelHasIncremented(updates, aPackage);
            verifyNewTableDeclaration(updates, eClass, aPackage.getNsURI());
            updates.addNewTableForNewType(table, eClass);
            return true;
        }
    }

    /**
     * Examine the attributes on the table to verify none have been removed. If any
     * have been removed, an error message will be added to the updates data object.
     *
     * @param updates data object to check
     * @param namesInDb existing column names in the database
     * @param table to check
     * @param eClass to check against
     */
    private void verifyNoAttributesRemoved(ModelUpdateData updates, List<String> namesInDb, Table table, EClass eClass) {
        // The contributor table is exempt from removed-column checks.
        if (isContributorClass(eClass)) {
            return;
        }

        List<String> namesInModel = getColumnNamesFromModel(table);

        // Names are compared exactly as returned by the provider against model column names.
        for (String nameInDb : namesInDb) {
            if (!namesInModel.contains(nameInDb)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_ATTRIB_REMOVED_MSG, nameInDb, new Object[] { eClass.getName() });
                updates.addErrorMessage(msg);
            }
        }
    }

    /**
     * Get all the names of the attributes (columns) in the table
     *
     * @param table to search
     * @return the column names
     */
    private List<String> getColumnNamesFromModel(ITable table) {
        // Collects the model's column names in declaration order.
        List<String> columnNames = new ArrayList<String>(table.getColumns().size());

        for (IColumn col : table.getColumns()) {
            columnNames.add(col.getName());
        }

        return columnNames;
    }

    /**
     * Get the map elements for a structural feature, if there are any.
     *
     * @param feature from which to get the maps
     * @param tableMap to use for lookup
     * @param lookingForMv passed on to select the kind of maps returned
     * @return the list of maps or an empty list.
     * @throws TeamRepositoryException
     */
    private List<MapElement> getMapsForFeature(EStructuralFeature feature, AbstractORMap tableMap, boolean lookingForMv)
           throws TeamRepositoryException {
        // Features with no feature map produce no elements, so nothing is checked for them.
        FeatureMap featureMap = tableMap.getFeatureMap(feature);
        if (featureMap == null)
            return Collections.emptyList();
        return getMapsForFeatureMap(featureMap, lookingForMv);
    }

    private List<MapElement> getMapsForFeatureMap(FeatureMap featureMap, boolean lookingForMv)
            throws TeamRepositoryException {

        List<MapElement> mapElements = new ArrayList<MapElement>(2);

        // Single item references add their own columns plus the single column of their only
        // sub-feature; any other count throws.
        if (featureMap.isItemRef()) {
            if (featureMap.isMany()) {
                mapElements.add(featureMap.getTableMap());
            } else {
                mapElements.addAll(featureMap.getColumnMaps());
                List<FeatureMap> subFeatures = featureMap.getFeatureMaps();
                if (subFeatures.size() != 1) {
                    throw new TeamRepositoryException(
                            new StringBuilder("Unexpected subFeatures size(").append(subFeatures.size()).append(
                                    ") for featureMap ").append(featureMap).toString());
                }
                FeatureMap subFeature = subFeatures.get(0);
                List<ColumnMap> locColumnMaps = subFeature.getColumnMaps();
                if (locColumnMaps.size() != 1) {
                    throw new TeamRepositoryException(new StringBuilder("Unexpected column maps size(").append(
                            locColumnMaps.size()).append(") for featureMap ").append(featureMap).toString());
                }
                mapElements.add(locColumnMaps.get(0));
            }
        } else if (featureMap.isHelperRef()) {
            // Helper references are included only when their multiplicity matches lookingForMv.
            // Inner single-valued helpers are expanded recursively with lookingForMv false.
            if (featureMap.isMany() == lookingForMv) {
                mapElements.add(featureMap.getTableMap());

                for (FeatureMap innerFeatureMap : featureMap.getFeatureMaps()) {
                    if (innerFeatureMap.getColumnMaps().size() == 0) {
                        // do nothing; a feature map without columns adds no map element
                    } else if (innerFeatureMap.isMany()) {
                        mapElements.add(innerFeatureMap.getTableMap());
                    } else {
                        if (innerFeatureMap.getColumnMaps().size() != 1) {
                            throw new TeamRepositoryException(new StringBuilder("Unexpected column maps size(").append(
                                    innerFeatureMap.getColumnMaps().size()).append(") for featureMap ").append(
                                            innerFeatureMap).toString());
                        }
                        mapElements.add(innerFeatureMap.getColumnMaps().get(0));
                    }
                    if (!innerFeatureMap.isMany()) {
                        // look for nested helpers
                        for (FeatureMap innerInnerFeatureMap : innerFeatureMap.getFeatureMaps()) {
                            mapElements.addAll(getMapsForFeatureMap(innerInnerFeatureMap, false));
                        }
                    }
                }
            }
        } else {
            // Plain attributes contribute only their first attribute column.
            mapElements.add(featureMap.getFirstAttributeColumn());
        }
        return mapElements;
    }

    /**
     * Records an error when the package has neither a version bump nor a new record, because new
     * tables or columns require a bump.
     */
    private void verifyModelHasIncremented(ModelUpdateData updates, EPackage pkg) {
        String uri = pkg.getNsURI();
        if (!updates.hasServerVersionRecordIncremented(uri)) {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_VERSION_BUMP_MSG, uri);
            updates.addErrorMessage(msg);
        }
    }

    private boolean verifyNullableSettingIsLegal(ModelUpdateData updates, EClass eClass, IColumn column,
            EStructuralFeature structuralFeature, EStructuralFeature containingFeature, boolean isDiscriminatorColumn) {

        // complicated test, but only require settings that cannot be null to have a default value.
        if (structuralFeature.getLowerBound() > 0 && containingFeature.getLowerBound() > 0) {
            // A column is required only when the feature and its containing feature both have a
            // lower bound above zero. It then needs a default unless it is a discriminator, and
            // false means not nullable.
            if (!providesDefault(structuralFeature) && !isDiscriminatorColumn) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NEEDS_DEFAULT_MSG, column.getName(),
                        eClass.getName());
                updates.addErrorMessage(msg);
            }
            return false;
        }
        return true;
    }

    /**
     * A required String attribute with an empty default is an error, so a non-empty default is
     * needed to fill existing rows.
     */
    private void verifyNewStringAttributeDoesNotHaveEmptyDefault(ModelUpdateData updates, EClass eClass,
            EStructuralFeature structuralFeature) {
        EClassifier featureType = structuralFeature.getEType();
        if (featureType.getInstanceTypeName().equals("java.lang.String")) {
            String defaultValue = (String) structuralFeature.getDefaultValue();
            if ("".equals(defaultValue)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NEEDS_NON_EMPTY_STRING_DEFAULT_MSG,
                        structuralFeature.getName(), eClass.getName());
                updates.addErrorMessage(msg);
            }
        }
    }

    private boolean providesDefault(EStructuralFeature structuralFeature) {
        if (structuralFeature.getDefaultValue() != null) {
            return true;
        }
        return false;
    }

    /**
     * For containment features, walks up from the element to the feature map directly under the
     * feature; for feature, helper1, helper2, column it returns helper1.
     */
    private EStructuralFeature getContainedFeatureThatMightBeDeclared(EStructuralFeature feature,
            MapElement mapElement) {

        // want pointer to the feature that is contained.
        // if four levels: feature -> helper -> helper -> column
        // then we want child map with featuremap of helper
        if (isContainmentReference(feature)) {

            EObject place;
            if (mapElement instanceof ChildTableMap) {
                place = ((ChildTableMap) mapElement).getFeatureMap();
            } else {
                place = ((ColumnMap) mapElement).getParent();
            }

            // Each step moves to the container until the container's feature is the given one, so
            // the map must lie under that feature.
            while (((FeatureMap) place.eContainer()).getFeature() != feature) {
                place = place.eContainer();
            }
            return ((FeatureMap) place).getFeature();
        }
        return feature;
    }

    /**
     * A column of a freshly added helper needs no declaration of its own. A helper that already
     * existed does, and discriminator columns never do.
     */
    private boolean columnNeedsDeclaration(ColumnMap map, EStructuralFeature feature, List<String> namesInDb) {
        FeatureMap featureMap = (FeatureMap) map.getParent();

        // if a column is in a helper map, we should ignore it,
        // if it was a declared helper and it was recently added.
        // However, we need to return true for a declared helper that existed previously.
        // The feature and featuremap's feature will be the same if declared.
        if (!featureMap.getFeature().equals(feature) && helperIsNew(featureMap, namesInDb)) {
            return false;
        }

        // Kind value 2 is treated as the discriminator column kind, as the existing comment says.
        if (map.getKind().getValue() == 2) {
            // discriminator columns are never declared
            return false;
        }
        return true;
    }

    /**
     * A helper counts as new when its sibling internalId column is missing from the database.
     * Without an internalId map it is treated as existing.
     */
    private boolean helperIsNew(FeatureMap helperMap, List<String> namesInDb) {
        // find the definition for internalId
        FeatureMap helperChild;
        for (Iterator iterator = helperMap.getParent().getFeatureMaps().iterator(); iterator.hasNext();) {
            helperChild = (FeatureMap) iterator.next();
            if (helperChild.getFeature().getName().equals("internalId")) {
                String colName = ((ColumnMap) helperChild.getColumnMaps().get(0)).getColumn().getName();
                if (namesInDb.contains(colName)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    private boolean isNewAttributeDeclared(String modelURI, String className, String attribName) {
        // Asks the component descriptor registered for the model URI whether the class declares
        // the attribute as evolved.
        return ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().hasAttributeEvolved(
                className, attribName);
    }

    /**
     * Looks for the declaration on the helper's class, then on the feature's class, then on the
     * item class; only when all three miss is an error recorded.
     */
    private void verifyNewColumnDeclaration(ModelUpdateData updates, EStructuralFeature feature,
            EStructuralFeature featureWithinHelper, String modelURI, EClass eClass) {

        boolean foundDeclaration;

        if (featureWithinHelper != null) {
            // we found helper, so first check there
            String attribName = featureWithinHelper.getName();
            String className = featureWithinHelper.getEContainingClass().getInstanceTypeName();
            foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
            if (foundDeclaration) {
                return;
            }
        }

        String attribName = feature.getName();
        String className = feature.getEContainingClass().getInstanceTypeName();
        foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
        if (foundDeclaration) {
            return;
        }

        className = eClass.getInstanceTypeName();
        foundDeclaration = isNewAttributeDeclared(modelURI, className, attribName);
        if (!foundDeclaration) {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_ATTRIBUTE_DESCRIPTION_MSG, attribName, className);
            updates.addErrorMessage(msg);
        }
    }

    private void verifyNewMultiColumnIsLegal(ModelUpdateData updates, EStructuralFeature feature) {
        // A new collection must allow zero elements, since existing items have none.
        if (feature.getLowerBound() > 0) {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NON_ZERO_LOWER_BOUND_MSG, feature.getName());
            updates.addErrorMessage(msg);
        }
    }

    private void verifyNewTableDeclaration(ModelUpdateData updates, EClass eClass, String modelURI) {
        // A new table needs its class declared as an evolved type in the component's model
        // descriptor.
        boolean evolved = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI)
                .getModelElementDescriptor().hasTypeEvolved(eClass.getInstanceClassName());
        if (!evolved) {
            String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_NO_TYPE_DESCRIPTION_MSG, eClass.getInstanceTypeName());
            updates.addErrorMessage(msg);
        }
    }

    private List<ChildTableMap> getItemTableMapChildren(ItemTableMap map, EClass aClass) {

        // The class that owns the map filters out child tables inherited from superclasses;
        // subclasses ask the map for their own child tables.
        if (map.getItemClass().equals(aClass)) {
            return getItemTableMapChildrenForClass(map, aClass);
        }
        return getItemTableMapChildrenForSublcass(map, aClass);
    }

    private List<ChildTableMap> getItemTableMapChildrenForClass(ItemTableMap map, EClass aClass) {

        List<ChildTableMap> children = new ArrayList<ChildTableMap>(5);
        map.collectAllChildTables(children);

        // only check subset for matching class (excluding values owned by super class)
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

    private void findCollectionEvolutions(ModelUpdateData updates, EClass aClass, EPackage aPackage,
            ChildTableMap eachMap, Table table, Connection connection) throws TeamRepositoryException
    {
        EStructuralFeature feature;
        List<MapElement> mapElements = null;

        MultivaluedFeatureMap eachFeatureMap = eachMap.getFeatureMap();
        String featureName = eachFeatureMap.getFeature().getName();

        feature = aClass.getEStructuralFeature(featureName);
        // A feature declared on this class uses its own map elements. Otherwise the parent
        // feature's name is used with just this child map.
        if (feature != null && feature.equals(eachFeatureMap.getFeature())) {
            AbstractORMap tableMap = getMappingService().getTableMapForEClass(aClass);
            mapElements = getMapsForFeature(feature, tableMap, true);
        }
        else {
            // not directly declared. Maybe defined in helper
            AbstractORMap parent = eachFeatureMap.getParent();
            if (parent instanceof FeatureMap) {

                FeatureMap featureMapParent = (FeatureMap) parent;
                featureName = featureMapParent.getFeature().getName();
                feature = aClass.getEStructuralFeature(featureName);
                mapElements = new ArrayList<MapElement>(1);
                mapElements.add(eachMap);
            }
        }

        // check that it was a part of the collection
        if (!getProvider().doesTableExist(table, connection)) {
            // When the owning table is missing and not already queued, the collection feature must
            // be declared.
            if (!updates.getNewTables().contains(table)) {
                verifyNewColumnDeclaration(updates, feature, null, aPackage.getNsURI(), aClass);
            }
        }

        Table childTable = eachMap.getTable();
        MultivaluedFeatureMap mvFeatureMap = eachMap.getFeatureMap();
        findCollectionTableEvolutions(updates, aPackage, childTable, aClass, feature, mvFeatureMap,
                mapElements, connection);

    }

    private void findEClassesMadeConfigAware(ModelUpdateData updates, EClass aClass, ItemTableMap classMap,
            Connection connection)
            throws TeamRepositoryException {

        Table versionTable = classMap.getVersionTable();
        if (versionTable == null) {
            // not configuration aware
            return;
        }

        // The version table needs to exist for concrete classes.
        if (!aClass.isAbstract()) {
            // Concrete configuration-aware classes need their version table. A missing one is
            // queued, and abstract classes are skipped.
            if (!getProvider().doesTableExist(versionTable, connection)) {
                updates.addNewVersionTable(classMap, aClass);
            }
        }
    }

    /**
     * Return true if the FeatureMap belongs to the given class.
     * The map may represent a feature defined in a super class.
     */
    private boolean mapMatchesClass(MultivaluedFeatureMap map, EClass eClass) {

        // Climbs through containment feature maps to the owning ItemTableMap and compares its item
        // class. Any break in the chain means no match.
        FeatureMap place = map;
        for (;;) {
            EObject container = place.eContainer();
            if (container == null) {
                return false;
            }

            if (container instanceof ItemTableMap) {
                EClass containingClass = ((ItemTableMap) container).getItemClass();
                return containingClass.equals(eClass);
            }

            if (!isContainmentReference(place.getFeature())) {
                return false;
            }
            if (!(container instanceof FeatureMap)) {
                return false;
            }
            place = (FeatureMap) container;
        }
    }

    protected void addColumnForNewAttribute(IColumn newColumn, Object defaultValue, String defaultLiteral,
            boolean isNullable, Connection connection)
            throws TeamRepositoryException {
        // Adds the column with the given default and nullability in one provider call; subclasses
        // may override it.
        getProvider().addColumn(newColumn, defaultValue, defaultLiteral, isNullable, connection);
    }

    private void modifyColumnType(IColumn column, Connection connection) throws TeamRepositoryException {
        getProvider().modifyColumnType(column, connection);
    }

    private void findCollectionTableEvolutions(ModelUpdateData updates, EPackage aPackage, Table table,
            EClass eClass, EStructuralFeature feature, MultivaluedFeatureMap featureMap,
            List<MapElement> mapElements, Connection connection) throws TeamRepositoryException {

        // Existing collection tables get per-element column checks. Missing ones are queued as new
        // tables.
        if (getProvider().doesTableExist(table, connection)) {

            // check to see if we need to add in new columns (iterate over mapelements)
            List<String> namesInDb = getProvider().getColumnNames(table, connection);

            for (MapElement mapElement : mapElements) {
                // if columnname doesn't already exist, add it to the list.
                // detect any changes to nullable attribute.
                findMapElementEvolutions(updates, aPackage, eClass, feature, connection, namesInDb, mapElement);
            }

        } else {

            updates.addNewTableForNewCollection(table, feature, eClass);
            // config aware, needs flagged for cross table versioning
            if (ItemUtil.itemTypeFor(eClass).isConfigurationAware()) {
                // For configuration-aware types, the collection id column is also queued, but only
                // if its table already exists; otherwise it is created with that table.
                IColumn column = featureMap.getCollectionIdColumn().getColumn();
                if (getProvider().doesTableExist(column.getTable(), connection)) {
                    updates.addNewColumn(column, eClass, feature, false, true, null);
                }
            }
        }
    }

    /**
     * A column in a nested helper counts as declared if the enclosing helper's feature is declared
     * as evolved for its class.
     */
    boolean isDeclaredInParentHelper(ColumnMap columnMap, String nsUri) {
        AbstractORMap parentMap = columnMap.getParent();
        if (parentMap instanceof FeatureMap) {
            EObject parentContainer = parentMap.eContainer();
            if (parentContainer instanceof FeatureMap) {
                // look for declaration in parent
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

    private void findMapElementEvolutions(ModelUpdateData updates, EPackage aPackage, EClass eClass,
            EStructuralFeature feature, Connection connection, List<String> namesInDb, MapElement mapElement)
            throws TeamRepositoryException {

        if (mapElement instanceof ColumnMap) {

            ColumnMap columnMap = (ColumnMap) mapElement;
            Column column = columnMap.getColumn();

            // mapElement is inside of the features, or nested helpers.
            EStructuralFeature actualFeature = getContainedFeatureThatMightBeDeclared(feature, mapElement);

            // For existing columns, a nullability mismatch is only logged at debug level; string
            // size changes are checked next.
            if (namesInDb.contains(column.getName())) {
                // need to check for nullable change, data size changes.

                boolean columnIsNullable;
                if (isContainmentReference(feature) && feature.isMany()) {
                    columnIsNullable = actualFeature.getLowerBound() == 0;
                } else {
                    columnIsNullable = feature.getLowerBound() == 0;
                }
                boolean dbColumnIsNullable = getProvider().isColumnNullable(column, connection);
                if (dbColumnIsNullable != columnIsNullable) {
                    String msg = NLS.bind(
                            "The attribute \"{0}\" in class \"{1}\" was illegally changed to be non nullable.", //NON-NLS-1$
                            feature.getName(), eClass.getName());
                    modelEvolutionLogger.debug(msg);
                }
                processStringSizeChanges(updates, column, feature, aPackage.getNsURI(), connection);
            } else {

                // A new column requires the model version to have been incremented,
                // except for discriminator columns, which are always added.
                boolean isDiscriminatorColumn = columnMap.getKind().getValue() == 2;
                // Discriminator columns do not require a version bump; every other new column
                // does.
                if (!isDiscriminatorColumn) {
                    verifyModelHasIncremented(updates, aPackage);
                }

                boolean columnIsNullable;
                if (isContainmentReference(feature) && feature.isMany()) {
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

                // Declaration is needed for user columns of existing helpers, and a declaration on
                // the parent helper is enough.
                boolean needsDeclaration = columnNeedsDeclaration(columnMap, feature, namesInDb);

                boolean parentDeclared = isDeclaredInParentHelper(columnMap, aPackage.getNsURI());

                // a declaration in the parent helper is enough
                if (needsDeclaration && !parentDeclared) {
                    verifyNewColumnDeclaration(updates, actualFeature, null, aPackage.getNsURI(), eClass);
                }

                Object defaultValue;
                // A new discriminator column is filled with the dbid of the type that owned the
                // attribute before it was generalized, or null if none is recorded.
                if (isDiscriminatorColumn) {
                    defaultValue = getDiscriminatorValue(eClass, actualFeature, aPackage.getNsURI());
                } else {
                    defaultValue = null;
                }

                updates.addNewColumn(column, eClass, actualFeature, needsDeclaration, columnIsNullable, defaultValue);
            }
        } else {
            // - if added table name doesn't exist in db, add its columns to db.
            // - also flag for cross table versioning
            Table thisTable = ((TableMap) mapElement).getTable();

            // A missing collection table needs a version bump, a zero lower bound and a
            // declaration. Only tables at depth three or more are queued here.
            if (!getProvider().doesTableExist(thisTable, connection)) {

                verifyModelHasIncremented(updates, aPackage);

                verifyNewMultiColumnIsLegal(updates, feature);
                EStructuralFeature featureWithinHelper = getContainedFeatureThatMightBeDeclared(feature, mapElement);
                verifyNewColumnDeclaration(updates, feature, featureWithinHelper, aPackage.getNsURI(), eClass);

                if (((TableMap) mapElement).getDepth() >= 3) {
                    EStructuralFeature actualFeature = getContainedFeatureThatMightBeDeclared(feature, mapElement);
                    updates.addNewTableForNewCollection(thisTable, actualFeature, eClass);

                    // config aware, needs flagged for cross table versioning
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
    
    private void processStringSizeChanges(ModelUpdateData updates, Column column, EStructuralFeature feature, String modelURI, Connection connection) throws TeamRepositoryException {
        // Only VARCHAR columns are compared; other types are never widened or shrunk here.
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

        // Growth is allowed only when the attribute is declared as widened; for example model 256
        // against database 128 is widened or rejected. Any shrink is an error.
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
        // No generalization record for the type and attribute yields a null default.
        if (type == null)
            return null;
        return ItemTypesToDBIDs.INSTANCE.getDBID(type);
    }

    protected void updateDefaultValuesInNewColumn(IColumn newColumn, EClass eClass, EStructuralFeature structuralFeature, Connection txConnection) throws TeamRepositoryException {
        // Fills every row of the column with the feature default; a null default leaves the column
        // untouched.
        Object defaultValue = structuralFeature.getDefaultValue();
        if (defaultValue != null)
            getProvider().updateAllValuesInColumn(newColumn, defaultValue, txConnection);
    }
    
    private void addIndexesForSingleTable(final ITable modifiedTable, final boolean recreateAll) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                ISchema schema = modifiedTable.getSchema();
                JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
                try {
                    // Each index statement runs and commits on its own, so one failure leaves
                    // earlier indexes in place.
                    List<IIndexStatement> statements = aBuilder.getIndexCreateStatementsForTable(modifiedTable, recreateAll);
                    for (IIndexStatement statement : statements) {
                        String sql = statement.getStatement();
                        try {
                            aBuilder.executeStatements(new String[] { sql });
                        } catch (SQLException e) {
                            // Failures the provider flags as possible log overflow are logged and
                            // skipped; any other SQLException aborts with the table name.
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
		// Records the table under its schema name in the persistent mapping.
		mappingService.saveTableName(connection, schemaName, (Table)table);
    }

	protected void removeFromTableMap(ITable table, Connection connection) throws TeamRepositoryException {
		String schemaName = table.getSchema().getName();
		IPersistentMappingService mappingService = getPersistentMappingService();
		// Deletes the mapping entry by schema and table name.
		mappingService.deleteTableName(connection, schemaName, table.getName());
    }
    
	protected void internalUpdateContributedSchemas(Connection txConnection, List<String> availableContributedSchemas, boolean includeIndices) throws TeamRepositoryException {
        Map<ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
        for (Map.Entry<ISchema, AbstractSchemaProvider> schemaEntry : schemas.entrySet()) {
        	ISchema schema = schemaEntry.getKey();
        	String schemaName = schema.getName();
        	// Contributed schemas not yet in the database are created with their post-create
        	// setup. Failures are logged with the contributing plugin id and rethrown.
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
        			// Existing contributed schemas only get tables that are missing; existing
        			// tables are not altered.
        			if (!getProvider().doesTableExist(table, txConnection)) {
        				internalCreateAndSaveTable(schema, table, txConnection);
        			}
        		}
        	}
        }
	}

	private void internalCreateAndSaveTable(ISchema schema, ITable table, Connection txConnection) throws TeamRepositoryException {
		try {
			internalCreateTable(table, txConnection);
			IPersistentMappingService mappingService = getPersistentMappingService();
		    Schema baseSchema = buildSchema(schema);
			Table baseTable = buildTable(table);
			// The mapping entry is saved under the schema's db name in English upper case.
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

    private Object getDefaultValueObject(int jdbcType, String defaultLiteralValue) {
        // Turns a default literal into an object of the column's JDBC type; for example TIMESTAMP
        // "1000" gives a Timestamp 1000 ms after the epoch.
        switch (jdbcType) {
            case Types.VARCHAR:
                return defaultLiteralValue;
            case Types.TIMESTAMP:
                return new Timestamp(Long.parseLong(defaultLiteralValue));
            case Types.BIGINT:
                return Long.valueOf(defaultLiteralValue);
            case Types.INTEGER:
                return Integer.valueOf(defaultLiteralValue);
            // SMALLINT and TINYINT become Boolean, so only the literal true, in any case, gives
            // TRUE and every other text gives FALSE.
            case Types.SMALLINT:
                return Boolean.valueOf(defaultLiteralValue);
            case Types.TINYINT:
                return Boolean.valueOf(defaultLiteralValue);
            case Types.LONGVARCHAR:
            	return defaultLiteralValue;
            case Types.LONGVARBINARY:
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
        // Any other JDBC type is rejected with IllegalArgumentException.
        throw new IllegalArgumentException(NLS.bind("Unsupported JDBC type {0} used", jdbcType)); //$NON-NLS-1$
    }

    private void internalUpdateCustomTables(Connection txConnection, EPackage[] allPackages, boolean newTablesOnly) throws TeamRepositoryException {
    	DataTypeMapper mapper = new DataTypeMapper(getProvider());
        for (EPackage aPackage: allPackages) {
            String packageURI = aPackage.getNsURI();
            // Custom tables come from a separate per-package schema that is not covered by the
            // mapped item tables.
            Schema schema = getSchemaForCustomTables(packageURI);
            for (Object tableElement : schema.getTables()) {
                Table table = (Table) tableElement;
                // Create the table if it doesn't already exist
                if(!getProvider().doesTableExist(table, txConnection)) {
                    internalCreateAndSaveTable(schema, table, txConnection);
                    // With newTablesOnly, only freshly created tables get their missing indexes;
                    // existing tables are left unchanged.
                    if (newTablesOnly) {
                        for (Iterator iter = table.getIndices().iterator(); iter.hasNext();) {
                            IIndex index = (IIndex) iter.next();
                            if (!getProvider().doesIndexExist(index, txConnection)) {
                                addIndex(index);
                            }
                        }
                    }
                }
                // In full mode, every custom table gets missing columns, with a typed default when
                // a literal exists, and missing indexes.
                if (!newTablesOnly) {
                    List<String> existingColumnNames = getProvider().getColumnNames(table, txConnection);
                    for (Column column : table.getColumns()) {
                        String name = column.getName();
                        if (!existingColumnNames.contains(name)) {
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
                // Obsolete logical names are mapped to database names the same way they were
                // generated, then dropped.
                String[] obsoleteTableNames = getObsoleteCustomTableNames(packageURI); // current logical mapping table names
                for (String obsoleteTableName : obsoleteTableNames) {
                    // Look up the database table name for the logical table name.
                    String nameInDb = mapper.asValidTableName(schema.getLogicalName(), obsoleteTableName, new HashSet<String>(0));
                    try {
                    	// The drop uses the single shared schema name when the provider uses one,
                    	// and the package schema's db name otherwise.
                    	String schemaName = getProvider().useSingleSchema() ? getProvider().getSingleSchemaName() : schema.getDbName();
                        getProvider().dropTable(schemaName, nameInDb, txConnection);
                    } catch (TeamRepositoryException e) {
                        // Database failures are ignored so the mapping entry is removed anyway;
                        // any other failure is rethrown.
                        if (!(e.getCause() instanceof SQLException))
                            throw e; // if not database problem, then rethrow. if a database problem, then ignore and drop from mapping anyway
                    }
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
        // Refreshes the item types table in a transaction through the rewriter.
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
		// Versions start from the loaded packages and are overridden by the update map, so
		// handlers see the versions supplied by the caller.
		Map<String, String> allVersions = new HashMap<String, String>(mapSize);
		EPackage[] eps = allPackages;
		for (EPackage aPackage : eps) {
			String modelVersionString = componentService.getModelVersion(aPackage);
			allVersions.put(aPackage.getNsURI(), modelVersionString);
		}

		Iterator<Map.Entry<String, String>> updateIter = updates.entrySet().iterator();
		while (updateIter.hasNext()) {
			Map.Entry<String, String> update = updateIter.next();
			allVersions.put(update.getKey(), update.getValue());
		}
		
		getDispatcher().initializeMigrationHandlers(allVersions);
	}

    private void performPostAddTables(EPackage[] allPackages, Map<String, String> updates, Map<String, String> upgradeParameters) {
		// Handlers are initialized before the statistics listener and parameters. postAddTables
		// runs per package in sorted order, then for bridge handlers, then stage two.
		initializeMigrationHandlers(allPackages, updates);
		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(AddTablesStats.INSTANCE);
		if (upgradeParameters.size() != 0) {
			getDispatcher().setMigrationParameters(upgradeParameters);
		}
		EPackage[] eps = allPackages;
		for (EPackage aPackage : eps) {
			getDispatcher().postAddTables(aPackage);
		}
		getDispatcher().postAddTablesForBridgeHandlers();
		getDispatcher().postAddTablesStage2();
	}

    public void addIndex(IIndex index) throws TeamRepositoryException {
        // The provider builds the statement outside the transaction; it runs under runExclusive
        // with a builder for the index's schema.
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
                    String msg = NLS.bind(FAILED_TO_CREATE_INDICES_MSG, indexStmtString);
                    throw TeamRepositoryExceptionHelper.wrapException(msg, e);
                }
            }
        });
    }

    private void dropIndex(IIndex index) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                // Drops through the provider by schema and table name, then commits if needed to
                // finish the drop.
                getProvider().dropIndex(index.getTable().getSchema().getName(), index.getTable().getName(), index, txConnection);
                commitToClearDropIfNecessary(txConnection);
            }
        });
        
    }

    private void commitToClearDropIfNecessary(Connection connection) throws TeamRepositoryException {
        // Commits only for providers that need a commit before a dropped object is really gone.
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
        // Runs the rebuild through runInTransaction with false, not through runExclusive like most
        // operations here.
        getTransactionService().runInTransaction(false, new ConnectionRunnable() {
            public void run(Connection conn) throws TeamRepositoryException {
                internalRebuildAllIndicesExcept(conn, schemas);
            }
        });
    }

    private boolean isContainmentReference(EStructuralFeature structuralFeature) {
        // Only an EReference marked as containment counts; attributes and plain references do not.
        if (structuralFeature instanceof EReference && ((EReference)structuralFeature).isContainment())
            return true;
        else
            return false;
    }

    public List<String> findNewTablesInUpdateResults(UpdateResults updateResults) throws TeamRepositoryException {
        // Returns provider-qualified names of the new tables in result order.
        List<String> newTables = new LinkedList<String>();
        IDbProvider dbProvider = getProvider();
        for (Iterator<ITable> i = updateResults.newTables.iterator(); i.hasNext();) {
            ITable table = i.next();
            String qName = dbProvider.getQualifiedName(table);
            newTables.add(qName);
        }
        return newTables;
    }

    public List<String> getConfirmationMessages()  throws TeamRepositoryException {
        IRepositoryRunnable<List<String>> block = new IRepositoryRunnable<List<String>>() {
            // Collects a message only for packages with a pre-add-tables handler, passing the
            // stored version, null when no record exists, and the new model version.
            public List<String> run(IRepositoryDataMediator txMediator)  throws TeamRepositoryException {
                Connection txConnection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
                List<String> allMessages = new LinkedList<String>();
                EPackage[] allPackages = getAllPackagesSorted(true);
                for (final EPackage aPackage: allPackages) {
                    if (getDispatcher().doesPreAddTablesMigrationHandlerExist(aPackage)) {
                        ServerVersionRecord dbVersion = getServerVersionRecord(aPackage.getNsURI(), txConnection);
                        String dbVersionString = (dbVersion == null) ? null : dbVersion.getVerticalVersion();
                        String newVersion = getComponentService().getModelVersion(aPackage);
                        String message = getDispatcher().getAddTablesConfirmationMessage(aPackage, dbVersionString, newVersion);
                        if (message != null)
                            allMessages.add(message);
                    }
                }
                return allMessages;
            }
        };
        return getTransactionService().runExclusive(block);
    }

    /**
     * Mediator for ServerVersionRecord items, used to fetch current records by id.
     */
    private IMediatorService getSVRMediatorService() {
        return getComponentMetadataProviderManagerService().getMediatorService(RepositoryPackage.eINSTANCE.getServerVersionRecord());
    }
    
    /**
     * Each getter looks its service up on every call rather than caching it.
     */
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
