/*
 * Collects statistics for a repository import and logs its progress as a single shared listener
 * that the import code notifies through fire and log methods. Each message is looked up by key
 * through Messages, filled in with NLS.bind and written at info, extra-info, debug or error level.
 * Imported and skipped item states are grouped into runs of one item type; when the type changes,
 * the finished run is stored per namespace URI and logged, and fireEndMigrationEvent prints the
 * totals. fireBeginImportEvent must run before any item event, because it creates the map that the
 * per-type flush writes into, and each begin/end pair shares one start-time field.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Singleton listener whose counters and "current type" fields are shared by every event method, so
 * events from one import must arrive in order on one logical stream; begin/end pairs of the same
 * kind must not overlap, since each kind keeps only one start time.
 */
public class ImportStats extends AbstractMigrationEventListener {

    /**
     * Keys passed to Messages.getServerString; each message's placeholders are filled positionally
     * by NLS.bind from the Object arrays built in the methods below, so changing an argument order
     * means changing the localized text as well.
     */
    private static final String NLS_ALL_ITEM_AND_ITEM_STATES = "_NoId.ImportStats.AllItemAndItemStates"; //$NON-NLS-1$
    private static final String NLS_BRIDGE_MIGRATION_HANDLER_STAT = "_NoId.ImportStats.BridgeMigrationHandlerStat"; //$NON-NLS-1$
    private static final String NLS_DATA_MIGRATION_HANDLER_NOT_REGISTERED = "ImportStats.DataMigrationHandlerNotRegistered"; //$NON-NLS-1$
    private static final String NLS_DATA_MIGRATION_HANDLER_STAT = "_NoId.ImportStats.DataMigrationHandlerStat"; //$NON-NLS-1$
    private static final String NLS_DELETED_MIGRATION_DATA_STORE = "_NoId.ImportStats.DeletedMigrationDataStore"; //$NON-NLS-1$
    private static final String NLS_DELETING_MIGRATION_DATA_STORE = "_NoId.ImportStats.DeletingMigrationDataStore"; //$NON-NLS-1$
    private static final String NLS_END_REBUILDING_INDICES = "_NoId.ImportStats.EndRebuildingIndices"; //$NON-NLS-1$
    private static final String NLS_ERROR_IMPORTING_ITEM_STATES = "ImportStats.ErrorImportingItemStates"; //$NON-NLS-1$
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
    
    /**
     * Created at class initialization; the private constructor makes this the only instance, so
     * its statistics build up over every import run in the same JVM.
     */
    public static final ImportStats INSTANCE = new ImportStats();
    
    // namespaceURI -> ItemType -> ImportTypeStats
    private Map<String,Map<String,ItemTypeStat>> importStatsMap;
    /**
     * Totals for the whole migration. None of these counters is reset by fireBeginImportEvent, so
     * a second import in the same JVM adds onto the first import's numbers.
     */
    private long numberOfItems = 0;
    private long numberOfItemStates = 0;
    private long numberOfItemsSkipped = 0;
    private long numberOfItemStatesSkipped = 0;
    private long importItemErrorCount = 0;
    private long deferredItemErrorCount = 0;
    private long deferredItemProcessingErrorCount = 0;
    private long preImportErrorCount= 0;
    private long postImportErrorCount = 0;
    /**
     * Counters for the item type currently being processed; logItemType and logSkippedItemType
     * reset them when the type changes, after processEndImportItemTypeEvent has copied them into
     * an ItemTypeStat.
     */
    private long numberOfItemStatesForType = 0; 
    private long numberOfItemsForType = 0; 
    private long numberOfSkippedItemsForType = 0; 
    private long numberOfSkippedItemStatesForType = 0; 
    private long numberOfItemStatesErrorForType = 0; 
    /**
     * Timestamps taken with now(); each duration in the messages is now() minus one of these, so a
     * duration is only meaningful once the matching begin event has set the field.
     */
    private long startTime;
    private long beginItemTypeImportTime = 0;
    private long beginItemImportStateTime = 0;
    private long startPreImportTime = 0;
    private long startPostImportTime = 0;
    
    /**
     * Type and item of the last state seen, whether imported or skipped; these let consecutive
     * states of one item be counted as a single item and detect where one type's run ends.
     */
    private String currentImportNamespaceURI = null;
    private String currentImportItemType = null;
    private String currentImportItemId = null;
    /**
     * Set by fireRebuildIndexError and never cleared, so once set it stays true for later imports
     * in the same JVM.
     */
    private boolean rebuildIndexError = false;
    private long readTarStartTime = 0;
    /**
     * Counted by fireErrorImportingRawDataEvent and
     * fireDataMigrationHandlerForComponentNotPresentError, and read through getRawDataErrorCount.
     */
    private long numberofRawDataImportErrors = 0;
    private long importDataStartTime = 0;
    private long deleteMigrationDataStoreStartTime = 0;
   
