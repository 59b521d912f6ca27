package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Singleton listener that gathers export statistics and logs progress and totals. Item and type
 * events must arrive in order begin, items, end, one item type at a time, since all timers and
 * per-type counters are single fields.
 */
public class ExportStats extends AbstractMigrationEventListener {
	
	/**
	 * Only the two maps and startTime are reset by fireBeginExportEvent. numberOfItems,
	 * numberOfSkippedStates and the error counters keep growing across every export run on this
	 * instance.
	 */
	public static ExportStats INSTANCE = new ExportStats();
	
	//Map keyed by Package NsURI. For each package, there is a map keyed by ItemType internal name with the ItemTypeStat object
	private Map<String, Map<String, ItemTypeStat>> exportStatsMap;
	
	private Map<String /*packageWsUri*/, List<String>/*itemTypeName*/> skippedItemTypesByPackage;
	
	private long startTime = 0;
	private long beginProcessItemTime = 0;
	private long startExportItemTypeTime = 0;
	private long startExportRawDataTime = 0;
	
	private long previousProgressLogTime = 0;
	private long numberOfItemStates = 0;
	private long numberOfItemsOfType = 0;
	private long numberOfPredictedItemsOfType = 0;
	private long numberOfItems = 0;
	private long exportItemErrorCount = 0; 
	private long exportContentErrorCount = 0;
	private long exportRawDataErrorCount = 0;
	
	private long retrieveItemHandlesErrorCount = 0;
	private long retrieveItemNotFoundErrorCount = 0;
	private long saveItemIntoArchiveErrorCount = 0;
	private long generalExportErrorCount = 0;
	
	private long numberOfSkippedStates = 0;
	private long numberOfSkippedStatesOfType = 0;
	private long validateItemsStateTime = 0;
	private long startPreExportTime = 0;
	
	private ExportStats() {
		// Registers this instance for platform log events; this runs once, when INSTANCE is
		// created.
		Platform.addLogListener(this);
	}
	
	@Override
	public void fireBeginPreExportEvent(String packageId) {
		startPreExportTime = now();
		// A null package id is reported under the generic pre-export handler label instead.
		if (packageId == null) {
			packageId = Messages.getServerString("ExportStats.PreExportMigrationHandler"); //$NON-NLS-1$
		}
		String message = NLS.bind(Messages.getServerString("ExportStats.RunningPreExport"), packageId); //$NON-NLS-1$
		logInfo(message);
	}
	
	@Override
	public void fireEndPreExportEvent(String packageId, IStatus status) {
		if (!status.isOK()) {
			printStatus(status);
		}
		long preImportTime = now() - startPreExportTime;
		if (packageId == null) {
			packageId = Messages.getServerString("ExportStats.PreExportMigrationHandler"); //$NON-NLS-1$
		}
		String message = NLS.bind(Messages.getServerString("ExportStats.PreExportStat"), packageId, preImportTime); //$NON-NLS-1$
		logExtraInfo(message+'\n');
	}	
	
	@Override
	public void fireBeginExportEvent(String type) {
		// The maps exist only after this event, so any item-type, skip or lookup call made before
		// it throws NullPointerException.
		exportStatsMap = new HashMap<String, Map<String, ItemTypeStat>>(20);
		skippedItemTypesByPackage = new HashMap<String, List<String>>(20);
		startTime = now();
		logInfo(""); //$NON-NLS-1$
        
		String message = constructExportTypeMessage(type);
		logInfo(message);
		logInfo(""); //$NON-NLS-1$
	}
	
