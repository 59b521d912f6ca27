/*
 * Records timing and counts for a repository import and writes them as localized messages through
 * the inherited logInfo, logExtraInfo, logDebug and logError methods, with one shared instance in
 * INSTANCE. A run starts with fireBeginImportEvent, which creates importStatsMap and sets the
 * start time. Item events must come after it, because the per-type lookups call get on that map.
 * Begin, pause, resume and end events time each item state by its state or item id, while
 * logItemType, logSkippedItemType and logErrorItemType keep per-namespace, per-type ItemTypeStat
 * records and global totals. fireEndImportEvent and fireEndMigrationEvent print the summaries, and
 * the counters raised by the error events decide isImportSuccessful.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Repository Import Statistics Log Listener.
 *
 */
public class ImportStats extends AbstractMigrationEventListener {

	// keys to resource bundle
	private static final String NLS_ALL_ITEM_AND_ITEM_STATES = "_NoId.ImportStats.AllItemAndItemStates"; //$NON-NLS-1$
	private static final String NLS_BLACKBOARD_READ_TIME = "ImportStats.BlackboardReadTime"; //$NON-NLS-1$
	private static final String NLS_BLACKBOARD_WRITE_TIME = "ImportStats.BlackboardWriteTime"; //$NON-NLS-1$
	private static final String NLS_BRIDGE_MIGRATION_HANDLER_STAT = "_NoId.ImportStats.BridgeMigrationHandlerStat"; //$NON-NLS-1$
	private static final String NLS_DATA_MIGRATION_HANDLER_NOT_REGISTERED = "ImportStats.DataMigrationHandlerNotRegistered"; //$NON-NLS-1$
	private static final String NLS_DATA_MIGRATION_HANDLER_STAT = "_NoId.ImportStats.DataMigrationHandlerStat"; //$NON-NLS-1$
	private static final String NLS_DELETED_MIGRATION_DATA_STORE = "_NoId.ImportStats.DeletedMigrationDataStore"; //$NON-NLS-1$
	private static final String NLS_DELETING_MIGRATION_DATA_STORE = "_NoId.ImportStats.DeletingMigrationDataStore"; //$NON-NLS-1$
	private static final String NLS_END_REBUILDING_INDICES = "_NoId.ImportStats.EndRebuildingIndices"; //$NON-NLS-1$
	private static final String NLS_ERROR_IMPORTING_ITEM_STATES = "ImportStats.ErrorImportingItemsAndStates"; //$NON-NLS-1$
	private static final String NLS_ERROR_IMPORTING_RAW_DATA = "ImportStats.ErrorImportingRawData"; //$NON-NLS-1$
	private static final String NLS_ERROR_INVOKING_MIGRATION_HANDLERS = "ImportStats.ErrorInvokingMigrationHandlers"; //$NON-NLS-1$
	private static final String NLS_ERROR_LOADING_REPOSITORY_METADATA = "ImportStats.ErrorLoadingRepositoryMetadata"; //$NON-NLS-1$
	private static final String NLS_ERROR_PROCESSING_DEFERRED_ITEMS = "ImportStats.ErrorProcessingDeferredItems"; //$NON-NLS-1$
	private static final String NLS_ERROR_PROCESSING_ITEM_TYPES = "ImportStats.ErrorProcessingItemTypes"; //$NON-NLS-1$
	private static final String NLS_ERROR_READING_FILE = "ImportStats.ErrorReadingFile"; //$NON-NLS-1$
	private static final String NLS_ERROR_REBUILDING_INDEX = "ImportStats.ErrorRebuildingIndex"; //$NON-NLS-1$
	private static final String NLS_ERROR_REMOVING_MIGRATION_DATA_STORE_TABLES = "ImportStats.ErrorRemovingMigrationDataStoreTables"; //$NON-NLS-1$
	private static final String NLS_ERROR_RUNNING_MIGRATION_HANDLER = "ImportStats.ErrorRunningMigrationHandler"; //$NON-NLS-1$
	private static final String NLS_ERROR_STARTING_DATA_MIGRATION_HANDLER = "ImportStats.ErrorStartingDataMigrationHandler"; //$NON-NLS-1$
	private static final String NLS_ERROR_STARTING_MIGRATION_HANDLER = "ImportStats.ErrorStartingMigrationHandler"; //$NON-NLS-1$
	private static final String NLS_FINISHED_IMPORTING_DEFERRED_ITEMS = "_NoId.ImportStats.FinishedImportingDeferredItems"; //$NON-NLS-1$
	private static final String NLS_FINISHED_IMPORTING_DEFERRED_ITEMS_ITEM_TYPE = "_NoId.ImportStats.FinishedImportingDeferredItemsForItemType"; //$NON-NLS-1$
	private static final String NLS_IMPORT_ITEM_STAT = "_NoId.ImportStats.ImportItemStat"; //$NON-NLS-1$
	private static final String NLS_IMPORT_ITEM_STAT_WITH_TIME = "_NoId.ImportStats.ImportItemStatWithTime"; //$NON-NLS-1$
	private static final String NLS_IMPORT_ITEM_STAT2 = "_NoId.ImportStats.ImportItemStat2"; //$NON-NLS-1$
	private static final String NLS_IMPORTING_CONTENTS_INTO_REPO = "_NoId.ImportStats.ImportingContentsIntoRepo"; //$NON-NLS-1$
	private static final String NLS_IMPORTING_DATA = "_NoId.ImportStats.ImportingData"; //$NON-NLS-1$
	private static final String NLS_IMPORTING_DEFERRED_ITEMS = "_NoId.ImportStats.ImportingDeferredItems"; //$NON-NLS-1$
	private static final String NLS_IMPORTING_ITEMS_MESSAGE = "_NoId.ImportStats.ImportingItemsMessage"; //$NON-NLS-1$
	private static final String NLS_ITEM_TYPE_STAT = "_NoId.ImportStats.ItemTypeStat"; //$NON-NLS-1$
	private static final String NLS_MIGRATION_COMPLETED_SUCESSFULLY = "_NoId.ImportStats.MigrationCompletedSucessfully"; //$NON-NLS-1$
	private static final String NLS_MIGRATION_COMPLETED_WITH_ERRORS = "ImportStats.MigrationCompletedWithErrors"; //$NON-NLS-1$
	private static final String NLS_MIGRATION_COMPLETED_WITH_ERRORS_SEE_LOG_FILE_FOR_DETAILS = "_NoId.ImportStats.MigrationCompletedWithErrorsSeeLogFileForDetails"; //$NON-NLS-1$
	private static final String NLS_MIGRATION_COMPLETED_WITH_ERRORS_TITLE = "_NoId.ImportStats.MigrationCompletedWithErrorsTitle"; //$NON-NLS-1$
	private static final String NLS_MIGRATING_DATA = "_NoId.ImportStats.MigratingData"; //$NON-NLS-1$
	private static final String NLS_MIGRATION_HANDLER_STAT = "_NoId.ImportStats.MigrationHandlerStat"; //$NON-NLS-1$
	private static final String NLS_MIGRATION_UNKNOWN_CURRENT_VERSION = "_NoId.ImportStats.UnknownCurrentVersion"; //$NON-NLS-1$
	private static final String NLS_NAMESPACE_URI_AND_VERSION_INFO = "_NoId.ImportStats.NamespaceURIAndVersionInfo"; //$NON-NLS-1$
	private static final String NLS_POST_IMPORT_HANDLER_STAT = "_NoId.ImportStats.PostImportHandlerStat"; //$NON-NLS-1$
	private static final String NLS_POST_IMPORT_MIGRATION_HANDLER = "_NoId.ImportStats.PostImportMigrationHandler"; //$NON-NLS-1$
	private static final String NLS_PRE_IMPORT_MIGRATION_HANDLER = "_NoId.ImportStats.PreImportMigrationHandler"; //$NON-NLS-1$
	private static final String NLS_PRE_IMPORT_STAT = "_NoId.ImportStats.PreImportStat"; //$NON-NLS-1$
	private static final String NLS_READING_TAR_FILE = "_NoId.ImportStats.ReadingTarFile"; //$NON-NLS-1$
	private static final String NLS_REBUILDING_INDICES = "_NoId.ImportStats.RebuildingIndices"; //$NON-NLS-1$
	private static final String NLS_REGISTERED_MIGRATION_HANDLERS = "_NoId.ImportStats.RegisteredMigrationHandlers"; //$NON-NLS-1$
	private static final String NLS_REPLACE_INVALID_CONTRIB_REFERENCE = "_NoId.ImportStats.ReplaceInvalidContribReference"; //$NON-NLS-1$
	private static final String NLS_RUNNING_POST_IMPORT = "_NoId.ImportStats.RunningPostImport"; //$NON-NLS-1$
	private static final String NLS_RUNNING_POST_IMPORT_FOR_COMPONENT = "_NoId.ImportStats.RunningPostImportForComponent"; //$NON-NLS-1$
	private static final String NLS_RUNNING_PRE_IMPORT = "_NoId.ImportStats.RunningPreImport"; //$NON-NLS-1$
	private static final String NLS_RUNNING_PRE_IMPORT_FOR_NAMESPACE = "_NoId.ImportStats.RunningPreImportForNamespace"; //$NON-NLS-1$
	private static final String NLS_SKIPPED_ITEMS_AND_STATES = "_NoId.ImportStats.SkippedItemsAndStates"; //$NON-NLS-1$
	private static final String NLS_TIME_TO_IMPORT_ITEM_STATE = "_NoId.ImportStats.TimeToImportItemState"; //$NON-NLS-1$
	private static final String NLS_TIME_TO_READ_TAR_FILE = "_NoId.ImportStats.TimeToReadTarFile"; //$NON-NLS-1$
	private static final String NLS_TRUNCATED_ITEM = "ImportStats.TruncatedItem"; //$NON-NLS-1$
	private static final String NLS_VERIFYING_REPOSITORY_CONTENTS = "_NoId.ImportStats.VerifyingRepositoryContents"; //$NON-NLS-1$
	private static final String NLS_RUNNING_POST_PROCESS_CHANGE_EVENTS = "_NoId.ImportStats.RunningPostProcessChangeEvents"; //$NON-NLS-1$
	private static final String NLS_TIME_TO_POST_PROCESS_CHANGE_EVENTS = "_NoId.ImportStats.TimeToPostProcessChangeEvents"; //$NON-NLS-1$