    /**
     * Registers the singleton with the Eclipse platform log, which requires the inherited listener
     * type to implement ILogListener; this runs once, when INSTANCE is created.
     */
    private ImportStats() {
        Platform.addLogListener(this);
    }

    
    /**
     * Starts an import: it replaces the per-namespace statistics map, which
     * processEndImportItemTypeEvent and fireEndMigrationEvent need to be non-null, and sets both
     * the overall start time and the start of the first item-type run.
     */
    public void fireBeginImportEvent(String archivePathName) {
        this.importStatsMap = new HashMap<String, Map<String,ItemTypeStat>>(20);
        startTime = now();
        beginItemTypeImportTime = now();
        String message = Messages.getServerString(NLS_IMPORTING_CONTENTS_INTO_REPO); 
        message = NLS.bind(message, new Object[] { archivePathName });
        this.logExtraInfo(message);
    }

    /**
     * Only records the start time; fireEndImportItemEvent measures the state's import duration
     * against it.
     */
    public void fireBeginImportItemEvent(IDynamicItemHandle itemHandle) {
        this.beginItemImportStateTime = now();
    }

    /**
     * The leading newline sets each archive read apart from earlier output in the log.
     */
    public void fireBeginReadTarEvent(String tarFilePath) {
        this.readTarStartTime = now();
        String message = Messages.getServerString(NLS_READING_TAR_FILE);
        message = NLS.bind(message, new Object[] {tarFilePath});
        this.logInfo("\n" + message); //$NON-NLS-1$
    }

    /**
     * Logs the failure with its exception but does not add to any error counter, so it does not
     * show up in the getters below.
     */
    public void fireReadTarErrorEvent(String tarFileName, Exception e) {
        String message = Messages.getServerString(NLS_ERROR_READING_FILE);
        message = NLS.bind(message, new Object[] {tarFileName});
        this.logError(message, e);
    }

    /**
     * The elapsed time since fireBeginReadTarEvent is passed as a long argument to the message.
     */
    public void fireEndReadTarEvent(String tarFileName) {
        long timeToReadTar = now() - this.readTarStartTime;
        String message = Messages.getServerString(NLS_TIME_TO_READ_TAR_FILE);
        message = NLS.bind(message, new Object[] {tarFileName, timeToReadTar});
        this.logExtraInfo(message);
    }

    /**
     * Lists each exported namespace URI with its model version. A null or empty map returns
     * without logging anything, not even the header.
     */
    public void logExportModelVersions(Map<String, String> exportModelVersions) {
        if (exportModelVersions==null || exportModelVersions.size()==0) {
            return;
        }
        String message = Messages.getServerString(NLS_MIGRATING_DATA); 
        this.logExtraInfo("\n" + message); //$NON-NLS-1$
        // Copying the keys into a TreeSet prints the namespaces in natural string order, which
        // keeps the log stable from run to run; with natural ordering, a null key would make
        // TreeSet throw.
        Set<String> namespaceURIs = new TreeSet<String>(exportModelVersions.keySet());
        Iterator<String> namespaceURIItr = namespaceURIs.iterator();
        String namespaceURI = null;
        String version = null;
        while (namespaceURIItr.hasNext()) {
            namespaceURI = namespaceURIItr.next();
            version = exportModelVersions.get(namespaceURI);
            message = Messages.getServerString(NLS_NAMESPACE_URI_AND_VERSION_INFO); 
            message = NLS.bind(message, new Object[] { namespaceURI, version });
            this.logExtraInfo("\t" + message); //$NON-NLS-1$
        }
        
    }


    /**
     * Logs the header, then one line for each namespace handler, bridge handler and data migration
     * handler. Each of the three collections may be null independently, and a null one is simply
     * left out.
     */
    public void logMigrationHandlersUsed(Map<String, IMigrationHandler> namespaceURIToMigrationHandler,
            List<IMigrationHandler> bridgeMigrationHandlers, List<IDataMigrationHandler> dataMigrationHandlers) {
        this.logExtraInfo("\n" + Messages.getServerString(NLS_REGISTERED_MIGRATION_HANDLERS)); //$NON-NLS-1$
        if (namespaceURIToMigrationHandler!=null) {
            // Sorted like logExportModelVersions so handler lines appear in namespace order.
            Set<String> namespaceURIs = new TreeSet<String>(namespaceURIToMigrationHandler.keySet());
            Iterator<String> namespaceURIItr = namespaceURIs.iterator();
            String namespaceURI = null;
            IMigrationHandler migrationHandler = null;
            String version = null;
            String migrationHandlerName = null;
            while (namespaceURIItr.hasNext()) {
                namespaceURI = namespaceURIItr.next();
                migrationHandler = namespaceURIToMigrationHandler.get(namespaceURI);
                // The version shown comes from the component registry of the running server, not
                // from the archive, so it can be set next to the export versions that
                // logExportModelVersions logs.
                version = ComponentRegistry.INSTANCE.getModelVersion(namespaceURI);
                migrationHandlerName = getName(migrationHandler);
                String message = Messages.getServerString(NLS_MIGRATION_HANDLER_STAT); 
                message = NLS.bind(message, new Object[] {namespaceURI, version, migrationHandlerName});
                this.logExtraInfo("\t" + message);             //$NON-NLS-1$
    
            }
        }
        if (bridgeMigrationHandlers!=null) {
            Iterator<IMigrationHandler> bridgeMigrationHandlerItr = bridgeMigrationHandlers.iterator();
            while (bridgeMigrationHandlerItr.hasNext()) {
                IMigrationHandler bridgeMigrationHandler = bridgeMigrationHandlerItr.next();
                String bridgeMigrationHandlerType = getName(bridgeMigrationHandler);
                String message = Messages.getServerString(NLS_BRIDGE_MIGRATION_HANDLER_STAT);
                message = NLS.bind(message, new Object[] {bridgeMigrationHandlerType});
                this.logExtraInfo("\t" + message); //$NON-NLS-1$
            }
        }
        if (dataMigrationHandlers!=null) {
            Iterator<IDataMigrationHandler> itr = dataMigrationHandlers.iterator();
            while (itr.hasNext()) {
                IDataMigrationHandler handler = itr.next();
                String handlerName = getName(handler);
                String message = Messages.getServerString(NLS_DATA_MIGRATION_HANDLER_STAT);
                message = NLS.bind(message, new Object[] {handlerName});
                this.logExtraInfo("\t" + message);                 //$NON-NLS-1$
            }
        }
        // The empty entry ends the handler block with a blank line.
        this.logExtraInfo(""); //$NON-NLS-1$
    }


