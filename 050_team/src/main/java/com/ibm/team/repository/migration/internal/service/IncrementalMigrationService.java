/*
 * Builds an incremental export archive of only the items deleted or modified within a time window,
 * on top of the inherited full-export machinery of MigrationService. exportModifiedItems records
 * the online flag and the path of the previous archive, then starts a partial export. The window's
 * start comes from the end time stored in the previous archive, moved back by an overlap interval,
 * and its end is the current time. For each item type, deleted ids are exported first as marker
 * entries and then passed on so the modified pass skips them. The modified pass writes each
 * changed item's states according to its kind.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

@ServiceName("Incremental Migration Service")
@Comment("Migration Service for incremental migrations (online or offline)")
@ServiceDescription("" +
	"Migration service for incremental migration. See <a href=\"https://galbenia.net/wiki/bin/view/Main/IncrementalMigration\">Jazz WIKI entry on Incremental Migration</a>" +
	"</br>This class " +
	"implements IMigrationService - IInternalMigrationService - IIncrementalMigrationService " +
	"This class extends AbstractMigrationService - MigrationService  "+
	"")
@ServiceMotivation(" To provide a way to do incrmental migrations")
@Visibility("public")
public class IncrementalMigrationService extends MigrationService implements IIncrementalMigrationService {
	
	/**
	 * Lower bound of the export window. It is set only in performPreExport, so it stays null if
	 * the previous archive cannot be read or has no end-time entry.
	 */
	private Timestamp exportStartTime;
	/**
	 * Read by performPreExport, so exportModifiedItems must assign it before the export starts.
	 */
	private String previousExportedTarFilePath = null;
	
	@Override
	@Comment("exports the modified items since the previous incremental run")
	public boolean exportModifiedItems(String exportRepositoryPath, String previousTarFilePath, boolean isOnline, boolean forceOverwrite) throws TeamRepositoryException {
			
		// Assigned before the export starts because getExportType reads it.
		isOnlineExport = isOnline;
		previousExportedTarFilePath = previousTarFilePath;
		// Every component and every item type in each package is requested, because the time
		// window, not a type selection, limits what is exported.
		boolean success = doExportRepositoryPartial(exportRepositoryPath,
				EXPORT_ALL_COMPONENTS, EXPORT_ALL_ITEM_TYPES_IN_PACKAGES, true, forceOverwrite);
		
		return success;
		
	}

	@Override
	protected String getExportType() {
		// Picks the export-type label from the online flag that exportModifiedItems stored.
		if (isOnlineExport) return "incrementalOnlineExport"; 
		else return "incrementalOfflineExport";
	}
	
	@Override
	protected boolean shouldValidateExport() {
		// Validation of the export is turned off for incremental runs.
		return false;
	}
	

	@Override
	protected void exportItemsForPackage(OutputStream archiveOutputStream,
			EPackage ePackage, Map<String, List<String>> itemTypesToExportInPackage) {		
		// The per-package type map is dropped, so the two-argument variant runs for all types in
		// the package.
		exportItemsForPackage(archiveOutputStream,ePackage);
	}
	
	

	/**
	 * Extracts the export-end-time value saved inside the previous archive.
	 */
	@Override
	protected void performPreExport(TarOutputStream tarOutputStream) throws TeamRepositoryException {
		TarInputStream tarInputStream = null;
		try {
			// The stream is not closed in this method if the FileInputStream is created but the
			// TarInputStream constructor fails. When the TarInputStream exists, closing it in the
			// finally block covers both streams.
			FileInputStream fileInputStream = new FileInputStream(previousExportedTarFilePath);
			tarInputStream = new TarInputStream(fileInputStream);
			TarEntry tarEntry = null;
			// Scans entries in order and stops at the first one isExportEndTime accepts. Any later
			// end-time entries are ignored.
			while ((tarEntry = tarInputStream.getNextEntry()) != null) {
				String tarEntryName = tarEntry.getName();
				if (isExportEndTime(tarEntryName)) {
					InputStream dataInputStream = getDataFromArchiveInputStream(tarInputStream, tarEntry);
					// At most 200 bytes are read, which is enough for the decimal milliseconds
					// text of a long.
					byte[] buffer = new byte[200];
					int readBytes = dataInputStream.read(buffer, 0, buffer.length);
					String timestampText = new String(buffer, 0, readBytes);
					long initialExportEndTime = Long.parseLong(timestampText);
					// adjust the endtime to ensure that work items modified "around" it is captured.
					long overlapInterval = getOverlapInterval();
					// For example, a stored end time of 1000000000000 with the default overlap of
					// 1800000 gives a start time of 999998200000, which is 30 minutes earlier.
					long timeStampValue = initialExportEndTime - overlapInterval;
					exportStartTime = new Timestamp(timeStampValue);
					// Must run after the overlap adjustment so that a configured test value
					// replaces the computed start time.
					setExportStartTimeForMigrationTesting();
					break;
				}				
			}
		} catch (IOException e) {
			// Read failures are reported as an event and not rethrown. The export then goes on
			// with whatever exportStartTime already holds.
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(previousExportedTarFilePath, e);
		} finally {
			try {
				if (tarInputStream != null) {
					tarInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}			
		// The end time is taken after the previous archive has been read. It is written into the
		// new archive so the next incremental run can read it back as its starting point.
		long value = System.currentTimeMillis();
		exportEndTime = new Timestamp(value);
		writeExportEndTimeToArchive(value, tarOutputStream);
	}
	
	/**
	 * The overlap interval is used to adjust the start time interval for detecting modified items. Typically the short interval
	 * spanning the previous export will be captured by the next but the relative time overlap helps to further ensure the
	 * 'boundary items' aren't missed. The default overlap interval is 30 minutes. 
	 * 
	 * @return overlap interval in milliseconds
	 */
	private long getOverlapInterval() {
		// The property value is taken as milliseconds. A value that does not parse as a long
		// throws NumberFormatException.
		String overlap = RepositoryServiceProperties.INSTANCE.getProperty("com.ibm.team.repository.service.internal.migration.overlapInterval", null);
		if (overlap != null) {
			return Long.parseLong(overlap);
		}
		return 1800000L;
	}
	
	/**
	 * Overrides the export start time with the value of the exportStartTime property, if set. This is used
	 * for setting up migration tests.
	 */
	private void setExportStartTimeForMigrationTesting() {
		String exportStartTimeForTest = getExportStartTimeForMigrationTesting();
		if (exportStartTimeForTest == null) return;
		
		long exportStartTimeAsLong = Long.parseLong(exportStartTimeForTest);
		exportStartTime = new Timestamp(exportStartTimeAsLong);
	}
	
	/**
	 * Retrieves the value for the exportStartTime property if set.
	 * 
	 * @return the exportStartTime property value if defined, otherwise null.
	 */
	private String getExportStartTimeForMigrationTesting() {
		String exportStartTimeForTest = RepositoryServiceProperties.INSTANCE.getProperty("com.ibm.team.repository.service.internal.migration.exportStartTime", null);
		return exportStartTimeForTest;
	}
	
	@Override
	protected void doExportItemsForType(ItemType itemType, OutputStream archiveOutputStream) {
		
		// Deleted items must be handled first, because their ids are passed to the modified pass
		// and excluded there.
		UUID[] deletedItemIds = exportDeletedItemsForType(itemType, archiveOutputStream);
		
		exportModifiedItemsForType(itemType, deletedItemIds, archiveOutputStream);

	}
	
	
	private UUID[] exportDeletedItemsForType(ItemType itemType, OutputStream archiveOutputStream) {	
		
		String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);
		
		UUID[] deletedItemIds = findDeletedItemIdsForType(itemType);
		
		// A null result, which means the lookup failed, is treated the same as an empty one.
		boolean areDeletedItemsToExport = ! ((deletedItemIds == null) || (deletedItemIds.length == 0));
		
		if (! areDeletedItemsToExport) {
			// Returns null or an empty array unchanged. constructList handles both cases.
			return deletedItemIds;
		}
		
		operateExportDeletedItemsForType(itemType, archiveOutputStream, itemTypePath, deletedItemIds);
		
		return deletedItemIds;
	}

	private void operateExportDeletedItemsForType(ItemType itemType, OutputStream archiveOutputStream, String itemTypePath, UUID[] deletedItemIds) {
		
		for (UUID deletedItemId : deletedItemIds) {
			
			exportDeletedItem(deletedItemId, itemType, itemTypePath, archiveOutputStream);
						
		}
	 
	}
	
	
	/**
	 * Queries the RTC Repository for item ids of all the deleted items for an item type that were deleted
	 * between the export start time and the export end time.
	 * 
	 * @param itemType ItemType
	 * @return array of deleted item ids of the given item type
	 */
	protected UUID[] findDeletedItemIdsForType(ItemType itemType) {
		try {
			// The query uses the window exportStartTime..exportEndTime set in performPreExport.
			return repositoryImportService.findDeletedItemsForType(itemType, exportStartTime, exportEndTime);
		} catch (TeamRepositoryException e) {
			fireRetrieveItemHandlesError(itemType, e);
			// After the error event, null signals that there is nothing to export for this type.
			return null;
		}

	}	
	
	private void exportDeletedItem(UUID deletedItemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream) {
		try {
			// The begin event and the end event in finally always come as a pair, even when
			// writing fails. Any exception is reported and not rethrown, so one bad item does not
			// stop the loop.
			fireBeginExportItemEvent(itemType, deletedItemId);
			fetchAndWriteDeletedItem(deletedItemId, itemTypePath, archiveOutputStream);
		} catch (Exception exception) {
			fireRetrieveItemHandlesError(itemType, exception);
		} finally {
			fireEndExportItemEvent(itemType, deletedItemId);
		}	
		
	}	
		
	private void fetchAndWriteDeletedItem(UUID itemId, String itemTypePath, OutputStream archiveOutputStream)
			throws TeamRepositoryException {
		String deletedItemPath = constructDeletedItemPath(itemTypePath, itemId);
		try {
			// Only the entry path is added, so the path alone marks the item as deleted.
			addArchiveEntry(archiveOutputStream, deletedItemPath);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}	
	
	private String constructDeletedItemPath(String itemTypePath, UUID itemId) {
		// For example, item type path "a/b" and uuid value "X" give "a/b/X.deleted".
		StringBuffer itemPath = new StringBuffer(150);
		itemPath.append(itemTypePath);
		itemPath.append("/");
		itemPath.append(itemId.getUuidValue());		
		itemPath.append(".").append("deleted"); 
			
		return itemPath.toString();
	}

	private void exportModifiedItemsForType(ItemType itemType, UUID[] deletedItemIdsArray, OutputStream archiveOutputStream) {
		
		String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);
		
		// The ids are turned into uuid strings because the skip check in
		// operateExportModifiedItemsForType compares by getUuidValue. List.contains makes that
		// check linear in the number of deleted ids.
		List<String> deletedItemIds = constructList(deletedItemIdsArray);
		
		UUID[] modifiedItemIds = null;
		
		try {
			modifiedItemIds = findModifiedItemIdsForType(itemType);
			
			boolean areModifiedItemsToExport = ! ((modifiedItemIds == null) || (modifiedItemIds.length == 0));
		
			if (! areModifiedItemsToExport) return;
			
			operateExportModifiedItemsForType(itemType, itemTypePath, deletedItemIds, modifiedItemIds, archiveOutputStream);
			
		} finally {
			modifiedItemIds = null;
		}
	}	
	
	private void operateExportModifiedItemsForType(ItemType itemType, String itemTypePath, List<String> deletedItemIds, 
			UUID[] modifiedItemIds, OutputStream archiveOutputStream) {
	
		for (UUID modifiedItemId : modifiedItemIds) {
			String uuidValue = modifiedItemId.getUuidValue();
			boolean modifiedItemDeleted =  deletedItemIds.contains(uuidValue);
			// An item that was modified and then deleted within the window appears only as a
			// deleted entry.
			if (modifiedItemDeleted) continue;
			exportModifiedItem(itemType, itemTypePath, modifiedItemId, archiveOutputStream);
		}	
	
	}	
	
	
	private List<String> constructList(UUID[] itemIds) {
		
		if ((itemIds == null) || (itemIds.length == 0)) {
			return new ArrayList<String>(0);
		}
		
		List<String> itemIdsAsString = new ArrayList<String>(itemIds.length);

		for (UUID itemId: itemIds) {
			itemIdsAsString.add(itemId.getUuidValue());
		}
		
		return itemIdsAsString;
	}	
	
	private UUID[] findModifiedItemIdsForType(ItemType itemType) {
		try {
			// Uses the same window as the deleted-item query, so the two passes see the same time
			// span.
			return repositoryImportService.findItemIdsModifiedBetweenForType(itemType, exportStartTime, exportEndTime);
		} catch (TeamRepositoryException e) {
			fireRetrieveItemHandlesError(itemType, e);
			return null;
		}		
		
	}	
	
	private void exportModifiedItem(IItemType itemType, String itemTypePath, UUID modifiedItemId, OutputStream archiveOutputStream) {
		try {
			// Exceptions from the item write are caught in fetchAndWriteModifiedItem. The end
			// event still fires through finally.
			fireBeginExportItemEvent(itemType, modifiedItemId);
			fetchAndWriteModifiedItem(modifiedItemId, itemType, itemTypePath, archiveOutputStream);
		} finally {
			fireEndExportItemEvent(itemType, modifiedItemId);
		}	
		
	}	
	
	private void fetchAndWriteModifiedItem(UUID itemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream) {
		try {
			// The checks run in order and the first match wins: simple, then auditable, then
			// unmanaged. A type that matches none of them writes nothing.
			if (itemType.isSimple()) {
				// A null state id is passed, so the handle refers to the item without naming a
				// specific state.
				IItemHandle itemHandle = itemType.createItemHandle(itemId, null);
				fetchAndWriteSimpleItem(itemHandle, itemTypePath, archiveOutputStream);
				return;
			} 
			
			if (itemType.isAuditable()) {
				
				fetchAndWriteModifiedAuditable(itemId, itemType, itemTypePath, archiveOutputStream);
				
				return;
			}
			
			if (itemType.isUnmanaged()) {
				
				fetchAndWriteModifiedVersionable(itemId, itemType, itemTypePath, archiveOutputStream);
				
				return;
			}
			
		} catch (Exception exception) {
			// The failure is reported for this item only and is not rethrown, so the remaining
			// items still export.
			fireRetrieveItemError(itemId, exception);
		}		
	}	
	
	private void fetchAndWriteModifiedAuditable(UUID itemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
		// Returns the item's states modified within the export window.
		IItemHandle[] modifiedAuditableStates = repositoryImportService.fetchModifiedStates(itemType, itemId, exportStartTime, exportEndTime);
		
		// A null first element counts as no states, so nothing is written for the item.
		boolean modifiedAuditableStatesExist = !((modifiedAuditableStates == null)|| (modifiedAuditableStates.length == 0) || (modifiedAuditableStates[0] == null)) ;
		
		if (modifiedAuditableStatesExist) {
			
			// Only the first state gets true as the last argument. Every later state gets false.
			fetchAndWriteAuditableState(modifiedAuditableStates[0], itemTypePath, archiveOutputStream, true);
			
			for (int i = 1; i < modifiedAuditableStates.length; i++) {
			
				fetchAndWriteAuditableState(modifiedAuditableStates[i], itemTypePath, archiveOutputStream, false);
			}
		}
	
	}
	
	private void fetchAndWriteModifiedVersionable(UUID itemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
		IItemHandle[] allVersionableStates = repositoryImportService.fetchModifiedStates(itemType, itemId, exportStartTime, exportEndTime);
		
		// Unlike the auditable case, every returned state is written the same way, and elements
		// are not checked for null.
		boolean allVersionableStatesExist = !((allVersionableStates == null) || (allVersionableStates.length == 0));
		
		if (allVersionableStatesExist) {
			for (int i = 0; i < allVersionableStates.length; i ++) {
				fetchAndWriteVersionableState(allVersionableStates[i], itemTypePath, archiveOutputStream);
			}
		}
	}

}
