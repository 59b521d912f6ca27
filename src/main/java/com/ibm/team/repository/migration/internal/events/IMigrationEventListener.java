package com.ibm.team.repository.migration.internal.events;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Receiver of progress, warning and error notifications for the export, import and post-processing
 * phases of a migration. Most phases are reported as a fireBegin.../fireEnd... pair, and error
 * methods carry the exception so a listener can record the cause.
 */
public interface IMigrationEventListener {
    
    /**
     * The end of pre-export carries the phase's IStatus, so a listener can report the outcome of
     * pre-export from this call alone.
     */
    public void fireBeginPreExportEvent(String archivePath);
    public void fireEndPreExportEvent(String archivePath, IStatus status);
    /**
     * The begin and end of export are not symmetric: begin names an item type, while end only
     * takes the withNLS flag.
     */
    public void fireBeginExportEvent(String itemTypeId);
    public void fireEndExportEvent(boolean withNLS);
    public void fireBeginExportItemTypeEvent(String archiveFile, String itemTypeId);
    
    /**
     * Takes the same arguments as fireBeginExportItemTypeEvent: the archive file and the item type
     * id.
     */
    public void fireItemTypeSkippedEvent(String archiveFile, String itemTypeId);
    
    /**
     * The first argument here is a category name, while the matching begin event takes an archive
     * file.
     */
    public void fireEndExportItemTypeEvent(String catName, String itemTypeId);
    /**
     * Item and item-state events identify the item by category and id as plain strings, not by
     * handle.
     */
    public void fireBeginExportItemEvent(String category, String id);
    public void fireEndExportItemEvent(String category, String id);
    public void fireBeginExportItemStateEvent(String category, String id);
    public void fireEndExportItemStateEvent(String catName, String id);

    public void fireBeginExportingRawData(IDataMigrationHandler h);
    public void fireEndExportingRawData(IDataMigrationHandler h);
    
    /**
     * The outer validation pair takes no arguments; the per-component pair takes the component
     * name.
     */
    public void fireBeginExportValidationEvent();
    public void fireBeginExportValidationEventForComponent(String component);
    public void fireEndExportValidationEventForComponent(String component);
    public void fireEndExportValidationEvent();
    
    /**
     * all items of this type was not exported correctly.
     * @param itemType
     */
    public void fireAllItemsNotExportedError(String itemType);
    public void fireBeginImportEvent(String catName);
    public void fireEndImportEvent();

    /**
     * This event is fired when an item is skipped.
     * @param itemHandle the skipped item handle.
     */
    public void fireItemSkippedEvent(IDynamicItemHandle itemHandle);
    
    /**
     * Tar reading has a begin, an error carrying the exception, and an end, all keyed by the
     * archive file name.
     */
    public void fireBeginReadTarEvent(String archiveFile);

    public void fireReadTarErrorEvent(String archiveFile, Exception cause);

    public void fireEndReadTarEvent(String archiveFile);
    
    public void fireBeginPreImportEvent(String archiveFile);
    public void fireEndPreImportEvent(String archiveFile, IStatus status);
    
    /**
     * called before bridge is asked to preImport().
     * @param h handler being asked to do process
     */
    public void fireBeginBridgePreImportEvent(IMigrationHandler h);
    
    /**
     * called after any bridge is asked to preImport() any data.
     * @param h handler being asked to do process
     * @param status status code returned
     */
    public void fireEndBridgePreImportEvent(IMigrationHandler h, IStatus status);
    
    /**
     * log model versions exported by migration handlers.
     * 
     * @param migrationHandlerVersions
     */
    public void logExportModelVersions(Map<String, String> migrationHandlerVersions);
    
    /**
     * log the migration handlers actually used by the import
     * 
     * @param migrationHandlerMap
     * @param modulesFromArchive
     * @param dataModulesFromArchive
     */
    public void logMigrationHandlersUsed(Map<String, IMigrationHandler> migrationHandlerMap, List<IMigrationHandler> modulesFromArchive, List<IDataMigrationHandler> dataModulesFromArchive);
    
    /**
     * log an error starting up a migration handler
     * 
     * @param maybeModule
     * @param cause
     */
    public void logErrorStartingMigrationHandler(IMigrationHandler maybeModule, Exception cause);
    
    /**
     * log an error starting up a data migration handler
     * 
     * @param dm
     * @param cause
     */
    public void logErrorStartingDataMigrationHandler(IDataMigrationHandler dm, Exception cause);
    
    public void fireErrorOpeningArchiveFile(Exception cause);
    
    public void fireErrorInitializingExportMetadata(Exception cause);
    
    /**
     * Begin, pause, resume and end of an item import all take the item's handle, so a listener can
     * match them by handle.
     */
    public void fireBeginImportItemEvent(IDynamicItemHandle itemHandle);
    
    public void firePauseImportItemEvent(IDynamicItemHandle item);