    /**
     * A null namespace means a handler not tied to one model, and the localized pre-import label
     * is shown in its place. The start time set here is shared with fireBeginBridgePreImportEvent.
     */
    public void fireBeginPreImportEvent(String modelNamespaceURI) {
        startPreImportTime = now();
        if (modelNamespaceURI == null) {
            modelNamespaceURI = Messages.getServerString(NLS_PRE_IMPORT_MIGRATION_HANDLER);
        } 
        String message = Messages.getServerString(NLS_RUNNING_PRE_IMPORT); 
        message = NLS.bind(message, new Object[] { modelNamespaceURI });
        this.logInfo(message);
    }

    /**
     * status must be non-null. A status that is not OK adds to preImportErrorCount, which
     * getPreImportErrorCount reports, and is passed to printStatus before the timing line is
     * written.
     */
    public void fireEndPreImportEvent(String modelNamespaceURI, IStatus status) {
        if (!status.isOK()) {
            this.preImportErrorCount++;
            this.printStatus(status);
        }
        // Measured from the latest begin call of either pre-import kind, since both share
        // startPreImportTime.
        long postImportDuration = now() - startPreImportTime;
        if (modelNamespaceURI == null) {
            modelNamespaceURI = Messages.getServerString(NLS_PRE_IMPORT_MIGRATION_HANDLER);
        }
        String message = Messages.getServerString(NLS_PRE_IMPORT_STAT); 
        message = NLS.bind(message, new Object[] {modelNamespaceURI, postImportDuration});
        this.logExtraInfo(message + '\n');
        
    }


    /**
     * Bridge form of the pre-import start; the handler's name takes the place of the namespace URI
     * in the message.
     */
    public void fireBeginBridgePreImportEvent(IMigrationHandler migrationHandler) {
        startPreImportTime = now();
        String migrationHandlerName = getName(migrationHandler);
        String message = Messages.getServerString(NLS_RUNNING_PRE_IMPORT_FOR_NAMESPACE); 
        message = NLS.bind(message, new Object[] { migrationHandlerName });
        this.logInfo(message);
    }


    /**
     * Same error counting and timing as fireEndPreImportEvent, but the message is labelled with
     * the handler's name.
     */
    public void fireEndBridgePreImportEvent(IMigrationHandler migrationHandler, IStatus status) {
        if (!status.isOK()) {
            this.preImportErrorCount++;
            this.printStatus(status);
        }
        long postImportDuration = now() - startPreImportTime;
        String migrationHandlerName = getName(migrationHandler);
        String message = Messages.getServerString(NLS_PRE_IMPORT_STAT); 
        message = NLS.bind(message, new Object[] {migrationHandlerName, postImportDuration});
        this.logExtraInfo(message + '\n');
        
    }


    /**
     * Skipped states go through the same type-run tracking as imported ones, so a skipped state
     * can end the current type run and start a new one.
     */
    public void fireItemSkippedEvent(IDynamicItemHandle handle) {
        this.logSkippedItemType(handle);
    }
    
