/*
 * Collects timing and count statistics for a repository export and writes progress, warning and
 * summary messages through the inherited log methods. One shared instance receives the export's
 * callbacks in order. fireBeginExportEvent creates the per-export maps. Each item type is
 * bracketed by begin and end item-type events, with per-item begin and end events and state events
 * in between. fireEndExportEvent prints the totals and per-type results. Start times and running
 * counters live in RefObj records, looked up by a string that may be a namespace URI, an item type
 * name, an item id or a handler name. Each finished item type is stored as an ItemTypeStat
 * snapshot keyed by namespace and type, and getExportItemTypeStat returns these snapshots.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class ExportStats extends AbstractMigrationEventListener {
    /**
     * Shared instance that receives every export event; the constructor is private, so no other
     * instance can be created.
     */
    public static ExportStats INSTANCE = new ExportStats();

    /**
     * Maps namespace URI to a map of item type name to that type's final ItemTypeStat. It is
     * replaced with an empty map by fireBeginExportEvent, so any method that reads it needs that
     * event to have run first.
     */
    private Map<String, Map<String, ItemTypeStat>> exportStatsMap;
    /**
     * Maps namespace URI to the item type names reported as skipped, in the order reported;
     * duplicates are kept.
     */
    private Map<String, List<String>> skippedItemTypesByPackage;
    /**
     * Set by fireBeginExportEvent. It is a System.nanoTime value, so it is only meaningful as the
     * base of a difference.
     */
    private long startTime = 0;
    /**
     * Items finished across all types, incremented once per fireEndExportItemEvent.
     * fireBeginExportEvent does not reset it, so it keeps counting across every export run by this
     * instance.
     */
    private long numberOfItems = 0;

    private long exportItemErrorCount = 0;
    private long exportContentErrorCount = 0;
    private long exportRawDataErrorCount = 0;
    private long retrieveItemHandlesErrorCount = 0;
    private long retrieveItemNotFoundErrorCount = 0;
    private long saveItemIntoArchiveErrorCount = 0;
    private long generalExportErrorCount = 0;
    /**
     * Skipped historical states across all types; fireEndExportEvent prints it only when it is
     * above zero.
     */
    private long numberOfSkippedStates = 0;
    private long validateItemsStateTime = 0;
    /**
     * Nanoseconds per millisecond; dividing a nanoTime difference by this gives milliseconds, e.g.
     * 2,500,000,000 / 1,000,000 = 2500 ms.
     */
    private long NANO_MULT_MILLI = 1000000;
    
    private ExportStats() {
        // Passing this to Platform.addLogListener requires this class to be a platform log
        // listener, so it is registered once, when INSTANCE is created.
        Platform.addLogListener(this);
    }

    /**
     * Per-key scratch record: start timestamps in nanoseconds and running counts. Which fields
     * apply depends on whether the key is a namespace, type, item or handler name.
     */
    private static class RefObj {
        public long startPreExportTime = 0;
        public long beginProcessItemTime = 0;
        public long startExportItemTypeTime = 0;
        public long startExportRawDataTime = 0;
        public long previousProgressLogTime = 0;
        public long numberOfItemStates = 0;
        public long numberOfItemsOfType = 0;
        /**
         * -1 means no prediction was reported for the type; fireEndExportItemEvent uses it to
         * choose the progress message form.
         */
        public long numberOfPredictedItemsOfType = 0;
        public long numberOfSkippedStatesOfType = 0;
    }    
    private Map<String, RefObj> refObjMap = new HashMap<String, RefObj>(30);
    /**
     * Looks up the record for a key and creates and stores an empty one if none exists. Reading a
     * key that was never begun therefore yields zero fields rather than null.
     */
    private RefObj getRefObj(String ref) {
        RefObj ro = refObjMap.get(ref);
        if(ro == null) {
            ro = new RefObj();
            refObjMap.put(ref, ro);
        }
        return ro;
    }
    /**
     * Called when an item ends, so the map does not keep one record per exported item.
     */
    private void deleteRefObj(String ref) {
        refObjMap.remove(ref);
    }

    @Override
    public void fireBeginPreExportEvent(String namespaceURI) {
        // A null namespace is replaced by the same localized label here and in
        // fireEndPreExportEvent, so the begin and end events share one RefObj key.
        if (namespaceURI == null)
            namespaceURI = Messages.getServerString("ExportStats.PreExportMigrationHandler"); //$NON-NLS-1$

        String message = NLS.bind(Messages.getServerString("ExportStats.RunningPreExport"), //$NON-NLS-1$
            namespaceURI, new Object[0]);
        logInfo(message);
        getRefObj(namespaceURI).startPreExportTime = System.nanoTime();
    }

    @Override
    public void fireEndPreExportEvent(String namespaceURI, IStatus status) {
        if (namespaceURI == null)
            namespaceURI = Messages.getServerString("ExportStats.PreExportMigrationHandler"); //$NON-NLS-1$

        // Elapsed nanoseconds since the matching fireBeginPreExportEvent for the same key; with no
        // matching begin, the start time is zero.
        long preImportTime = System.nanoTime() - getRefObj(namespaceURI).startPreExportTime;

        if (!status.isOK())
            printStatus(status);

        String message = NLS.bind(Messages.getServerString("ExportStats.PreExportStat"), //$NON-NLS-1$
            namespaceURI, new Object[] { preImportTime });
        logExtraInfo(message + '\n');
    }

    @Override
    public synchronized void fireBeginExportEvent(String exportType) {

        // Fresh maps for each export, so stats from an earlier run never appear in this run's
        // summary or lookups.
        exportStatsMap = new HashMap<String, Map<String, ItemTypeStat>>(20);
        skippedItemTypesByPackage = new HashMap<String, List<String>>(20);
        logInfo(""); //$NON-NLS-1$
        String message = constructExportTypeMessage(exportType);
        logInfo(message);
        logInfo(""); //$NON-NLS-1$
        startTime = System.nanoTime();
    }

    /**
     * Maps the four known export type strings to their localized heading. Any other value,
     * including an unrecognised string, yields null.
     */
    private static String constructExportTypeMessage(String exportType) {
        if (exportType.equals("fullOfflineExport"))
            return Messages.getServerString("_NoId.ExportStats.ExportingInOfflineMode");
        else if (exportType.equals("initialOnlineExport"))
            return Messages.getServerString("_NoId.ExportStats.ExportingItemsFromALiveRepo");
        else if (exportType.equals("incrementalOnlineExport"))
            return Messages.getServerString("_NoId.ExportStats.ExportingItemsChangedAfterInitialExport");
        else if (exportType.equals("incrementalOfflineExport"))
            return Messages.getServerString("_NoId.ExportStats.ExportingFinalIncrementInOfflineMode");
        else
            return null;
    }

    @Override
    public synchronized void fireBeginExportItemTypeEvent(String namespaceUri, String itemTypeName) {
        // Creates the namespace's inner map on first use; fireEndExportItemTypeEvent relies on it
        // existing when it stores the type's stat.
        Map<String, ItemTypeStat> exportStatsForPackage = exportStatsMap.get(namespaceUri);
        if (exportStatsForPackage == null) {
            exportStatsForPackage = new HashMap<String, ItemTypeStat>(20);
            exportStatsMap.put(namespaceUri, exportStatsForPackage);
        }

        // Resets the type's counters because records outlive a type's export and the key may be
        // reused. The prediction starts at the -1 marker until firePredictedNumItemsOfTypeEvent
        // reports a total.
        getRefObj(itemTypeName).numberOfItemsOfType = 0;
        getRefObj(itemTypeName).numberOfItemStates = 0;
        getRefObj(itemTypeName).numberOfSkippedStatesOfType = 0;
        getRefObj(itemTypeName).numberOfPredictedItemsOfType = -1;

        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems");
        String message = NLS.bind(pattern, namespaceUri, itemTypeName);
        logInfo(message);

        // Starts the progress timer with the type timer, so the first progress message comes no
        // sooner than one log period after the type begins.
        getRefObj(itemTypeName).previousProgressLogTime = System.nanoTime();
        getRefObj(itemTypeName).startExportItemTypeTime = System.nanoTime();
    }

    @Override
    public synchronized void fireItemTypeSkippedEvent(String namespaceUri, String itemTypeName) {
        List<String> itemTypeNames = skippedItemTypesByPackage.get(namespaceUri);
        if (itemTypeNames == null) {
            itemTypeNames = new ArrayList<String>(5);
            skippedItemTypesByPackage.put(namespaceUri, itemTypeNames);
        }
        itemTypeNames.add(itemTypeName);
    }

    @Override
    public synchronized void fireBeginExportItemEvent(String itemTypeName, String itemId) {
        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems");
        String message = NLS.bind(pattern, itemTypeName, itemId);
        logTrace(message);

        // Keyed by item id; fireEndExportItemEvent reads this to time the item and then removes
        // the record.
        getRefObj(itemId).beginProcessItemTime = System.nanoTime();
    }

    @Override
    public synchronized void fireEndExportItemTypeEvent(String namespaceUri, String itemTypeName) {

        // Type duration in nanoseconds, measured from fireBeginExportItemTypeEvent.
        long duration = System.nanoTime() - getRefObj(itemTypeName).startExportItemTypeTime;

        // Null, with a NullPointerException on the put below, unless fireBeginExportItemTypeEvent
        // ran for this namespace in the current export.
        Map<String, ItemTypeStat> exportStatsForPackage = exportStatsMap.get(namespaceUri);
        ItemTypeStat exportItemTypeStat = new ItemTypeStat();
        exportItemTypeStat.setItemType(itemTypeName);
        exportItemTypeStat.setItemTypePackage(namespaceUri);
        exportItemTypeStat.setItemCount(getRefObj(itemTypeName).numberOfItemsOfType);
        exportItemTypeStat.setItemStatesCount(getRefObj(itemTypeName).numberOfItemStates);
        exportItemTypeStat.setItemStatesSkippedCount(getRefObj(itemTypeName).numberOfSkippedStatesOfType);
        exportItemTypeStat.setDuration(duration);
        // A second end event for the same type in the same namespace replaces the earlier
        // snapshot.
        exportStatsForPackage.put(itemTypeName, exportItemTypeStat);
        getRefObj(itemTypeName).previousProgressLogTime = System.nanoTime();
        logExportItemTypeStat(exportItemTypeStat);
    }

    private void logExportItemTypeStat(ItemTypeStat itemTypeStats) {
        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItemsInDuration");
        // The item count comes from the type's record, which holds the same value just copied into
        // the stat. The duration is shown in milliseconds.
        String message = NLS.bind(pattern, Long.valueOf(getRefObj(itemTypeStats.getItemTypeName()).numberOfItemsOfType),
            new Object[] { itemTypeStats.getItemTypeName(), Long.valueOf(itemTypeStats.getDuration() / NANO_MULT_MILLI) });
        logExtraInfo(message + "\n"); //$NON-NLS-1$
    }

    @Override
    public synchronized void fireEndExportItemStateEvent(String itemTypeName, String itemId) {
        // Counts the state against both the type, which feeds the snapshot, and the item's own
        // record.
        getRefObj(itemTypeName).numberOfItemStates++;
        getRefObj(itemId).numberOfItemStates++;
    }

    /**
     * Indicates the start of exporting the raw data associated with the
     * {@link IDataMigrationHandler}
     * 
     */
    @Override
    public synchronized void fireBeginExportingRawData(IDataMigrationHandler migrationHandler) {
        String name = getName(migrationHandler);

        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingRawData");
        String message = NLS.bind(pattern, name);
        logInfo(message);

        // Keyed by the handler's name, so begin and end for one handler pair up through the same
        // record.
        getRefObj(name).startExportRawDataTime = System.nanoTime();
    }

    /**
     * Indicates the end of exporting the raw data associated with the
     * {@link IDataMigrationHandler}
     * 
     */
    @Override
    public synchronized void fireEndExportingRawData(IDataMigrationHandler migrationHandler) {
        String name = getName(migrationHandler);
        long duration = System.nanoTime() - getRefObj(name).startExportRawDataTime;

        String pattern = Messages.getServerString("_NoId.ExportStats.ExportRawDataStat");
        // Raw data export time in milliseconds, e.g. 3,200,000,000 ns / 1,000,000 = 3200.
        String message = NLS.bind(pattern, name, duration / NANO_MULT_MILLI);
        logExtraInfo(message + "\n"); //$NON-NLS-1$
    }

    @Override
    public synchronized void fireEndExportItemEvent(String itemTypeName, String itemId) {
        // One timestamp serves both the slow-item check and the progress timer, so the two agree.
        long now = System.nanoTime();
        long duration = now - getRefObj(itemId).beginProcessItemTime;
        getRefObj(itemTypeName).numberOfItemsOfType++;
        numberOfItems++;

        // 20000 ms × 1,000,000 = 20,000,000,000 ns. An item taking 25 s (25,000,000,000 ns) is
        // reported with 25000 ms; one taking exactly 20 s is not.
        if (duration > 20000L * NANO_MULT_MILLI) { // 20 seconds
            String pattern = Messages.getServerString("_NoId.ExportStats.ExportTookMoreThanMinimumDuration");
            String message = NLS.bind(pattern, Long.valueOf(20000L), itemTypeName, itemId,
                duration / NANO_MULT_MILLI);
            logExtraInfo(message);
        }

        long logDuration = now - getRefObj(itemTypeName).previousProgressLogTime;
        // Progress is logged at most once per LOG_PERIOD milliseconds per type. The timer restarts
        // only when a message is written, so finished items between messages are just counted.
        if (logDuration >= LOG_PERIOD * NANO_MULT_MILLI) {
            String message;
            // Without a predicted total, only the running count is shown; otherwise the message
            // shows count and total, e.g. 150 of 400.
            if (getRefObj(itemTypeName).numberOfPredictedItemsOfType == -1) {
                String pattern = Messages.getServerString("_NoId.ExportStats.ExportProgressWithoutTotalItems");
                message = NLS.bind(pattern, getRefObj(itemTypeName).numberOfItemsOfType);
            } else {
                String pattern = Messages.getServerString("_NoId.ExportStats.ExportProgress");
                message = NLS.bind(pattern, getRefObj(itemTypeName).numberOfItemsOfType,
                    Long.valueOf(getRefObj(itemTypeName).numberOfPredictedItemsOfType));
            }
            logInfo(message);
            getRefObj(itemTypeName).previousProgressLogTime = now;
        }

        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems");
        String message = NLS.bind(pattern, itemTypeName, itemId);
        logTrace(message);

        // Removed last because the duration above reads this record; a later state event for the
        // same id would create a fresh one.
        deleteRefObj(itemId);
    }

    @Override
    public synchronized void fireEndExportEvent(boolean success) {
        // Milliseconds since fireBeginExportEvent.
        long totalTimeInMs = (System.nanoTime() - startTime) / NANO_MULT_MILLI;
        String message;
        String pattern;
        pattern = Messages.getServerString("_NoId.ExportStats.NumberOfItemsExportedStat");
        message = NLS.bind(pattern, Long.valueOf(numberOfItems), Long.valueOf(totalTimeInMs));
        logInfo("\n");
        logInfo(message);

        // The skipped-states line appears only when at least one state was skipped.
        if (numberOfSkippedStates > 0) {
            pattern = Messages.getServerString("ExportStats.NumberOfSkippedHistoricalStatesStat");
            message = NLS.bind(pattern, Long.valueOf(numberOfSkippedStates));
            logInfo(message);
        }

        logExportStats();
        logInfo(""); //$NON-NLS-1$

        if (success)
            logInfo(Messages.getServerString("_NoId.ExportStats.ExportCompletedSuccessfully"));
        else
            {
                // On failure, the message names the log file from this system property, resolved
                // to an absolute path.
                String logFile = System.getProperty("com.ibm.team.repotools.rcp.logFile");
                File file = new File(logFile);
                String logFilePath = file.getAbsolutePath();
                String failurePattern = Messages.getServerString("ExportStats.ExportFinishedWithErrors");
                String failureMessage = NLS.bind(failurePattern, logFilePath);
                logInfo(failureMessage);
            }
    }

    /**
     * Writes one line per namespace and then one tab-indented line per item type beneath it.
     * Iteration follows the HashMap, so the order of namespaces and types is not fixed.
     */
    private synchronized void logExportStats() {
        for(Map.Entry<String, Map<String, ItemTypeStat>> entry : exportStatsMap.entrySet()) {
            String namespaceURI = entry.getKey();
            logInfo(namespaceURI);
            Map<String, ItemTypeStat> exportStatsForType = entry.getValue();
            // Inner maps are created non-null by fireBeginExportItemTypeEvent; this check only
            // guards the loop.
            if (exportStatsForType != null) {
                for(Map.Entry<String, ItemTypeStat> innerEntry : exportStatsForType.entrySet()) {
                    String itemTypeName = innerEntry.getKey();
                    ItemTypeStat exportStat = innerEntry.getValue();

                    // Types with skipped states use a longer pattern that adds the skipped count
                    // as a fourth argument; durations are shown in milliseconds.
                    if (exportStat.getItemStatesSkippedCount() > 0) {
                        String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeStatWithSkips");
                        String message = NLS.bind(pattern, itemTypeName, new Object[] {
                                Long.valueOf(exportStat.getItemCount()), Long.valueOf(exportStat.getItemStatesCount()),exportStat.getDuration() / NANO_MULT_MILLI,
                                exportStat.getItemStatesSkippedCount()
                        });
                        logInfo("\t" + message);
                    } else {
                        String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeStat");
                        String message = NLS.bind(pattern, itemTypeName, new Object[] {
                                Long.valueOf(exportStat.getItemCount()), Long.valueOf(exportStat.getItemStatesCount()),exportStat.getDuration() / NANO_MULT_MILLI
                        });
                        logInfo("\t" + message);
                    }
                }
            }
        }
    }

    @Override
    public synchronized void fireRetrieveContentError(String contentId, Exception exception) {
        // Each retrieval or save error increments its own counter, read through the getters below,
        // and logs the id with the exception.
        exportContentErrorCount++;
        logError(contentId, exception);
    }

    @Override
    public synchronized void fireRetrieveItemError(String itemID, Exception exception) {
        exportItemErrorCount++;
        logError(itemID, exception);
    }

    @Override
    public synchronized void fireItemNotFound(String itemId, String itemTypePath) {
        // A missing item is counted apart from retrieval errors and logged as extra info rather
        // than as an error.
        retrieveItemNotFoundErrorCount++;
        String pattern = "Item {0} of type {1} not found"; //$NON-NLS-1$
        String message = NLS.bind(pattern, itemId, itemTypePath);
        logExtraInfo(message);
    }

    @Override
    public synchronized void fireRetrieveItemHandlesError(String itemTypeName, Exception exception) {
        retrieveItemHandlesErrorCount++;
        logError(itemTypeName, exception);
    }

    @Override
    public synchronized void fireSaveItemIntoArchiveError(String itemId, Exception exception) {
        saveItemIntoArchiveErrorCount++;
        logError(itemId, exception);
    }

    @Override
    public synchronized void fireErrorExportingRawData(Exception exception) {
        exportRawDataErrorCount++;
        logError(Messages.getServerString("ExportStats.ErrorExportingRawData"), exception); //$NON-NLS-1$
    }

    @Override
    public synchronized void fireExportedDataFileNotPresent(String id, String fileName) {
        // Logged as an error but not counted in any of the error counters.
        String pattern = Messages.getServerString("ExportStats.RawDataExportMessage"); //$NON-NLS-1$
        String message = NLS.bind(pattern, id, fileName);
        logError(message);
    }

    /**
     * Returns the stored snapshot for a namespace and type. A null namespace throws a
     * RuntimeException naming the type; an unknown namespace or type returns null.
     */
    public synchronized ItemTypeStat getExportItemTypeStat(String packageNsURI, String itemTypeName) {
        if (packageNsURI == null) {
            String pattern = Messages.getServerString("ExportStats.InternalErrorProcessingPackage");
            String message = NLS.bind(pattern, itemTypeName);
            throw new RuntimeException(message);
        }
        Map<String, ItemTypeStat> itemTypeStats = exportStatsMap.get(packageNsURI);
        if (itemTypeStats == null) {
            return null;
        }
        return itemTypeStats.get(itemTypeName);
    }

    @Override
    public void fireBeginExportValidationEvent() {
        // Validation timing uses its own field, so it does not depend on any RefObj record.
        validateItemsStateTime = System.nanoTime();
        String message = Messages.getServerString("_NoId.ExportStats.ValidatingExportedItems");
        logInfo("\n" + message);
    }

    @Override
    public void fireEndExportValidationEvent() {
        long duration = System.nanoTime() - validateItemsStateTime;
        String pattern = Messages.getServerString("_NoId.ExportStats.DurationToValidateExportedItems");
        // Binds the raw nanosecond difference since fireBeginExportValidationEvent.
        String message = NLS.bind(pattern, Long.valueOf(duration));
        logExtraInfo(message);
    }

    @Override
    public void fireAllItemsNotExportedError(String unexportedItemsString) {		
		logError("\n" + unexportedItemsString);
	}

    @Override
    public void fireBeginExportValidationEventForComponent(String componentItemType) {
        String pattern = Messages.getServerString("_NoId.ExportStats.ValidateItemType");
        String message = NLS.bind(pattern, componentItemType);
        logInfo("\t" + message);
    };

    @Override
    public void fireEndExportValidationEventForComponent(String itemTypeName) {
        super.fireEndExportValidationEventForComponent(itemTypeName);
    }

    @Override
    public void fireErrorOpeningArchiveFile(Exception e) {
        logError(Messages.getServerString("ExportStats.ErrorOpeningTarFile"),e);
    }

    @Override
    public void fireErrorInitializingExportMetadata(Exception e) {
        logError(Messages.getServerString("ExportStats.ErrorInitializingExportMetadata"),e);
    }

    @Override
    public void fireItemTypeSkippedValidationErrorEvent(String packageName, String itemTypeName) {
        String pattern =Messages.getServerString("_NoId.ExportStats.ItemTypeSkipped");
        String message = NLS.bind(pattern, packageName, itemTypeName);
        logInfo("\t" + message);
    }

    @Override
    public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat dbItemTypeStat, ItemTypeStat exportItemTypeStat) {
        String pattern1 = Messages.getServerString("_NoId.ExportStats.ItemTypeExported");
        String pattern2 = Messages.getServerString("_NoId.ExportStats.NumberOfItemsExported");
        String pattern3 = Messages.getServerString("_NoId.ExportStats.NumberOfItemStatesExported");

        String itemTypeMessage = NLS.bind(pattern1, dbItemTypeStat.getItemTypeName());

        String itemCountMessage = NLS.bind(pattern2, 
            Long.valueOf(dbItemTypeStat.getItemCount()), Long.valueOf(exportItemTypeStat.getItemCount()));

        String itemStatesMessage = NLS.bind(pattern3, 
            Long.valueOf(dbItemTypeStat.getItemStatesCount()),Long.valueOf(exportItemTypeStat.getItemStatesCount()));

        logInfo("\t" + itemTypeMessage);
        logInfo("\t" + itemCountMessage);
        logInfo("\t\t" + itemStatesMessage);
    }

    @Override
    public void fireSkippedExportHistoricalStates(String itemTypeName, int amount) {        
        // Adds the amount to both the export-wide and the per-type skip totals; the per-type total
        // reaches the snapshot only if this runs before the type's end event.
        numberOfSkippedStates+=amount;
        getRefObj(itemTypeName).numberOfSkippedStatesOfType += amount;
    }

    @Override
    public void fireItemSkippedDuringExport(String itemTypeName) {
    	// Counts one skipped item in the same two counters as skipped historical states.
    	numberOfSkippedStates++;
        getRefObj(itemTypeName).numberOfSkippedStatesOfType++;
    }

    @Override
    public void fireErrorMigrationHandlersConflict(String message) {		
    	// The only place that increments the general error counter.
    	generalExportErrorCount++;
		logError(message);
	}
    		
	@Override
	public void firePredictedNumItemsOfTypeEvent(String itemTypeName, int amount) {
        // Replaces the -1 marker set at type begin, so progress messages from then on show the
        // predicted total.
        getRefObj(itemTypeName).numberOfPredictedItemsOfType = amount;
    }

    /**
     * @return the exportItemErrorCount
     */
    public long getExportItemErrorCount() {
        return exportItemErrorCount;
    }

    public long getExportRawDataErrorCount() {
        return exportRawDataErrorCount;
    }

    /**
     * @return the exportContentErrorCount
     */
    public long getExportContentErrorCOunt() {
        return exportContentErrorCount;
    }

    /**
     * @return the retrieveItemHandlesErrorCount
     */
    public long getRetrieveItemHandlesErrorCount() {
        return retrieveItemHandlesErrorCount;
    }

    /**
     * @return the retrieveItemNotFoundErrorCount
     */
    public long getRetrieveItemNotFoundErrorCount() {
        return retrieveItemNotFoundErrorCount;
    }

    /**
     * @return the saveItemIntoArchiveErrorCount
     */
    public long getSaveItemIntoArchiveErrorCount() {
        return saveItemIntoArchiveErrorCount;
    }
    
    /**
     * Counts only migration handler conflicts reported through fireErrorMigrationHandlersConflict.
     */
    public long getGeneralExportErrorCount() {
        return generalExportErrorCount;
    }
    
}