	/**
	 * the singleton instance of this stat logger
	 */
	public static final ImportStats INSTANCE = new ImportStats();

	// the Map of packages to a map of type id to item type import stats
	private Map<String, Map<String, ItemTypeStat>> importStatsMap;
	// progress map for each package and item type
	private Map<String, Map<String, List<String>>> importProgressMap = new HashMap<String, Map<String, List<String>>>(3000);
	// id to begin time map for item import state begin and end times
	private Map<String, Long> beginItemImportStateTimeMap = new HashMap<String, Long>(3000);
	// map for keeping track of begin time for item type (for calculating total time)
	private Map<String, Long> beginItemImportTypeTimeMap = new HashMap<String, Long>(30);

	// overall begin time of importing all data
	private long startTime;
	// the total number of item items imported so far
	private long numberOfItems = 0L;
	// the total number of item states imported so far
	private long numberOfItemStates = 0L;
	// the total number of item states skipped so far
	private long numberOfItemStatesSkipped = 0L;
	// the total number of item items errors
	private long numberOfErrorItems = 0L;
	// the number of errors while starting migration handlers
	private long startMigrationHandlerErrorCount = 0L;
	// the number of errors reported while initializing migration handler mappings
	private long initializeMappingErrorCount = 0L;
	// the number of errors while importing deferred items
	private long deferredItemErrorCount = 0L;
	// the number of errors while processing deferred items
	private long deferredItemProcessingErrorCount = 0L;
	// the number of pre imports that ended with a status that is not OK
	private long preImportErrorCount = 0L;
	// the number of post imports that ended with an error status
	private long postImportErrorCount = 0L;
	// if rebuilding an index failed
	private boolean rebuildIndexError = false;
	// the time when a pre import is started
	private long startPreImportTime = 0L;
	// the time when a post import is started
	private long startPostImportTime = 0L;
	// the time when post process change events are started
	private long startPostProcessChangeEventsTime = 0L;
	// the time for post processing change events
	private long postProcessChangeEventsDuration = 0L;
	// the previous time when a progress message is logged
	private long previousProgressLogTime = 0L;
	// the time when update stats is started
	private long updateStatsStartTime = 0L;
	// the duration of update stats (to update the database statistics)
	private long updateStatsDuration = 0L;
	// the total number of errors while importing raw data
	private long numberofRawDataImportErrors = 0L;
	// the total number of warnings while importing raw data
	private long numberofRawDataImportWarnings = 0L;
	// the start time for the current import data
	private long importDataStartTime = 0L;
	// the duration for the current import data
	private long importDataDuration = 0L;
	// the start time for the delete migration data store
	private long deleteMigrationDataStoreStartTime = 0L;
	// number of errors while post processing change events
	private long postProcessingChangeEventErrors = 0L;
	// time when writing to the blackboard begun
	private long beginBlackboardWrite = 0L;
	// time when reading from the blackboard begun
	private long beginBlackboardRead = 0L;
	// total time spent writing to the blackboard
	private long totalBlackboardWriteTime = 0L;
	// total time spent reading from the blackboard
	private long totalBlackboardReadTime = 0L;
	// begin time for importing deferred items of a specific type
	private long beginImportingDeferredItemsForTypeTime = 0L;

	// map of start read times of a tar file (accessed via tar file name and thread
	// name) for threaded tar file reading
	private Map<String, Map<String, Long>> tarStatsMap = new HashMap<String, Map<String, Long>>(20);

	/**
	 * Stores a tar read start time under the path and then under the calling thread's name, so
	 * threads reading the same path at once each keep their own start. The inner map for a path is
	 * created on first use and is never removed.
	 */
	private void setReadTarStartTime(long time, String path) {
		String thread = Thread.currentThread().getName();
		Map<String, Long> storeStart = tarStatsMap.get(path);
		if (storeStart == null) {
			storeStart = new HashMap<String, Long>(5);
			tarStatsMap.put(path, storeStart);
		}
		storeStart.put(thread, time);
	}

	private long getReadTarStartTime(String path) {
		String thread = Thread.currentThread().getName();
		Map<String, Long> storeStart = tarStatsMap.get(path);
		// Returns 0 when this thread never began a read of the path, so fireEndReadTarEvent then
		// reports now() itself as the duration.
		if (storeStart == null) {
			return 0L;
		}
		Long start = storeStart.get(thread);
		if (start == null) {
			return 0L;
		}
		return start;
	}

	/**
	 * Constructor.
	 */
	private ImportStats() {
		// Registers this instance with the Eclipse platform as a log listener. Because INSTANCE is
		// built during class initialization, this happens once, on first use of the class, and the
		// listener stays registered for the life of the process.
		Platform.addLogListener(this);
	}

	/**
	 * Starts a run. Only importStatsMap is replaced here, which drops the per-type statistics of
	 * any earlier run; the progress lists, timing maps, blackboard totals and error counters keep
	 * their values.
	 */
	@Override
	public synchronized void fireBeginImportEvent(String archivePathName) {
		importStatsMap = new HashMap<String, Map<String, ItemTypeStat>>(20);
		// startTime is the base for the total duration that fireEndMigrationEvent reports.
		startTime = now();
		String pattern = Messages.getServerString(NLS_IMPORTING_CONTENTS_INTO_REPO);
		String message = NLS.bind(pattern, archivePathName);
		logExtraInfo(message);
	}