    /**
     * Works like logItemType, but updates the skipped counters. A state with a null type name or
     * null item UUID is ignored and counted nowhere.
     */
    private void logSkippedItemType(IDynamicItemHandle handle) {
        String handleItemType = handle.getTypeName();
        if (handleItemType == null) {
            return;
        }
        
        String handleItemId = handle.getItemId().getUuidValue();
        if (handleItemId == null) {
            return;
        }
        

        // Each skipped state is counted in the total even when it belongs to an item already seen.
        numberOfItemStatesSkipped++;
        // Same type and same item: only the per-type skipped state count grows. Same type, new
        // item: the skipped item totals grow too. This counts an item once only when its states
        // arrive one after another; if they are interleaved with other items, the item is counted
        // again.
        if (handleItemType.equals(this.currentImportItemType)) { // No state change so far
            if (handleItemId.equals(this.currentImportItemId)) { // Item state for same item
                this.numberOfSkippedItemStatesForType++;
                return;
            }
            // Because this field is shared with logItemType, an imported state of the same item
            // that follows this one is taken as another state of a known item and does not raise
            // numberOfItems.
            this.currentImportItemId = handleItemId;
            this.numberOfItemsSkipped++;
            this.numberOfSkippedItemsForType++;
            this.numberOfSkippedItemStatesForType++;
            return;
        }
        
        // A new type was found, so the previous run is stored and logged first, while the per-type
        // counters still hold its numbers. Nothing is stored when this is the first state seen.
        if (this.currentImportItemType != null) {
            this.processEndImportItemTypeEvent();
        }
        this.currentImportNamespaceURI = handle.getNamespaceURI();
        this.currentImportItemType = handleItemType;
        // The new run starts with this skipped state: no imported items or states yet, and one
        // skipped item with one skipped state.
        this.numberOfItemsSkipped++;
        this.numberOfItemsForType = 0;
        this.numberOfItemStatesForType = 0;
        this.numberOfItemStatesErrorForType = 0;
        this.numberOfSkippedItemsForType = 1;
        this.numberOfSkippedItemStatesForType = 1;
        this.currentImportItemId = handleItemId;
        
        logImportingItemsMessage(handleItemType);

    }
    
    /**
     * Info-level banner written once at the start of each item-type run.
     */
    private void logImportingItemsMessage(String handleItemType) {
        String message = Messages.getServerString(NLS_IMPORTING_ITEMS_MESSAGE); 
        message = NLS.bind(message, new Object[] { handleItemType });
        this.logInfo(message);
    }
    
    
    /**
     * The type tracking runs first, so if this state starts a new type, the previous type's
     * summary is logged before this state's timing line.
     */
    public void fireEndImportItemEvent(IDynamicItemHandle itemHandle) {
        this.logItemType(itemHandle);
        // The state's UUID is preferred; if the handle has none, the item UUID is logged instead.
        UUID itemId = itemHandle.getStateId();
        if (itemId == null) {
            itemId = itemHandle.getItemId(); 
        }
        String itemUUID = itemId.getUuidValue();
        long duration = now() - this.beginItemImportStateTime;
        // Durations above 20000 (in the units of now()) are logged at extra-info level together
        // with the threshold; shorter ones only at debug level, so they do not fill up the normal
        // log.
        if (duration>20000) {
            String message = Messages.getServerString(NLS_TIME_TO_IMPORT_ITEM_STATE);
            message = NLS.bind(message, new Object[] {20000l, itemUUID, duration});
            this.logExtraInfo(message);
        } else {
            String message = Messages.getServerString(NLS_IMPORT_ITEM_STAT); 
            message = NLS.bind(message, new Object[] {itemUUID, duration});
            this.logDebug(message);
        }
    }


    /**
     * Log the item type
     * @param handle 
     */
    private void logItemType(IDynamicItemHandle handle) {
        // Counts one imported state. Example: states A/item1, A/item1, A/item2, then B/item3. The
        // first gives items=1 and type A 1 item, 1 state. The second has the same item, so A has 2
        // states. The third is a new item, so items=2 and A has 2 items, 3 states. The fourth
        // changes the type, so A is stored as 2 items and 3 states, and B starts at 1 and 1.
        // States that lack a type name or item UUID are ignored.
        String handleItemType = handle.getTypeName();
        if (handleItemType == null) {
            return;
        }
        
        String handleItemId = handle.getItemId().getUuidValue();
        if (handleItemId == null) {
            return;
        }
        
        // Counted before any branch, so every accepted state adds to the total once.
        numberOfItemStates++;
        if (handleItemType.equals(this.currentImportItemType)) { // No state change so far
            if (handleItemId.equals(this.currentImportItemId)) { // Item state for same item
                this.numberOfItemStatesForType++;
                return;
            }
            this.currentImportItemId = handleItemId;
            this.numberOfItems++;
            this.numberOfItemsForType++;
            this.numberOfItemStatesForType++;
            return;
        }
        
        // The previous type's stat is stored before the per-type counters are overwritten below;
        // doing it after would record the new type's numbers.
        if (this.currentImportItemType != null) {
            this.processEndImportItemTypeEvent();
        }
        this.currentImportNamespaceURI = handle.getNamespaceURI();
        this.currentImportItemType = handleItemType;
        // Unlike the skipped path, this run starts with one imported item and state and no skipped
        // ones.
        this.numberOfItems++;
        this.numberOfItemsForType = 1;
        this.numberOfItemStatesForType = 1;
        this.numberOfItemStatesErrorForType = 0;
        this.numberOfSkippedItemsForType = 0;
        this.numberOfSkippedItemStatesForType = 0;
        this.currentImportItemId = handleItemId;
        
        logImportingItemsMessage(handleItemType);

    }    
 
