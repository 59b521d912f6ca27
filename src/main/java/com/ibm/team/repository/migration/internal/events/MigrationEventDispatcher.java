package com.ibm.team.repository.migration.internal.events;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;

/**
 * Hands the events of an export, import or migration of the repository to the listeners that were
 * added ({@link #addRepositoryImportExportListener(IMigrationEventListener)}): each fire method
 * tells every listener, in the order they were added, of the event of the same name.
 */
public final class MigrationEventDispatcher {

	public static final MigrationEventDispatcher INSTANCE = new MigrationEventDispatcher();

	private static final Logger LOGGER = Logger.getLogger(MigrationEventDispatcher.class);

	/**
	 * A listener added twice is told once.
	 */
	private final Set<IMigrationEventListener> listeners = new CopyOnWriteArraySet<IMigrationEventListener>();

	private MigrationEventDispatcher() {
		// the one instance is INSTANCE
	}

	public void addRepositoryImportExportListener(IMigrationEventListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null"); //$NON-NLS-1$
		}
		listeners.add(listener);
	}

	/**
	 * Writes a line of information on the work in progress to the log, at level INFO.
	 */
	public void logExtraInfo(String message) {
		LOGGER.info(message);
	}

	public void fireAllItemsNotExportedError(String itemType) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireAllItemsNotExportedError(itemType);
		}
	}

	public void fireBeginBridgePostImport(IMigrationHandler h) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginBridgePostImport(h);
		}
	}

	public void fireBeginCreateIndexes() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginCreateIndexes();
		}
	}

	public void fireBeginDeletingMigrationDataStore() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginDeletingMigrationDataStore();
		}
	}

	public void fireBeginExportEvent(String itemTypeId) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginExportEvent(itemTypeId);
		}
	}

	public void fireBeginExportItemEvent(String category, String id) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginExportItemEvent(category, id);
		}
	}

	public void fireBeginExportItemStateEvent(String category, String id) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginExportItemStateEvent(category, id);
		}
	}

	public void fireBeginExportItemTypeEvent(String archiveFile, String itemTypeId) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginExportItemTypeEvent(archiveFile, itemTypeId);
		}
	}

	public void fireBeginExportValidationEvent() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginExportValidationEvent();
		}
	}

	public void fireBeginExportValidationEventForComponent(String component) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginExportValidationEventForComponent(component);
		}
	}

	public void fireBeginExportingRawData(IDataMigrationHandler h) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginExportingRawData(h);
		}
	}

	public void fireBeginImportEvent(String catName) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginImportEvent(catName);
		}
	}

	public void fireBeginImportItemEvent(IDynamicItemHandle itemHandle) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginImportItemEvent(itemHandle);
		}
	}

	public void fireBeginImportingData(String itemTypeId, String migrationHandlerId) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginImportingData(itemTypeId, migrationHandlerId);
		}
	}

	public void fireBeginImportingDeferredItems() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginImportingDeferredItems();
		}
	}

	public void fireBeginLoadPremappedConfigurationsEvent(String archiveFileName) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginLoadPremappedConfigurationsEvent(archiveFileName);
		}
	}

	public void fireBeginMoveVersionRowEvent(String logicalTableName, int origLineNum) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginMoveVersionRowEvent(logicalTableName, origLineNum);
		}
	}

	public void fireBeginPostImport(String inputArchive) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginPostImport(inputArchive);
		}
	}

	public void fireBeginPostProcessChangeEvents() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginPostProcessChangeEvents();
		}
	}

	public void fireBeginReadTarEvent(String archiveFile) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginReadTarEvent(archiveFile);
		}
	}

	public void fireBeginRebuildIndices() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginRebuildIndices();
		}
	}

	public void fireBeginSaveContentToTempDirEvent(String tempDir) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginSaveContentToTempDirEvent(tempDir);
		}
	}

	public void fireBeginUpdateStats() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginUpdateStats();
		}
	}

	public void fireCannotReadArchiveError(String archivePath, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireCannotReadArchiveError(archivePath, e);
		}
	}

	public void fireDataMigrationHandlerForComponentNotPresentError(String migrationHandlerId, String componentId) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireDataMigrationHandlerForComponentNotPresentError(migrationHandlerId, componentId);
		}
	}

	public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat actualStat, ItemTypeStat expectedStat) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireDifferentItemTypeStatValidationErrorEvent(actualStat, expectedStat);
		}
	}

	public void fireEndBridgePostImport(IMigrationHandler h, IStatus status) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndBridgePostImport(h, status);
		}
	}

	public void fireEndCreateIndexes() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndCreateIndexes();
		}
	}

	public void fireEndDeletingMigrationDataStore() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndDeletingMigrationDataStore();
		}
	}

	public void fireEndExportEvent(boolean withNLS) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndExportEvent(withNLS);
		}
	}

	public void fireEndExportItemEvent(String category, String id) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndExportItemEvent(category, id);
		}
	}

	public void fireEndExportItemStateEvent(String catName, String id) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndExportItemStateEvent(catName, id);
		}
	}

	public void fireEndExportItemTypeEvent(String catName, String itemTypeId) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndExportItemTypeEvent(catName, itemTypeId);
		}
	}

	public void fireEndExportValidationEvent() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndExportValidationEvent();
		}
	}

	public void fireEndExportingRawData(IDataMigrationHandler h) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndExportingRawData(h);
		}
	}

	public void fireEndImportEvent() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndImportEvent();
		}
	}

	public void fireEndImportItemEvent(IDynamicItemHandle item) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndImportItemEvent(item);
		}
	}

	public void fireEndImportingData(String itemTypeId, String migrationHandlerId) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndImportingData(itemTypeId, migrationHandlerId);
		}
	}

	public void fireEndImportingDeferredItems() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndImportingDeferredItems();
		}
	}

	public void fireEndLoadPremappedConfigurationsEvent(String archiveFileName) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndLoadPremappedConfigurationsEvent(archiveFileName);
		}
	}

	public void fireEndMigrationEvent(boolean successful) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndMigrationEvent(successful);
		}
	}

	public void fireEndMoveVersionRowEvent() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndMoveVersionRowEvent();
		}
	}

	public void fireEndPostImport(String inputArchive, IStatus status) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndPostImport(inputArchive, status);
		}
	}

	public void fireEndPostProcessChangeEvents() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndPostProcessChangeEvents();
		}
	}

	public void fireEndReadTarEvent(String archiveFile) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndReadTarEvent(archiveFile);
		}
	}

	public void fireEndRebuildIndices() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndRebuildIndices();
		}
	}

	public void fireEndSaveContentToTempDirEvent(String tempDir) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndSaveContentToTempDirEvent(tempDir);
		}
	}

	public void fireEndUpdateStats() {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndUpdateStats();
		}
	}

	public void fireErrorDeletingItem(IDynamicItemHandle h, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorDeletingItem(h, e);
		}
	}

	public void fireErrorExportingRawData(Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorExportingRawData(e);
		}
	}

	public void fireErrorImportingDeferredItem(IDynamicItemHandle handle, Exception cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorImportingDeferredItem(handle, cause);
		}
	}

	public void fireErrorInShouldImportEvent(IDynamicItemHandle handle, Exception cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorInShouldImportEvent(handle, cause);
		}
	}

	public void fireErrorInitializingExportMetadata(Exception cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorInitializingExportMetadata(cause);
		}
	}

	public void fireErrorMigrationHandlersConflict(String versionRead) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorMigrationHandlersConflict(versionRead);
		}
	}

	public void fireErrorOpeningArchiveFile(Exception cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorOpeningArchiveFile(cause);
		}
	}

	public void fireErrorPostProcessingChangeEvents(String id, Throwable cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorPostProcessingChangeEvents(id, cause);
		}
	}

	public void fireErrorProcessingDeferredItems(Exception cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorProcessingDeferredItems(cause);
		}
	}

	public void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorProcessingItemTypesForDeferredImportEvent(e);
		}
	}

	public void fireErrorRetrievingDeletionStatus(IDynamicItemHandle h, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorRetrievingDeletionStatus(h, e);
		}
	}

	public void fireErrorUpdatingStats(Throwable cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireErrorUpdatingStats(cause);
		}
	}

	public void fireIllegalImportedVersionError(String version) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireIllegalImportedVersionError(version);
		}
	}

	public void fireImportItemError(IDynamicItemHandle h, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireImportItemError(h, e);
		}
	}

	public void fireImportRepositoryMetadataError(Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireImportRepositoryMetadataError(e);
		}
	}

	public void fireItemSkippedEvent(IDynamicItemHandle itemHandle) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireItemSkippedEvent(itemHandle);
		}
	}

	public void fireItemTruncated(IItem originalItem, String xPath) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireItemTruncated(originalItem, xPath);
		}
	}

	public void fireItemTypeSkippedEvent(String archiveFile, String itemTypeId) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireItemTypeSkippedEvent(archiveFile, itemTypeId);
		}
	}

	public void fireItemTypeSkippedValidationErrorEvent(String archiveFile, String itemTypeId) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireItemTypeSkippedValidationErrorEvent(archiveFile, itemTypeId);
		}
	}

	public void fireMarshallingError(String intemTypeId, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireMarshallingError(intemTypeId, e);
		}
	}

	public void fireMigrationHandlerError(String s, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireMigrationHandlerError(s, e);
		}
	}

	public void firePackageVersionErrorEvent(String version) {
		for (IMigrationEventListener listener : listeners) {
			listener.firePackageVersionErrorEvent(version);
		}
	}

	public void firePauseImportItemEvent(IDynamicItemHandle item) {
		for (IMigrationEventListener listener : listeners) {
			listener.firePauseImportItemEvent(item);
		}
	}

	public void firePredictedNumItemsOfTypeEvent(String id, int numItems) {
		for (IMigrationEventListener listener : listeners) {
			listener.firePredictedNumItemsOfTypeEvent(id, numItems);
		}
	}

	public void firePrematureEndOfFileFoundErrorEvent(String zipEntry) {
		for (IMigrationEventListener listener : listeners) {
			listener.firePrematureEndOfFileFoundErrorEvent(zipEntry);
		}
	}

	public void fireReadTarErrorEvent(String archiveFile, Exception cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireReadTarErrorEvent(archiveFile, cause);
		}
	}

	public void fireRebuildIndexError(Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireRebuildIndexError(e);
		}
	}

	public void fireResumeImportItemEvent(IDynamicItemHandle item) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireResumeImportItemEvent(item);
		}
	}

	public void fireRetrieveContentError(String itemTypeId, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireRetrieveContentError(itemTypeId, e);
		}
	}

	public void fireRetrieveItemError(String itemTypeId, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireRetrieveItemError(itemTypeId, e);
		}
	}

	public void fireRetrieveItemHandlesError(String itemTypeId, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireRetrieveItemHandlesError(itemTypeId, e);
		}
	}

	public void fireSaveItemIntoArchiveError(String itemTypeId, Exception e) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireSaveItemIntoArchiveError(itemTypeId, e);
		}
	}

	public void fireSkippedExportHistoricalStates(String id, int numSkipped) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireSkippedExportHistoricalStates(id, numSkipped);
		}
	}

	public void logExportModelVersions(Map<String, String> migrationHandlerVersions) {
		for (IMigrationEventListener listener : listeners) {
			listener.logExportModelVersions(migrationHandlerVersions);
		}
	}

	public void logMigrationHandlersUsed(Map<String, IMigrationHandler> migrationHandlerMap, List<IMigrationHandler> modulesFromArchive, List<IDataMigrationHandler> dataModulesFromArchive) {
		for (IMigrationEventListener listener : listeners) {
			listener.logMigrationHandlersUsed(migrationHandlerMap, modulesFromArchive, dataModulesFromArchive);
		}
	}

	public void fireErrorStartingMigrationHandlerEvent(IMigrationHandler h, Exception cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.logErrorStartingMigrationHandler(h, cause);
		}
	}

	public void fireErrorStartingDataMigrationHandlerEvent(IDataMigrationHandler h, Exception cause) {
		for (IMigrationEventListener listener : listeners) {
			listener.logErrorStartingDataMigrationHandler(h, cause);
		}
	}

	public void fireBeginPreImport(String namespaceURI) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginPreImportEvent(namespaceURI);
		}
	}

	public void fireEndPreImport(String namespaceURI, IStatus status) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndPreImportEvent(namespaceURI, status);
		}
	}

	public void fireBeginBridgePreImport(IMigrationHandler h) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireBeginBridgePreImportEvent(h);
		}
	}

	public void fireEndBridgePreImport(IMigrationHandler h, IStatus status) {
		for (IMigrationEventListener listener : listeners) {
			listener.fireEndBridgePreImportEvent(h, status);
		}
	}
}
