/*
 * Migrates stored repository items from old item types to the new types supplied by registered
 * new-type handlers, and can estimate, revert and finish that work. runOnlineProcessing builds a
 * resume-aware ItemStateQueue over the old type database ids, then loopUntilCompletion calls run()
 * in repeated transactions, each taking a chunk of item states and passing every state to its
 * matching handlers while recording progress in a NewTypeMigrationStatus kept in the repository
 * properties. Between runs the loop sleeps in proportion to the run time and a priority read from
 * a settings file, and a stop file can end it early. runOfflineProcessing drives the same loop
 * without delays, then fills version tables and turns rows whose keys start with '-' in
 * ITEM_STATES, ITEM_CURRENTS and ITEM_TYPES into normal rows. runRevert lets handlers undo their
 * work and deletes those '-' rows instead.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.internal.AuditableLinkUtils;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.links.service.internal.migration.LinkVersionRowIteratorProvider;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repository.migration.internal.impl.INewTypeHandler;
import com.ibm.team.repository.migration.internal.impl.NewConfigAwareVersionRow;
import com.ibm.team.repository.migration.internal.util.NewTypeHandlerRegistry;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.annotation.UpdatePolicy;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.db.util.DbUtil;
import com.ibm.team.repository.service.internal.db.util.IQueryIterator;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.rdb.UpdateResults;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.emf.ecore.EClass;

/**
 * Declares the services this class looks up through getService and two restart-only settings read
 * by errorsOnTypeCanBeIgnored: a global switch to keep going after a failed state, and a
 * comma-separated list of type names or type database ids whose failures may be ignored.
 */
@Service(requiredServices = { IBaseServerDescriptionService.class, IConfigurationManagementService.class, IChangeEventService.class,
		IDatabaseMaintenanceService.class, IInternalPrimitiveTransactionService.class, IMappingService.class, IPersistentMappingService.class,
		IRepositoryItemService.class, IServerQueryService.class }, provides = @ProvidesService(service = INewTypeMigrationService.class), configProperties = {
		@ConfigProperty(name = "newTypeMigrationService.ignoreErrors", type = "BOOLEAN", defaultValue = "false", description = "NewTypeMigrationService.configProperty.ignoreErrors.description", displayableName = "NewTypeMigrationService.configProperty.ignoreErrors.displayableName", updatePolicy = UpdatePolicy.FRAMEWORK_RESTART_REQUIRED),
		@ConfigProperty(name = "newTypeMigrationService.ignoreErrorsOnTypes", type = "STRING", description = "NewTypeMigrationService.configProperty.ignoreErrorsOnTypes.description", displayableName = "NewTypeMigrationService.configProperty.ignoreErrorsOnTypes.displayableName", updatePolicy = UpdatePolicy.FRAMEWORK_RESTART_REQUIRED) })
public class NewTypeMigrationService extends AbstractService implements INewTypeMigrationService, IRepositoryRunnable<Long> {

	// NLS items
	private static final String NLS_transientSqlException = "NewTypeMigrationService.transientSqlException";
	private static final String NLS_noNewTypeHandlersFound = "NewTypeMigrationService.noNewTypeHandlersFound";
	private static final String NLS_statusConsoleMsg = "NewTypeMigrationService.statusConsoleMsg";
	private static final String NLS_statusConsoleMsg2 = "NewTypeMigrationService.statusConsoleMsg2";
	private static final String NLS_newTypeHandlerFound = "NewTypeMigrationService.newTypeHandlerFound";
	private static final String NLS_startingOnlineMigration = "NewTypeMigrationService.startingOnlineMigration";
	private static final String NLS_noMoreItemsToProcess = "NewTypeMigrationService.noMoreItemsToProcess";
	private static final String NLS_runningOnlineMigration = "NewTypeMigrationService.runningOnlineMigration";
	private static final String NLS_runningOnlineMigrationBreakdown = "NewTypeMigrationService.runningOnlineMigrationBreakdown";
	private static final String NLS_finishedOnlineMigration = "NewTypeMigrationService.finishedOnlineMigration";
	private static final String NLS_startingPostOnlineMigration = "NewTypeMigrationService.startingPostOnlineMigration";
	private static final String NLS_cleanedTable = "NewTypeMigrationService.cleanedTable";
	private static final String NLS_removedDeletedItems = "NewTypeMigrationService.removedDeletedItems";
	private static final String NLS_cleaningTable = "NewTypeMigrationService.cleaningTable";
	private static final String NLS_finishedPostOnlineMigration = "NewTypeMigrationService.finishedPostOnlineMigration";
	private static final String NLS_errorProcessingState = "NewTypeMigrationService.errorProcessingState";
	private static final String NLS_startingOnlineMigrationReversal = "NewTypeMigrationService.startingOnlineMigrationReversal";
	private static final String NLS_finishedOnlineMigrationReversal = "NewTypeMigrationService.finishedOnlineMigrationReversal";
	private static final String NLS_findingNumberOfStatesToProcess = "NewTypeMigrationService.findingNumberOfStatesToProcess";
	private static final String NLS_estimateItemCount = "NewTypeMigrationService.estimateItemCount";
	private static final String NLS_stopRequestedByUser = "NewTypeMigrationService.stopRequestedByUser";
	private static final String NLS_noDataToMigrate = "NewTypeMigrationService.noDataToMigrate";
	private static final String NLS_cannotDeleteSettingsFile = "NewTypeMigrationService.cannotDeleteSettingsFile";
	private static final String NLS_itemHasBeenDeleted = "NewTypeMigrationService.itemHasBeenDeleted";
	private static final String NLS_itemStateCannotBeFound = "NewTypeMigrationService.itemStateCannotBeFound";
	private static final String NLS_noStateFailures = "NewTypeMigrationService.noStateFailures";
	private static final String NLS_nStateFailuresOccurred = "NewTypeMigrationService.nStateFailuresOccurred";
	private static final String NLS_simpleItemWasModified = "NewTypeMigrationService.simpleItemWasModified";
	private static final String NLS_couldNotInitJpiMappings = "NewTypeMigrationService.couldNotInitJpiMappings";
	private static final String NLS_alreadyMigrated = "NewTypeMigrationService.alreadyMigrated";

	private static final String NLS_tooManyRetryableExceptions = "NewTypeMigrationService.tooManyRetryableExceptions";

	private static final String NLS_failedToDeleteCacheWorkingFile = "NewTypeMigrationService.failedToDeleteCacheWorkingFile";
	private static final String NLS_failedToParseCacheFile = "NewTypeMigrationService.failedToParseCacheFile";

	// settings file keys

	private static final String SETTING_numStatesPerRun = "numStatesPerRun";
	// Keys of the "name=value" lines that runOnlineProcessing writes to the settings file and
	// readConfigSettingsFromFile parses, so an operator can change the throttling while a run is
	// in progress.
	private static final String SETTING_priority = "priority";

	// Type service properties
	private static final String TSP_ignoreErrors = "newTypeMigrationService.ignoreErrors";
	// Names of the two service properties declared in the class annotation; they must match those
	// declarations exactly or the lookups in errorsOnTypeCanBeIgnored find nothing.
	private static final String TSP_ignoreErrorsOnTypes = "newTypeMigrationService.ignoreErrorsOnTypes";

	// System properties
	private static final String SP_clearNewTablesOnRevert = "NewTypeMigrationService.clearNewTablesOnRevert";

	// Jazz properties
	private static final String JP_migratedToLevel = "NewTypeMigrationService.migratedToLevel";

	// files
	protected static final String FILE_newTablesTxt = "newTables.txt";
	// Relative file names, resolved against the server process's working directory: the settings
	// file holding priority and chunk size, and the stop file whose existence ends an online run
	// after the current transaction.
	protected static final String FILE_settings = "OnlineMigrateSettings.cfg";
	protected static final String FILE_onlineMigrateStop = ".onlineMigrateStop";

	// Checked by run() after each transaction during online processing, and by loopUntilCompletion
	// to decide whether to log that migration finished.
	private File stopSignalFile = new File(FILE_onlineMigrateStop);

	// Fields
	// -----------------------------------------------------------------------------------------
	private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg");

	// statesLog receives a line for each state processed and for each transaction start and end,
	// kept apart from the general service log so per-state progress can be followed on its own.
	private static JazzLog log = JazzLog.getLog(NewTypeMigrationService.class);
	private static JazzLog statesLog = JazzLog.getLog("OnlineMigrateStatesProcessedLogger");
	// Shared JSON serializer in simple mode with the ISO8601DTP filter applied to its output;
	// package-visible so other classes in this package can use it.
	static final JsonSerializer msgSerializer = new JsonSerializer().setProperty("JsonSerializer.simpleMode", Boolean.TRUE).addFilters(ISO8601DTP.class);

	// Set once by runOfflineProcessing and never cleared; it turns off the inter-run sleep, the
	// stop file, the one-day skip for simple items, and makes new contexts go straight to the
	// database instead of the file cache.
	private boolean isInOfflineProcessing = false;

	// Map from old item class to its handler, filled once by initNewTypeHandlers; null until then,
	// and an empty map means there is nothing to migrate.
	private Map<Class<? extends IItem>, INewTypeHandler> newTypeHandlers;
	// Old item type to replacement item type, merged from each handler's replaceTypes();
	// handleAuditableLink uses it to point link ends at the new type.
	private Map<IItemType, IItemType> replaceTypes = new HashMap<IItemType, IItemType>();
	// Old type database id to new type database id, only for replacement types that already have
	// an id; a TreeMap so the joined key list used in the link cleanup SQL is in ascending order.
	private Map<Integer, Integer> replaceTypeDbIds = /* empty initially */new TreeMap<Integer, Integer>();
	// Type database ids whose states the queue and the count queries visit: one per handler key,
	// plus the AuditableLink id when any type is replaced.
	private List<Integer> oldItemTypeDbIds = /* empty initially */new LinkedList<Integer>();

	// Created in the setup transaction of runOnlineProcessing from the saved resume point; run()
	// pops entries from it and handleRetryableDatabaseException rewinds it.
	private ItemStateQueue itemStateQueue;
	// Read once from a JVM system property; when true, loopUntilCompletion stops after the first
	// successful transaction.
	private static final boolean abortAfterFirstIteration = Boolean.getBoolean("NewTypeMigrationService.abortAfterFirstIteration");
	// Stays true for a plain online run; runOfflineProcessing recomputes it, and run() writes
	// version rows for current, configuration-aware states only while it is true.
	private boolean populateVersionTables = true;

	// Throttling values set by runOnlineProcessing and replaced from the settings file by
	// readConfigSettingsFromFile; priority is a percentage where 100 means no pause between
	// transactions.
	private Integer priority, numStatesPerRun;
	// Progress record loaded and saved through the repository properties; its last-processed state
	// id and modified time are the resume point for the queue.
	private NewTypeMigrationStatus status;

	// Millisecond time of the last settings-file read; starting at 0 means the first getPriority
	// or getNumStatesPerRun call reads the file, and after that the file is reread once more than
	// CONFIG_RELOAD_TIME (60000 ms) has passed.
	private long timeSinceLastConfigCheck = 0;
	private int CONFIG_RELOAD_TIME = 60000;

	// 86,400,000 milliseconds; simple items changed within this window are skipped during online
	// processing.
	private static final int ONE_DAY = 24 * 60 * 60 * 1000;

	// Batch size for inserting AuditableLink version rows: the system property when set, otherwise
	// 1000 rows on a provider named sqlserver and 10000 elsewhere, as chosen in getBatchSize.
	private static final String SYSTEM_PROPERTY_INSERT_VERSION_ROW_BATCH_SIZE = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize";

	private static final int DEFAULT_BATCH_SIZE = 10000;
	private static final int SQLSERVER_DEFAULT_BATCH_SIZE = 1000;

	private MessageBundle messages = MessageBundle.findBundle(NewTypeMigrationService.class);

	private IRepositoryItemService repoItemService;

	// Context id to configuration id pairs for configuration-aware items; built with the service,
	// so an existing cache file is read at construction time.
	private final CreatedContextsCache createdContexts = new CreatedContextsCache();

	// Category of the change events written by logChangeEventForStateFailure and queried back by
	// getChangeEventStateFailures, which ties the two together.
	private static final String EVENT_CATEGORY_OnlineMigrationFailed = "OnlineMigrationFailed";

	@Override
	protected void activate() {
		// Keeps the item service for later fetches and deletes, marks the start in the states log,
		// and probes for JPI mappings; a failure of that probe is only logged, so activation still
		// succeeds.
		repoItemService = getRepositoryItemService();
		statesLog.info("--- Start execution ---");
		try {
			getInternalPrimitiveTransactionService().getRepositoryDatabase().hasJPIMappings();
		} catch (TeamRepositoryException e) {
			log.warnMsg(NLS_couldNotInitJpiMappings);
		}
	}

