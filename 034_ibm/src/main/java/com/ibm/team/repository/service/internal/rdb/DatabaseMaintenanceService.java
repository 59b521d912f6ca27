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

public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    private static class TotalProgress {
        private long startTime;
        private int totalCompleted;
        private long throughputLastLogged;
        
        public TotalProgress() {
            this.totalCompleted = 0;
            this.startTime = this.throughputLastLogged = System.currentTimeMillis();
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
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_SHRUNK = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeShrunk"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_WIDENED = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeWidened"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionTableRemoved"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_ADDED_NEW_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewAttribute"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_ADDED_NEW_COLLECTION_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewCollection"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_ADDED_NEW_TYPE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionAddedNewType"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_NEW_SERVER_VERSION_RECORD_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewServerVersionRecord"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_NEW_VERSION_TABLE = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionNewVersionTable"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_UPDATED_SERVER_VERSION_RECORD_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionUpdatedServerVersionRecord"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_WIDENED_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionWidenedAttribute"); //$NON-NLS-1$
    static final String RESTORING_INDEXES_AFTER_VT_MOVE = Messages.getServerString("DatabaseMaintenanceService.restoringIndexesAfterVtMove"); //$NON-NLS-1$
    static final String SINGLE_STATEMENT_MOVE_FAILED = Messages.getServerString("DatabaseMaintenanceService.singleStatementMoveFailed"); //$NON-NLS-1$
    static final String UNABLE_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.unableToCreateIndices"); //$NON-NLS-1$
    static final String VTABLE_ITEMS_SKIPPED = Messages.getServerString("DatabaseMaintenanceService.versionTableItemsSkipped"); //$NON-NLS-1$
    static final String VTABLE_PROGRESS = Messages.getServerString("DatabaseMaintenanceService.versionTableProgress"); //$NON-NLS-1$

    private static JazzLog logger=JazzLog.getLog(DatabaseMaintenanceService.class);
    private static JazzLog skippedItemsLogger = JazzLog.getLog("VTableSkippedItemsLogger"); //$NON-NLS-1$
    private static JazzLog throughputLogger = JazzLog.getLog("VTableThroughputLogger"); //$NON-NLS-1$
    
    private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName()+".modelEvolution");

    private static final String SYSTEM_PROPERTY_CONFIG_AWARE_POPULATE_COLLECTION_ID_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.configAwarePopulateCollectionIdBatchSize"; //$NON-NLS-1$
    private static final String SYSTEM_PROPERTY_INSERT_VERSION_ROW_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize"; //$NON-NLS-1$
    private static final int DEFAULT_BATCH_SIZE = 10000;
    private static final int SQLSERVER_DEFAULT_BATCH_SIZE = 1000;
    private static final String SYSTEM_PROPERTY_DELAY_ALL_VERSION_TABLE_INDEXES = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.delayAllVersionTableIndexes"; //$NON-NLS-1$
    private static final String SYSTEM_PROPERTY_DROP_ITEM_STATES_INDEX_DURING_VT_POPULATION = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.dropItemStatesIndexDuringVtPopulation"; //$NON-NLS-1$

    private static final String DELETE_ROWS_FROM_ITEM_CURRENTS = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.deleteRowsFromItemCurrents"; //$NON-NLS-1$

    private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg"); //$NON-NLS-1$
    
    private TotalProgress totalProgressData;    

    private static final String K_PER_HR = " K/h"; //$NON-NLS-1$
    private static final String FORMAT = "%-32s | %-10s | %-10s | %-10d"; //$NON-NLS-1$
    private static final String DELETE_ITEM_CURRENTS_SQL = "delete from {REPOSITORY.ITEM_CURRENTS} where ITEM_UUID=?"; //$NON-NLS-1$
    private static final String FIX_SIMPLE_IN_ITEM_STATES_SQL = "update {REPOSITORY.ITEM_STATES} set {KEY_UUID} = ? where {ITEM_UUID} = ?"; //$NON-NLS-1$

    @Override
    protected void activate() {
        super.activate();
    }

    @Override
    protected void deactivate() {
        super.deactivate();
    }
    
    private MigrationHandlerDispatcher getDispatcher() {
        return getInternalMigrationInfoService().getMigrationHandlerDispatcher();
    }
    
	@Override
    public void dropSchema(final String packageURI) throws TeamRepositoryException {
	    
        // The drop runs inside an exclusive transaction, so it shares one connection with any
        // deletion strategy lookup.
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
	    SchemaDeletionStrategy deletor = detectPackageDeletionStrategy(txConnection);
	    // With no deletion strategy detected for this connection, the drop does nothing and no
	    // error is raised.
	    if (deletor != null) {
	        deletor.dropPackage(packageURI, txConnection);
	    }
    }
    
    @Override
    public CountDownLatch dropAllSchemas() throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
            protected void run(final Connection txConnection) throws TeamRepositoryException {
				internalDropAllSchemas(txConnection);
            }
        });
        
        // refreshDatabaseState is called only after the exclusive drop transaction has returned.
        // The latch handed back is whatever that call returns.
        return refreshDatabaseState();
    }

    
    @Override
    public void createSchema(final ISchema schema) throws TeamRepositoryException {
        // Passing true as the last argument both creates and saves the schema within this one
        // exclusive transaction.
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
	
	private void internalCreateAllIndices(Connection txConnection) throws TeamRepositoryException {
		EPackage[] sorted = getAllPackagesSorted(false);
		for (int i = 0; i < sorted.length; i++) {
		    internalCreateIndicesForPackage(sorted[i].getNsURI(), txConnection);
		}
		
		// Contributed schemas are indexed only after every package schema. Their order follows the
		// map's key iteration, not any sort.
		final Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
		for(ISchema contributedSchema : contributedSchemas.keySet()) {
            internalCreateIndicesForSchema(txConnection, contributedSchema);
		}
	}

	@Override
	public void createAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
		// A null or empty array excludes nothing, so this delegates to createAllIndices. That
		// method opens its own exclusive transaction, and the return keeps a second one from
		// running.
		if (schemas==null || schemas.length==0) {
			createAllIndices();
			return;
		}
        // schemas is final so the anonymous runnable can capture it. The array is read when run
        // executes, not copied here.
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
			protected void run(final Connection txConnection) throws TeamRepositoryException {
				internalCreateAllIndicesExcept(txConnection, schemas);
			}
		});
	}
	
	private void internalCreateAllIndicesExcept(Connection txConnection, ISchema[] schemas) throws TeamRepositoryException {
		// Every package schema is indexed regardless of the exclusion list. The names in schemas
		// are only checked against contributed schemas further down.
		EPackage[] sorted = getAllPackagesSorted(false);
		for (int i = 0; i < sorted.length; i++) {
		    internalCreateIndicesForPackage(sorted[i].getNsURI(), txConnection);
		}

		// Exclusion is by schema name, not by object identity. A contributed schema with the same
		// name as an excluded one is skipped even if it is a different instance.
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
		// Unlike internalCreateAllIndicesExcept, exclusion here applies to package schemas as well
		// as contributed ones. Matching is by name, so any schema whose name equals an excluded
		// one is skipped.
		Set<String> schemaNames = new HashSet<String>(schemas.length);
		for(ISchema schema : schemas) {
			schemaNames.add(schema.getName());
		}
		
		EPackage[] sorted = getAllPackagesSorted(false);
		// Several packages may map to equal schemas. The set keeps one of each, so such a schema
		// is rebuilt once rather than once per package.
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
        ISchema schema = getSchema(packageNsUri);
        // A package without a schema aborts index creation with an exception. Packages earlier in
        // the sorted order have already been indexed within the same transaction.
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
        JdbcDBBuilder builder = newBuilder(txConnection, schema);
		try {
            builder.createIndices(true);
        } catch (SQLException e) {
            // The SQLException is logged here and also wrapped with the schema name. A caller that
            // logs the wrapped exception reports it a second time.
            logger.error(e);
            throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(EXCEPTION_CREATING_INDICES_MSG,
                    schema.getName()), e);
		}
	}
	
    @Override
    public void rebuildAllIndices() throws TeamRepositoryException {
        // Rebuild all indexes except none
    	rebuildAllIndicesExcept(new ISchema[0]);
    }
    
    private Set<ISchema> getSchemasForPackages(EPackage[] sorted) throws TeamRepositoryException {
        // An initial capacity of twice the package count stays under the default 0.75 load factor.
        // With 10 packages, up to 15 entries fit, so the set does not grow while filling.
        Set<ISchema> allSchemas = new HashSet<ISchema>(sorted.length * 2);
        for (int i = 0; i < sorted.length; i++) {
			allSchemas.add(getSchemaForPackage(sorted[i].getNsURI()));
		}
		return allSchemas;
	}
	
    private ISchema getSchemaForPackage(String packageNsUri) throws TeamRepositoryException {
	    ISchema schema = getSchema(packageNsUri);
	    // No schema for a package aborts the whole rebuild with an exception. Remaining packages
	    // are not processed, and nothing is skipped silently.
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
			    SchemaDeletionStrategy deletor = detectPackageDeletionStrategy(txConnection);
		        // As in internalDropSchema, a null strategy makes the drop a silent no-op.
		        if (deletor != null) {
		            deletor.dropContributedSchema(txConnection, schemaName);
                }
            }
		});
	}

	@Override
	public UpdateResults updateAllSchemas(final boolean buildIndices, final boolean newItemsOnly)
	        throws TeamRepositoryException {
	    final ModelUpdateData updates =
	            getTransactionService().runExclusive(new IRepositoryRunnable<ModelUpdateData>() {
                    @Override
                    public ModelUpdateData run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                        // The mediator is cast to IRdbRepositoryDataMediator to reach the JDBC
                        // connection. Any other mediator type fails here with a
                        // ClassCastException.
                        final Connection connection =
                                ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
                        // findAllUpdates runs the same routine with indices off, newItemsOnly off
                        // and the last flag true, so the two calls share one code path.
                        return internalUpdateAllSchemas(connection, buildIndices, newItemsOnly,
                                false);
                    }
                });
        // newItemsOnly is passed again so the reported tables needing indexes are filtered the
        // same way as the update that just ran.
        return new UpdateResults(updates.getOldServerVersions(), updates.getServerVersionUpdates(),
                updates.getTablesRequiringIndexes(newItemsOnly), updates.getNewTables(),
                updates.getNewColumns(), updates.getNewVersionTables());
    }
    
	@Override
    public UpdateResults findAllUpdates() throws TeamRepositoryException {
        final ModelUpdateData updates =
                getTransactionService().runExclusive(new IRepositoryRunnable<ModelUpdateData>() {
                    @Override
                    public ModelUpdateData run(IRepositoryDataMediator txMediator)
                            throws TeamRepositoryException {
                        final Connection connection =
                                ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
                        // Indices are never built here, and newItemsOnly is false both in this
                        // call and in getTablesRequiringIndexes below.
                        return internalUpdateAllSchemas(connection, false, false, true);
                    }
                });
        return new UpdateResults(updates.getOldServerVersions(), updates.getServerVersionUpdates(),
                updates.getTablesRequiringIndexes(false), updates.getNewTables(),
                updates.getNewColumns(), updates.getNewVersionTables());
	}
    
    @Override
    public boolean performPostAddTables(Map<String, String> versionUpdates, Map<String, String> upgradeParameters) {
		// Packages are sorted with true here, whereas index creation and rebuilding call
		// getAllPackagesSorted with false.
		performPostAddTables(getAllPackagesSorted(true), versionUpdates, upgradeParameters);
		// The result is read from the shared AddTablesStats.INSTANCE, not returned by
		// performPostAddTables. It reflects whatever state that singleton holds after the call.
		return AddTablesStats.INSTANCE.isAddTablesSuccessful();
	}

	@Override
	public void createIndexes(Set<ITable> tablesRequiringIndexes) throws TeamRepositoryException {
		// The begin and end events bracket the loop. If addIndexesForSingleTable throws for any
		// table, the exception leaves before fireEndCreateIndexes is reached.
		MigrationEventDispatcher.INSTANCE.fireBeginCreateIndexes();
	    int count = 0;
	    int lastProgress = 0;
	    for (ITable table : tablesRequiringIndexes) {
	        // Passing true is the only difference from createNewIndexes, which passes false for
	        // each table.
	        addIndexesForSingleTable(table, true);
	        // count is pre-incremented, so with 4 tables updateProgress sees 1, 2, 3 and 4 out of
	        // 4, and the last call always has count equal to size. lastProgress carries forward
	        // whatever the previous call returned.
	        int size = tablesRequiringIndexes.size();
	        lastProgress = updateProgress(size, ++count, lastProgress);
	    }
		MigrationEventDispatcher.INSTANCE.fireEndCreateIndexes();
	}
	
	@Override
    public void createNewIndexes(Set<ITable> tablesRequiringIndexes) throws TeamRepositoryException {
		MigrationEventDispatcher.INSTANCE.fireBeginCreateIndexes();
        int count = 0;
        int lastProgress = 0;
        for (ITable table : tablesRequiringIndexes) {
            // Passing false is the only difference from createIndexes, which passes true for each
            // table.
            addIndexesForSingleTable(table, false);
            int size = tablesRequiringIndexes.size();
            lastProgress = updateProgress(size, ++count, lastProgress);
        }
		MigrationEventDispatcher.INSTANCE.fireEndCreateIndexes();
	}
	
	@Override
	public void updateStats(final boolean updateStatsForContributedSchema) throws TeamRepositoryException {
	    getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
            protected void run(final Connection txConnection) throws TeamRepositoryException {
                doUpdateStats(txConnection, updateStatsForContributedSchema);
            }
        });
	}

}
