/*
 * Declares the callbacks through which a migration run reports its progress, skipped or truncated
 * items, validation mismatches and failures, so one listener can observe both export to a tar
 * archive and import from it. Most progress callbacks come as begin/end pairs keyed by the same
 * argument (a file name, item type, item UUID, handler or component). These pairs let a listener
 * nest and time the phases: export, then each item type, then each item, then each item state.
 * Error callbacks carry the caught Exception alongside the file, entry or handle being processed,
 * and the log methods record configuration rather than progress.
 */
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
 * All events that occur during migration are dispatched to a migration
 * listener.
 */
public interface IMigrationEventListener {

    /**
     * The file name is given only at the start; fireEndExportEvent reports through its flag
     * whether the export completed and does not repeat the name.
     */
    void fireBeginExportEvent(String fileName);

    void fireEndExportEvent(boolean complete);

    /**
     * Carries both the item type and the tar entry it is written to, and the matching end call
     * repeats the same pair so a listener can match the two.
     */
    void fireBeginExportItemTypeEvent(String itemType, String tarEntryName);

    /**
     * Reports an item type left out of the export with a free-text reason rather than an
     * exception.
     */
    void fireItemTypeSkippedEvent(String itemType, String reason);

    void fireEndExportItemTypeEvent(String itemType, String tarEntryName);

    /**
     * Item-level and item-state-level begin/end calls both key on the UUID string plus the item
     * type, so a listener that nests states inside items must track them by that pair.
     */
    void fireBeginExportItemEvent(String uuid, String itemType);

    void fireEndExportItemEvent(String uuid, String itemType);

    void fireBeginExportItemStateEvent(String uuid, String itemType);

    void fireEndExportItemStateEvent(String uuid, String itemType);

    /**
     * Raw data export is reported per data migration handler rather than per item type.
     */
    void fireBeginExportingRawData(IDataMigrationHandler handler);

    void fireEndExportingRawData(IDataMigrationHandler handler);

    /**
     * Called when we start exporting validation data for all the current
     * components
     */
    void fireBeginExportValidationEvent();

    /**
     * Called when we start exporting validation data for a single component
     * 
     * @param componentName
     */
    void fireBeginExportValidationEventForComponent(String componentName);

    /**
     * Called when we stop exporting validation data for a single component
     * 
     * @param componentName
     */
    void fireEndExportValidationEventForComponent(String componentName);

    /**
     * Called when we finish exporting validation data for all the current
     * components
     */
    void fireEndExportValidationEvent();

    /**
     * Import begins with the migration name, but its end call takes no arguments, so a listener
     * must keep the name itself if it needs it at the end.
     */
    void fireBeginImportEvent(String migrationName);

    void fireEndImportEvent();

    void fireItemSkippedEvent(IDynamicItemHandle dynamicHandle);

    void fireBeginReadTarEvent(String fileName);

    /**
     * Reports a failure on one tar entry, separate from fireCannotReadArchiveError, which reports
     * a whole file.
     */
    void fireReadTarErrorEvent(String entryName, Exception e);

    void fireEndReadTarEvent(String fileName);

    void fireBeginPreImportEvent(String entryName);

    /**
     * Pre-import and post-import end calls carry an IStatus, so a listener can tell a completed
     * phase from a failed one without a separate error event.
     */
    void fireEndPreImportEvent(String entryName, IStatus status);

    void fireBeginBridgePreImportEvent(IMigrationHandler handler);

    void fireEndBridgePreImportEvent(IMigrationHandler handler, IStatus status);

    /**
     * Records the model versions found in the export, keyed by model namespace URI.
     */
    void logExportModelVersions(Map<String, String> versionByModelNamespaceUri);

    /**
     * Receives the handler map, the ordered handler list and the data handlers together, so a log
     * can show both which handlers exist and the order they run in.
     */
    void logMigrationHandlersUsed(Map<String, IMigrationHandler> migrationHandlerMap,
            List<IMigrationHandler> handlersInOrder, List<IDataMigrationHandler> dataMigrationHandlers);