	/**
	 * An unknown type gives null, which is then logged as is; a null type throws
	 * NullPointerException.
	 */
	private static String constructExportTypeMessage(String type) {
		if (type.equals("fullOfflineExport")) { //$NON-NLS-1$
			return Messages.getServerString("_NoId.ExportStats.ExportingInOfflineMode"); //$NON-NLS-1$
		} else if (type.equals("initialOnlineExport")) { //$NON-NLS-1$
			return Messages.getServerString("_NoId.ExportStats.ExportingItemsFromALiveRepo"); //$NON-NLS-1$
		} else if (type.equals("incrementalOnlineExport")) { //$NON-NLS-1$
			return Messages.getServerString("_NoId.ExportStats.ExportingItemsChangedAfterInitialExport"); //$NON-NLS-1$
		} else if (type.equals("incrementalOfflineExport")) { //$NON-NLS-1$
			return Messages.getServerString("_NoId.ExportStats.ExportingFinalIncrementInOfflineMode"); //$NON-NLS-1$
		} else {
			return null;
		}
	}
	
	@Override
	public void fireBeginExportItemTypeEvent(final String packageId, final String itemType) {
		// Creates the package's map on its first item type, so fireEndExportItemTypeEvent finds it
		// for the same package id.
		if (!exportStatsMap.containsKey(packageId)) {
			Map<String,ItemTypeStat> exportStatsForPackage = new HashMap<String,ItemTypeStat>(20);
			exportStatsMap.put(packageId, exportStatsForPackage);
		}
		numberOfItemsOfType = 0;
		numberOfItemStates = 0;
		numberOfSkippedStatesOfType = 0;
		// -1 means no prediction has arrived yet. firePredictedNumItemsOfTypeEvent must therefore
		// come after this begin event, or its value is overwritten.
		numberOfPredictedItemsOfType = -1;
		// The progress timer starts at type begin, so the first progress line comes no sooner than
		// LOG_PERIOD into the type.
		previousProgressLogTime = now();
		startExportItemTypeTime = now();
		String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems"); //$NON-NLS-1$
		String message = NLS.bind(pattern, packageId, itemType);
		logInfo(message);
	}
	
	@Override
	public void fireItemTypeSkippedEvent(final String packageWsUri, final String itemTypeHelpCategory) {
		List<String> itemTypeNames = skippedItemTypesByPackage.get(packageWsUri);
		if (itemTypeNames == null) {
			itemTypeNames = new ArrayList<String>(5);
			skippedItemTypesByPackage.put(packageWsUri, itemTypeNames);
		}
		// Appends without checking, so a type skipped twice is listed twice.
		itemTypeNames.add(itemTypeHelpCategory);
	}
	
	@Override
	public void fireBeginExportItemEvent(final String itemType, final String itemId) {
		beginProcessItemTime = now();
		String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems"); //$NON-NLS-1$
		String message = NLS.bind(pattern, itemType, itemId); 
		logTrace(message);
	}
	
	@Override
	public void fireEndExportItemTypeEvent(String packageId, String itemTypeName) {
		// Measured from the most recent type begin, which is why types must not overlap.
		long duration = now() - startExportItemTypeTime;
		Map<String, ItemTypeStat> exportStatsForPackage = exportStatsMap.get(packageId);
		ItemTypeStat exportItemTypeStat = new ItemTypeStat();
		exportItemTypeStat.setItemType(itemTypeName);
		exportItemTypeStat.setItemCount(numberOfItemsOfType);
		exportItemTypeStat.setItemStatesCount(numberOfItemStates);
		exportItemTypeStat.setItemStatesSkippedCount(numberOfSkippedStatesOfType);
		exportItemTypeStat.setDuration(duration);
		// A second end event for the same type name in the same package replaces the earlier stat.
		exportStatsForPackage.put(itemTypeName, exportItemTypeStat);
		logExportItemTypeStat(exportItemTypeStat);
	}
	
	private void logExportItemTypeStat(ItemTypeStat itemTypeStats) {
		String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItemsInDuration"); //$NON-NLS-1$
		// Reads the live counter, which still equals the stat's item count because this runs right
		// after it is set.
		String message = NLS.bind(pattern,
				numberOfItemsOfType,
				itemTypeStats.getItemTypeName(),
				itemTypeStats.getDuration());
		logExtraInfo(message+"\n"); //$NON-NLS-1$
	}
	