    /**
     * Turns the current per-type counters into an ItemTypeStat stored under the current namespace
     * and type, then logs it. It does nothing when no type is current, which keeps double flushes
     * from fireBeginImportingData followed by fireEndImportEvent harmless.
     */
    private void processEndImportItemTypeEvent() {
        if (this.currentImportItemType == null) {
            return;
        }
        // A type's duration runs from the previous flush, or from fireBeginImportEvent, up to now,
        // so it includes any time between runs.
        long duration = now() - this.beginItemTypeImportTime;
        // Throws if fireBeginImportEvent has not run yet, because importStatsMap is still null.
        Map<String,ItemTypeStat> importStatsForPackage = this.importStatsMap.get(this.currentImportNamespaceURI);
        if (importStatsForPackage==null) {
            importStatsForPackage = new HashMap<String,ItemTypeStat>(20);
            this.importStatsMap.put(this.currentImportNamespaceURI, importStatsForPackage);
        }
        ItemTypeStat importItemTypeStat = new ItemTypeStat();
        importItemTypeStat.setItemType(this.currentImportItemType);
        importItemTypeStat.setItemCount(this.numberOfItemsForType);
        importItemTypeStat.setItemStatesCount(this.numberOfItemStatesForType);
        importItemTypeStat.setItemsSkippedCount(numberOfSkippedItemsForType);
        importItemTypeStat.setItemStatesSkippedCount(numberOfSkippedItemStatesForType);
        importItemTypeStat.setItemStatesErrorCount(this.numberOfItemStatesErrorForType);
        importItemTypeStat.setDuration(duration);
        // If the same namespace and type come back after another type, this put replaces the
        // earlier run's stat, so only the last run is left in the final summary.
        importStatsForPackage.put(this.currentImportItemType, importItemTypeStat);
        this.logImportItemTypeStat(importItemTypeStat);
        // Starts the next run's clock here, because a type change has no separate begin event.
        this.beginItemTypeImportTime = now();
    }


    /**
     * Reads the counts from the per-type fields, not from the stat, so it must be called before
     * those fields are reset; processEndImportItemTypeEvent meets this by calling it first.
     */
    private void logImportItemTypeStat(ItemTypeStat itemTypeStats) {
        String message = Messages.getServerString(NLS_IMPORT_ITEM_STAT2); 
        message = NLS.bind(message, new Object[] {this.numberOfItemsForType, itemTypeStats.getItemTypeName(), this.numberOfItemStatesForType, itemTypeStats.getDuration()});
        this.logExtraInfo(message);
        // The skipped line appears only when the run had skipped states, and the error line only
        // when it had errors; the closing blank entry always appears.
        if (itemTypeStats.getItemStatesSkippedCount() != 0) {
            message = Messages.getServerString(NLS_SKIPPED_ITEMS_AND_STATES); 
            message = NLS.bind(message, new Object[] {this.numberOfSkippedItemsForType, itemTypeStats.getItemTypeName(), this.numberOfSkippedItemStatesForType});
            this.logExtraInfo(message);            
        }
        if (itemTypeStats.getItemStatesErrorCount() != 0) {
            message = Messages.getServerString(NLS_ERROR_IMPORTING_ITEM_STATES); 
            message = NLS.bind(message, new Object[] {itemTypeStats.getItemStatesErrorCount(), itemTypeStats.getItemTypeName()});
            this.logExtraInfo(message);            
        }
        this.logExtraInfo("");         //$NON-NLS-1$
        
    }


    /**
     * Adds to the overall error count and to the current type's error count; the latter is reset
     * to zero when logItemType or logSkippedItemType starts a new type.
     */
    public void fireErrorInShouldImportEvent(IDynamicItemHandle migrationHandle, Exception e) {
        this.importItemErrorCount++;
        this.numberOfItemStatesErrorForType++;
        String message = Messages.getServerString(NLS_ERROR_INVOKING_MIGRATION_HANDLERS);
        message = NLS.bind(message, new Object[] {migrationHandle});
        this.logError(message, e);
    }

    
    /**
     * Flushes the last type run, which no type change would otherwise trigger.
     */
    public void fireEndImportEvent() {
        this.processEndImportItemTypeEvent();        
    }


    /**
     * A null namespace is shown as the localized post-import label. startPostImportTime is shared
     * with the bridge variant.
     */
    public void fireBeginPostImport(String namespaceURI) {
        this.startPostImportTime = now();
        if (namespaceURI == null) {
            namespaceURI = Messages.getServerString(NLS_POST_IMPORT_MIGRATION_HANDLER);
        }
        String message = Messages.getServerString(NLS_RUNNING_POST_IMPORT_FOR_COMPONENT); 
        message = NLS.bind(message, new Object[] {namespaceURI});
        this.logInfo(message);
    }

    /**
     * The namespace URI is passed on unchanged as the label for the timing message.
     */
    public void fireEndPostImport(String namespaceURI, IStatus status) {
        this.handleEndPostImport(namespaceURI, status);
    }