	@Override
	public synchronized void fireBeginImportItemEvent(IDynamicItemHandle handle) {
		// Records when this item state began, keyed by handleName. fireEndImportItemEvent
		// subtracts it to get the state's duration, and logItemType copies it as the type's begin
		// time when a type is first seen.
		long beginItemImportStateTime = now();
		String name = handleName(handle);
		beginItemImportStateTimeMap.put(name, beginItemImportStateTime);
	}

	@Override
	public void fireBeginReadTarEvent(String tarFilePath) {
		// The start is stored per path and thread, so parallel reads of several tar files are
		// timed apart.
		setReadTarStartTime(now(), tarFilePath);
		String pattern = Messages.getServerString(NLS_READING_TAR_FILE);
		String message = NLS.bind(pattern, tarFilePath);
		// The leading newline sets each tar file's output apart from the lines before it in the
		// log.
		logInfo(new StringBuilder(String.valueOf('\n')).append(message).toString());
	}

	@Override
	public void fireReadTarErrorEvent(String tarFileName, Exception t) {
		// The tar file name fills the localized read-error pattern. No counter changes, so this
		// error alone does not affect isImportSuccessful.
		String message = NLS.bind(Messages.getServerString(NLS_ERROR_READING_FILE), tarFileName);
		logError(message, t);
	}

	@Override
	public void fireEndReadTarEvent(String tarFileName) {
		// Measured from the start this same thread stored for the path in fireBeginReadTarEvent.
		long duration = now() - getReadTarStartTime(tarFileName);
		String message = NLS.bind(Messages.getServerString(NLS_TIME_TO_READ_TAR_FILE), tarFileName, duration);
		logExtraInfo(message);
	}

	@Override
	public void fireBeginBlackboardReadEvent() {
		// Only one read start is kept, so a second begin before the matching end replaces it and
		// time from the first begin is not counted.
		beginBlackboardRead = now();
	}

	@Override
	public void fireBeginBlackboardWriteEvent() {
		beginBlackboardWrite = now();
	}

	@Override
	public void fireEndBlackboardReadEvent() {
		// Adds this read's elapsed time to the running total that logTotalBlackboardReadTime
		// prints. The total is never reset in this class, so it spans every run of the instance.
		long timeSpent = now() - beginBlackboardRead;
		totalBlackboardReadTime = totalBlackboardReadTime + timeSpent;
	}

	@Override
	public void fireEndBlackboardWriteEvent() {
		// Same scheme as the read total: one start field and a running sum that is never reset.
		long timeSpent = now() - beginBlackboardWrite;
		totalBlackboardWriteTime = totalBlackboardWriteTime + timeSpent;
	}

	@Override
	public void logTotalBlackboardWriteTime() {
		String pattern = Messages.getServerString(NLS_BLACKBOARD_WRITE_TIME);
		// fireEndMigrationEvent calls this and the read total in turn, after its overall summary
		// line.
		String message = NLS.bind(pattern, totalBlackboardWriteTime);
		logInfo(message);
	}

	@Override
	public void logTotalBlackboardReadTime() {
		String pattern = Messages.getServerString(NLS_BLACKBOARD_READ_TIME);
		String message = NLS.bind(pattern, totalBlackboardReadTime);
		logInfo(message);
	}

	@Override
	public void logExportModelVersions(Map<String, String> exportModelVersions) {
		// A null or empty map logs nothing, not even the heading.
		if (exportModelVersions == null || exportModelVersions.size() == 0) {
			return;
		}
		String pattern = Messages.getServerString(NLS_MIGRATING_DATA);
		logExtraInfo(new StringBuilder(String.valueOf('\n')).append(pattern).toString());

		Set<Map.Entry<String, String>> entries = exportModelVersions.entrySet();
		// Each namespace URI is printed on its own tab-indented line together with the version
		// given in the map.
		for (Map.Entry<String, String> entry : entries) {
			String namespaceURI = entry.getKey();
			String version = entry.getValue();

			String message = NLS.bind(Messages.getServerString(NLS_NAMESPACE_URI_AND_VERSION_INFO), namespaceURI, version);
			logExtraInfo(new StringBuilder(String.valueOf('\t')).append(message).toString());
		}
	}

	@Override
	public void logMigrationHandlersUsed(Map<String, IMigrationHandler> namespaceURIToMigrationHandler,
			List<IMigrationHandler> bridgeMigrationHandlers, List<IDataMigrationHandler> dataMigrationHandlers) {
		// Prints a heading, then one indented line for each namespace handler, each bridge handler
		// and each data handler, then a blank line.
		logExtraInfo(new StringBuilder(String.valueOf('\n')).append(Messages.getServerString(NLS_REGISTERED_MIGRATION_HANDLERS)).toString());

		String pattern;
		String name;
		String message;

		if (namespaceURIToMigrationHandler != null) {
			Set<Map.Entry<String, IMigrationHandler>> entries = namespaceURIToMigrationHandler.entrySet();
			for (Map.Entry<String, IMigrationHandler> entry : entries) {
				String namespaceURI = entry.getKey();
				IMigrationHandler migrationHandler = entry.getValue();

				String version;

				// The current model version is shown only for namespaces the ComponentRegistry
				// accepts as valid components; others get the localized unknown-version text so
				// their line is still printed.
				boolean isValidComponent = ComponentRegistry.INSTANCE.isValidComponent(namespaceURI);
				if (isValidComponent) {
					version = ComponentRegistry.INSTANCE.getModelVersion(namespaceURI);
				} else {
					version = Messages.getServerString(NLS_MIGRATION_UNKNOWN_CURRENT_VERSION);
				}
				name = getName(migrationHandler);
				pattern = Messages.getServerString(NLS_MIGRATION_HANDLER_STAT);
				message = NLS.bind(pattern, namespaceURI, version, name);
				logExtraInfo(new StringBuilder(String.valueOf('\t')).append(message).toString());
			}
		}

		// A null list is skipped. Bridge handlers are printed in list order with their name only,
		// since they are not tied to a namespace.
		if (bridgeMigrationHandlers != null) {
			for (IMigrationHandler migrationHandler : bridgeMigrationHandlers) {
				name = getName(migrationHandler);
				pattern = Messages.getServerString(NLS_BRIDGE_MIGRATION_HANDLER_STAT);
				message = NLS.bind(pattern, name);
				logExtraInfo(new StringBuilder(String.valueOf('\t')).append(message).toString());
			}
		}

		// Data handlers are printed like bridge handlers, with a separate message pattern.
		if (dataMigrationHandlers != null) {
			for (IDataMigrationHandler migrationHandler : dataMigrationHandlers) {
				name = getName(migrationHandler);
				pattern = Messages.getServerString(NLS_DATA_MIGRATION_HANDLER_STAT);
				message = NLS.bind(pattern, name);
				logExtraInfo(new StringBuilder(String.valueOf('\t')).append(message).toString());
			}
		}

		// The blank line closes the handler block in the log.
		logExtraInfo(""); //$NON-NLS-1$
	}

	@Override
	public void fireBeginPreImportEvent(String namespaceURI) {
		// startPreImportTime is shared with fireBeginBridgePreImportEvent, so pre-imports are
		// timed one at a time; a begin before the previous end moves the start for both.
		startPreImportTime = now();

		// A null namespace stands for the generic pre-import handler, and the localized label
		// replaces it in the message.
		if (namespaceURI == null) {
			namespaceURI = Messages.getServerString(NLS_PRE_IMPORT_MIGRATION_HANDLER);
		}
		String message = NLS.bind(Messages.getServerString(NLS_RUNNING_PRE_IMPORT), namespaceURI);
		logInfo(message);
	}