	@Override
	public void fireEndExportItemStateEvent(final String itemType, final String itemId) {
		numberOfItemStates++;
	}
	
	@Override
	public void fireBeginExportingRawData(IDataMigrationHandler dataMigrationHandler) {
		startExportRawDataTime = now();	
		String name = getName(dataMigrationHandler);
		String pattern = Messages.getServerString("_NoId.ExportStats.ExportingRawData");
		String message = NLS.bind(pattern, name);
		logInfo(message);
	}

	@Override
	public void fireEndExportingRawData(IDataMigrationHandler dataMigrationHandler) {
		long duration = now() - startExportRawDataTime;
		String name = getName(dataMigrationHandler);
		String pattern = Messages.getServerString("_NoId.ExportStats.ExportRawDataStat");
		String message = NLS.bind(pattern, name, duration);
		logExtraInfo(message+"\n"); //$NON-NLS-1$
	}
	
	@Override
	public void fireEndExportItemEvent(final String itemType, final String itemId) {
		// Counts the item both for the current type, which is reset per type, and for the whole
		// export, which is never reset here.
		numberOfItemsOfType++;
		numberOfItems++;
		long now = now();
		long duration = now - beginProcessItemTime;
		// items taking longer than 20 seconds are reported as slow
		if (duration > 20000L) {
			String pattern = Messages.getServerString("_NoId.ExportStats.ExportTookMoreThanMinimumDuration");
			String message = NLS.bind(pattern, 20000L,
												itemType,
												itemId,
												duration);
			logExtraInfo(message);
		}
		long logDuration = now - previousProgressLogTime;
		// At most one progress line per LOG_PERIOD. The timer moves only when a line is written,
		// not on every item.
		if (logDuration >= LOG_PERIOD) {
			String message;
			if (numberOfPredictedItemsOfType == -1) {
				String pattern = Messages.getServerString("_NoId.ExportStats.ExportProgressWithoutTotalItems"); //$NON-NLS-1$
				message = NLS.bind(pattern, numberOfItemsOfType);
			} else {
				String pattern = Messages.getServerString("_NoId.ExportStats.ExportProgress"); //$NON-NLS-1$
				message = NLS.bind(pattern, numberOfItemsOfType, numberOfPredictedItemsOfType);
			}
			logInfo(message);
			previousProgressLogTime = now;
		}
		String pattern = Messages.getServerString("_NoId.ExportStats.ExportingItems"); //$NON-NLS-1$
		String message = NLS.bind(pattern, itemType, itemId); 
		logTrace(message);
	}
	
	@Override
	public void fireEndExportEvent(boolean success) {
		long totalTimeInMs = now() - startTime;
		
		String pattern = Messages.getServerString("_NoId.ExportStats.NumberOfItemsExportedStat"); //$NON-NLS-1$
		String message = NLS.bind(pattern,
				numberOfItems,
				totalTimeInMs);
		logInfo("\n"); //$NON-NLS-1$
		logInfo(message);
		// Total over all types; the line appears only when some state was skipped.
		if (numberOfSkippedStates > 0) {
	        pattern = Messages.getServerString("ExportStats.NumberOfSkippedHistoricalStatesStat");
	        message = NLS.bind(pattern, numberOfSkippedStates);
	        logInfo(message);
		}
		logExportStats();
		logInfo(""); //$NON-NLS-1$
		
		if (success) {
			logInfo(Messages.getServerString("_NoId.ExportStats.ExportCompletedSuccessfully")); //$NON-NLS-1$
		} else {
			// If this property is unset, getProperty returns null and new File(null) throws
			// NullPointerException.
			String logFile = System.getProperty("com.ibm.team.repotools.rcp.logFile");
			File file = new File(logFile);
			String logFilePath = file.getAbsolutePath();
			String failurePattern = Messages.getServerString("ExportStats.ExportFinishedWithErrors");
			String failureMessage = NLS.bind(failurePattern, logFilePath);
			logInfo(failureMessage);
		}
	}
	