    /**
     * Bridge form of the post-import start, labelled with the handler's name.
     */
    public void fireBeginBridgePostImport(IMigrationHandler migrationHandler) {
        this.startPostImportTime = now();
        String migrationHandlerName = this.getName(migrationHandler);
        String message = Messages.getServerString(NLS_RUNNING_POST_IMPORT); 
        message = NLS.bind(message, new Object[] {migrationHandlerName});
        this.logInfo(message);
    }

    
    /**
     * status must be non-null. A status that is not OK adds to postImportErrorCount, and the
     * duration is measured from the latest post-import begin of either kind.
     */
    private void handleEndPostImport(String migrationHandlerName, IStatus status) {
        if (!status.isOK()) {
            this.postImportErrorCount++;
            this.printStatus(status);
        }
        long postImportDuration = now() - startPostImportTime;
        String message = Messages.getServerString(NLS_POST_IMPORT_HANDLER_STAT); 
        message = NLS.bind(message, new Object[] {migrationHandlerName, postImportDuration});
        this.logExtraInfo(message + '\n');
    }


    /**
     * The handler's name takes the place of the namespace label, so bridge and namespace
     * post-imports share one message format.
     */
    public void fireEndBridgePostImport(IMigrationHandler migrationHandler, IStatus status) {
        String migrationHandlerName = this.getName(migrationHandler);
        this.handleEndPostImport(migrationHandlerName, status);
    }
    

    /**
     * Marks only the start and end; rebuild failures are recorded separately by
     * fireRebuildIndexError.
     */
    public void fireBeginRebuildIndices() {
        this.logInfo(Messages.getServerString(NLS_REBUILDING_INDICES));
    }

    public void fireEndRebuildIndices() {
        this.logExtraInfo(Messages.getServerString(NLS_END_REBUILDING_INDICES));
    }

    /**
     * Writes the overall totals, then each namespace with its item types' item and state counts,
     * then a success line or an error banner. Namespaces and types come out in HashMap order,
     * which is not sorted. Requires fireBeginImportEvent to have run, because importStatsMap is
     * read directly.
     */
    public void fireEndMigrationEvent(boolean success) {
        long totalTime = now() - startTime;
        String message = Messages.getServerString(NLS_ALL_ITEM_AND_ITEM_STATES);
        // Argument order: items, states, total time, skipped states and import item errors; it
        // must match the placeholders in the localized message.
        message = NLS.bind(message, new Object[] {this.numberOfItems, this.numberOfItemStates, totalTime, this.numberOfItemStatesSkipped, this.importItemErrorCount});
        this.logInfo("\n" + message); //$NON-NLS-1$
        Iterator<String> packageItr = this.importStatsMap.keySet().iterator();
        while (packageItr.hasNext()) {
            String namespaceURI = packageItr.next();
            this.logInfo(namespaceURI);
            Map<String, ItemTypeStat> importStatsForType = this.importStatsMap.get(namespaceURI);
            if (importStatsForType!=null) {
                Iterator<String> typeItr = importStatsForType.keySet().iterator();
                while (typeItr.hasNext()) {
                    String itemTypeName = typeItr.next();
                    ItemTypeStat importTypeStats = importStatsForType.get(itemTypeName);
                    message = Messages.getServerString(NLS_ITEM_TYPE_STAT);
                    // Only the imported item and state counts are shown per type; the skipped and
                    // error counts of the stats are not printed here.
                    message = NLS.bind(message, new Object[] {itemTypeName, importTypeStats.getItemCount(), importTypeStats.getItemStatesCount()});
                    this.logInfo("\t" + message); //$NON-NLS-1$
                }
            }
        }
        this.logInfo(""); //$NON-NLS-1$
        if (success) {
            this.logInfo(Messages.getServerString(NLS_MIGRATION_COMPLETED_SUCESSFULLY));
        } else {
            this.logInfo(""); //$NON-NLS-1$
            this.logInfo("##############################################################################################"); //$NON-NLS-1$
            this.logInfo("                                " + Messages.getServerString(NLS_MIGRATION_COMPLETED_WITH_ERRORS_TITLE)); //$NON-NLS-1$
            // When this system property names a log file, its absolute path is added to the
            // failure message; without it, only the plain completed-with-errors text is shown.
            String logFile = System.getProperty("com.ibm.team.repotools.rcp.logFile"); //$NON-NLS-1$
            String completed = Messages.getServerString(NLS_MIGRATION_COMPLETED_WITH_ERRORS);
            if (logFile==null) {
                message = completed;
            } else {
                File file = new File(logFile);
                String fullPath = file.getAbsolutePath();
                message = Messages.getServerString(NLS_MIGRATION_COMPLETED_WITH_ERRORS_SEE_LOG_FILE_FOR_DETAILS);
                message = NLS.bind(message, new Object[] {completed, fullPath});
            }
            this.logInfo(message);
            this.logInfo("##############################################################################################"); //$NON-NLS-1$
            
        }
    }
    