	@Override
	public void fireEndPreImportEvent(String namespaceURI, IStatus status) {
		// status must not be null, since isOK is called on it. Every non-OK severity, warnings
		// included, counts as a pre-import error and is printed.
		if (!status.isOK()) {
			preImportErrorCount++;
			printStatus(status);
		}
		// The time is taken after printStatus, so printing a bad status is included in the
		// reported pre-import time.
		long preImportTime = now() - startPreImportTime;

		if (namespaceURI == null) {
			namespaceURI = Messages.getServerString(NLS_PRE_IMPORT_MIGRATION_HANDLER);
		}
		String message = NLS.bind(Messages.getServerString(NLS_PRE_IMPORT_STAT), namespaceURI, preImportTime);
		// The trailing newline leaves a blank line after each pre-import's timing.
		logExtraInfo(new StringBuilder(String.valueOf(message)).append('\n').toString());
	}

	@Override
	public void fireBeginBridgePreImportEvent(IMigrationHandler migrationHandler) {
		// Uses the same start field as fireBeginPreImportEvent, so bridge and namespace
		// pre-imports share one clock.
		startPreImportTime = now();

		String name = getName(migrationHandler);
		String message = NLS.bind(Messages.getServerString(NLS_RUNNING_PRE_IMPORT_FOR_NAMESPACE), name);
		logInfo(message);
	}

	@Override
	public void fireEndBridgePreImportEvent(IMigrationHandler migrationHandler, IStatus status) {
		// Counts any non-OK status, as for namespace pre-imports.
		if (!status.isOK()) {
			preImportErrorCount++;
			printStatus(status);
		}
		long preImportTime = now() - startPreImportTime;

		String name = getName(migrationHandler);
		String message = NLS.bind(Messages.getServerString(NLS_PRE_IMPORT_STAT), name, preImportTime);
		logExtraInfo(new StringBuilder(String.valueOf(message)).append('\n').toString());
	}

	@Override
	public void fireItemSkippedEvent(IDynamicItemHandle handle) {
		// Only counts the skipped state; the only message comes from logSkippedItemType when the
		// state's type is first seen.
		logSkippedItemType(handle);
	}

	private void logImportingItemsMessage(String itemType) {
		String message = NLS.bind(Messages.getServerString(NLS_IMPORTING_ITEMS_MESSAGE), itemType);
		logInfo(message);
		// Restarts the progress clock, so the periodic progress line in fireEndImportItemEvent is
		// measured from this type's start message.
		previousProgressLogTime = now();
	}

	/**
	 * Gets a name representing a value (state id or item id) associated with the item handle.
	 *
	 * @param handle Item handle
	 * @return The name of the item handle, or <code>null</code> if it has neither a state id nor an item id.
	 */
	private static final String handleName(IDynamicItemHandle handle) {
		// The state id is preferred over the item id, so each state of an item gets its own timing
		// entry. Only handles with no state id are keyed by item id, which all their states then
		// share.
		UUID uuid = handle.getStateId();
		if (uuid == null) {
			uuid = handle.getItemId();
		}
		if (uuid != null) {
			return uuid.getUuidValue();
		}
		// A null name is still a valid HashMap key, so all handles without ids share one timing
		// entry.
		return null;
	}

	@Override
	public synchronized void firePauseImportItemEvent(IDynamicItemHandle handle) {
		String name = handleName(handle);
		// Only handles with a begin entry are affected. The entry then holds the elapsed time up
		// to the pause instead of a start time, until fireResumeImportItemEvent rewrites it.
		if (beginItemImportStateTimeMap.containsKey(name)) {
			beginItemImportStateTimeMap.put(name, now() - beginItemImportStateTimeMap.get(name));
		}
	}

	@Override
	public synchronized void fireResumeImportItemEvent(IDynamicItemHandle handle) {
		String name = handleName(handle);
		// Rewrites the value stored by the pause, using the current time. A handle without an
		// entry is ignored.
		if (beginItemImportStateTimeMap.containsKey(name)) {
			beginItemImportStateTimeMap.put(name, now() + beginItemImportStateTimeMap.get(name));
		}
	}

	@Override
	public synchronized void fireEndImportItemEvent(IDynamicItemHandle handle) {
		// One timestamp serves the type duration, the state duration and the progress check, so
		// all three use the same end point.
		long now = now();

		// log item type
		logItemType(handle);

		// logItemType has already run, so the type's ItemTypeStat and progress list exist unless
		// the handle lacked a type name or item id. Counting comes before timing so the progress
		// line below already includes this item.
		String name = handleName(handle);
		long beginItemImportStateTime = 0L;
		// Without a begin entry the start stays 0, and the duration below equals now() itself.
		if (beginItemImportStateTimeMap.containsKey(name)) {
			beginItemImportStateTime = beginItemImportStateTimeMap.get(name);
		}

		// get stats for item type
		ItemTypeStat itemTypeStat = getImportItemTypeStat(handle, false);
		// A null stat, which happens when logItemType returned early, is read as zero items and
		// zero skipped items.
		long numberOfItemsForType = itemTypeStat == null ? 0L : itemTypeStat.getItemCount();
		long numberOfSkippedItemsForType = itemTypeStat == null ? 0L : itemTypeStat.getItemsSkippedCount();

		if (itemTypeStat != null) {
			String itemType = itemTypeStat.getItemTypeName();
			// A type begin time exists only if the type's first item had a begin entry when
			// logItemType created the stat; otherwise no duration is added for the type.
			if (beginItemImportTypeTimeMap.containsKey(itemType)) {
				long beginItemImportTypeTime = beginItemImportTypeTimeMap.get(itemType);
				long typeDuration = (now - beginItemImportTypeTime);
				itemTypeStat.setDuration(itemTypeStat.getDuration() + typeDuration);
			}
		}

		long duration = now - beginItemImportStateTime;
		String message;
		// Durations above 20000 go to the extra-info log with the threshold in the message, and
		// all others go to debug only. For example, 25000 logs the slow-state line, while exactly
		// 20000 stays at debug.
		if (duration > 20000L) {
			message = NLS.bind(Messages.getServerString(NLS_TIME_TO_IMPORT_ITEM_STATE), 20000L, name, duration);
			logExtraInfo(message);
		} else {
			// .. item state duration within threshold
			message = NLS.bind(Messages.getServerString(NLS_IMPORT_ITEM_STAT), name, duration);
			logDebug(message);
		}

		long logDuration = now - previousProgressLogTime;
		// At most one progress line per LOG_PERIOD. It shows the items of this type counted so far
		// plus its skipped-item count, and the clock restarts at this event's time.
		if (logDuration >= LOG_PERIOD) {
			String pattern = Messages.getServerString("ImportStats.ImportProgressWithoutTotalItems"); //$NON-NLS-1$
			message = NLS.bind(pattern, numberOfItemsForType + numberOfSkippedItemsForType);
			logInfo(message);
			previousProgressLogTime = now;
		}
	}