	/**
	 * Both levels are HashMaps, so packages and types are listed in no fixed order.
	 */
	private void logExportStats() {
		Set<Entry<String, Map<String, ItemTypeStat>>> exportStats = exportStatsMap.entrySet();
		
		for(final Entry<String, Map<String, ItemTypeStat>> entry: exportStats) {
			String packageNsUri = entry.getKey();
			logInfo(packageNsUri);
			
			Map<String, ItemTypeStat> exportStatsForType = entry.getValue();
			if (exportStatsForType != null) {
				
				Set<Entry<String, ItemTypeStat>> set = exportStatsForType.entrySet();
				for(final Entry<String, ItemTypeStat> innerEntry: set) {
					String itemTypeName = innerEntry.getKey();
					ItemTypeStat exportStat = innerEntry.getValue();
					// The skip count is printed only for types that actually skipped states.
					if (exportStat.getItemStatesSkippedCount() > 0) {
						String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeStatWithSkips");
						String message = NLS.bind(pattern, itemTypeName, exportStat.getItemCount(), exportStat.getItemStatesCount(), exportStat.getDuration(), exportStat.getItemStatesSkippedCount());
						logInfo('\t'+message);
					} else {
						String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeStat"); //$NON-NLS-1$
						String message = NLS.bind(pattern, itemTypeName, exportStat.getItemCount(), exportStat.getItemStatesCount(), exportStat.getDuration());
						logInfo('\t'+message);	
					}
					
				}	
			
			}
		}
	}
	
	@Override
	public void fireRetrieveContentError(final String contentId, final Exception e) {
		exportContentErrorCount++;
		logError(contentId, e);
	}

	
	@Override
	public void fireRetrieveItemError(final String itemId, final Exception e) {
		exportItemErrorCount++;
		logError(itemId, e);
	}
	
	@Override
	public void fireItemNotFound(String itemId, String itemType) {
		// Counted as an error, but logged only as extra info with a fixed English text.
		retrieveItemNotFoundErrorCount++;
		String pattern = "Item {0} of type {1} not found"; //$NON-NLS-1$
		String message = NLS.bind(pattern, itemId, itemType);
		logExtraInfo(message);
	}
	
	@Override
	public void fireRetrieveItemHandlesError(final String typeId, final Exception e) {
		retrieveItemHandlesErrorCount++;
		logError(typeId, e);
	}
	
	@Override
	public void fireSaveItemIntoArchiveError(final String itemId, final Exception e) {
		saveItemIntoArchiveErrorCount++;
		logError(itemId, e);
	}
	
	@Override
	public void fireErrorExportingRawData(final Exception e) {
		exportRawDataErrorCount++;
		logError(Messages.getServerString("ExportStats.ErrorExportingRawData"), e);
	}
	
	@Override
	public void fireExportedDataFileNotPresent(final String dataId, final String fileName) {
		String pattern = Messages.getServerString("ExportStats.RawDataExportMessage");
		String message = NLS.bind(pattern, dataId, fileName);
		logError(message);
	}
	
	/**
	 * A null package id is treated as an internal error. An unknown package or type gives null,
	 * and a call before any export has begun throws NullPointerException.
	 */
	public ItemTypeStat getExportItemTypeStat(String packageNsURI, String itemTypeInternalName) {
		if (packageNsURI == null) {
			String pattern = Messages.getServerString("ExportStats.InternalErrorProcessingPackage");
			String message = NLS.bind(pattern, itemTypeInternalName);
			throw new RuntimeException(message);
		}
		Map<String, ItemTypeStat> itemTypeStats = exportStatsMap.get(packageNsURI);
		if (itemTypeStats == null) {
			return null;
		}
		ItemTypeStat exportItemTypeStat = itemTypeStats.get(itemTypeInternalName);
		return exportItemTypeStat;
	}
	