    void logErrorStartingMigrationHandler(IMigrationHandler handler, Exception e);

    void logErrorStartingDataMigrationHandler(IDataMigrationHandler handler, Exception e);

    void fireErrorOpeningArchiveFile(Exception e);

    void fireErrorInitializingExportMetadata(Exception e);

    void fireBeginImportItemEvent(IDynamicItemHandle handle);

    void fireEndImportItemEvent(IDynamicItemHandle handle);

    /**
     * Passes the truncated item itself rather than a handle, together with a reason message.
     */
    void fireItemTruncated(IItem truncatedItem, String reason);

    void firePossibleSchemaChange(String fileName);

    void fireBeginSaveContentToTempDirEvent(String fileName);

    void fireEndSaveContentToTempDirEvent(String fileName);

    void fireBeginRebuildIndices();

    void fireEndRebuildIndices();

    void fireBeginPostImport(String entryName);

    void fireEndPostImport(String entryName, IStatus status);

    void fireBeginBridgePostImport(IMigrationHandler handler);

    void fireEndBridgePostImport(IMigrationHandler handler, IStatus status);

    void fireEndMigrationEvent(boolean success);

    /**
     * Reports only the count of contributor references updated; no matching begin call is
     * declared.
     */
    void fireEndReplaceContribReferenceEvent(long updates);

    void fireBeginDeletingMigrationDataStore();

    void fireEndDeletingMigrationDataStore();

    void fireBeginVerifyingRepository();

    void fireMigrationHandlerError(String handlerName, Exception e);

    void fireMarshallingError(String fileName, Exception e);

    void fireRetrieveItemHandlesError(String fileName, Exception e);

    void fireRetrieveItemError(String fileName, Exception e);

    void fireRetrieveContentError(String fileName, Exception e);

    void fireSaveItemIntoArchiveError(String entryName, Exception e);

    void fireCannotReadArchiveError(String fileName, Exception e);

    void fireImportRepositoryMetadataError(Exception e);

    void fireImportItemError(IDynamicItemHandle handle, Exception e);

    void fireErrorDeletingItem(IDynamicItemHandle handle, Exception e);

    void fireRebuildIndexError(Exception e);

    /**
     * Deferred items are reported as one begin/end phase, with per-item failures sent through
     * fireErrorImportingDeferredItem and phase-wide failures through
     * fireErrorProcessingDeferredItems.
     */
    void fireBeginImportingDeferredItems();

    void fireEndImportingDeferredItems();

    void fireErrorImportingDeferredItem(IDynamicItemHandle dynamicItemHandle, Exception e);

    void fireErrorProcessingDeferredItems(Exception e);

    void fireRemovingMigrationDataStoreError(Exception e);

    void fireErrorExportingRawData(Exception e);

    void fireExportedDataFileNotPresent(String fileName, String componentId);

    void firePackageVersionErrorEvent(String packageSchemaVersion);

    void fireErrorImportingRawDataEvent(Exception e);

    void fireItemTypeSkippedValidationErrorEvent(String itemType, String reason);

    /**
     * Passes both the expected and the actual statistic for an item type when they differ, so a
     * listener can report both values.
     */
    void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat expectedStat, ItemTypeStat actualStat);

    void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e);

    void fireDataMigrationHandlerForComponentNotPresentError(String dataId, String componentId);

    void fireBeginImportingData(String dataId, String componentId);

    void fireEndImportingData(String dataId, String componentId);

    void fireInvalidContributorReference(String contributorUserId);

    void fireErrorRetrievingDeletionStatus(IDynamicItemHandle handle, Exception e);

    void fireErrorInShouldImportEvent(IDynamicItemHandle handle, Exception e);

    /**
     * Takes only the file name, with no exception, for an archive that ended before its expected
     * content.
     */
    void firePrematureEndOfFileFoundErrorEvent(String file);
}