	private synchronized void logItemType(IDynamicItemHandle handle) {
		String itemType = handle.getTypeName();
		// Both a type name and an item id are needed, since they key the statistics and the
		// progress list; without either the state is not counted at all.
		if (itemType == null) {
			// item type is required
			return;
		}

		String itemId = handle.getItemId().getUuidValue();
		if (itemId == null) {
			// item id is required
			return;
		}

		// The stat and the progress list are checked separately, because importStatsMap is
		// replaced on each fireBeginImportEvent while importProgressMap is not. In a later run a
		// type can therefore already have a progress list but no stat.
		ItemTypeStat itemTypeStat = getImportItemTypeStat(handle, false);
		List<String> itemTypeProgress = getImportItemProgressStat(handle, false);

		// if first time for an item type, log the begin import message
		if (itemTypeStat == null) {
			itemTypeStat = getImportItemTypeStat(handle, true);
			String handleName = handleName(handle);
			// The first state of a new type sets the type's begin time from that state's begin
			// entry, when one was recorded.
			if (beginItemImportStateTimeMap.containsKey(handleName)) {
				beginItemImportTypeTimeMap.put(itemType, beginItemImportStateTimeMap.get(handleName));
			}
		}
		// The start message and a stat line for the new type are logged only when the progress
		// list is created, so at most once per namespace and type for the life of the instance.
		if (itemTypeProgress == null) {
			itemTypeProgress = getImportItemProgressStat(handle, true);
			logImportingItemsMessage(itemType);
			logImportItemTypeStat(itemTypeStat);
		}

		// Several states of one item share an item id, so the item is counted only on its first
		// state, while every state is counted below. Example: states A1 and A2 of item A plus B1
		// of item B give itemCount 2 and itemStatesCount 3.
		if (!itemTypeProgress.contains(itemId)) {
			itemTypeProgress.add(itemId);
			itemTypeStat.itemCount++;
			numberOfItems++;
		}

		numberOfItemStates++;
		itemTypeStat.itemStatesCount++;
	}

	private synchronized void logErrorItemType(IDynamicItemHandle handle) {
		String itemType = handle.getTypeName();
		// Follows the same guards and first-seen handling as logItemType, but a new type does not
		// get a stat line printed.
		if (itemType == null) {
			// item type is required
			return;
		}

		String itemId = handle.getItemId().getUuidValue();
		if (itemId == null) {
			// item id is required
			return;
		}

		ItemTypeStat itemTypeStat = getImportItemTypeStat(handle, false);
		List<String> itemTypeProgress = getImportItemProgressStat(handle, false);

		// if first time for an item type, log the begin import message
		if (itemTypeStat == null) {
			itemTypeStat = getImportItemTypeStat(handle, true);
			String handleName = handleName(handle);
			if (beginItemImportStateTimeMap.containsKey(handleName)) {
				beginItemImportTypeTimeMap.put(itemType, beginItemImportStateTimeMap.get(handleName));
			}
		}
		if (itemTypeProgress == null) {
			itemTypeProgress = getImportItemProgressStat(handle, true);
			logImportingItemsMessage(itemType);
		}

		// The progress list is shared with imported and skipped states. An item already counted
		// there is not counted again as an error item, and only its state error count grows.
		// Example: item A imported in state A1 that then fails in A2 adds 0 to numberOfErrorItems,
		// which isImportSuccessful checks, and 1 to itemStatesErrorCount.
		if (!itemTypeProgress.contains(itemId)) {
			itemTypeProgress.add(itemId);
			itemTypeStat.itemErrorCount++;
			numberOfErrorItems++;
		}

		itemTypeStat.itemStatesErrorCount++;
	}

	private synchronized void logSkippedItemType(IDynamicItemHandle handle) {
		String itemType = handle.getTypeName();
		// Uses the same guards and first-seen handling as logErrorItemType.
		if (itemType == null) {
			// item type is required
			return;
		}

		String itemId = handle.getItemId().getUuidValue();
		if (itemId == null) {
			// item id is required
			return;
		}

		ItemTypeStat itemTypeStat = getImportItemTypeStat(handle, false);
		List<String> itemTypeProgress = getImportItemProgressStat(handle, false);

		// if first time for an item type, log the begin import message
		if (itemTypeStat == null) {
			itemTypeStat = getImportItemTypeStat(handle, true);
			String handleName = handleName(handle);
			if (beginItemImportStateTimeMap.containsKey(handleName)) {
				beginItemImportTypeTimeMap.put(itemType, beginItemImportStateTimeMap.get(handleName));
			}
		}
		if (itemTypeProgress == null) {
			itemTypeProgress = getImportItemProgressStat(handle, true);
			logImportingItemsMessage(itemType);
		}

		// A skipped item new to the list raises itemCount and numberOfItems, the same totals as
		// imported items. The skip shows only in numberOfItemStatesSkipped and
		// itemStatesSkippedCount.
		if (!itemTypeProgress.contains(itemId)) {
			itemTypeProgress.add(itemId);

			itemTypeStat.itemCount++;
			numberOfItems++;
		}

		numberOfItemStatesSkipped++;
		itemTypeStat.itemStatesSkippedCount++;
	}

	/**
	 * Gets the type statistics for a specific type from the type statistics map. If it does not exist
	 * yet and the <code>create</code> flag is <code>true</code>, it will be created.
	 *
	 * @param handle the item handle whose namespace and type are looked up
	 * @param create whether to create missing statistics
	 * @return the type statistics, or <code>null</code> if missing and not created
	 */
	private synchronized ItemTypeStat getImportItemTypeStat(IDynamicItemHandle handle, boolean create) {
		// importStatsMap must already have been created by fireBeginImportEvent. A missing
		// namespace map is created even when create is false, so a plain lookup leaves an empty
		// map behind; only the ItemTypeStat itself depends on create.
		String itemType = handle.getTypeName();
		String namespaceURI = handle.getNamespaceURI();

		Map<String, ItemTypeStat> importStatsForPackage = importStatsMap.get(namespaceURI);
		if (importStatsForPackage == null) {
			importStatsForPackage = new HashMap<String, ItemTypeStat>(20);
			importStatsMap.put(namespaceURI, importStatsForPackage);
		}

		ItemTypeStat importItemTypeStat = importStatsForPackage.get(itemType);
		// A new stat knows its namespace and type, so summary code can print it without the map
		// keys.
		if (importItemTypeStat == null && create) {
			importItemTypeStat = new ItemTypeStat();
			importItemTypeStat.setItemTypePackage(namespaceURI);
			importItemTypeStat.setItemType(itemType);
			importStatsForPackage.put(itemType, importItemTypeStat);
		}
		return importItemTypeStat;
	}

	/**
	 * Gets a string list containing item IDs for a specific item type from the item type progress map.
	 * If it does not exist yet and the <code>create</code> flag is <code>true</code>, it will be created.
	 *
	 * @param handle the item handle whose namespace and type are looked up
	 * @param create whether to create a missing list
	 * @return the list of item IDs, or <code>null</code> if missing and not created
	 */
	private synchronized List<String> getImportItemProgressStat(IDynamicItemHandle handle, boolean create) {
		// Works like getImportItemTypeStat on importProgressMap. That map outlives each run, so
		// its lists keep every item id seen since the instance was created.
		String itemType = handle.getTypeName();
		String namespaceURI = handle.getNamespaceURI();

		Map<String, List<String>> packageProgress = importProgressMap.get(namespaceURI);
		if (packageProgress == null) {
			packageProgress = new HashMap<String, List<String>>(2000);
			importProgressMap.put(namespaceURI, packageProgress);
		}

		List<String> itemTypeProgress = packageProgress.get(itemType);
		if (itemTypeProgress == null && create) {
			itemTypeProgress = new ArrayList<String>(2000);
			packageProgress.put(itemType, itemTypeProgress);
		}

		return itemTypeProgress;
	}

	// Log stats for all item types processed
	private synchronized void logAllImportItemTypeStats() {
		// Prints every type's block grouped by namespace in HashMap order, which can differ
		// between runs.
		for (Map<String, ItemTypeStat> importStatsForPackage : importStatsMap.values()) {
			for (ItemTypeStat itemTypeStat : importStatsForPackage.values()) {
				logImportItemTypeStat(itemTypeStat);
			}
		}
	}