    /**
     * The caller measures the time; this method only formats and logs it.
     */
    public void fireEndReplaceContribReferenceEvent(long time) {
        String message = Messages.getServerString(NLS_REPLACE_INVALID_CONTRIB_REFERENCE);
        message = NLS.bind(message, new Object[] {time});
        this.logExtraInfo(message);
    }


    /**
     * Logs which item and which property were truncated, at extra-info level and without counting
     * it as an error.
     */
    public void fireItemTruncated(IItem item, String property) {
        Object auditableId =item.getItemId().getUuidValue();
        String message = Messages.getServerString(NLS_TRUNCATED_ITEM);
        message = NLS.bind(message, new Object[] {auditableId, property});
        this.logExtraInfo(message);
    }


    /**
     * Pairs with fireEndDeletingMigrationDataStore, which measures against the time stored here.
     */
    public void fireBeginDeletingMigrationDataStore() {
        deleteMigrationDataStoreStartTime = now();
        this.logInfo(Messages.getServerString(NLS_DELETING_MIGRATION_DATA_STORE));
    }


    /**
     * Duration since fireBeginDeletingMigrationDataStore; failures are reported through
     * fireRemovingMigrationDataStoreError.
     */
    public void fireEndDeletingMigrationDataStore() {
        long duration = now() - deleteMigrationDataStoreStartTime;
        String message = Messages.getServerString(NLS_DELETED_MIGRATION_DATA_STORE);
        message = NLS.bind(message, new Object[] {duration});
        this.logExtraInfo(message);
    }


    /**
     * Only logs a banner; no statistics are changed.
     */
    public void fireBeginVerifyingRepository() {
        this.logInfo(Messages.getServerString(NLS_VERIFYING_REPOSITORY_CONTENTS));
    }


    /**
     * Logs the failure with its exception under the handler's name; no counter is increased.
     */
    public void logErrorStartingMigrationHandler(IMigrationHandler migrationHandler, Exception e) {
        String migrationHandlerName = this.getName(migrationHandler);
        String message = Messages.getServerString(NLS_ERROR_STARTING_MIGRATION_HANDLER); 
        message = NLS.bind(message, new Object[] { migrationHandlerName });
        this.logError(message,e);        
    }


    /**
     * Same as logErrorStartingMigrationHandler, for data migration handlers; no counter is
     * increased either.
     */
    public void logErrorStartingDataMigrationHandler(IDataMigrationHandler migrationHandler, Exception e) {
        String handlerName = getName(migrationHandler);
        String message = Messages.getServerString(NLS_ERROR_STARTING_DATA_MIGRATION_HANDLER);
        message = NLS.bind(message, new Object[] {handlerName});
        this.logError(message, e);
    }

    
    /**
     * The caller supplies the text, which is logged at extra-info level, not as an error.
     */
    @Override
    public void firePossibleSchemaChange(String error) {
        logExtraInfo(error);
    }


    /**
     * The archive path itself is the log message, with the exception attached; nothing is counted.
     */
    @Override
    public void fireCannotReadArchiveError(String archivePath, Exception e) {
        logError(archivePath, e);
    }


    /**
     * Counted like fireErrorInShouldImportEvent, in the overall total and the current type, but
     * the handle's string form is the message.
     */
    @Override    
    public void fireImportItemError(IDynamicItemHandle migrationHandle, Exception e) {
        this.importItemErrorCount++;
        this.numberOfItemStatesErrorForType++;
        logError(migrationHandle.toString(), e);
    }


    /**
     * A failed deletion is counted as an import item error and added to the current type's error
     * count.
     */
    @Override    
    public void fireErrorDeletingItem(IDynamicItemHandle handle, Exception e) {
        this.importItemErrorCount++;
        this.numberOfItemStatesErrorForType++;
        logError(handle.toString(), e);
    }


    /**
     * Logged with a fixed localized message; no counter records this failure.
     */
    @Override
    public void fireImportRepositoryMetadataError(Exception e) {
        logError(Messages.getServerString(NLS_ERROR_LOADING_REPOSITORY_METADATA), e);
    }


    @Override
    public void fireMarshallingError(String message, Exception e) {
        logError(message, e);
    }


    /**
     * Writes two error entries: the caller's message without the exception, then a generic
     * localized message that carries it.
     */
    @Override
    public void fireMigrationHandlerError(String message, Exception e) {
        logError(message);
        logError(Messages.getServerString(NLS_ERROR_RUNNING_MIGRATION_HANDLER), e);
    }


    /**
     * Sets the flag that hasErrorRebuildIndices returns, and logs the failure.
     */
    @Override
    public void fireRebuildIndexError(Exception e) {
        this.rebuildIndexError = true;
        logError(Messages.getServerString(NLS_ERROR_REBUILDING_INDEX), e);
    }


    @Override
    public void fireRetrieveContentError(String message, Exception e) {
        logError(message, e);
    }


    /**
     * Counted only in deferredItemErrorCount and not in the per-type or import item counts.
     */
    @Override
    public void fireErrorImportingDeferredItem(IDynamicItemHandle itemHandle,
            Exception e) {
        this.deferredItemErrorCount++;
        this.logError(itemHandle.toString(), e);        
    }


