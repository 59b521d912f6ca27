/*
 * Collects and logs statistics for a repository export, driven by event callbacks on one shared
 * instance. A begin-export event creates fresh maps and records the start time. Each item-type
 * begin/end pair resets the per-type counters, which the item and item-state events then
 * increment, and stores the results as an ItemTypeStat in a map keyed by namespace URI and then
 * item type name. The end-export event prints the grand total and every stored stat. Error
 * callbacks raise separate counters, read through the getters, and log the exception, so events
 * must arrive in order: begin export first, and each begin before its matching end.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

public class ExportStats extends AbstractMigrationEventListener {
    /**
     * Created when the class loads, so the constructor runs, and registers with the platform log,
     * before any event arrives; all export state lives in this one object.
     */
    public static ExportStats INSTANCE = new ExportStats();
    
    /**
     * Namespace URI to item type name to stats; null until fireBeginExportEvent runs, so item-type
     * events or getExportItemTypeStat called earlier throw NullPointerException.
     */
    private Map<String, Map<String, ItemTypeStat>> exportStatsMap;
    /**
     * Item type names per namespace URI in arrival order; a type skipped twice appears twice.
     */
    private Map<String, List<String>> skippedItemTypesByPackage;
    /**
     * Start of the whole export, set by fireBeginExportEvent and read by fireEndExportEvent for
     * the total duration.
     */
    private long startTime = 0L;
    /**
     * Start of the current item; only one item is timed at a time, so a second begin before an end
     * overwrites it.
     */
    private long beginProcessItemTime = 0L;
    /**
     * Start of the current item type, read by fireEndExportItemTypeEvent.
     */
    private long startExportItemTypeTime = 0L;
    /**
     * Start of the current raw data export; overlapping raw data exports would share this one
     * value.
     */
    private long startExportRawDataTime = 0L;
    
    //counters for the export
    private long numberOfItemStates = 0L;
    /**
     * Items in the current item type; reset by fireBeginExportItemTypeEvent.
     */
    private long numberOfItemsOfType = 0L;
    /**
     * Items over the whole export; fireBeginExportEvent does not reset it, so it keeps counting
     * across every export this shared instance sees.
     */
    private long numberOfItems = 0L;
    
    //error counts
    private long exportItemErrorCount = 0;
    /**
     * Each error counter is raised only by its own error callback and, like numberOfItems, is not
     * reset when a new export begins.
     */
    private long exportContentErrorCount = 0;
    private long exportRawDataErrorCount = 0;
    private long retrieveItemHandlesErrorCount = 0;
    private long saveItemIntoArchiveErrorCount = 0;
	/**
	 * Despite the name, this holds the timestamp at which validation started, not a duration.
	 */
	private long validateItemsStateTime = 0;

    
    /**
     * Private so that INSTANCE is the only object; registering as a log listener lets it receive
     * platform log entries for its whole lifetime.
     */
    private ExportStats()
    {
        Platform.addLogListener(this);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireBeginExportEvent(java.lang.String)
     */
    @Override
	public void fireBeginExportEvent(String exportType) {
        // New maps on every export drop the per-type stats of any earlier run; 20 is only the
        // initial capacity.
        exportStatsMap = new HashMap<String, Map<String, ItemTypeStat>>(20);
        skippedItemTypesByPackage = new HashMap<String, List<String>>(20);
        startTime = now();
        
        //print the first line
        logInfo("");
        // The message is null for an unrecognised export type; what is then logged depends on
        // logInfo.
        String message = constructExportTypeMessage(exportType);
        logInfo(message);
        logInfo("");
    }
    
    /**
     * Maps the four known export type strings to localized messages. exportType must not be null,
     * because equals is called on it; any other value returns null.
     */
    private String constructExportTypeMessage(String exportType) {              
        if(exportType.equals("fullOfflineExport")) //$NON-NLS-1$
            return Messages.getServerString("_NoId.ExportStats.ExportingInOfflineMode"); //$NON-NLS-1$
        
        if(exportType.equals("initialOnlineExport")) //$NON-NLS-1$
            return Messages.getServerString("_NoId.ExportStats.ExportingItemsFromALiveRepo"); //$NON-NLS-1$
        
        if(exportType.equals("incrementalOnlineExport")) //$NON-NLS-1$
            return Messages.getServerString("_NoId.ExportStats.ExportingItemsChangedAfterInitialExport"); //$NON-NLS-1$
        
        if(exportType.equals("incrementalOfflineExport")) //$NON-NLS-1$
            return Messages.getServerString("_NoId.ExportStats.ExportingFinalIncrementInOfflineMode"); //$NON-NLS-1$
        
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireBeginExportItemTypeEvent(java.lang.String, java.lang.String)
     */
    @Override
	public void fireBeginExportItemTypeEvent(String namespaceUri,
                                             String itemTypeName) {
        // The package map is created on the first item type of a namespace, so
        // fireEndExportItemTypeEvent can find it; later types in the same namespace reuse it.
        if(!exportStatsMap.containsKey(namespaceUri)) {
            Map<String, ItemTypeStat> exportStatsForPackage = new HashMap<String, ItemTypeStat>(20);
            exportStatsMap.put(namespaceUri, exportStatsForPackage);
        }
        
        //reset counters
        numberOfItemsOfType = 0;
        // Both counters are zeroed here so the end event records only this type's totals, gathered
        // in between by fireEndExportItemStateEvent and fireEndExportItemEvent.
        numberOfItemStates = 0;
        startExportItemTypeTime = now();

        // The same ExportingItems pattern is reused by the item begin and end events, with type
        // and id as arguments instead of namespace and type.
        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems"); //$NON-NLS-1$
        String message =  NLS.bind(pattern, new Object[] { namespaceUri, itemTypeName });
        logInfo(message);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireItemTypeSkippedEvent(java.lang.String, java.lang.String)
     */
    @Override
	public void fireItemTypeSkippedEvent(String namespaceUri,
                                         String itemTypeName) {
        // The list is created lazily on the first skipped type of a namespace.
        List<String> itemTypeNames = skippedItemTypesByPackage.get(namespaceUri);
        if(itemTypeNames == null) {
            itemTypeNames = new ArrayList<String>(5);
            skippedItemTypesByPackage.put(namespaceUri, itemTypeNames);
        }
        itemTypeNames.add(itemTypeName);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireBeginExportItemEvent(java.lang.String, java.lang.String)
     */
    @Override
	public void fireBeginExportItemEvent(String itemTypeName, String itemId) {
        // Read by fireEndExportItemEvent to find items that were slow to export.
        beginProcessItemTime = now();
        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems"); //$NON-NLS-1$
        String message =  NLS.bind(pattern, new Object[] { itemTypeName, itemId });
        logDebug(message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireEndExportItemTypeEvent(java.lang.String, java.lang.String)
     */
    @Override
	public void fireEndExportItemTypeEvent(String namespaceUri,
                                           String itemTypeName) {
        // Assumes the last fireBeginExportItemTypeEvent was for this type. If that event never ran
        // for the namespace, the package map is null and the put below throws
        // NullPointerException.
        long duration = now() - startExportItemTypeTime;
        Map<String, ItemTypeStat> exportStatsForPackage = exportStatsMap.get(namespaceUri);
        ItemTypeStat exportItemTypeStat = new ItemTypeStat();
        exportItemTypeStat.setItemType(itemTypeName);
        exportItemTypeStat.setItemCount(numberOfItemsOfType);
        exportItemTypeStat.setItemStatesCount(numberOfItemStates);
        exportItemTypeStat.setDuration(duration);
        
        // A put for the same type name in the same namespace replaces the earlier stat rather than
        // adding to it.
        exportStatsForPackage.put(itemTypeName, exportItemTypeStat);
        logExportItemTypeStat(exportItemTypeStat);
    }
    
    /**
     * log the statistics, for the specific Item Type, that were gathered
     * during the processing of the Item Type.
     * @param itemTypeStats
     */
    private void logExportItemTypeStat(ItemTypeStat itemTypeStats) {
        // The item count comes from the live numberOfItemsOfType field rather than the stat; the
        // two match only because this is called right after the stat is built.
        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItemsInDuration"); //$NON-NLS-1$
        String message  = NLS.bind(pattern, new Object[] { numberOfItemsOfType, itemTypeStats.getItemTypeName(), itemTypeStats.getDuration() });  
        
        logExtraInfo(message + "\n");
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireEndExportItemStateEvent(java.lang.String, java.lang.String)
     */
    @Override
	public void fireEndExportItemStateEvent(String itemTypeName, String itemId) {
        // Counts states for the current item type only; the item id is not used, so states are not
        // tied to particular items.
        numberOfItemStates++;   
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireBeginExportingRawData(com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler)
     */
    @Override
	public void fireBeginExportingRawData(IDataMigrationHandler migrationHandler) {
        // Timestamp for the duration reported by fireEndExportingRawData.
        startExportRawDataTime = now();
        String name = getName(migrationHandler);
        
        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingRawData"); //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { name });
        logInfo(message);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireEndExportingRawData(com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler)
     */
    @Override
	public void fireEndExportingRawData(IDataMigrationHandler migrationHandler) {
        // Elapsed time since the most recent fireBeginExportingRawData, whichever handler started
        // it.
        long duration = now() - startExportRawDataTime;
        String name = getName(migrationHandler);
        String pattern = Messages.getServerString("_NoId.ExportStats.ExportRawDataStat"); //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { name, duration });
        logExtraInfo(message + "\n");
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireEndExportItemEvent(java.lang.String, java.lang.String)
     */
    @Override
	public void fireEndExportItemEvent(String itemTypeName, String itemId) {
        // The per-type counter feeds the ItemTypeStat and the overall counter feeds the
        // end-of-export total.
        numberOfItemsOfType++;
        numberOfItems++;
        long duration  = now() - beginProcessItemTime;
        // The threshold is 20000 in the units of now(). For example, a begin at 1000 and an end at
        // 25000 give a duration of 24000, which is logged with the threshold, type, id and
        // duration.
        if(duration > 20000L) {
            String pattern = Messages.getServerString("_NoId.ExportStats.ExportTookMoreThanMinimumDuration");
            String message = NLS.bind(pattern, new Object[] {20000L, itemTypeName, itemId, duration });
            logExtraInfo(message);
        }
        
        // A debug line is written for every item, slow or not.
        String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems"); //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { itemTypeName, itemId });
        logDebug(message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireEndExportEvent(boolean)
     */
    @Override
	public void fireEndExportEvent(boolean success) {
        // Measured from fireBeginExportEvent; numberOfItems may include items from earlier
        // exports, since it is never reset.
        long totalTimeInMs = now() - startTime;
        String pattern = Messages.getServerString("_NoId.ExportStats.NumberOfItemsExportedStat"); //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { numberOfItems, totalTimeInMs });
        logInfo("\n");
        logInfo(message);
        
        //log the statistics for each ItemType
        logExportStats();
        
        //write a final empty line
        logInfo("");
        
        // Only the caller's flag picks the final message; the error counters are not consulted.
        if(success)
            logInfo(Messages.getServerString("_NoId.ExportStats.ExportCompletedSuccessfully")); //$NON-NLS-1$
        else
            logInfo(Messages.getServerString("ExportStats.ExportFinishedWithErrors")); //$NON-NLS-1$
    }
    
    /**
     * Iterates HashMaps, so the order of namespaces and item types in the log is unspecified. The
     * null check can only fail if a namespace key was stored with a null map, which
     * fireBeginExportItemTypeEvent never does.
     */
    private void logExportStats() {
        for(String namespaceURI : exportStatsMap.keySet()) {
            logInfo(namespaceURI);
            Map<String, ItemTypeStat> exportStatsForType = exportStatsMap.get(namespaceURI);
            if(exportStatsForType != null) { 
                for(String itemTypeName : exportStatsForType.keySet()) {
                    ItemTypeStat exportStat = exportStatsForType.get(itemTypeName);
                    String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeStat"); //$NON-NLS-1$
                    String message = NLS.bind(pattern, new Object[] { itemTypeName, exportStat.getItemCount(),
                            exportStat.getItemStatesCount(), exportStat.getDuration()});
                    
                    logInfo("\t" + message);
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireRetrieveContentError(java.lang.String, java.lang.Exception)
     */
    @Override
	public void fireRetrieveContentError(String contentId, Exception exception) {
        // Each retrieval or save error callback increments its own counter and logs the given id
        // with the exception.
        exportContentErrorCount++;
        logError(contentId, exception);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireRetrieveItemError(java.lang.String, java.lang.Exception)
     */
    @Override
	public void fireRetrieveItemError(String itemID, Exception exception) {
        exportItemErrorCount++;
        logError(itemID, exception);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireRetrieveItemHandlesError(java.lang.String, java.lang.Exception)
     */
    @Override
	public void fireRetrieveItemHandlesError(String itemTypeName, Exception exception) {
        retrieveItemHandlesErrorCount++;
        logError(itemTypeName, exception);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireSaveItemIntoArchiveError(java.lang.String, java.lang.Exception)
     */
    @Override
	public void fireSaveItemIntoArchiveError(String itemId, Exception exception) {
        saveItemIntoArchiveErrorCount++;
        logError(itemId, exception);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireErrorExportingRawData(java.lang.Exception)
     */
    @Override
	public void fireErrorExportingRawData(Exception exception) {
        // Raw data errors have no id, so a localized message takes its place in the log.
        exportRawDataErrorCount++;
        logError(Messages.getServerString("ExportStats.ErrorExportingRawData"), exception); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireExportedDataFileNotPresent(java.lang.String, java.lang.String)
     */
    @Override
	public void fireExportedDataFileNotPresent(String id, String fileName)
	{
        // Logged as an error but not counted in any error counter.
        String pattern = Messages.getServerString("ExportStats.RawDataExportMessage"); //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { id, fileName });
        logError(message);
    }
    
    
    /**
     * Return the <code>ItemTypeStat</code> corresponding to the Item Type
     * specified in the <code>itemTypeName</code> for the package with the specified
     * namespace URI.
     * 
     * @param packageNsURI namespace URI of the package
     * @param itemTypeName name of the item type
     * @return the recorded statistics, or <code>null</code> if the item type has none
     */
    public ItemTypeStat getExportItemTypeStat(String packageNsURI, String itemTypeName) {
        // Throws a RuntimeException when no item type of this namespace has begun in the current
        // export. It returns null when the namespace is known but this type has not yet ended,
        // since only fireEndExportItemTypeEvent stores stats.
        Map<String, ItemTypeStat> itemTypeStats = exportStatsMap.get(packageNsURI);
        if(itemTypeStats == null) {
        	String pattern = Messages.getServerString("ExportStats.InternalErrorProcessingPackage");
        	String message = NLS.bind(pattern, new Object[] { packageNsURI });
            throw new RuntimeException(message); 
        }
        
        return itemTypeStats.get(itemTypeName);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireBeginExportValidationEvent()
     */
    @Override
	public void fireBeginExportValidationEvent() {
    	// Read by fireEndExportValidationEvent to report how long validation took.
    	validateItemsStateTime = now();
    	String message = Messages.getServerString("_NoId.ExportStats.ValidatingExportedItems");
    	logInfo("\n" +message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireEndExportValidationEvent()
     */
    @Override
	public void fireEndExportValidationEvent() {
        // Elapsed time since the last fireBeginExportValidationEvent.
        long duration = now() - validateItemsStateTime;
        String pattern = Messages.getServerString("_NoId.ExportStats.DurationToValidateExportedItems");
        String message = NLS.bind(pattern, new Object[] {duration});
        logExtraInfo(message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireBeginExportValidationEventForComponent(java.lang.String)
     */
    @Override
	public void fireBeginExportValidationEventForComponent(String componentName) {
        // Indented with a tab to nest under the validation header logged at its start.
        String pattern = Messages.getServerString("_NoId.ExportStats.ValidateItemType"); //$NON-NLS-1$
        String message =  NLS.bind(pattern, new Object[] { componentName });
        logInfo("\t" + message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireEndExportValidationEventForComponent(java.lang.String)
     */
    @Override
	public void fireEndExportValidationEventForComponent(String componentName) {
    	// Adds nothing to the superclass behaviour; component ends are not logged here.
    	super.fireEndExportValidationEventForComponent(componentName);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireErrorOpeningArchiveFile(java.lang.Exception)
     */
    @Override
	public void fireErrorOpeningArchiveFile(Exception exception) {
        // Like the metadata error below, this is logged but not counted.
        logError(Messages.getServerString("ExportStats.ErrorOpeningTarFile"), exception); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireErrorInitializingExportMetadata(java.lang.Exception)
     */
    @Override
	public void fireErrorInitializingExportMetadata(Exception exception) {
        logError(Messages.getServerString("ExportStats.ErroeInitializingExportMetadata"), exception); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireItemTypeSkippedValidationErrorEvent(java.lang.String, java.lang.String)
     */
    @Override
	public void fireItemTypeSkippedValidationErrorEvent(String packageName,
                                                   String itemTypeName) {
	    // Reported at info level, indented under validation, and not counted as an error.
	    String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeSkipped"); //$NON-NLS-1$
	    String message = NLS.bind(pattern, new Object[] { packageName, itemTypeName });
	    logInfo("\t" + message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener#fireDifferentItemTypeStatValidationErrorEvent(com.ibm.team.repository.migration.internal.stats.ItemTypeStat, com.ibm.team.repository.migration.internal.stats.ItemTypeStat)
     */
    @Override
	public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat dbItemTypeStat,
                                                         ItemTypeStat exportItemTypeStat) {
	    // Builds three lines comparing database and export stats. The type name comes from the
	    // database stat, and each count line puts the database value before the exported one.
	    String pattern1 = Messages.getServerString("_NoId.ExportStats.ItemTypeExported"); //$NON-NLS-1$
	    String pattern2 = Messages.getServerString("_NoId.ExportStats.NumberOfItemsExported"); //$NON-NLS-1$
	    String pattern3 = Messages.getServerString("_NoId.ExportStats.NumberOfItemStatesExported"); //$NON-NLS-1$
	
	    String itemTypeMessage = NLS.bind(pattern1, new Object[] { dbItemTypeStat.getItemTypeName() });
	    String itemCountMessage = NLS.bind(pattern2, new Object[] { dbItemTypeStat.getItemCount(), exportItemTypeStat.getItemCount() }) ;
	    String itemStatesMessage = NLS.bind(pattern3, new Object[] { dbItemTypeStat.getItemStatesCount(), exportItemTypeStat.getItemStatesCount() });
	
	    logInfo("\t" + itemTypeMessage);
	    logInfo("\t" + itemCountMessage);
	    // The extra tab nests the item-state comparison under the item count line.
	    logInfo("\t\t" + itemStatesMessage);
    }

    //**-- GETTERS -- **//
    public long getExportItemErrorCount() {
        // Counters accumulate for the life of INSTANCE; starting a new export does not clear them.
        return exportItemErrorCount;
    }

    public long getExportRawDataErrorCount() {
        return exportRawDataErrorCount;
    }

    public long getExportContentErrorCOunt() {
        return exportContentErrorCount;
    }

    public long getRetrieveItemHandlesErrorCount() {
        return retrieveItemHandlesErrorCount;
    }

    public long getSaveItemIntoArchiveErrorCount() {
        return saveItemIntoArchiveErrorCount;
    }

}