	@Override
	public void fireBeginExportValidationEvent() {
		validateItemsStateTime = now();
		String message = Messages.getServerString("_NoId.ExportStats.ValidatingExportedItems"); //$NON-NLS-1$
		logInfo('\n'+message);
	}
	
	@Override
	public void fireEndExportValidationEvent() {
		long duration = now() - validateItemsStateTime;
		String pattern = Messages.getServerString("_NoId.ExportStats.DurationToValidateExportedItems"); //$NON-NLS-1$
		String message = NLS.bind(pattern, duration);
		logExtraInfo(message);
	}
	
	@Override
	public void fireAllItemsNotExportedError(String message) {
		logError('\n'+message);
	}
	
	@Override
	public void fireBeginExportValidationEventForComponent(String name) {
		String pattern = Messages.getServerString("_NoId.ExportStats.ValidateItemType"); //$NON-NLS-1$
		String message = NLS.bind(pattern, name);
		logInfo('\t'+message);
	}
	
	@Override
	public void fireEndExportValidationEventForComponent(String name) {
		super.fireEndExportValidationEventForComponent(name);
	}
	
	@Override
	public void fireErrorOpeningArchiveFile(final Exception e) {
		logError(Messages.getServerString("ExportStats.ErrorOpeningTarFile"), e); //$NON-NLS-1$
	}
	
	@Override
	public void fireErrorInitializingExportMetadata(final Exception e) {
		logError(Messages.getServerString("ExportStats.ErrorInitializingExportMetadata"), e); //$NON-NLS-1$
	}
	
	@Override
	public void fireItemTypeSkippedValidationErrorEvent(String packageWsUri, String itemTypeHelpCategory) {
		String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeSkipped"); //$NON-NLS-1$
		String message = NLS.bind(pattern, packageWsUri, itemTypeHelpCategory);
		logInfo('\t'+message);
	}
	
	@Override
	public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat dbItemTypeStat, ItemTypeStat exportItemTypeStat) {
		String pattern1 = Messages.getServerString("_NoId.ExportStats.ItemTypeExported"); //$NON-NLS-1$
		String pattern2 = Messages.getServerString("_NoId.ExportStats.NumberOfItemsExported"); //$NON-NLS-1$
		String pattern3 = Messages.getServerString("_NoId.ExportStats.NumberOfItemStatesExported"); //$NON-NLS-1$
		String message1 = NLS.bind(pattern1, dbItemTypeStat.getItemTypeName());
		String message2 = NLS.bind(pattern2, dbItemTypeStat.getItemCount(), exportItemTypeStat.getItemCount());
		String message3 = NLS.bind(pattern3, dbItemTypeStat.getItemStatesCount(), exportItemTypeStat.getItemStatesCount());
		logInfo('\t'+message1);
		logInfo('\t'+message2);
		logInfo("\t\t"+message3); //$NON-NLS-1$
	}
	
	@Override
	public void fireSkippedExportHistoricalStates(String itemId, int numberOfStatesSkipped) {
		numberOfSkippedStates += numberOfStatesSkipped;
		numberOfSkippedStatesOfType += numberOfStatesSkipped;
	}
	
	@Override
	public void fireItemSkippedDuringExport(String itemId) {
		numberOfSkippedStates += 1;
		numberOfSkippedStatesOfType += 1;
	}
	
	@Override
	public void fireErrorMigrationHandlersConflict(String message) {
		generalExportErrorCount++;
		logError(message);
	}
	
	@Override
	public void firePredictedNumItemsOfTypeEvent(String itemType, int numberOfItems) {
		numberOfPredictedItemsOfType = numberOfItems;
	}
	
	
	public long getExportItemErrorCount() {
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
	
	public long getRetrieveItemNotFoundErrorCount() {
		return retrieveItemNotFoundErrorCount;
	}
	
	public long getSaveItemIntoArchiveErrorCount() {
		return saveItemIntoArchiveErrorCount;
	}
	
	public long getGeneralExportErrorCount() {
		return generalExportErrorCount;
	}
}