    public void fireResumeImportItemEvent(IDynamicItemHandle item);

    public void fireEndImportItemEvent(IDynamicItemHandle item);
    
    /**
     * Receives the item and an XPath string that locates the affected value within it.
     */
    public void fireItemTruncated(IItem originalItem, String xPath);
    
    public void firePossibleSchemaChange(String ddl);
    
    public void fireBeginSaveContentToTempDirEvent(String tempDir);
    
    public void fireEndSaveContentToTempDirEvent(String tempDir);
    
    public void fireBeginRebuildIndices();
    
    public void fireEndRebuildIndices();
    
    /**
     * called after archive is loaded into blackboard but before any postImport() candidates have 
     * been examined.
     * @param inputArchive
     */
    public void fireBeginPostImport(String inputArchive);
    
    /**
     * called immediately prior to archive is processed for postImport() candidates
     * @param inputArchive
     * @param status
     */
    public void fireEndPostImport(String inputArchive, IStatus status);
    
    /**
     * called after archive is loaded into blackboard but before any postAddTables() candidates have 
     * been examined.
     * @param inputArchive
     */
    public void fireBeginPostAddTables(String inputArchive);
    
    /**
     * called immediately prior to archive is processed for postAddTables() candidates
     * @param inputArchive
     * @param status
     */
    public void fireEndPostAddTables(String inputArchive, IStatus status);
    
    /**
     * called after archive is loaded into blackboard but before any postAddTablesStage2() candidates have 
     * been examined.
     * @param inputArchive
     */
    public void fireBeginPostAddTablesStage2(String inputArchive);
    
    /**
     * called immediately prior to archive is processed for postAddTablesStage2() candidates
     * @param inputArchive
     * @param status
     */
    public void fireEndPostAddTablesStage2(String inputArchive, IStatus status);

    /**
     * called before bridge is asked to postImport() any data.
     * @param h handler being asked to do process
     */
    public void fireBeginBridgePostImport(IMigrationHandler h);
    
    /**
     * called after any bridge is asked to postImport() any data.
     * @param h handler being asked to do process
     * @param status status code returned
     */
    public void fireEndBridgePostImport(IMigrationHandler h, IStatus status);
    /**
     * @param successful whether migration was successful.
     */
    public void fireEndMigrationEvent(boolean successful);
    public void fireEndReplaceContribReferenceEvent(long count);
    public void fireBeginDeletingMigrationDataStore();
    public void fireEndDeletingMigrationDataStore();
    
    /**
     * Verifying the contents of the imported repository is about to begin
     */
    public void fireBeginVerifyingRepository();
    
    /**
     * Error events from here on take the exception as their last argument. The leading string
     * names the item type, archive or handler involved.
     */
    void fireMigrationHandlerError(String s, Exception e);
    
    
    void fireInitializeMappingError(String intemTypeId, Exception e);
  
    
    void fireMarshallingError(String intemTypeId, Exception e);
    
    
    void fireRetrieveItemHandlesError(String itemTypeId, Exception e);
    
    
    void fireRetrieveItemError(String itemTypeId, Exception e);
    
    void fireRetrieveContentError(String itemTypeId, Exception e);
    
    
    void fireSaveItemIntoArchiveError(String itemTypeId, Exception e);
    
    
    void fireCannotReadArchiveError(String archivePath, Exception e);
    
    
    void fireImportRepositoryMetadataError(Exception e);
    
    
    void fireImportItemError(IDynamicItemHandle h, Exception e);
    
    
    void fireErrorDeletingItem(IDynamicItemHandle h, Exception e);
    
    
    void fireRebuildIndexError(Exception e);
    
    void fireIllegalImportedVersionError(String version);
    
    /**
     * Deferred import has an outer pair without arguments and an inner pair for each item type id.
     */
    void fireBeginImportingDeferredItems();
    void fireBeginImportingDeferredItemsForItemType(String itemTypeId);
    void fireEndImportingDeferredItemsForItemType(String itemTypeId);
    void fireEndImportingDeferredItems();

    
    /**
     * Errors for a single deferred item carry its handle, while fireErrorProcessingDeferredItems
     * carries only the cause.
     */
    void fireErrorImportingDeferredItem(IDynamicItemHandle handle, Exception cause);
    
    void fireErrorProcessingDeferredItems(Exception cause);
   
    
    void fireRemovingMigrationDataStoreError(Exception e);    
    
    void fireErrorExportingRawData(Exception e);
    
    void fireExportedDataFileNotPresent(String modelVersion, String path);   
    
    void firePackageVersionErrorEvent(String version);
    
    void fireErrorImportingRawDataEvent(Exception e);
    
    void fireItemTypeSkippedValidationErrorEvent(String archiveFile, String itemTypeId);
    