	// Service methods

	@Override
	public void logStateMsg(Object o) {
		// Writes any object, such as a queue entry or a message, to the separate states log
		// through its toString.
		statesLog.info(o);
	}

	// Logs how many states of each old type would be migrated, using the same count query as the
	// online setup but saving nothing; it runs in a single transaction and always turns off
	// deferred item inserts on the way out.
	@Override
	public void runEstimate(final UpdateResults updateResults) throws TeamRepositoryException {
		initNewTypeHandlers(updateResults, false);
		if (newTypeHandlers.isEmpty()) {
			log.infoMsg(NLS_noNewTypeHandlersFound);
			return;
		}

		try {
			getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {

				@Override
				public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					// Turns the collected ids into a comma list for the SQL in clause, for example
					// ids 12 and 37 give "12, 37".
					String itemTypeDbIds = StringUtils.join(oldItemTypeDbIds, ", ");

					log.infoMsg(NLS_findingNumberOfStatesToProcess);
					Statement st = null;
					PreparedStatement ps = null;
					ResultSet rs = null;
					try {
						IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
						RepositoryQueryRewriter queryRewriter = rrdm.getQueryRewriter();
						Connection conn = rrdm.getTxConnection();
						// Counts states per old type, leaving out rows whose key starts with '-';
						// the braced names are turned into real table and column names by the
						// query rewriter on the next line.
						String sql = String.format("select count(*), {ITEM_TYPE_DBID} from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} in (%s) and {KEY_UUID} not like '-%%' group by {ITEM_TYPE_DBID}", itemTypeDbIds);
						sql = queryRewriter.rewriteQuery(sql);
						st = conn.createStatement();
						rs = st.executeQuery(sql);
						boolean hasSomeUpdates = false;
						try {
							while (rs.next()) {
								hasSomeUpdates = true;
								int count = rs.getInt(1);
								int dbId = rs.getInt(2);
								ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(dbId);
								log.infoMsg(NLS_estimateItemCount, itemType.getName(), dbId, count);
							}
						} finally {
							rs.close();
						}
						st.close();

						// An empty result means the repository holds no states of any old type, so
						// there is nothing for the migration to move.
						if (!hasSomeUpdates) {
							// The database does not contain any instances of the old types we're replacing.
							log.infoMsg(NLS_noDataToMigrate);
						}
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					} finally {
						DbUtil.close(st, ps);
					}
					return null;
				}
			});
		} finally {
			// Resets the global deferred-inserts switch whether or not the estimate failed, since
			// runOnlineProcessing may have left it set.
			RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.deferredItemInsertsMode", false);
		}
	}

	// Entry point for online migration and the engine behind offline migration: it stops early
	// when the stored migrated level equals the server version, records the throttling settings in
	// a file, sets up status counts and the queue in one transaction, then loops until run()
	// reports no more work.
	@Override
	public void runOnlineProcessing(UpdateResults updateResults, int initNumStatesPerRun, final int initPriority) throws TeamRepositoryException {
		// The migrated-level marker is written only at the end of runOfflineProcessing, so a
		// finished migration is not repeated.
		if (isAlreadyMigrated()) {
			log.infoMsg(NLS_alreadyMigrated);
			return;
		}

		initNewTypeHandlers(updateResults, false);
		priority = initPriority;
		numStatesPerRun = initNumStatesPerRun;

		log.infoMsg(NLS_startingOnlineMigration, updateResults.newModelsString());

		log.debug("abortAfterFirstIteration={0}", abortAfterFirstIteration);

		// The settings file is deleted and rewritten so values left by an earlier run cannot
		// override the ones passed in; failure to delete is fatal because the stale file would be
		// reread later.
		File settingsFile = new File(FILE_settings);
		if (settingsFile.exists() && !settingsFile.delete())
			throw new TeamRepositoryException(NLS_cannotDeleteSettingsFile);

		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(settingsFile), "UTF-8");
			try {
				writer.append(SETTING_priority).append('=').append(String.valueOf(initPriority)).append('\n');
				writer.append(SETTING_numStatesPerRun).append('=').append(String.valueOf(initNumStatesPerRun)).append('\n');
			} finally {
				writer.flush();
				writer.close();
			}
		} catch (Exception ex) {
			throw new TeamRepositoryException(ex);
		}

		// The settings file is written before this check, so it exists even when no handler
		// applies and nothing else happens.
		if (newTypeHandlers.isEmpty()) {
			log.infoMsg(NLS_noNewTypeHandlersFound);
			return;
		}

		// Deferred item inserts stay on for the whole processing loop and are turned off in the
		// finally below even if the loop throws.
		RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.deferredItemInsertsMode", true);
		try {
			getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {

				@Override
				public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					/*
					 * Retrieve the last online migration settings from the database, or the initial values if the
					 * settings haven't been initialized.
					 */
					status = NewTypeMigrationStatus.retrieveFromDb(getRepoProperties(txMediator));
					// Totals are rebuilt from the database each time instead of trusted from the
					// saved status, because states may have been added or removed since the last
					// run.
					status.setTotalStates(0);
					status.setTotalProcessed(0);

					String itemTypeDbIds = StringUtils.join(oldItemTypeDbIds, ", ");
					Statement st = null;
					PreparedStatement ps = null;
					ResultSet rs = null;
					try {
						IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
						RepositoryQueryRewriter queryRewriter = rrdm.getQueryRewriter();
						Connection conn = rrdm.getTxConnection();
						boolean storesLongsForTimestamps = rrdm.getProvider().storesLongsForTimestamps();

						// Each type's total comes from the same filter as runEstimate;
						// setTotalStates takes the type name, so the status keeps one entry per
						// old type.
						String sql = String.format("select count(*), {ITEM_TYPE_DBID} from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} in (%s) and {KEY_UUID} not like '-%%' group by {ITEM_TYPE_DBID}", itemTypeDbIds);
						sql = queryRewriter.rewriteQuery(sql);
						st = conn.createStatement();
						rs = st.executeQuery(sql);
						try {
							while (rs.next()) {
								int count = rs.getInt(1);
								ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(rs.getInt(2));
								status.setTotalStates(itemType.getName(), count);
							}
						} finally {
							rs.close();
						}
						st.close();

						// A saved modified time above 0 means an earlier run made progress; states
						// with modified time at or before it are counted as already processed, so
						// a resumed run shows correct percentages.
						if (status.getModifiedOnLastStateProcessed().getTime() > 0) {
							sql = String
									.format("select count(*), {ITEM_TYPE_DBID} from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} in (%s) and {MODIFIED} <= ? and {KEY_UUID} not like '-%%' group by {ITEM_TYPE_DBID}", itemTypeDbIds);
							sql = queryRewriter.rewriteQuery(sql);
							ps = conn.prepareStatement(sql);
							long prevModified = status.getModifiedOnLastStateProcessed().getTime();
							// Providers that store timestamps as numbers get the raw milliseconds;
							// others get a java.sql.Timestamp built from the same value.
							Object ts = storesLongsForTimestamps ? (Object) prevModified : (Object) new Timestamp(prevModified);
							ps.setObject(1, ts);
							rs = ps.executeQuery();
							while (rs.next()) {
								int count = rs.getInt(1);
								ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(rs.getInt(2));
								status.setTotalProcessed(itemType.getName(), count);
							}
							ps.close();
						}

						// Saving here makes the fresh totals visible to getStatus callers before
						// the first chunk is processed.
						status.saveToDb(getRepoProperties(txMediator));

						log.debug("Online migration starting status: {0}", status);
						log.infoMsg(NLS_runningOnlineMigration, status.getTotalStates(), status.getTotalProcessed(), newTypeHandlers.size());
						for (Map.Entry<String, NewTypeMigrationStatus.TypeStatus> e : status.getItemTypes().entrySet()) {
							log.infoMsg(NLS_runningOnlineMigrationBreakdown, e.getKey(), e.getValue().processed, e.getValue().total, e.getValue().failed);
						}

						// The queue starts right after the saved resume point; the last argument
						// is true only for online processing.
						itemStateQueue = new ItemStateQueue(oldItemTypeDbIds, status.getModifiedOnLastStateProcessed(), status.getIdOnLastStateProcessed(), !isInOfflineProcessing);
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					} finally {
						DbUtil.close(st, ps);
					}
					return null;
				}
			});

			// Runs outside the setup transaction; each chunk later gets its own transaction from
			// loopUntilCompletion.
			loopUntilCompletion();
		} finally {
			// Always clears the deferred-inserts switch, whether the loop ended normally, was
			// stopped or threw.
			RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.deferredItemInsertsMode", false);
		}
	}

	// Run the migration until we get a -1 result back from run(), which we only get when there is nothing left to do
	private void loopUntilCompletion() throws TeamRepositoryException {
		// runTime holds the last transaction's duration in milliseconds, or -1 once run() reports
		// no work left or a stop; retryCount counts consecutive retryable database failures.
		long runTime = 0;
		int retryCount = 0;
		while (runTime != -1) {
			try {
				// This service is the runnable, so each call runs run() in a new transaction; a
				// RetryableDatabaseException leaves runTime unchanged and the loop repeats the
				// chunk.
				runTime = getInternalPrimitiveTransactionService().runInTransaction(false, this);
				log.debug("runTime = {0}ms", runTime);
				// Forces the loop to end after one successful transaction while still producing
				// the failure report below.
				if (abortAfterFirstIteration) {
					log.info("abortAfterFirstIteration detected.");
					runTime = -1;
				}
				// Only consecutive failures matter; one successful transaction resets the count,
				// so the limit trips only after more than 1000 failures in a row.
				retryCount = 0;
			} catch (RetryableDatabaseException e) {
				log.warnMsg(NLS_transientSqlException, e.getLocalizedMessage());
				retryCount++;
			}

			if (retryCount > 1000) {
				// we've hit 1000 retry_exceptions in a row, something else must be wrong
				throw new TeamRepositoryException(messages.getString(NLS_tooManyRetryableExceptions));
			}

			// Offline processing never pauses; online processing pauses so the migration takes
			// roughly priority percent of the wall time.
			if (runTime != -1 && !isInOfflineProcessing) {
				int xPriority = getPriority();
				// Pause = runTime * 100 / priority - runTime. With runTime 2000 ms and priority
				// 50: 2000*100/50 - 2000 = 2000 ms, so work takes half the time; priority 100
				// gives 0 ms; priority 0 waits indefinitely until the setting changes.
				long delayTime = (xPriority == 0) ? Long.MAX_VALUE : (runTime * 100 / xPriority) - runTime;
				log.debug("delayTime = {0}ms", delayTime);
				while (delayTime > 0) {
					// Sleeps in slices of at most 60000 ms so a changed settings file is noticed
					// during a long pause.
					long sleepInterval = Math.min(delayTime, CONFIG_RELOAD_TIME);
					try {
						Thread.sleep(sleepInterval);
						delayTime -= sleepInterval;
						if (delayTime > 0) {
							// re-read the config settings from the settings file
							readConfigSettingsFromFile();
							// Any change of priority, up or down, ends the pause at once; the next
							// transaction then uses the new priority.
							if (xPriority != getPriority()) {
								// the priority changed, so start processing immediately
								delayTime = 0;
							}
						}
					} catch (InterruptedException e) {
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
		// Repository-specific processing finished

		// Display any items that failed to process
		ChangeEvent[] stateFailures = getChangeEventStateFailures(status.getStartTime());
		// Reports the failures logged as change events since the status start time, so failures
		// from earlier runs of the same migration are included.
		if (stateFailures.length != 0) {
			log.infoMsg(NLS_nStateFailuresOccurred, stateFailures.length);
			for (int i = 0; i < stateFailures.length; i++) {
				ChangeEvent ce = stateFailures[i];
				if (ce == null) {
					log.info(String.valueOf(i + 1) + ": null");
				} else {
					IItemHandle item = ce.getItem();
					log.info("{0}: {1}, {2}/{3}/{4}, {5}",
							i + 1, ce.getEventTime(), item.getItemType().getName(), item.getItemId().getUuidValue(), item.getStateId().getUuidValue(), ce.getDescription());
				}
			}
		} else {
			log.infoMsg(NLS_noStateFailures);
		}

		// If the process was stopped via the stop file, do not log that the migration is finished
		if (!stopSignalFile.exists()) {
			log.infoMsg(NLS_finishedOnlineMigration);
		}
	}

	// Processes one chunk of item states inside the transaction supplied by loopUntilCompletion.
	// It returns -1 when there are no handlers, the queue is empty or the stop file exists online,
	// and otherwise the milliseconds spent. On a retryable database error it rewinds the queue and
	// notifies handlers before rethrowing, so the caller can repeat the same chunk.
	@Override
	public Long run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		// With no handlers, -1 ends loopUntilCompletion at once.
		if (newTypeHandlers.isEmpty()) {
			// No new type handlers, so there is nothing to process
			return -1L;
		}
		long startTime = System.currentTimeMillis();

		int xPriority = getPriority();
		logStateMsg("--- Start transaction, priority=" + xPriority + " ---");

		IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
		List<ItemStateQueueEntry> statesToProcessThisRun;
		// The resume point as it was when this transaction started;
		// handleRetryableDatabaseException rewinds the queue to it if the transaction has to be
		// retried.
		UUID startingIdOnLastStateProcessed = status.getIdOnLastStateProcessed();
		Date startingModifiedOnLastStateProcessed = status.getModifiedOnLastStateProcessed();
		long setupTime = System.currentTimeMillis();
		try {
			// Pops up to the configured number of entries, at most one per item; they leave the
			// queue here, which is why a retry must rewind it.
			statesToProcessThisRun = getItemStatesForThisRun(rrdm);
			long itemStateQueryTime = System.currentTimeMillis();

			// An empty chunk means every old state has been handled, which is the normal way the
			// loop ends.
			if (statesToProcessThisRun.isEmpty()) {
				log.infoMsg(NLS_noMoreItemsToProcess);
				return -1L;
			}

			log.debug("Processing {0} item states in this run.  Last state processed = {1}, Last modified processed = {2}",
					statesToProcessThisRun.size(), startingIdOnLastStateProcessed, startingModifiedOnLastStateProcessed);

			for (ItemStateQueueEntry oldItemEntry : statesToProcessThisRun) {
				log.debug("Processing state: {0}", oldItemEntry);
				logStateMsg(oldItemEntry);

				// Read before the try because the catch block needs the type name to count the
				// failure.
				String oldItemTypeName = oldItemEntry.handle.getItemType().getName();

				try {
					IItemHandle handle = oldItemEntry.handle;
					String itemId = handle.getItemId().getUuidValue();
					String stateId = handle.getStateId().getUuidValue();
					String itemType = handle.getItemType().getName();
					// Use the fetchStateBypassCache variant of fetchState.
					IItem oldItem = rrdm.fetchStateBypassCache(handle);
					// A missing state is not an error: it is logged as deleted when the item is
					// listed in DELETED_ITEMS and as not found otherwise, and the resume point
					// still moves past it.
					if (oldItem == null) {
						if (isItemDeleted(rrdm, itemId)) {
							String msg = messages.getString(NLS_itemHasBeenDeleted, itemType + '/' + itemId);
							log.debug(msg);
							logStateMsg(msg);
						} else {
							String msg = messages.getString(NLS_itemStateCannotBeFound, itemType + '/' + itemId + '/' + stateId);
							log.debug(msg);
							logStateMsg(msg);
						}
					} else {
						// Online only, a simple item whose modified time is less than a day old is
						// left alone; the subtraction gives its age in milliseconds, compared with
						// ONE_DAY.
						if (!isInOfflineProcessing && (oldItem.isSimple()) && (System.currentTimeMillis() - ((SimpleItem) oldItem).getModified().getTime()) < ONE_DAY) {
							// While processing online, skip simple items that were modified within the last day.
							String msg = messages.getString(NLS_simpleItemWasModified, itemType + '/' + itemId);
							log.debug(msg);
							logStateMsg(msg);
						} else {
							// Handlers are chosen by class assignability, so an item can match
							// several handlers, for example one registered for its own class and
							// one for a superclass.
							Set<INewTypeHandler> handlers = getHandlersForItem(oldItem);
							// AuditableLink states are not passed to the handlers;
							// handleAuditableLink only rewrites their references to replaced
							// types.
							if (!(oldItem instanceof AuditableLink)) {
								// Only current states of configuration-aware items get a version
								// row, and only while version tables are being populated.
								boolean needsToMoveToVersionTable = populateVersionTables && oldItemEntry.isCurrentItemState && oldItem.isConfigurationAware();
								boolean movedToVersionTable = false;
								for (INewTypeHandler handler : handlers) {
									handler.handle(oldItem, handler.getMigratingFromVersion(), oldItemEntry.isCurrentItemState);

									// Every handler still runs handle(), but the version row is
									// written for the first handler that returns a non-null
									// context id.
									if (needsToMoveToVersionTable && !movedToVersionTable) {
										// The handler's context id is mapped to a configuration id
										// through the cache, which creates a configuration the
										// first time a context is seen.
										UUID contextId = handler.getContextIdForConfigurationAwareItem(oldItem);
										if (contextId != null) {
											UUID configId = createdContexts.createConfigurationIfNecessary(contextId);
											createOrUpdateVersionRow(oldItem, configId, rrdm);
											movedToVersionTable = true;
										}
									}
								}
								// No handler supplied a context: with no handlers at all this is
								// an error, otherwise the row goes into the fixed configuration
								// reserved for items with no context.
								if (needsToMoveToVersionTable && !movedToVersionTable) {
									if (handlers.isEmpty()) {
										// no new type handler claims the old item
										throw new TeamRepositoryException("No config aware handler found for item " + oldItem.getItemId().getUuidValue() + " of type " + oldItemEntry.type.getName());
									}
									/*
									 * None of the handlers returned a context, so put the item into the configuration for homeless items.
									 */
									log.warn("None of the (" + handlers.size() + ") handlers for the item " + oldItem.getItemId().getUuidValue() + " of type " +
											oldItemEntry.type.getName() + " returned a non-null context id");
									// Still writes a version row so the current state is present
									// in its version table even without a context.
									createOrUpdateVersionRow(oldItem, CONFIGURATION_FOR_HOMELESS_ITEMS, rrdm);
								}
							} else {
								handleAuditableLink(txMediator, (AuditableLink) oldItem);
							}
						}
					}
					// The item has been processed, update the state
					status.setIdOnLastStateProcessed(handle.getStateId());
					status.setModifiedOnLastStateProcessed(oldItemEntry.modified);
				} catch (TeamRepositoryException e) {
					String msg = messages.getString(NLS_errorProcessingState, oldItemEntry.typeDbId, oldItemEntry.handle.getItemId().toString(), oldItemEntry.handle.getStateId().toString());
					logStateMsg(msg);
					logStateMsg(e.getLocalizedMessage());
					// Retryable failures, direct or wrapped, are rethrown so the whole transaction
					// is retried rather than counted as a failed state.
					if (e instanceof RetryableDatabaseException || e.getCause() instanceof RetryableDatabaseException)
						// propagate a retryable exception up the line
						throw e;
					// Counts the failure for the type's status; the count is saved with the status
					// only if the transaction reaches saveToDb.
					status.getItemTypes().get(oldItemTypeName).failed++;
					// Unless the configuration allows ignoring errors for this type, the failure
					// aborts the transaction; when allowed, it is logged and the loop moves to the
					// next state.
					if (!errorsOnTypeCanBeIgnored(oldItemEntry.type.getName(), oldItemEntry.typeDbId))
						throw new TeamRepositoryException(msg, e);
					log.error(msg, e);
				}
				// Counts the state as pending, whether it succeeded, was skipped or failed with an
				// ignored error.
				status.incPendingProcessed(oldItemTypeName);
			}
			// Pending counts are added to the totals only after the whole chunk is processed; the
			// finally block clears them either way.
			status.addPendingProcessed();
			long itemStateHandleTime = System.currentTimeMillis();

			// Every registered handler gets the pre-commit callback, including handlers that
			// matched no state in this chunk.
			for (INewTypeHandler handler : newTypeHandlers.values()) {
				handler.onPreTransactionComplete();
			}

			// Update the status
			status.incProcessTime(System.currentTimeMillis() - startTime);
			status.setLastUpdated(new Date());
			// Projected completion times depend on the priority, since a lower priority adds
			// longer pauses.
			status.calculateCompletionTimes(xPriority);
			status.saveToDb(getRepoProperties(txMediator));
			long updateStatusTime = System.currentTimeMillis();

			// The projected end date uses the offline or the online estimate to match the current
			// mode.
			Date completionDate = new Date(System.currentTimeMillis() + (isInOfflineProcessing ? status.getEstimatedOfflineTimeToCompletion() : status.getEstimatedOnlineTimeToCompletion()));
			int pctComplete = (status.getTotalProcessed() * 100) / status.getTotalStates();
			if (pctComplete == 0) {
				log.infoMsg(NLS_statusConsoleMsg2, status.getTotalProcessed(), status.getTotalStates(), pctComplete);
			} else {
				log.infoMsg(NLS_statusConsoleMsg, status.getTotalProcessed(), status.getTotalStates(), pctComplete, completionDate);
			}

			log.debug("Times:  setupTime={0}ms, itemStateQueryTime={1}ms, itemStateHandleTime={2}ms, updateStatusTime={3}ms",
					setupTime - startTime, itemStateQueryTime - setupTime, itemStateHandleTime - itemStateQueryTime, updateStatusTime - itemStateHandleTime);

			// The stop file is checked after the chunk's work and status are finished, so stopping
			// ends the loop at a chunk boundary.
			if (!isInOfflineProcessing && stopSignalFile.exists()) {
				log.infoMsg(NLS_stopRequestedByUser);
				return -1L;
			}
			// The chunk's duration feeds the pause formula in loopUntilCompletion.
			return System.currentTimeMillis() - startTime;
		} catch (RetryableDatabaseException e) {
			handleRetryableDatabaseException(startingModifiedOnLastStateProcessed, startingIdOnLastStateProcessed);
			throw e;
		} catch (UncheckedRepositoryException e) {
			// Unwraps a retryable cause so loopUntilCompletion's catch clause recognizes it and
			// retries.
			if (e.getCause() instanceof RetryableDatabaseException) {
				handleRetryableDatabaseException(startingModifiedOnLastStateProcessed, startingIdOnLastStateProcessed);
				throw (RetryableDatabaseException) e.getCause();
			} else
				throw e;
		} catch (SQLException e) {
			// The provider decides whether a raw SQLException is transient; if so it is turned
			// into a retryable exception, otherwise wrapped as an ordinary failure.
			if (rrdm.getProvider().isRetryable(e)) {
				handleRetryableDatabaseException(startingModifiedOnLastStateProcessed, startingIdOnLastStateProcessed);
				throw new RetryableDatabaseException(e);
			}
			throw TeamRepositoryExceptionHelper.wrapException(e);
		} finally {
			// Clearing pending counts here keeps a failed or retried chunk from being counted
			// twice.
			status.clearPendingProcessed();
			logStateMsg("--- End transaction, runTime=" + (System.currentTimeMillis() - startTime) + "ms ---");
		}
	}

	/*
	 * Updates the item's row in its version table, or inserts one if the item has none yet.
	 */
	private void createOrUpdateVersionRow(IItem item, UUID configUuid, IRdbRepositoryDataMediator rrdm) throws InternalRepositoryException, SQLException {
		Table vTable = getVersionTable(item, rrdm);

		String itemIdColumn = vTable.getColumnName("ITEM_ID");
		String stateIdColumn = vTable.getColumnName("STATE_ID");
		String configIdColumn = vTable.getColumnName("CONFIG_ID");
		String createdColumn = vTable.getColumnName("CREATED");
		String isCurrentColumn = vTable.getColumnName("IS_CURRENT");
		String itemId = item.getItemId().getUuidValue();
		String stateId = item.getStateId().getUuidValue();
		String configId = configUuid.getUuidValue();
		// The version row's created time is the item's modified time, written through the provider
		// so numeric and timestamp storage both work.
		Timestamp ts = new Timestamp(item.modified().getTime());

		// first try to update, so that an existing row is not inserted a second time

		StringBuilder sb = new StringBuilder();
		// Tries an update keyed by item id first; one row updated means the item already had a
		// version row and nothing is inserted.
		sb.append("update ").append(vTable.getQualifiedName()).
		append(" set ").append(stateIdColumn).append("=?, ").append(configIdColumn).append("=?, ").append(createdColumn).append("=?").
		append(" where ").append(itemIdColumn).append("=?");

		String sql = sb.toString();
		PreparedStatement st = rrdm.getTxConnection().prepareStatement(sql);

		try {
			st.setString(1, stateId);
			st.setString(2, configId);
			rrdm.getProvider().setTimestampArg(st, 3, ts);
			st.setString(4, itemId);

			int rowsUpdated = st.executeUpdate();
			// More than one row for a single item id breaks the one-row-per-item rule this method
			// keeps, so it fails instead of guessing.
			if (rowsUpdated > 1)
				throw new InternalRepositoryException("Too many rows updated: " + rowsUpdated);
			if (rowsUpdated == 1)
				return;
		} finally {
			st.close();
		}

		sb = new StringBuilder();
		// No row existed: inserts one marked current with the literal 1 in IS_CURRENT.
		sb.append("insert into ").append(vTable.getQualifiedName()).append(" (").append(itemIdColumn).append(", ").append(stateIdColumn).append(", ").append(configIdColumn).append(", ")
		.append(isCurrentColumn).append(", ").append(createdColumn).append(") values (?, ?, ?, 1, ?)");

		sql = sb.toString();
		st = rrdm.getTxConnection().prepareStatement(sql);

		try {
			st.setString(1, itemId);
			st.setString(2, stateId);
			st.setString(3, configId);
			rrdm.getProvider().setTimestampArg(st, 4, ts);

			st.executeUpdate();
		} finally {
			st.close();
		}
	}

	// Finds the version table through the metadata provider registered for the item type's
	// namespace URI and the table map for its EClass.
	private Table getVersionTable(IItemHandle itemHandle, IRdbRepositoryDataMediator rrdm) throws InternalRepositoryException {
		IComponentMetadataProvider provider = rrdm.getDependencies().getComponentMetadataProviderManagerService().getProviderForPackage(itemHandle.getItemType().getNamespaceURI());
		EClass eClass = ItemUtil.getItemEClass((ItemType) itemHandle.getItemType());
		ItemTableMap map = provider.getSchemaMap().getTableMap(eClass);
		return map.getVersionTable();
	}

	// Rewinds the queue to where this transaction started and tells every handler the transaction
	// failed, so handlers can discard any work kept for it.
	private void handleRetryableDatabaseException(Date startingModifiedOnLastStateProcessed, UUID startingIdOnLastStateProcessed) {
		itemStateQueue.reset(startingModifiedOnLastStateProcessed, startingIdOnLastStateProcessed);
		for (INewTypeHandler handler : newTypeHandlers.values()) {
			handler.onTransactionFailed();
		}
	}

	// Returns true when DELETED_ITEMS has a row for the item id; used only to choose which message
	// to log for a missing state.
	private boolean isItemDeleted(IRdbRepositoryDataMediator rrdm, String itemId) throws SQLException, InternalRepositoryException {
		RepositoryQueryRewriter queryRewriter = rrdm.getQueryRewriter();
		Connection conn = rrdm.getTxConnection();
		String sql = String.format("select 1 from {REPOSITORY.DELETED_ITEMS} where {ITEM_UUID}='%s'", itemId);
		sql = queryRewriter.rewriteQuery(sql);
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} finally {
			st.close();
		}
	}

	// Rewrites an AuditableLink whose source or target points at an item of a replaced type. Each
	// affected end becomes a reference to the same item id under the new type, with a null state
	// id, keeping comment, extra info and internal id. When at least one end changed, a new link
	// is built, the old link's state fields are copied onto it, and it is stored as a state only.
	private void handleAuditableLink(IRepositoryDataMediator txMediator, AuditableLink oldAuditableLink) throws TeamRepositoryException {
		Reference sRef = (Reference) oldAuditableLink.getSourceRef();
		Reference tRef = (Reference) oldAuditableLink.getTargetRef();
		boolean doUpdate = false;
		if (sRef.isItemReference()) {
			IItemReference itemRef = (IItemReference) sRef;
			IItemHandle itemHandle = itemRef.getReferencedItem();
			IItemType itemType = itemHandle.getItemType();
			if (replaceTypes.containsKey(itemType)) {
				doUpdate = true;
				// The new handle carries the item id but no state id.
				IItemHandle newHandle = replaceTypes.get(itemType).createItemHandle(itemHandle.getItemId(), null);
				Reference newRef = (Reference) IReferenceFactory.INSTANCE.createReferenceToItem(newHandle, sRef.getComment(), sRef.getExtraInfo());
				// Internal ids are copied so the rebuilt reference keeps the old reference's id.
				newRef.setInternalId(sRef.getInternalId());
				sRef = newRef;
			}
		}
		if (tRef.isItemReference()) {
			IItemReference itemRef = (IItemReference) tRef;
			IItemHandle itemHandle = itemRef.getReferencedItem();
			IItemType itemType = itemHandle.getItemType();
			if (replaceTypes.containsKey(itemType)) {
				doUpdate = true;
				IItemHandle newHandle = replaceTypes.get(itemType).createItemHandle(itemHandle.getItemId(), null);
				Reference newRef = (Reference) IReferenceFactory.INSTANCE.createReferenceToItem(newHandle, tRef.getComment(), tRef.getExtraInfo());
				newRef.setInternalId(tRef.getInternalId());
				tRef = newRef;
			}
		}
		// A link whose ends point at no replaced type is left as it is.
		if (doUpdate) {
			AuditableLink newAuditableLink = (AuditableLink) AuditableLinkUtils.INSTANCE.createLink(oldAuditableLink.getName(), sRef, tRef);
			// Copies the old link's state fields onto the new one before it is stored.
			NewTypeMigrationServiceUtils.copyStateFields(oldAuditableLink, newAuditableLink, true);
			((Reference) newAuditableLink.getSourceRef()).setInternalId(sRef.getInternalId());
			((Reference) newAuditableLink.getTargetRef()).setInternalId(tRef.getInternalId());
			((RdbRepositoryDataMediator) txMediator).createAuditableStateOnly(newAuditableLink);
		}
	}

	/*
	 * From the registered handlers, get the handlers which should handle the given item
	 */
	private Set<INewTypeHandler> getHandlersForItem(IItem oldItem) {
		// LinkedHashSet keeps handlers in map iteration order and stores a handler once even if
		// two keys map to it.
		Set<INewTypeHandler> handlers = new LinkedHashSet<INewTypeHandler>();
		for (Map.Entry<Class<? extends IItem>, INewTypeHandler> e : newTypeHandlers.entrySet()) {
			if (e.getKey().isAssignableFrom(oldItem.getClass())) {
				handlers.add(e.getValue());
			}
		}
		return handlers;
	}

	// Returns true when the global ignore flag is set, or when the ignore list contains this type.
	// For example, the value "Foo, 42" gives entries "Foo" and "42" after trimming, which match
	// type name Foo or type database id 42.
	private boolean errorsOnTypeCanBeIgnored(String typeName, int typeDbId) {
		boolean ignoreErrors = getBooleanConfigProperty(TSP_ignoreErrors);
		if (ignoreErrors)
			return true;
		String ignoreErrorsOnTypes = getConfigurationProperty(TSP_ignoreErrorsOnTypes).toString();
		log.debug("ignoreErrorsOnTypes={0}, typeName={1}, typeDbId={2}", ignoreErrorsOnTypes, typeName, typeDbId);
		// Entries are compared exactly after trimming, so a type can be listed by name or by its
		// database id.
		for (String type : ignoreErrorsOnTypes.split(",")) {
			type = type.trim();
			if (type.equals(typeName) || type.equals(String.valueOf(typeDbId)))
				return true;
		}
		return false;
	}

	/**
	 * Takes up to the configured number of states from the item state queue, at most one state per item
	 */
	private ArrayList<ItemStateQueueEntry> getItemStatesForThisRun(IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException, SQLException {
		// The chunk size may change between runs through the settings file, since
		// getNumStatesPerRun rereads it at most once per minute.
		int xNumStatesPerRun = getNumStatesPerRun();

		ArrayList<ItemStateQueueEntry> results = new ArrayList<ItemStateQueueEntry>(xNumStatesPerRun);
		Set<UUID> currentItemIds = new HashSet<UUID>();

		boolean finished = false;
		do {
			ItemStateQueueEntry e = itemStateQueue.peek(rrdm);
			// Takes entries while there is room and the item is not already in the chunk. For a
			// queue A1, B1, A2, C1 and a limit of 10, the chunk is A1, B1: A2 repeats item A, so
			// it and C1 stay queued for the next run.
			if (e != null && results.size() < xNumStatesPerRun && !currentItemIds.contains(e.handle.getItemId())) {
				// Add the peeked entry to the result set and "pop" it off the queue.
				results.add(e);
				itemStateQueue.pop();
				currentItemIds.add(e.handle.getItemId());
			} else {
				// Stop at the chunk limit, the end of the queue or an item that is already in this run
				finished = true;
			}
		} while (!finished);
		return results;
	}

	// Full migration run while the server is down: it skips when the marker says the migration is
	// done, runs the processing loop without pauses, then fills version tables if needed, turns
	// rows with '-' keys into normal rows, points links at the new type ids, marks the migrated
	// level and runs every handler's post-migration step.
	@Override
	public void runOfflineProcessing(UpdateResults updateResults, boolean creatingVersionTablesFromScratch) throws TeamRepositoryException {

		// Same marker check as runOnlineProcessing; it is repeated here so none of the offline
		// steps run once the migration is complete.
		if (isAlreadyMigrated()) {
			log.infoMsg(NLS_alreadyMigrated);
			return;
		}

		// Handlers are loaded only on the first call in this service instance, so the flag here
		// has effect only if no earlier call loaded them.
		initNewTypeHandlers(updateResults, creatingVersionTablesFromScratch);
		if (newTypeHandlers.isEmpty()) {
			log.infoMsg(NLS_noNewTypeHandlersFound);
			return;
		}

		// Must be set before runOnlineProcessing so the loop skips pauses and contexts go straight
		// to the database.
		isInOfflineProcessing = true;

		// Version rows are produced only when tables are not being created from scratch, the
		// AuditableLink version table has no rows and the server is configuration aware.
		populateVersionTables = !creatingVersionTablesFromScratch && auditableLinkVersionTableIsEmpty() && SimpleServerDescription.INSTANCE.isConfigurationAware();

		List<IItemType> newConfigAwareTypes = Collections.emptyList();
		if (populateVersionTables) {
			// Queryable tables are switched to configuration aware before processing and again
			// afterwards, and any tables needing indexes are recorded in the update results.
			newConfigAwareTypes = getAllConfigAwareItemTypes();
			updateQueryableTables(newConfigAwareTypes, updateResults);
		}

		// Runs the queue loop with priority 100 and 100 states per transaction; offline mode never
		// pauses, so the priority matters only for completion estimates.
		runOnlineProcessing(updateResults, 100, 100);

		if (populateVersionTables) {
			// Write the created contexts into the repository
			createdContexts.suckCreatedContextsIntoDb();
			// Second pass over the queryable tables after processing.
			updateQueryableTables(newConfigAwareTypes, updateResults);
			populateAuditableLinkVersionTables(newConfigAwareTypes);
			// Convert the item states keys of the simple item types
			changeSimpleItemKeyInItemStates();
		}

		// Post-migration cleanup runs in one transaction but commits after each batch, so progress
		// survives a failure partway through.
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {

			@Override
			public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				try {
					log.infoMsg(NLS_startingPostOnlineMigration);
					// Each batch select reads at most this many rows; the row-limit clauses come
					// from the provider because databases express the limit differently.
					int batchSize = 1000;
					IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
					IDbProvider dbProvider = rrdm.getProvider();
					Connection c = rrdm.getTxConnection();
					RepositoryQueryRewriter qw = rrdm.getQueryRewriter();
					String topNRows = dbProvider.topNClause(batchSize);
					String maxRowNum = dbProvider.maxRowNumClause(batchSize);
					String fetchFirstNRows = dbProvider.fetchFirstNRowsClause(batchSize);
					String substr = dbProvider.getSubstringOperator();
					String concat = dbProvider.getConcatOperator();

					PreparedStatement ps1 = null, ps2 = null;

					// ITEM_STATES --------------------------------------------------

					log.infoMsg(NLS_cleaningTable, "ITEM_STATES");
					long startTime = System.currentTimeMillis();
					try {
						// ps1 deletes the normal row and ps2 renames the '-' row to the normal
						// key; ps1 runs first so the rename does not clash with the row it
						// replaces.
						ps1 = c.prepareStatement(qw.rewriteQuery("delete from {REPOSITORY.ITEM_STATES} where {KEY_UUID}=?"));
						ps2 = c.prepareStatement(qw.rewriteQuery("update {REPOSITORY.ITEM_STATES} set {KEY_UUID}=?, {ITEM_UUID}=? where {KEY_UUID}=?"));

						// Deletes rows with '-' keys whose item is listed in DELETED_ITEMS,
						// matching by rebuilding the normal id as '_' followed by the substring of
						// the '-' id starting at its second character.
						String updateSql = qw.rewriteQuery(
								new StringBuilder("delete from {REPOSITORY.ITEM_STATES} where {KEY_UUID} in (select {A.KEY_UUID} from {REPOSITORY.ITEM_STATES A}, {REPOSITORY.DELETED_ITEMS B} where {A.KEY_UUID} like '-%' and {B.ITEM_UUID}= '_' ")
								.append(concat).append(" ").append(substr).append("({A.ITEM_UUID}, 2, 22)").append(")")
								.toString()
								);
						Statement st = c.createStatement();
						try {
							int updateCount = st.executeUpdate(updateSql);
							log.infoMsg(NLS_removedDeletedItems, updateCount, "ITEM_STATES", System.currentTimeMillis() - startTime);
						} finally {
							st.close();
						}
						// Commits the deletion of deleted items before the rename batches start.
						c.commit();

						// Selects the next batch of rows with '-' keys; renamed rows no longer
						// match, so repeating the same select walks through the table.
						String selectSql = String.format("select %s {KEY_UUID}, {ITEM_UUID} from {REPOSITORY.ITEM_STATES} where {KEY_UUID} like '-%%' %s %s", topNRows, maxRowNum, fetchFirstNRows);
						selectSql = qw.rewriteQuery(selectSql);
						// Total is taken once, only for the progress percentage in the log.
						int totalCount = runCountQuery(c, qw.rewriteQuery("select count(*) from {REPOSITORY.ITEM_STATES} where {KEY_UUID} like '-%'"));
						int processedCount = 0;
						if (totalCount > 0) {
							int count = 0;
							do {
								count = 0;
								st = c.createStatement();
								try {
									ResultSet rs = st.executeQuery(selectSql);
									try {
										while (rs.next()) {
											count++;
											String mirroredStateId = rs.getString(1);
											String mirroredItemId = rs.getString(2);
											// Replaces the leading '-' with '_': a key "-ABC"
											// becomes "_ABC", the normal row "_ABC" is deleted,
											// and the "-ABC" row is renamed to "_ABC".
											String normalStateId = "" + '_' + mirroredStateId.substring(1);
											String normalItemId = "" + '_' + mirroredItemId.substring(1);
											DbUtil.addBatch(ps1, normalStateId);
											DbUtil.addBatch(ps2, normalStateId, normalItemId, mirroredStateId);
											// A safety stop inside the batch; the select itself is
											// already limited to batchSize rows.
											if (count > batchSize) {
												break;
											}
										}
									} finally {
										rs.close();
									}
								} finally {
									st.close();
								}
								// A batch with no rows ends the loop; otherwise both batches run
								// and are committed together.
								if (count > 0) {
									ps1.executeBatch();
									ps2.executeBatch();
									c.commit();
									processedCount += count;
									log.infoMsg(NLS_statusConsoleMsg2, processedCount, totalCount, processedCount * 100L / totalCount);
								}
							} while (count > 0);
						}
					} finally {
						DbUtil.close(ps1, ps2);
					}
					log.infoMsg(NLS_cleanedTable, "ITEM_STATES", System.currentTimeMillis() - startTime);

					// ITEM_CURRENTS ------------------------------------------------

					log.infoMsg(NLS_cleaningTable, "ITEM_CURRENTS");
					startTime = System.currentTimeMillis();
					try {
						// Same convert-and-replace pass for ITEM_CURRENTS, where item id and state
						// id both lose their leading '-'.
						ps1 = c.prepareStatement(qw.rewriteQuery("delete from {REPOSITORY.ITEM_CURRENTS} where {ITEM_UUID}=?"));
						ps2 = c.prepareStatement(qw.rewriteQuery("update {REPOSITORY.ITEM_CURRENTS} set {ITEM_UUID}=?, {STATE_UUID}=? where {ITEM_UUID}=?"));

						// Removes '-' ITEM_CURRENTS rows for items already deleted, so they are
						// not renamed into place.
						String updateSql = qw.rewriteQuery(
								new StringBuilder("delete from {REPOSITORY.ITEM_CURRENTS} where {ITEM_UUID} in (select {A.ITEM_UUID} from {REPOSITORY.ITEM_CURRENTS A}, {REPOSITORY.DELETED_ITEMS B} where {A.ITEM_UUID} like '-%' and {B.ITEM_UUID}= '_' ")
								.append(concat).append(" ").append(substr).append("({A.ITEM_UUID}, 2, 22)").append(")")
								.toString()
								);
						Statement st = c.createStatement();
						try {
							int updateCount = st.executeUpdate(updateSql);
							log.infoMsg(NLS_removedDeletedItems, updateCount, "ITEM_CURRENTS", System.currentTimeMillis() - startTime);
						} finally {
							st.close();
						}
						c.commit();

						// Reads the item and state id of each '-' row; both are converted and the
						// row is renamed by item id.
						String selectSql = String.format("select %s {ITEM_UUID}, {STATE_UUID} from {REPOSITORY.ITEM_CURRENTS} where {ITEM_UUID} like '-%%' %s %s", topNRows, maxRowNum, fetchFirstNRows);
						selectSql = qw.rewriteQuery(selectSql);
						int totalCount = runCountQuery(c, qw.rewriteQuery("select count(*) from {REPOSITORY.ITEM_CURRENTS} where {ITEM_UUID} like '-%'"));
						int processedCount = 0;
						if (totalCount > 0) {
							int count = 0;
							do {
								count = 0;
								st = c.createStatement();
								try {
									ResultSet rs = st.executeQuery(selectSql);
									try {
										while (rs.next()) {
											count++;
											String mirroredItemId = rs.getString(1);
											String mirroredStateId = rs.getString(2);
											String normalItemId = "" + '_' + mirroredItemId.substring(1);
											String normalStateId = "" + '_' + mirroredStateId.substring(1);
											DbUtil.addBatch(ps1, normalItemId);
											DbUtil.addBatch(ps2, normalItemId, normalStateId, mirroredItemId);
											if (count > batchSize) {
												break;
											}
										}
									} finally {
										rs.close();
									}
								} finally {
									st.close();
								}
								if (count > 0) {
									ps1.executeBatch();
									ps2.executeBatch();
									c.commit();
									processedCount += count;
									log.infoMsg(NLS_statusConsoleMsg2, processedCount, totalCount, processedCount * 100L / totalCount);
								}
							} while (count > 0);
						}
					} finally {
						DbUtil.close(ps1, ps2);
					}
					log.infoMsg(NLS_cleanedTable, "ITEM_CURRENTS", System.currentTimeMillis() - startTime);

					// ITEM_TYPES ---------------------------------------------------

					log.infoMsg(NLS_cleaningTable, "ITEM_TYPES");
					startTime = System.currentTimeMillis();
					try {
						// Same pass for ITEM_TYPES, which has only the item id to convert.
						ps1 = c.prepareStatement(qw.rewriteQuery("delete from {REPOSITORY.ITEM_TYPES} where {ITEM_UUID}=?"));
						ps2 = c.prepareStatement(qw.rewriteQuery("update {REPOSITORY.ITEM_TYPES} set {ITEM_UUID}=? where {ITEM_UUID}=?"));

						String updateSql = qw.rewriteQuery(
								new StringBuilder("delete from {REPOSITORY.ITEM_TYPES} where {ITEM_UUID} in (select {A.ITEM_UUID} from {REPOSITORY.ITEM_TYPES A}, {REPOSITORY.DELETED_ITEMS B} where {A.ITEM_UUID} like '-%' and {B.ITEM_UUID}= '_' ")
								.append(concat).append(" ").append(substr).append("({A.ITEM_UUID}, 2, 22)").append(")")
								.toString()
								);
						Statement st = c.createStatement();
						try {
							int updateCount = st.executeUpdate(updateSql);
							log.infoMsg(NLS_removedDeletedItems, updateCount, "ITEM_TYPES", System.currentTimeMillis() - startTime);
						} finally {
							st.close();
						}
						c.commit();

						// Selects the next '-' ITEM_TYPES rows, limited to batchSize per batch.
						String selectSql = String.format("select %s {ITEM_UUID} from {REPOSITORY.ITEM_TYPES} where {ITEM_UUID} like '-%%' %s %s", topNRows, maxRowNum, fetchFirstNRows);
						selectSql = qw.rewriteQuery(selectSql);
						int totalCount = runCountQuery(c, qw.rewriteQuery("select count(*) from {REPOSITORY.ITEM_TYPES} where {ITEM_UUID} like '-%'"));
						int processedCount = 0;
						if (totalCount > 0) {
							int count = 0;
							do {
								count = 0;
								st = c.createStatement();
								try {
									ResultSet rs = st.executeQuery(selectSql);
									try {
										while (rs.next()) {
											count++;
											String mirroredItemId = rs.getString(1);
											String normalItemId = "" + '_' + mirroredItemId.substring(1);
											DbUtil.addBatch(ps1, normalItemId);
											DbUtil.addBatch(ps2, normalItemId, mirroredItemId);
											if (count > batchSize) {
												break;
											}
										}
									} finally {
										rs.close();
									}
								} finally {
									st.close();
								}
								if (count > 0) {
									ps1.executeBatch();
									ps2.executeBatch();
									c.commit();
									processedCount += count;
									log.infoMsg(NLS_statusConsoleMsg2, processedCount, totalCount, processedCount * 100L / totalCount);
								}
							} while (count > 0);
						}
					} finally {
						DbUtil.close(ps1, ps2);
					}
					log.infoMsg(NLS_cleanedTable, "ITEM_TYPES", System.currentTimeMillis() - startTime);

					// AUDITABLE_LINKS ----------------------------------------------

					if (!replaceTypes.isEmpty()) {
						// Links are rewritten only when some handler replaces a type; the
						// discriminator columns hold type database ids for the source and target
						// ends.
						log.infoMsg(NLS_cleaningTable, "AUDITABLE_LINKS");
						startTime = System.currentTimeMillis();
						try {
							// Keys of replaceTypeDbIds are old type ids, joined into the in
							// clauses of the select and the count.
							String oldTypeDbIds = StringUtils.join(replaceTypeDbIds.keySet(), ", ");

							// Picks links with either end on an old type; after the update neither
							// end matches, so repeating the select reaches the next batch.
							String selectSql = String.format("select %s {itemId}, {JZ_referencedItem_DISCRIMINATOR,0}, {JZ_referencedItem_DISCRIMINATOR,1} from {LINKS.AuditableLink} where {JZ_referencedItem_DISCRIMINATOR,0} in (%s) or {JZ_referencedItem_DISCRIMINATOR,1} in (%s) %s %s",
									topNRows, oldTypeDbIds, oldTypeDbIds, maxRowNum, fetchFirstNRows);
							selectSql = qw.rewriteQuery(selectSql);
							ps1 = c.prepareStatement(selectSql);

							String updateSql = qw.rewriteQuery("update {LINKS.AuditableLink} set {JZ_referencedItem_DISCRIMINATOR,0}=?, {JZ_referencedItem_DISCRIMINATOR,1}=? where {itemId}=?");
							ps2 = c.prepareStatement(updateSql);

							String countSql = String.format("select count(*) from {LINKS.AuditableLink} where {JZ_referencedItem_DISCRIMINATOR,0} in (%s) or {JZ_referencedItem_DISCRIMINATOR,1} in (%s)",
									oldTypeDbIds, oldTypeDbIds);
							countSql = qw.rewriteQuery(countSql);
							int totalCount = runCountQuery(c, countSql);
							int processedCount = 0;
							if (totalCount > 0) {
								int count = 0;
								do {
									count = 0;
									Statement st = c.createStatement();
									try {
										ResultSet rs = ps1.executeQuery();
										try {
											while (rs.next()) {
												count++;
												String itemId = rs.getString(1);
												int sourceTypeId = rs.getInt(2);
												int targetTypeId = rs.getInt(3);
												// A row with neither end on an old type cannot come
												// from this query, so it aborts the cleanup rather
												// than write an unchanged row.
												if (!replaceTypeDbIds.containsKey(sourceTypeId) && !replaceTypeDbIds.containsKey(targetTypeId)) {
													String msg = String.format("Unexpected row returned from query against AUDITABLE_LINKS table.  itemId=[%s], sourceTypeId=[%s], targetTypeId=[%s]",
															itemId, sourceTypeId, targetTypeId);
													throw new TeamRepositoryException(msg);
												}
												// Maps each end separately, for example source 12 to
												// 40 while a target of 7, not in the map, stays 7.
												if (replaceTypeDbIds.containsKey(sourceTypeId)) {
													sourceTypeId = replaceTypeDbIds.get(sourceTypeId);
												}
												if (replaceTypeDbIds.containsKey(targetTypeId)) {
													targetTypeId = replaceTypeDbIds.get(targetTypeId);
												}
												DbUtil.addBatch(ps2, sourceTypeId, targetTypeId, itemId);

												if (count > batchSize) {
													break;
												}
											}
										} finally {
											rs.close();
										}
									} finally {
										st.close();
									}
									// Only the update statement is batched here; ps1 is the
									// select.
									if (count > 0) {
										ps2.executeBatch();
										c.commit();
										processedCount += count;
										log.infoMsg(NLS_statusConsoleMsg2, processedCount, totalCount, processedCount * 100L / totalCount);
									}
								} while (count > 0);
							}
						} finally {
							DbUtil.close(ps1, ps2);
						}
						log.infoMsg(NLS_cleanedTable, "AUDITABLE_LINKS", System.currentTimeMillis() - startTime);

					}

					// JAZZ_PROPERTIES ----------------------------------------------

					cleanupJazzProperties(rrdm);
					// Cleanup removes every key starting with "NewTypeMigrationService.",
					// including this marker's, so the marker must be written after it.
					getRepoProperties(rrdm).put(JP_migratedToLevel, getServerVersion());
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);
				}

				return null;
			}
		});

		// Each handler's post-migration step gets its own transaction, so a failure in one does
		// not roll back steps that already ran.
		for (final INewTypeHandler handler : newTypeHandlers.values()) {
			// each handler runs in its own transaction
			getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {
				@Override
				public Void run(IRepositoryDataMediator mediator) throws TeamRepositoryException {
					handler.onPostOnlineMigration();
					return null;
				}
			});
		}

		// The context cache file is deleted last, after its contents were written to the database.
		createdContexts.destroyCache();
		log.infoMsg(NLS_finishedPostOnlineMigration);
	}

	/*
	 * Makes the queryable tables of the given types and of AuditableLink configuration aware
	 */
	private void updateQueryableTables(List<IItemType> newConfigAwareTypes, UpdateResults updates) throws TeamRepositoryException {
		// Converts the queryable table of each given type, then always the AuditableLink table as
		// well, even when the list is empty.
		for (IItemType itemType : newConfigAwareTypes) {
			ItemTableMap tableMap = getMappingService().getTableMapFor(itemType);
			Set<Table> tablesRequiringIndexes = getDatabaseMaintenanceService().updateQueryableTableToConfigurationAware(tableMap);
			for (Table tableRequiringIndex : tablesRequiringIndexes) {
				updates.tablesRequiringIndexes.add(tableRequiringIndex);
			}
		}
		// AuditableLink is looked up by name and namespace, since it is not a handler type.
		ItemType auditableLinkType = ItemUtil.itemTypeFor("AuditableLink", "com.ibm.team.links");
		ItemTableMap tableMap = getMappingService().getTableMapFor(auditableLinkType);
		Set<Table> tablesRequiringIndexes = getDatabaseMaintenanceService().updateQueryableTableToConfigurationAware(tableMap);

		for (Table tableRequiringIndex : tablesRequiringIndexes) {
			updates.tablesRequiringIndexes.add(tableRequiringIndex);
		}
	}

	/*
	 * Checks whether the AuditableLink version table has no rows; a missing version table counts as empty
	 */
	private boolean auditableLinkVersionTableIsEmpty() throws TeamRepositoryException {
		// Runs in its own transaction.
		return getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Boolean>() {

			@Override
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Connection c = ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
				try {
					PreparedStatement ps = buildAuditableLinkVTableCountStatement(c, (IRdbRepositoryDataMediator) txMediator);
					// A null statement means the AuditableLink mapping has no version table, which
					// counts as empty.
					if (ps == null) {
						// The auditable link version table does not exist
						return true;
					}
					try {
						ResultSet rs = ps.executeQuery();
						try {
							if (rs.next()) {
								int count = rs.getInt(1);
								return (count == 0);
							}
							// count(*) returns one row, so an empty result is reported as an
							// error.
							throw new TeamRepositoryException("Query should never return zero results");
						} finally {
							rs.close();
						}
					} finally {
						ps.close();
					}
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);
				}
			}
		});
	}

	/*
	 * Populate the AuditableLink version table with auditable link data
	 */
	private void populateAuditableLinkVersionTables(List<IItemType> newConfigAwareTypes) throws TeamRepositoryException {
		// Inserts version rows for AuditableLinks relating to the given configuration-aware types,
		// as produced by the row iterator, committing every batchSize rows.
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {

			@Override
			public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Connection c = ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
				IDbProvider dbProvider = ((IRdbRepositoryDataMediator) txMediator).getProvider();
				// For example, with batchSize 10000 and 25000 rows, commits follow rows 10000 and
				// 20000, and the final executeBatch stores the last 5000.
				int batchSize = getBatchSize(dbProvider);
				IQueryIterator<NewConfigAwareVersionRow> versionRowIterator = LinkVersionRowIteratorProvider
						.getVersionRowIterator(c, newConfigAwareTypes, ((IRdbRepositoryDataMediator) txMediator).getDependencies().getComponentMetadataProviderManagerService(),
								getMappingService());
				try {
					// Prepare statement
					PreparedStatement insertPS = buildInsertIntoLinkVTableStatement(c, (IRdbRepositoryDataMediator) txMediator);
					try {
						// Loop over each version row and insert into the table.
						NewConfigAwareVersionRow versionRow = versionRowIterator.next();
						Integer index = 0;
						while (versionRow != null) {
							index++;
							batchAuditableLinkRow(insertPS, versionRow.getConfigId().getUuidValue(),
									versionRow.getItemId().getUuidValue(), versionRow.getStateId().getUuidValue(),
									versionRow.getCreated(), dbProvider);
							// Executes and commits each full batch, keeping the pending batch
							// bounded.
							if (index % batchSize == 0) {
								insertPS.executeBatch();
								c.commit();
							}
							versionRow = versionRowIterator.next();
						}
						// Stores the last partial batch; with no rows at all this executes an
						// empty batch and commits.
						insertPS.executeBatch();
						c.commit();
					} finally {
						insertPS.close();
					}
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);
				} finally {
					versionRowIterator.close();
				}
				return null;
			}
		});
	}

	/*
	 * Converts the item states keys of the simple item types handled by the new type handlers
	 */
	private void changeSimpleItemKeyInItemStates() throws TeamRepositoryException {
		// For each handler whose old type is simple, converts the keys of that type's rows in
		// ITEM_STATES, all in one transaction.
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {

			@Override
			public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
				Connection txConnection = mediator.getTxConnection();
				IDbProvider provider = mediator.getProvider();
				RepositoryQueryRewriter rewriter = mediator.getQueryRewriter();
				for (INewTypeHandler newTypeHandler : newTypeHandlers.values()) {
					ItemType type = (ItemType) ItemUtil.itemTypeFor(newTypeHandler.getOldItemClass());
					// Types that are not simple are skipped.
					if (!type.isSimple())
						continue;
					log.debug("Changing simple item key for type " + type.getName());
					EClass eClass = ItemUtil.getItemEClass(type);
					try {
						SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, provider, rewriter, eClass);
					} catch (SQLException e) {
						throw TeamRepositoryExceptionHelper.wrapException(e);
					}
				}
				return null;
			}
		});
	}

	// -1 is the default handed to the lookup, so an unset property falls through to the
	// provider-based default.
	private int getBatchSize(IDbProvider dbProvider) {
		int batchSize = RepositoryServiceProperties.INSTANCE.getIntegerProperty(SYSTEM_PROPERTY_INSERT_VERSION_ROW_BATCH_SIZE, -1);
		if (batchSize == -1) {
			if ("sqlserver".equalsIgnoreCase(dbProvider.getName())) {
				batchSize = SQLSERVER_DEFAULT_BATCH_SIZE;
			} else {
				batchSize = DEFAULT_BATCH_SIZE;
			}
		}
		return batchSize;
	}

	// Builds a count over the AuditableLink version table, or returns null when the mapping has no
	// version table; the caller closes the statement.
	private PreparedStatement buildAuditableLinkVTableCountStatement(Connection c, IRdbRepositoryDataMediator mediator) throws InternalRepositoryException, SQLException {
		EClass auditableLinkEClass = ItemUtil.getEClass("AuditableLink", "com.ibm.team.links");
		Table versionTable = mediator.getDependencies().getComponentMetadataProviderManagerService().getProviderFor(auditableLinkEClass).getSchemaMap().getTableMap(auditableLinkEClass)
				.getVersionTable();
		// Returning null instead of preparing SQL lets the caller treat a missing table as empty.
		if (versionTable == null) {
			// The auditable link version table does not exist
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("select count(*) from ").append(versionTable.getQualifiedName());
		return c.prepareStatement(sb.toString());
	}

	// Same column layout as the insert in createOrUpdateVersionRow, with IS_CURRENT fixed at 1.
	private PreparedStatement buildInsertIntoLinkVTableStatement(Connection c, IRdbRepositoryDataMediator mediator) throws SQLException, InternalRepositoryException {
		EClass auditableLinkEClass = ItemUtil.getEClass("AuditableLink", "com.ibm.team.links");
		Table versionTable = mediator.getDependencies().getComponentMetadataProviderManagerService().getProviderFor(auditableLinkEClass).getSchemaMap().getTableMap(auditableLinkEClass)
				.getVersionTable();
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(versionTable.getQualifiedName()).append(" (").append(versionTable.getColumnName("ITEM_ID")).append(", ")
		.append(versionTable.getColumnName("STATE_ID")).append(", ").append(versionTable.getColumnName("CONFIG_ID")).append(", ")
		.append(versionTable.getColumnName("IS_CURRENT")).append(", ").append(versionTable.getColumnName("CREATED")).append(") values (?, ?, ?, 1, ?)");
		return c.prepareStatement(sb.toString());
	}

	/*
	 * Add an auditable link row to insert
	 */
	private void batchAuditableLinkRow(PreparedStatement insertPS, String configId, String itemId, String stateId, Timestamp created, IDbProvider dbProvider) throws SQLException {
		// Parameter order follows the column list built in buildInsertIntoLinkVTableStatement:
		// item id, state id, config id, then created time through the provider.
		insertPS.setString(1, itemId);
		insertPS.setString(2, stateId);
		insertPS.setString(3, configId);
		dbProvider.setTimestampArg(insertPS, 4, created);
		insertPS.addBatch();
	}

	// Registers the persistent schema with the rewriter so property queries resolve, then returns
	// properties bound to the current transaction's connection.
	RepoProperties getRepoProperties(IRepositoryDataMediator rdm) throws TeamRepositoryException {
		IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) rdm;
		Connection c = rrdm.getTxConnection();
		RepositoryQueryRewriter queryRewriter = rrdm.getQueryRewriter();
		Schema jazzSchema = getPersistentMappingService().getSchema();
		queryRewriter.addSchema(jazzSchema);
		return new RepoProperties(queryRewriter, c);
	}

	// Miscellaneous methods
	private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
		return getService(IInternalPrimitiveTransactionService.class);
	}

	private IRepositoryItemService getRepositoryItemService() {
		return getService(IRepositoryItemService.class);
	}

	private IPersistentMappingService getPersistentMappingService() {
		return getService(IPersistentMappingService.class);
	}

	// Returns the implementation of the first handler in the map whose key class is assignable
	// from the given class, or null when handlers are not loaded yet or none match.
	@Override
	public INewTypeHandler getNewTypeHandlerForItemType(Class<? extends IItem> itemType) {
		if (newTypeHandlers != null) {
			for (Map.Entry<Class<? extends IItem>, INewTypeHandler> e : newTypeHandlers.entrySet()) {
				if (e.getKey().isAssignableFrom(itemType)) {
					return e.getValue().getImplementation();
				}
			}
		}
		return null;
	}

	// Saves the given status in its own writable transaction.
	@Override
	public void setStatus(final NewTypeMigrationStatus status) throws TeamRepositoryException {
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {

			@Override
			public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				status.saveToDb(getRepoProperties(txMediator));
				return null;
			}
		});
	}

	// Reads the status in a read-only transaction; this is the saved copy, not the one held in
	// memory during a run.
	@Override
	public NewTypeMigrationStatus getStatus() throws TeamRepositoryException {
		return getInternalPrimitiveTransactionService().runInTransaction(true, new IRepositoryRunnable<NewTypeMigrationStatus>() {
			@Override
			public NewTypeMigrationStatus run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return NewTypeMigrationStatus.retrieveFromDb(getRepoProperties(txMediator));
			}
		});
	}

	// Reverses migration work: every handler's onRevert runs in its own transaction, then change
	// events stored under '-' ids are deleted, all '-' rows are removed from ITEM_STATES,
	// ITEM_CURRENTS and ITEM_TYPES, migration properties are removed, and the tables in the
	// new-tables file are optionally emptied.
	@Override
	public void runRevert(UpdateResults updateResults) throws TeamRepositoryException {
		initNewTypeHandlers(updateResults, false);
		if (newTypeHandlers.isEmpty()) {
			log.infoMsg(NLS_noNewTypeHandlersFound);
			return;
		}

		// Allow new type handlers to revert
		for (final INewTypeHandler handler : newTypeHandlers.values()) {
			// Separate transactions mean handlers that finished keep their revert even if a later
			// one fails.
			getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {
				@Override
				public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					handler.onRevert();
					return null;
				}
			});
		}

		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {
			@Override
			public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				try {
					int batchSize = 1000;
					IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
					IDbProvider dbProvider = rrdm.getProvider();
					Connection c = rrdm.getTxConnection();
					RepositoryQueryRewriter qw = rrdm.getQueryRewriter();
					String topNRows = dbProvider.topNClause(batchSize);
					String maxRowNum = dbProvider.maxRowNumClause(batchSize);
					String fetchFirstNRows = dbProvider.fetchFirstNRowsClause(batchSize);

					log.infoMsg(NLS_startingOnlineMigrationReversal);

					PreparedStatement ps1 = null;

					long startTime = System.currentTimeMillis();
					// Uses the ChangeEvent type id to pick ITEM_TYPES rows of change events stored
					// under '-' ids.
					int changeEventTypeId = ItemTypesToDBIDs.INSTANCE.getDBID(ChangeEvent.ITEM_TYPE);
					IItemType changeEventType = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getChangeEvent().getName(), "com.ibm.team.repository");
					try {
						// This select runs once and is limited to batchSize rows.
						String selectSql = String.format(
								"select %s {ITEM_UUID} from {REPOSITORY.ITEM_TYPES} where {ITEM_UUID} like '-%%' and ITEM_TYPE_DBID=%s %s %s",
								topNRows, changeEventTypeId, maxRowNum, fetchFirstNRows);
						selectSql = qw.rewriteQuery(selectSql);
						Statement st = c.createStatement();
						try {
							ResultSet rs = st.executeQuery(selectSql);
							try {
								while (rs.next()) {
									String itemUUID = rs.getString(1);
									// turn the mirrored id back into the normal item id
									IItemHandle itemHandle = changeEventType.createItemHandle(UUID.valueOf(""+'_'+itemUUID.substring(1)), null);
									// Deletes through the item service using the normal id, so the
									// service performs the item deletion.
									repoItemService.deleteItem(itemHandle);
								}
							} finally {
								rs.close();
							}
						} finally {
							st.close();
						}
					} finally {
						DbUtil.close(ps1);
					}
					log.infoMsg(NLS_cleanedTable, "CHANGE_EVENT", System.currentTimeMillis() - startTime);

					startTime = System.currentTimeMillis();
					try {
						// Only rows with '-' keys are deleted; the normal rows stay, which undoes
						// the copying without touching the data they came from.
						ps1 = c.prepareStatement(qw.rewriteQuery("delete from {REPOSITORY.ITEM_STATES} where {KEY_UUID}=?"));
						String selectSql = String.format("select %s {KEY_UUID} from {REPOSITORY.ITEM_STATES} where {KEY_UUID} like '-%%' %s %s", topNRows, maxRowNum, fetchFirstNRows);
						selectSql = qw.rewriteQuery(selectSql);
						int totalCount = runCountQuery(c, qw.rewriteQuery("select count(*) from {REPOSITORY.ITEM_STATES} where {KEY_UUID} like '-%'"));
						int processedCount = 0;
						if (totalCount > 0) {
							int count = 0;
							do {
								count = 0;
								Statement st = c.createStatement();
								try {
									ResultSet rs = st.executeQuery(selectSql);
									try {
										while (rs.next()) {
											count++;
											String keyUUID = rs.getString(1);
											DbUtil.addBatch(ps1, keyUUID);
											if (count > batchSize) {
												break;
											}
										}
									} finally {
										rs.close();
									}
								} finally {
									st.close();
								}
								if (count > 0) {
									ps1.executeBatch();
									c.commit();
									processedCount += count;
									log.infoMsg(NLS_statusConsoleMsg2, processedCount, totalCount, processedCount * 100L / totalCount);
								}
							} while (count > 0);
						}
					} finally {
						DbUtil.close(ps1);
					}
					log.infoMsg(NLS_cleanedTable, "ITEM_STATES", System.currentTimeMillis() - startTime);

					startTime = System.currentTimeMillis();
					try {
						ps1 = c.prepareStatement(qw.rewriteQuery("delete from {REPOSITORY.ITEM_CURRENTS} where {ITEM_UUID}=?"));
						String selectSql = String.format("select %s {ITEM_UUID} from {REPOSITORY.ITEM_CURRENTS} where {ITEM_UUID} like '-%%' %s %s",
								topNRows, maxRowNum, fetchFirstNRows);
						selectSql = qw.rewriteQuery(selectSql);
						int totalCount = runCountQuery(c, qw.rewriteQuery("select count(*) from {REPOSITORY.ITEM_CURRENTS} where {ITEM_UUID} like '-%'"));
						int processedCount = 0;
						if (totalCount > 0) {
							int count = 0;
							do {
								count = 0;
								Statement st = c.createStatement();
								try {
									ResultSet rs = st.executeQuery(selectSql);
									try {
										while (rs.next()) {
											count++;
											String itemUUID = rs.getString(1);
											DbUtil.addBatch(ps1, itemUUID);
											if (count > batchSize) {
												break;
											}
										}
									} finally {
										rs.close();
									}
								} finally {
									st.close();
								}
								if (count > 0) {
									ps1.executeBatch();
									c.commit();
									processedCount += count;
									log.infoMsg(NLS_statusConsoleMsg2, processedCount, totalCount, processedCount * 100L / totalCount);
								}
							} while (count > 0);
						}
					} finally {
						DbUtil.close(ps1);
					}
					log.infoMsg(NLS_cleanedTable, "ITEM_CURRENTS", System.currentTimeMillis() - startTime);

					startTime = System.currentTimeMillis();
					try {
						ps1 = c.prepareStatement(qw.rewriteQuery("delete from {REPOSITORY.ITEM_TYPES} where {ITEM_UUID}=?"));
						String selectSql = String.format("select %s {ITEM_UUID} from {REPOSITORY.ITEM_TYPES} where {ITEM_UUID} like '-%%' %s %s", topNRows, maxRowNum, fetchFirstNRows);
						selectSql = qw.rewriteQuery(selectSql);
						int totalCount = runCountQuery(c, qw.rewriteQuery("select count(*) from {REPOSITORY.ITEM_TYPES} where {ITEM_UUID} like '-%'"));
						int processedCount = 0;
						if (totalCount > 0) {
							int count = 0;
							do {
								count = 0;
								Statement st = c.createStatement();
								try {
									ResultSet rs = st.executeQuery(selectSql);
									try {
										while (rs.next()) {
											count++;
											String itemUUID = rs.getString(1);
											DbUtil.addBatch(ps1, itemUUID);
											if (count > batchSize) {
												break;
											}
										}
									} finally {
										rs.close();
									}
								} finally {
									st.close();
								}
								if (count > 0) {
									ps1.executeBatch();
									c.commit();
									processedCount += count;
									log.infoMsg(NLS_statusConsoleMsg2, processedCount, totalCount, processedCount * 100L / totalCount);
								}
							} while (count > 0);
						}
					} finally {
						DbUtil.close(ps1);
					}
					log.infoMsg(NLS_cleanedTable, "ITEM_TYPES", System.currentTimeMillis() - startTime);

					cleanupJazzProperties(rrdm);

					// A JVM system property; when true, every table listed in newTables.txt is
					// emptied with an unconditional delete.
					if (Boolean.getBoolean(SP_clearNewTablesOnRevert)) {
						Statement st = c.createStatement();
						try {
							for (String table : getNewTables()) {
								log.infoMsg(NLS_cleaningTable, table);
								startTime = System.currentTimeMillis();
								// Table names come straight from the file and are used as written.
								String sql = new StringBuilder("delete from ").append(table).toString();
								st.executeUpdate(sql);
								log.infoMsg(NLS_cleanedTable, table, (System.currentTimeMillis() - startTime));
							}
						} finally {
							DbUtil.close(st);
						}
					}
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);
				}
				return null;
			}
		});

		log.infoMsg(NLS_finishedOnlineMigrationReversal);
	}

	/*
	 * Returns the table names listed in the new tables file
	 */
	private String[] getNewTables() throws TeamRepositoryException {
		// Reads newTables.txt from the working directory, one trimmed name per line; returns an
		// empty array when the file is absent.
		try {
			File file = new File(FILE_newTablesTxt);
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					List<String> lines = new LinkedList<String>();
					String line;
					while ((line = reader.readLine()) != null) {
						lines.add(line.trim());
					}
					return lines.toArray(new String[lines.size()]);
				} finally {
					reader.close();
				}
			}
			return new String[] {};
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	// Removes every repository property whose key starts with "NewTypeMigrationService.", which
	// covers the saved status and the migrated-level marker.
	private void cleanupJazzProperties(IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException {
		// JAZZ_PROPERTIES ----------------------------------------------
		long startTime = System.currentTimeMillis();
		log.infoMsg(NLS_cleaningTable, "JAZZ.PROPERTIES");
		RepoProperties rp = getRepoProperties(rrdm);
		// Iterates over the key names and removes matching ones from the properties.
		for (String key : rp.getKeyNames()) {
			// Remove all NewTypeMigration keys
			if (key.startsWith("NewTypeMigrationService.")) {
				rp.remove(key);
			}
		}
		log.infoMsg(NLS_cleanedTable, "JAZZ.PROPERTIES", System.currentTimeMillis() - startTime);
	}

	// Returns the first column of the first row as an int, or -1 when the query returns no rows.
	private int runCountQuery(Connection c, String sql) throws SQLException {
		Statement st = c.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			try {
				if (rs.next()) {
					return rs.getInt(1);
				}
			} finally {
				rs.close();
			}
		} finally {
			st.close();
		}
		return -1;
	}

	// Loads handlers from the registry once per service instance and derives the type maps from
	// them; later calls return at once. A handler key whose item type cannot be resolved stops the
	// whole load with an exception.
	@SuppressWarnings("unchecked")
	private void initNewTypeHandlers(UpdateResults updateResults, boolean isFullOfflineMigration) throws TeamRepositoryException {
		// The null check makes this a one-time setup; the arguments of later calls have no effect.
		if (newTypeHandlers == null) {
			newTypeHandlers = NewTypeHandlerRegistry.INSTANCE.getNewTypeHandlers(updateResults, isFullOfflineMigration, getServerVersionRecordData());
			for (Map.Entry<Class<? extends IItem>, INewTypeHandler> e : newTypeHandlers.entrySet()) {
				Class<? extends IItem> itemClass = e.getKey();
				INewTypeHandler handler = e.getValue();
				// Each handler gets a back-reference to this service, giving it access to logging,
				// failure events and getNewTypeHandlerForItemType.
				handler.setNewTypeMigrationService(this);
				IItemType itemType = ItemUtil.itemTypeFor(itemClass);
				String handlerName = handler.getImplementation().getClass().getSimpleName();
				if (itemType == null) {
					throw new TeamRepositoryException(String.format("Could not find type class for IItem class '%s' for INewTypeHandler '%s'", itemClass.getSimpleName(), handlerName));
				} else {
					int itemDbId = ItemTypesToDBIDs.INSTANCE.getDBID(itemType);
					log.infoMsg(NLS_newTypeHandlerFound, handlerName, itemClass.getSimpleName(), itemDbId);
					// Collects the handler's replacement pairs; the database id map gets an entry
					// only when the new type already has an id.
					for (Map.Entry<Class<? extends IItem>, Class<? extends IItem>> rte : (Set<Map.Entry<Class<? extends IItem>, Class<? extends IItem>>>) handler.replaceTypes().entrySet()) {
						IItemType oldType = ItemUtil.itemTypeFor(rte.getKey());
						IItemType newType = ItemUtil.itemTypeFor(rte.getValue());
						replaceTypes.put(oldType, newType);
						if (ItemTypesToDBIDs.INSTANCE.hasDBID(newType)) {
							int oldItemTypeDbId = ItemTypesToDBIDs.INSTANCE.getDBID(oldType);
							int newItemTypeDbId = ItemTypesToDBIDs.INSTANCE.getDBID(newType);
							replaceTypeDbIds.put(oldItemTypeDbId, newItemTypeDbId);
						}
					}
					// Adds this handler's type so the count queries and the queue include its
					// states.
					oldItemTypeDbIds.add(itemDbId);
				}
			}
			// When any type is replaced, AuditableLink states are queued too so run() can rewrite
			// their references.
			if (!replaceTypes.isEmpty()) {
				oldItemTypeDbIds.add(ItemTypesToDBIDs.INSTANCE.getDBID(AuditableLink.ITEM_TYPE));
			}
		}
	}

	// Maps each server version record's vertical id to its version; the registry uses this to
	// decide which handlers apply.
	private Map<String, String> getServerVersionRecordData() throws TeamRepositoryException {
		Map<String, String> data = new HashMap<String, String>(30);
		BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel serverVersionRecordQueryModel = BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT;
		IItemQuery allServerVersionRecordsQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(serverVersionRecordQueryModel);

		IItemQueryResult result = getServerQueryService().queryItems(allServerVersionRecordsQuery, IServerQueryService.EMPTY_PARAMETERS);
		try {
			while (result.hasNext()) {
				IItemHandle svrHandle = result.nextHandle();
				ServerVersionRecord svr = (ServerVersionRecord) repoItemService.fetchItem(svrHandle, IRepositoryItemService.COMPLETE);
				data.put(svr.getVerticalId(), svr.getVerticalVersion());
			}
		} finally {
			result.close();
		}

		return data;
	}

	// Missing file leaves the current values. Lines without '=' and unknown names are ignored, and
	// a non-numeric value throws, wrapped as a TeamRepositoryException.
	private void readConfigSettingsFromFile() throws TeamRepositoryException {
		File settingsFile = new File(FILE_settings);
		if (!settingsFile.exists())
			return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(settingsFile), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Splits at the first '=', so "priority = 50" gives name "priority" and value
					// "50".
					int i = line.indexOf('=');
					if (i != -1) {
						String name = line.substring(0, i).trim();
						String value = line.substring(i + 1).trim();
						if (name.equals(SETTING_priority)) {
							priority = Integer.parseInt(value);
						} else if (name.equals(SETTING_numStatesPerRun)) {
							numStatesPerRun = Integer.parseInt(value);
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		// Records the read time only after a successful read.
		timeSinceLastConfigCheck = System.currentTimeMillis();
	}

	// Rereads the settings file when more than 60000 ms have passed since the last read.
	private int getNumStatesPerRun() throws TeamRepositoryException {
		if ((System.currentTimeMillis() - timeSinceLastConfigCheck) > CONFIG_RELOAD_TIME) {
			readConfigSettingsFromFile();
		}
		return numStatesPerRun;
	}

	// Same reload rule as getNumStatesPerRun.
	private int getPriority() throws TeamRepositoryException {
		if ((System.currentTimeMillis() - timeSinceLastConfigCheck) > CONFIG_RELOAD_TIME) {
			readConfigSettingsFromFile();
		}
		return priority;
	}

	// Gives handlers the per-state log used by logStateMsg.
	@Override
	public JazzLog getStatesLog() {
		return statesLog;
	}

	// Records a state failure as a change event in the public context, authored by the current
	// contributor, stamped now and expiring at the given time; getChangeEventStateFailures finds
	// it by its category.
	@Override
	public void logChangeEventForStateFailure(IItemHandle handle, String msg, Timestamp expiration) throws TeamRepositoryException {
		ChangeEvent ce = (ChangeEvent) IItemType.IRegistry.INSTANCE
				.getItemType(RepositoryPackage.eINSTANCE.getChangeEvent().getName(), "com.ibm.team.repository").createItem();
		ce.setCategory(EVENT_CATEGORY_OnlineMigrationFailed);
		ce.setContextId(IContext.PUBLIC);
		ce.setAuthor(getAuthenticatedContributor());
		ce.setDescription(msg);
		ce.setItem(handle);
		ce.setEventTime(new Timestamp(System.currentTimeMillis()));
		ce.setExpiration(expiration);
		getChangeEventService().save(ce);
	}

	// Counts rows in the named table in a read-only transaction and returns true when the count is
	// above 0.
	@Override
	public boolean tableIsNotEmpty(String table) throws TeamRepositoryException {
		return getInternalPrimitiveTransactionService().runInTransaction(true, new IRepositoryRunnable<Boolean>() {
			@Override
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				try {
					IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
					Connection conn = rrdm.getTxConnection();
					String sql = new StringBuilder("select count(*) from ").append(table).toString();
					PreparedStatement ps = conn.prepareStatement(sql);
					try {
						ResultSet rs = ps.executeQuery();
						try {
							if (rs.next()) {
								return rs.getInt(1) > 0;
							} else {
								throw new TeamRepositoryException("Query unexpectedly returned no rows: " + sql);
							}
						} finally {
							rs.close();
						}
					} finally {
						ps.close();
					}
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);
				}
			}
		});
	}

	// Returns the failure events recorded at or after the given time, oldest first, each fetched
	// with a null profile.
	@Override
	public ChangeEvent[] getChangeEventStateFailures(long startDate) throws TeamRepositoryException {
		BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		// Both conditions must hold: the failure category and an event time at or after startDate.
		IPredicate predicate = model.eventCategory()._eq(EVENT_CATEGORY_OnlineMigrationFailed)._and(model.eventTime()._gtOrEq(new Date(startDate)));
		query.filter(predicate).orderByAsc(model.eventTime());
		IItemQueryResult queryResult = getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
		IItemHandle[] itemHandles = queryResult.toHandleArray();
		ChangeEvent[] changeEvents = new ChangeEvent[itemHandles.length];
		for (int i = 0; i < itemHandles.length; i++) {
			changeEvents[i] = (ChangeEvent) repoItemService.fetchItem(itemHandles[i], null);
		}
		return changeEvents;
	}

	// Read-only check that the stored migrated level equals the current server version.
	private boolean isAlreadyMigrated() throws TeamRepositoryException {
		return getInternalPrimitiveTransactionService().runInTransaction(true, new IRepositoryRunnable<Boolean>() {
			@Override
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return getRepoProperties(txMediator).get(JP_migratedToLevel, "").equals(getServerVersion());
			}
		});
	}

	// Version of the server product descriptor, or an empty string when the descriptor is not
	// registered.
	private String getServerVersion() {
		IProductElementDescriptor d = ProductRegistry.INSTANCE.getDescriptor("com.ibm.team.jazz.foundation.server");
		return d == null ? "" : d.getVersionAttribute();
	}

	// Keeps the old item types of handlers that are configuration aware, in handler iteration
	// order.
	private List<IItemType> getAllConfigAwareItemTypes() throws TeamRepositoryException {
		List<IItemType> newConfigAwareTypes = new LinkedList<IItemType>();
		for (INewTypeHandler newTypeHandler : newTypeHandlers.values()) {
			IItemType itemType = ItemUtil.itemTypeFor(newTypeHandler.getOldItemClass());
			if (itemType.isConfigurationAware()) {
				newConfigAwareTypes.add(itemType);
			}
		}
		return newConfigAwareTypes;
	}

	// Maps context ids to the configuration ids created for them, backed by a file of
	// "contextId,configId" lines in the working directory. Online runs append new pairs to the
	// file, and runOfflineProcessing writes the cached pairs to the database and then deletes the
	// file.
	private class CreatedContextsCache {
		private static final String FILENAME = ".contexts.txt";

		/**
		 * Holds pairs read from the file plus those created during this service's lifetime.
		 */
		private final Map<UUID, UUID> cache = new HashMap<UUID, UUID>();

		/*
		 * Reads any existing context id / config id pairs from the cache file.
		 */
		public CreatedContextsCache() {
			// A missing file just means no contexts have been cached yet.
			File createdContextsFile = new File(FILENAME);
			if (!createdContextsFile.exists()) {
				log.debug("Did not find file {0}.  Assuming no contexts are cached yet.", FILENAME);
				return;
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(createdContextsFile), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						// skip empty lines
						line = line.trim();
						if (line.isEmpty())
							continue;
						// Each non-empty line must split into exactly two parts on a comma;
						// anything else fails construction with an unchecked exception.
						String[] splits = line.split(",");
						if (splits.length != 2) {
							String msg = messages.getString(NLS_failedToParseCacheFile, line, FILENAME);
							throw new RuntimeException(msg);
						}
						UUID contextUUID = UUID.valueOf(splits[0].trim());
						UUID configUUID = UUID.valueOf(splits[1].trim());
						cache.put(contextUUID, configUUID);
					}
				} finally {
					log.debug("Read {0} contexts from cache in file {1}.", cache.size(), FILENAME);
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}

		/**
		 * Returns the configuration id for a context, creating one the first time the context is
		 * seen; repeated calls for the same context return the same id.
		 */
		public UUID createConfigurationIfNecessary(UUID contextId) throws TeamRepositoryException {
			if (!cache.containsKey(contextId)) {
				UUID configId = UUID.generate();
				// Offline, the configuration is created in the database at once; online, the pair
				// only goes to the file and is created in the database later by
				// suckCreatedContextsIntoDb.
				if (isInOfflineProcessing) {
					writeContextToDb(contextId, configId);
				} else {
					appendLineToCreatedContextsFile(contextId, configId);
				}
				cache.put(contextId, configId);
			}
			return cache.get(contextId);
		}

		/**
		 * Creates a component owned by the context's project area, then a configuration with the
		 * given id that points at the context and at that component; the component is saved first
		 * so the configuration can reference it.
		 */
		private void writeContextToDb(UUID contextId, UUID configId) throws TeamRepositoryException {
			log.debug("Creating new context entry {0}, {1} in database", contextId.getUuidValue(), configId.getUuidValue());
			IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
			((Item) config).setItemId(configId);
			config.setName("Unnamed configuration created during migration");
			config.setContextId(IContext.PUBLIC);
			((Configuration) config).setContext(contextId);
			((Configuration) config).setCreationTime(UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(config
					.getItemId()));

			// Component ids come from getLocation, which may return a random id.
			IComponent component = (IComponent) IComponent.ITEM_TYPE.createItem();
			component.setContextId(IContext.PUBLIC);
			component.setId(getLocation(component));
			((Component) component).setProjectAreaId(contextId);
			getConfigurationManagementService().updateComponent(component);

			((Configuration) config).setId(getLocation(config));
			((Configuration) config).setComponent(component);
			getConfigurationManagementService().updateConfiguration(config);
		}

		/**
		 * Uses the item's location under the public URI root, or a freshly generated UUID string
		 * when the location is empty or cannot be computed.
		 */
		private String getLocation(IItem item) {
			try {
				String repositoryURI = getBaseServerDescriptionService().getPublicUriRoot();
				String location = Location.itemLocation(item, repositoryURI).toString();
				// An empty location falls through to the generated id.
				if ((location != null) && !(location.length() == 0)) {
					return location;
				}
				log.debug("Empty location for component = " + item + ", repository URI = " + repositoryURI);
				return UUID.generate().getUuidValue();
			} catch (Exception e) {
				log.debug("Error computing location of " + item, e);
				return UUID.generate().getUuidValue();
			}
		}

		/**
		 * Appends one "contextId,configId" line, opening the file in append mode so earlier lines
		 * are kept.
		 */
		private void appendLineToCreatedContextsFile(UUID contextId, UUID configId) throws TeamRepositoryException {
			log.debug("Creating new context entry {0}, {1} in file cache {2}", contextId.getUuidValue(), configId.getUuidValue(), FILENAME);
			File createdContextsFile = new File(FILENAME);
			try {
				// The second constructor argument true opens the stream for appending.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(createdContextsFile, true), "UTF-8"));
				try {
					writer.write(contextId.getUuidValue());
					writer.write(",");
					writer.write(configId.getUuidValue());
					writer.newLine();
					writer.flush();
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				throw TeamRepositoryExceptionHelper.wrapException(e);
			}
		}

		/*
		 * Writes the cached context entries to the repository database
		 */
		public void suckCreatedContextsIntoDb() throws TeamRepositoryException {
			// Writes each cached pair as a component and configuration in the database.
			for (Map.Entry<UUID, UUID> createdContext : cache.entrySet()) {
				UUID contextId = createdContext.getKey();
				UUID configId = createdContext.getValue();
				writeContextToDb(contextId, configId);
			}
			log.debug("Brought {0} cached context entries into database", cache.size());
		}

		/**
		 * Deletes the cache file; failure to delete is only logged.
		 */
		public void destroyCache() {
			File cacheFile = new File(FILENAME);
			if (cacheFile.exists()) {
				if (cacheFile.delete()) {
					log.debug("Deleted context cache file {0}", FILENAME);
				} else {
					log.warn(messages.getString(NLS_failedToDeleteCacheWorkingFile, FILENAME));
				}
			}
		}
	}

	// Service lookups through the framework; each call asks getService again instead of keeping a
	// reference.
	private IBaseServerDescriptionService getBaseServerDescriptionService() {
		return getService(IBaseServerDescriptionService.class);
	}

	private IConfigurationManagementService getConfigurationManagementService() {
		return getService(IConfigurationManagementService.class);
	}

	private IDatabaseMaintenanceService getDatabaseMaintenanceService() {
		return getService(IDatabaseMaintenanceService.class);
	}

	private IMappingService getMappingService() {
		return getService(IMappingService.class);
	}

	private IServerQueryService getServerQueryService() {
		return getService(IServerQueryService.class);
	}

	private IChangeEventService getChangeEventService() {
		return getService(IChangeEventService.class);
	}

}