    /**
     * A failure of the deferred pass as a whole, counted apart from errors on single deferred
     * items.
     */
    @Override
    public void fireErrorProcessingDeferredItems(Exception e) {
        this.deferredItemProcessingErrorCount++;
        this.logError(Messages.getServerString(NLS_ERROR_PROCESSING_DEFERRED_ITEMS), e);
    }


    /**
     * Logged only; no counter or flag records it.
     */
    @Override
    public void fireRemovingMigrationDataStoreError(Exception e) {
        this.logError(Messages.getServerString(NLS_ERROR_REMOVING_MIGRATION_DATA_STORE_TABLES), e);
        
    }


    /**
     * Logged only, like fireRemovingMigrationDataStoreError.
     */
    @Override
    public void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e) {
        this.logError(Messages.getServerString(NLS_ERROR_PROCESSING_ITEM_TYPES), e);
    }


    /**
     * The blank entry comes before the banner so the deferred phase is set apart from earlier
     * output.
     */
    @Override
    public void fireBeginImportingDeferredItems() {
        this.logInfo(""); //$NON-NLS-1$
        this.logInfo(Messages.getServerString(NLS_IMPORTING_DEFERRED_ITEMS));
        
    }


    @Override
    public void fireEndImportingDeferredItems() {
        String message = Messages.getServerString(NLS_FINISHED_IMPORTING_DEFERRED_ITEMS);
        this.logExtraInfo(message + '\n');
        
    }


    /**
     * The caller's text is logged at extra-info level and is not counted as an error.
     */
    @Override
    public void fireInvalidContributorReference(String errorMessage) {
        logExtraInfo(errorMessage);
    }


    /**
     * Counted as a raw data error, so getRawDataErrorCount includes it, and logged without an
     * exception.
     */
    @Override
    public void fireDataMigrationHandlerForComponentNotPresentError(String componentId, String location) {
        this.numberofRawDataImportErrors++;
        String message = Messages.getServerString(NLS_DATA_MIGRATION_HANDLER_NOT_REGISTERED);
        message = NLS.bind(message, new Object[] {componentId});
        logError(message);
    }


    /**
     * Raw data import ends any open item-type run: it flushes the run, then clears the current
     * type.
     */
    @Override
    public void fireBeginImportingData(String componentId, String entryName) {
        this.processEndImportItemTypeEvent();
        // With the type cleared, the next item state starts a new run instead of joining the
        // flushed one, and a later flush with no new states does nothing.
        this.currentImportItemType = null;
        this.importDataStartTime = now();
        String message = Messages.getServerString(NLS_IMPORTING_DATA);
        message = NLS.bind(message, new Object[] {componentId, entryName});
        logInfo('\n' + message);
    }


    /**
     * Elapsed time since fireBeginImportingData; that start time is shared, so data imports must
     * not overlap.
     */
    @Override
    public void fireEndImportingData(String componentId, String entryName) {
        long time = now() - importDataStartTime;
        String message = Messages.getServerString(NLS_IMPORT_ITEM_STAT_WITH_TIME);
        message = NLS.bind(message, new Object[] {componentId, entryName, time});
        logExtraInfo(message);
    }


    /**
     * Counted together with the missing-handler errors in numberofRawDataImportErrors.
     */
    @Override
    public void fireErrorImportingRawDataEvent(Exception e) {
        numberofRawDataImportErrors++;
        logError(Messages.getServerString(NLS_ERROR_IMPORTING_RAW_DATA), e);
    }

    /**
     * Logs the cut-off archive without an exception and without adding to any counter.
     */
    @Override
    public void firePrematureEndOfFileFoundErrorEvent(String tarFileName) {
        String message = Messages.getServerString("ImportStats.InvalidTarFile"); //$NON-NLS-1$
        message = NLS.bind(message, new Object[] {tarFileName});
        logError(message);
    }

    
    /**
     * Total of the fireImportItemError, fireErrorDeletingItem and fireErrorInShouldImportEvent
     * calls since the class was loaded.
     */
    public long getImportItemErrorCount() {
        return importItemErrorCount;
    }

    /**
     * Number of non-OK statuses passed to either pre-import end method.
     */
    public long getPreImportErrorCount() {
        return preImportErrorCount;
    }
    
    /**
     * Number of non-OK statuses passed to either post-import end method.
     */
    public long getPostImportErrorCount() {
        return postImportErrorCount;
    }

    public boolean hasErrorRebuildIndices() {
        return this.rebuildIndexError;
    }

    /**
     * Counts whole-pass deferred failures only; per-item deferred failures are in
     * getDeferredItemErrorCount.
     */
    public long getDeferredItemProcessingErrorCount() {
        return this.deferredItemProcessingErrorCount;
    }

    public long getDeferredItemErrorCount() {
        return this.deferredItemErrorCount;
    }


    /**
     * Includes both raw data import failures and missing data migration handlers.
     */
    public long getRawDataErrorCount() {
        return this.numberofRawDataImportErrors;
    }
    
}