	private synchronized void logImportItemTypeStat(ItemTypeStat itemTypeStats) {
		// All counters are read first. The main line is always printed, the skipped line only when
		// skipped states exist, and the error line only when error states exist.
		long duration = itemTypeStats.getDuration();
		long itemCount = itemTypeStats.getItemCount();
		long itemStatesCount = itemTypeStats.getItemStatesCount();
		long itemsSkippedCount = itemTypeStats.getItemsSkippedCount();
		long itemStatesSkippedCount = itemTypeStats.getItemStatesSkippedCount();
		long itemErrorCount = itemTypeStats.getItemErrorCount();
		long itemStatesErrorCount = itemTypeStats.getItemStatesErrorCount();
		String typeName = itemTypeStats.getItemTypeName();

		String message = NLS.bind(Messages.getServerString(NLS_IMPORT_ITEM_STAT2), itemCount, typeName, itemStatesCount, duration);
		logExtraInfo(message);

		if (itemStatesSkippedCount != 0) {
			message = NLS.bind(Messages.getServerString(NLS_SKIPPED_ITEMS_AND_STATES), itemsSkippedCount, typeName, itemStatesSkippedCount);
			logExtraInfo(message);
		}

		if (itemStatesErrorCount != 0) {
			message = NLS.bind(Messages.getServerString(NLS_ERROR_IMPORTING_ITEM_STATES), itemErrorCount, typeName, itemStatesErrorCount);
			logExtraInfo(message);
		}

		// The average counts imported, skipped and failed states together and uses integer
		// division, guarded against zero states. Example: duration 1000 over 4 imported, 1 skipped
		// and 1 failed state gives 1000 / 6 = 166; with no states it prints 0.
		long totalNumberOfStates = itemStatesCount + itemStatesSkippedCount + itemStatesErrorCount;
		long timePerState = totalNumberOfStates > 0 ? duration / totalNumberOfStates : 0;
		message = NLS.bind(Messages.getServerString("_NoId.ImportStats.AverageTimeToProcessItemState"), timePerState); //$NON-NLS-1$
		logExtraInfo(message);

		logExtraInfo(""); //$NON-NLS-1$
	}

	@Override
	public void fireErrorInShouldImportEvent(IDynamicItemHandle handle, Exception exception) {
		// Counts the item as an error through logErrorItemType before logging, so it affects
		// isImportSuccessful when the item is new to its type's progress list.
		logErrorItemType(handle);
		String message = NLS.bind(Messages.getServerString(NLS_ERROR_INVOKING_MIGRATION_HANDLERS), handle);
		logError(message, exception);
	}

	@Override
	public void fireEndImportEvent() {
		// Prints the per-type blocks collected since the last fireBeginImportEvent.
		logAllImportItemTypeStats();
	}

	@Override
	public void fireBeginPostImport(String namespaceURI) {
		// startPostImportTime is shared with fireBeginBridgePostImport, so post-imports are timed
		// one at a time.
		startPostImportTime = now();

		if (namespaceURI == null) {
			namespaceURI = Messages.getServerString(NLS_POST_IMPORT_MIGRATION_HANDLER);
		}
		String message = NLS.bind(Messages.getServerString(NLS_RUNNING_POST_IMPORT_FOR_COMPONENT), namespaceURI);
		logInfo(message);
	}

	@Override
	public void fireEndPostImport(String namespaceURI, IStatus status) {
		// namespaceURI is passed on as given; unlike fireBeginPostImport, a null is not replaced
		// with the generic label.
		handleEndPostImport(namespaceURI, status);
	}

	@Override
	public void fireBeginBridgePostImport(IMigrationHandler migrationHandler) {
		startPostImportTime = now();

		String name = getName(migrationHandler);
		String message = NLS.bind(Messages.getServerString(NLS_RUNNING_POST_IMPORT), name);
		logInfo(message);
	}

	private void handleEndPostImport(String migrationHandlerName, IStatus status) {
		// A null status ends the call before anything is logged, so no timing line is written for
		// that post-import.
		if (status == null) {
			return;
		}
		if (!status.isOK()) {
			printStatus(status);

			// Warnings and other non-OK results are printed, but only ERROR severity raises
			// postImportErrorCount, unlike pre-imports, which count every non-OK status.
			if (status.getSeverity() == IStatus.ERROR) {
				postImportErrorCount++;
			}
		}

		long postImportTime = now() - startPostImportTime;
		String message = NLS.bind(Messages.getServerString(NLS_POST_IMPORT_HANDLER_STAT), migrationHandlerName, postImportTime);
		logExtraInfo(new StringBuilder(String.valueOf(message)).append('\n').toString());
	}

	@Override
	public void fireEndBridgePostImport(IMigrationHandler migrationHandler, IStatus status) {
		// The handler's name takes the namespace's place in the shared end-of-post-import
		// handling.
		String name = getName(migrationHandler);
		handleEndPostImport(name, status);
	}

	@Override
	public void fireBeginRebuildIndices() {
		logInfo(Messages.getServerString(NLS_REBUILDING_INDICES));
	}

	@Override
	public void fireEndRebuildIndices() {
		logExtraInfo(Messages.getServerString(NLS_END_REBUILDING_INDICES));
	}

	@Override
	public synchronized void fireEndMigrationEvent(boolean success) {
		// Overall totals since fireBeginImportEvent: items, states, total time, skipped states and
		// error items are bound in that order to the localized pattern.
		long duration = now() - startTime;
		String pattern = Messages.getServerString(NLS_ALL_ITEM_AND_ITEM_STATES);
		String message = NLS.bind(pattern, numberOfItems, numberOfItemStates, duration, numberOfItemStatesSkipped, numberOfErrorItems);
		logInfo(new StringBuilder(String.valueOf('\n')).append(message).toString());

		logTotalBlackboardWriteTime();
		logTotalBlackboardReadTime();

		// Lists each namespace and then its types with item and state counts. This goes to the
		// info log, while the per-type blocks from fireEndImportEvent go to the extra-info log.
		for (Map.Entry<String, Map<String, ItemTypeStat>> entry : importStatsMap.entrySet()) {
			String namespaceURI = entry.getKey();
			logInfo(namespaceURI);

			Map<String, ItemTypeStat> importStatsForType = entry.getValue();
			if (importStatsForType != null) {
				for (Map.Entry<String, ItemTypeStat> innerEntry : importStatsForType.entrySet()) {
					String itemTypeName = innerEntry.getKey();
					ItemTypeStat importTypeStats = innerEntry.getValue();

					String message2 = NLS.bind(Messages.getServerString(NLS_ITEM_TYPE_STAT), itemTypeName, importTypeStats.getItemCount(), importTypeStats.getItemStatesCount());
					logInfo(new StringBuilder(String.valueOf('\t')).append(message2).toString());
				}
			}
		}

		logInfo(""); //$NON-NLS-1$

		// success comes from the caller and is not taken from isImportSuccessful.
		if (success) {
			logInfo(Messages.getServerString(NLS_MIGRATION_COMPLETED_SUCESSFULLY));
		} else {
			logInfo(""); //$NON-NLS-1$
			logInfo("##############################################################################################"); //$NON-NLS-1$
			logInfo(new StringBuilder("                                ").append(Messages.getServerString(NLS_MIGRATION_COMPLETED_WITH_ERRORS_TITLE)).toString()); //$NON-NLS-1$
			// The log file path is added only when the system property is set. It is made absolute
			// so the message gives a full path even when the setting is relative.
			String logFile = System.getProperty("com.ibm.team.repotools.rcp.logFile"); //$NON-NLS-1$
			message = Messages.getServerString(NLS_MIGRATION_COMPLETED_WITH_ERRORS);
			if (logFile != null) {
				File file = new File(logFile);
				String logFilePath = file.getAbsolutePath();
				pattern = Messages.getServerString(NLS_MIGRATION_COMPLETED_WITH_ERRORS_SEE_LOG_FILE_FOR_DETAILS);
				message = NLS.bind(pattern, message, logFilePath);
			}
			logInfo(message);
			logInfo("##############################################################################################"); //$NON-NLS-1$
		}
	}