    /**
     * The argument order is the actual stat first, then the expected stat.
     */
    void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat actualStat, ItemTypeStat expectedStat);

    void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e);
    
    /**
     * The error and warn variants take the same arguments, handler id first and component id
     * second. The caller picks the severity.
     */
    void fireDataMigrationHandlerForComponentNotPresentError(String migrationHandlerId, String componentId);
    void fireDataMigrationHandlerForComponentNotPresentWarn(String migrationHandlerId, String componentId);
    
    /**
     * Begin and end of importing data both take the item type id and then the migration handler
     * id.
     */
    void fireBeginImportingData(String itemTypeId, String migrationHandlerId);
    void fireEndImportingData(String itemTypeId, String migrationHandlerId);
    
    /**
     * this method fires an invalid reference row ignored event
     * @param link
     */
    void fireInvalidContributorReference(String link);
    
    /**
     * this method fires an error retrieving deletion status on xxxHandle event
     * @param h
     * @param e
     */
    void fireErrorRetrievingDeletionStatus(IDynamicItemHandle h, Exception e);

    /**
     * this method fires an error in shouldImport() event
     * @param handle
     * @param cause
     */
    void fireErrorInShouldImportEvent(IDynamicItemHandle handle, Exception cause);

    
    /**
     * this method fires an error due to premature eof while reading a zip entry
     * @param zipEntry
     */
    void firePrematureEndOfFileFoundErrorEvent(String zipEntry);
    
    /**
     * fired at beginning of postProcessChange() phase against blackboard
     */
    void fireBeginPostProcessChangeEvents();
    
    /**
     * this method fires an error to notify that post processing of IMigrationHandler has failed.
     * @param id
     * @param cause
     */
    void fireErrorPostProcessingChangeEvents(String id, Throwable cause);

    /**
     * this method fires an error to notify that post processing of IMigrationHandler has failed.
     * @param message
     */
    void fireErrorPostProcessingChangeEvents(String message);

    /**
     * fired at end of postProcessChange() phase against blackboard
     */
    void fireEndPostProcessChangeEvents();
    
    /**
     * for verifier to fire problems in event log
     * @param message informative message to be written to log
     */
    void fireVerifierInfoMessage(String message);
    
    /**
     * fired if item not found during post processing
     * @param blackboardTableName table processed
     * @param key from blackboard
     */
    void fireItemNotFound(String blackboardTableName, String key);

    /**
     * Adds some extra information to the event log
     * @param data
     */
    void recordExtraInfo(String data);
    
    /**
     * fired at before the migration updateStats() phase 
     */
    void fireBeginUpdateStats();
    
    /** fired at end of migration updateStats() phase
     */
    void fireEndUpdateStats();
    
    /** fired if updating the migration stats fails
     */
    void fireErrorUpdatingStats(Throwable cause);
    
    /** fired if there are both migration handlers defined, and items in the metadata table
     * of the archive. 
     */
    void fireErrorMigrationHandlersConflict(String versionRead);
    
    /**
     * fired when item skipped during export
     * @param id
     */
    void fireItemSkippedDuringExport(String id);
    
    /**
     * fired when historical states omitted during export
     * @param id
     * @param numSkipped
     */
    void fireSkippedExportHistoricalStates(String id, int numSkipped);
    
    /**
     * Carries an id and a predicted item count as an int.
     */
    void firePredictedNumItemsOfTypeEvent(String id, int numItems);
    
    /**
     * fired before a given category is about to be read from the blackboard
     * 
     */
    public void fireBeginBlackboardReadEvent();

    /**
     * fired before a given category is about to be written to the blackboard
     * 
     */
    public void fireBeginBlackboardWriteEvent();
    
    /**
     * fired before a given category has completed being read from the blackboard
     * 
     */
    public void fireEndBlackboardReadEvent();

    /**
     * fired before a given category has completed being written to the blackboard
     * 
     */
    public void fireEndBlackboardWriteEvent();
    
    /**
     * fired before a series of row moves are performed on an archive for the blackboard
     * @param logicalTableName
     * @param origLineNum
     */
    public void fireBeginMoveVersionRowEvent(String logicalTableName, int origLineNum);

    /**
     * fired before a series of row moves are performed on an archive for the blackboard has completed
     * 
     */
    public void fireEndMoveVersionRowEvent();
    
    /**
     * called before pre-mapped configurations are loaded onto the blackboard
     * @param archiveFileName
     */
    public void fireBeginLoadPremappedConfigurationsEvent(String archiveFileName);
    
    /**
     * called after pre-mapped configurations are loaded onto the blackboard
     * @param archiveFileName
     */
    public void fireEndLoadPremappedConfigurationsEvent(String archiveFileName);
    
    /**
     * Index creation has its own argument-less begin/end pair, separate from the rebuild-indices
     * pair.
     */
    public void fireBeginCreateIndexes();
    
    public void fireEndCreateIndexes();
    
}