	@Override
	public void fireEndReplaceContribReferenceEvent(long replaceObsoleteContribRefTime) {
		// The time is measured by the caller and only formatted here.
		String message = NLS.bind(Messages.getServerString(NLS_REPLACE_INVALID_CONTRIB_REFERENCE), replaceObsoleteContribRefTime);
		logExtraInfo(message);
	}

	@Override
	public void fireItemTruncated(IItem item, String errorMessage) {
		// Only the truncated item's id is reported, together with the caller's message.
		Object value = item.getItemId().getUuidValue();

		String message = NLS.bind(Messages.getServerString(NLS_TRUNCATED_ITEM), value, errorMessage);
		logExtraInfo(message);
	}

	@Override
	public void fireBeginDeletingMigrationDataStore() {
		// Paired with fireEndDeletingMigrationDataStore, which measures from this start.
		deleteMigrationDataStoreStartTime = now();
		logInfo(new StringBuilder(String.valueOf('\n')).append(Messages.getServerString(NLS_DELETING_MIGRATION_DATA_STORE)).toString());
	}

	@Override
	public void fireEndDeletingMigrationDataStore() {
		// A missing begin leaves the start at 0, and the duration then equals now() itself.
		long duration = now() - deleteMigrationDataStoreStartTime;
		String message = NLS.bind(Messages.getServerString(NLS_DELETED_MIGRATION_DATA_STORE), duration);
		logExtraInfo(message);
	}

	@Override
	public void fireBeginVerifyingRepository() {
		logInfo(Messages.getServerString(NLS_VERIFYING_REPOSITORY_CONTENTS));
	}

	@Override
	public void logErrorStartingMigrationHandler(IMigrationHandler migrationHandler, Exception exception) {
		// Each failed start adds one for either kind of handler.
		// getStartMigrationHandlerErrorCount and isImportSuccessful read this shared count.
		startMigrationHandlerErrorCount++;
		String name = getName(migrationHandler);
		String message = NLS.bind(Messages.getServerString(NLS_ERROR_STARTING_MIGRATION_HANDLER), name);
		logError(message, exception);
	}

	@Override
	public void logErrorStartingDataMigrationHandler(IDataMigrationHandler migrationHandler, Exception exception) {
		// Shares the counter with regular migration handler failures, so the two kinds cannot be
		// told apart from the count.
		startMigrationHandlerErrorCount++;
		String name = getName(migrationHandler);
		String message = NLS.bind(Messages.getServerString(NLS_ERROR_STARTING_DATA_MIGRATION_HANDLER), name);
		logError(message, exception);

	}

	@Override
	public void firePossibleSchemaChange(String message) {
		logExtraInfo(message);
	}

	@Override
	public void fireCannotReadArchiveError(String archiveFilePath, Exception exception) {
		// The archive path itself is the log message. No counter changes, so this error alone does
		// not make isImportSuccessful false.
		logError(archiveFilePath, exception);
	}

	@Override
	public void fireImportItemError(IDynamicItemHandle handle, Exception exception) {
		// Counts the failed state through logErrorItemType, then logs the handle's text as the
		// message.
		logErrorItemType(handle);
		logError(handle.toString(), exception);
	}

	@Override
	public void fireErrorDeletingItem(IDynamicItemHandle handle, Exception exception) {
		// Deletion failures are counted as item errors in the same way as import failures.
		logErrorItemType(handle);
		logError(handle.toString(), exception);
	}

	@Override
	public void fireImportRepositoryMetadataError(Exception exception) {
		logError(Messages.getServerString(NLS_ERROR_LOADING_REPOSITORY_METADATA), exception);
	}

	@Override
	public void fireMarshallingError(String errorMessage, Exception exception) {
		logError(errorMessage, exception);
	}

	@Override
	public void fireMigrationHandlerError(String message, Exception exception) {
		// Logs the caller's message and the localized handler-error line as two entries. Nothing
		// is counted.
		logError(message);
		logError(Messages.getServerString(NLS_ERROR_RUNNING_MIGRATION_HANDLER), exception);
	}

	@Override
	public void fireInitializeMappingError(String message, Exception exception) {
		// Unlike fireMigrationHandlerError, this raises initializeMappingErrorCount, which
		// isImportSuccessful checks.
		initializeMappingErrorCount++;
		logError(message);
		logError(Messages.getServerString(NLS_ERROR_RUNNING_MIGRATION_HANDLER), exception);
	}

	@Override
	public void fireRebuildIndexError(Exception exception) {
		// A flag rather than a count, so any number of failures gives the same result from
		// hasErrorRebuildIndices.
		rebuildIndexError = true;
		logError(Messages.getServerString(NLS_ERROR_REBUILDING_INDEX), exception);
	}

	@Override
	public void fireIllegalImportedVersionError(String errorMessage) {
		logError(errorMessage);
	}

	@Override
	public void fireRetrieveContentError(String contentId, Exception exception) {
		logError(contentId, exception);
	}

	@Override
	public void fireErrorImportingDeferredItem(IDynamicItemHandle handle, Exception exception) {
		// Counted apart from item errors. Deferred item failures do not pass through
		// logErrorItemType, so they do not appear in the per-type error lines.
		deferredItemErrorCount++;
		logError(handle.toString(), exception);
	}

	@Override
	public void fireErrorProcessingDeferredItems(Exception exception) {
		// Failures of the deferred processing as a whole, kept apart from failures of single
		// deferred items.
		deferredItemProcessingErrorCount++;
		logError(Messages.getServerString(NLS_ERROR_PROCESSING_DEFERRED_ITEMS), exception);
	}

	@Override
	public void fireRemovingMigrationDataStoreError(Exception exception) {
		logError(Messages.getServerString(NLS_ERROR_REMOVING_MIGRATION_DATA_STORE_TABLES), exception);
	}

	@Override
	public void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e) {
		logError(Messages.getServerString(NLS_ERROR_PROCESSING_ITEM_TYPES), e);
	}

	@Override
	public void fireBeginImportingDeferredItems() {
		logInfo(""); //$NON-NLS-1$
		logInfo(Messages.getServerString(NLS_IMPORTING_DEFERRED_ITEMS));
	}

	@Override
	public void fireBeginImportingDeferredItemsForItemType(String itemTypeName) {
		// A single start field, so deferred imports are timed one item type at a time; each end
		// measures from the latest begin.
		beginImportingDeferredItemsForTypeTime = now();

		String pattern = Messages.getServerString("_NoId.ImportStats.ImportingDeferredItemsForType"); //$NON-NLS-1$
		String message = NLS.bind(pattern, itemTypeName);
		logInfo(message);
	}

	@Override
	public void fireEndImportingDeferredItemsForItemType(String itemTypeName) {
		long duration = now() - beginImportingDeferredItemsForTypeTime;
		String pattern = Messages.getServerString(NLS_FINISHED_IMPORTING_DEFERRED_ITEMS_ITEM_TYPE);
		String message = NLS.bind(pattern, itemTypeName, duration);
		logExtraInfo(message);
	}

	@Override
	public void fireEndImportingDeferredItems() {
		String message = Messages.getServerString(NLS_FINISHED_IMPORTING_DEFERRED_ITEMS);
		logExtraInfo(new StringBuilder(String.valueOf(message)).append('\n').toString());
	}

	@Override
	public void fireInvalidContributorReference(String message) {
		logExtraInfo(message);
	}

	@Override
	public void fireDataMigrationHandlerForComponentNotPresentError(String componentId, String exportFileName) {
		// A missing handler here counts as a raw data error and makes isImportSuccessful false.
		// The warn variant below logs at debug level and counts only warnings, which
		// isImportSuccessful ignores.
		numberofRawDataImportErrors++;
		String message = NLS.bind(Messages.getServerString(NLS_DATA_MIGRATION_HANDLER_NOT_REGISTERED), componentId);
		logError(message);
	}

	@Override
	public void fireDataMigrationHandlerForComponentNotPresentWarn(String componentId, String exportFileName) {
		// exportFileName is accepted but not used in the message.
		numberofRawDataImportWarnings++;
		String message = NLS.bind(Messages.getServerString("ImportStats.DataMigrationHandlerNotRegisteredWarn"), componentId);
		logDebug(message);
	}

	@Override
	public void fireBeginImportingData(String componentId, String exportFileName) {
		// Paired with fireEndImportingData; one start field serves every component's data import.
		importDataStartTime = now();

		String message = NLS.bind(Messages.getServerString(NLS_IMPORTING_DATA), componentId, exportFileName);
		logInfo(new StringBuilder(String.valueOf('\n')).append(message).toString());
	}

	@Override
	public void fireEndImportingData(String componentId, String exportFileName) {
		// Each end overwrites importDataDuration, so it holds only the last data import's time.
		importDataDuration = now() - importDataStartTime;

		String message = NLS.bind(Messages.getServerString(NLS_IMPORT_ITEM_STAT_WITH_TIME), componentId, exportFileName, importDataDuration);
		logExtraInfo(message);
	}

	@Override
	public void fireErrorImportingRawDataEvent(Exception exception) {
		// Shares the raw data error count with the missing-handler error; resetRawDataErrorCount
		// clears both kinds.
		numberofRawDataImportErrors++;
		logError(Messages.getServerString(NLS_ERROR_IMPORTING_RAW_DATA), exception);
	}

	@Override
	public void firePrematureEndOfFileFoundErrorEvent(String tarFileName) {
		// The tar file name fills the localized invalid-tar pattern. No counter changes.
		String pattern = Messages.getServerString("ImportStats.InvalidTarFile"); //$NON-NLS-1$
		String message = NLS.bind(pattern, tarFileName);
		logError(message);
	}

	@Override
	public void fireBeginPostProcessChangeEvents() {
		startPostProcessChangeEventsTime = now();
		logInfo(Messages.getServerString(NLS_RUNNING_POST_PROCESS_CHANGE_EVENTS));
	}

	@Override
	public void fireErrorPostProcessingChangeEvents(String message, Throwable throwable) {
		// Both overloads raise the same counter, with or without a throwable.
		postProcessingChangeEventErrors++;
		logError(message, throwable);
	}

	@Override
	public void fireErrorPostProcessingChangeEvents(String message) {
		postProcessingChangeEventErrors++;
		logError(message);
	}

	@Override
	public void fireEndPostProcessChangeEvents() {
		// postProcessChangeEventsDuration keeps the last measured time after it is logged.
		postProcessChangeEventsDuration = now() - startPostProcessChangeEventsTime;
		String message = NLS.bind(Messages.getServerString(NLS_TIME_TO_POST_PROCESS_CHANGE_EVENTS), postProcessChangeEventsDuration);
		logExtraInfo(message);
	}

	@Override
	public void fireVerifierInfoMessage(String message) {
		// Verifier messages are indented with a tab and logged at info level as given.
		logInfo(new StringBuilder("\t").append(message).toString()); //$NON-NLS-1$
	}

	@Override
	public void fireBeginUpdateStats() {
		updateStatsStartTime = now();
		logExtraInfo(Messages.getServerString("_NoId.ImportStats.UpdatingDBStats")); //$NON-NLS-1$
	}

	@Override
	public void fireEndUpdateStats() {
		// Measured from fireBeginUpdateStats; the result stays in updateStatsDuration after
		// logging.
		updateStatsDuration = now() - updateStatsStartTime;
		String message = NLS.bind(Messages.getServerString("_NoId.ImportStats.UpdatedDBStats"), updateStatsDuration); //$NON-NLS-1$
		logExtraInfo(message);
	}

	@Override
	public void fireErrorUpdatingStats(Throwable throwable) {
		// Failures to update database statistics are only logged and do not affect
		// isImportSuccessful.
		logError(Messages.getServerString("ImportStats.ErrorUpdatingDBStats"), throwable); //$NON-NLS-1$
	}

	/**
	 * Gets the total number of items that had an error while being imported (synchronized).
	 *
	 * @return the number of error items or <code>0</code>
	 */
	public synchronized long getImportItemErrorCount() {
		// Synchronized because logErrorItemType, which updates this count, runs under the same
		// lock.
		return numberOfErrorItems;
	}

	/**
	 * Gets the number of errors while starting migration handlers.
	 *
	 * @return the number of migration handler errors or <code>0</code>
	 */
	public long getStartMigrationHandlerErrorCount() {
		return startMigrationHandlerErrorCount;
	}

	/**
	 * Gets the number of errors while initializing migration handler mapping.
	 *
	 * @return the number of migration handler errors or <code>0</code>
	 */
	public long getInitializeMappingErrorCount() {
		return initializeMappingErrorCount;
	}

	/**
	 * Gets the number of errors while running pre-import migration handlers.
	 *
	 * @return the number of pre-import migration handler errors or <code>0</code>
	 */
	public long getPreImportErrorCount() {
		return preImportErrorCount;
	}

	/**
	 * Gets the number of errors while running post-import migration handlers.
	 *
	 * @return the number of post-import migration handler errors or <code>0</code>
	 */
	public long getPostImportErrorCount() {
		return postImportErrorCount;
	}

	/**
	 * Gets whether an error was reported while rebuilding an index.
	 *
	 * @return <code>true</code> if there were errors rebuilding an index, <code>false</code> otherwise
	 */
	public boolean hasErrorRebuildIndices() {
		return rebuildIndexError;
	}

	/**
	 * Gets the number of errors while processing deferred items (not errors importing deferred items).
	 *
	 * @return number of processing errors
	 */
	public long getDeferredItemProcessingErrorCount() {
		return deferredItemProcessingErrorCount;
	}

	/**
	 * Gets the number of errors while importing deferred items (not the errors processing deferred items).
	 *
	 * @return number of importing deferred items errors
	 */
	public long getDeferredItemErrorCount() {
		return deferredItemErrorCount;
	}

	public void resetRawDataErrorCount() {
		// Clears only the raw data error count. Raw data warnings and every other counter keep
		// their values.
		this.numberofRawDataImportErrors = 0L;
	}

	public long getRawDataErrorCount() {
		return this.numberofRawDataImportErrors;
	}

	public long getRawDataWarnCount() {
		return this.numberofRawDataImportWarnings;
	}

	public long getPostProcessChangeEventsErrorCount() {
		return this.postProcessingChangeEventErrors;
	}

	public boolean isImportSuccessful() {
		// Success needs every error counter at zero and no index rebuild failure. Raw data
		// warnings, skipped states and errors that are only logged, such as unreadable archives,
		// are not checked. Example: one pre-import warning makes preImportErrorCount 1 and the
		// result false, while a post-import warning leaves it true.
		long startMigrationHandlerErrors = getStartMigrationHandlerErrorCount();
		long initializeMappingErrors = getInitializeMappingErrorCount();
		long errorCount = getImportItemErrorCount();
		long preImportErrors = getPreImportErrorCount();
		long postImportErrors = getPostImportErrorCount();
		long deferredItemErrors = getDeferredItemErrorCount();
		long deferredItemProcessingErrors = getDeferredItemProcessingErrorCount();
		long rawDataErrorCount = getRawDataErrorCount();
		long postProcessChangeEventError = getPostProcessChangeEventsErrorCount();
		boolean isRebuildIndexError = hasErrorRebuildIndices();
		boolean success = startMigrationHandlerErrors == 0L && initializeMappingErrors == 0L && errorCount == 0L
				&& preImportErrors == 0L && postImportErrors == 0L && deferredItemErrors == 0L && deferredItemProcessingErrors == 0L
				&& rawDataErrorCount == 0L && postProcessChangeEventError == 0L && isRebuildIndexError == false;
		return success;
	}
}
