/*
 * Writes to a tar archive the items that changed or were deleted within a time window, as an
 * incremental pass after an earlier export. exportModifiedItems records the online flag and the
 * previous archive path, then hands off to the inherited partial export. performPreExport takes
 * the window start from the end-time entry in the previous archive, minus an overlap, and sets the
 * window end to the current time, writing it into the new archive. For each item type,
 * doExportItemsForType first writes a deletion marker for each deleted item, then writes the
 * modified items that were not deleted. The exportStartTime and exportEndTime fields are shared by
 * all the repository lookups, so those lookups use whatever values performPreExport last set.
 */
package com.ibm.team.repository.migration.internal.service;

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

/**
 * Service implementation that exports modified items from the repository to the
 * archive.
 */
public class IncrementalMigrationService extends MigrationService implements IIncrementalMigrationService {


	/**
	 * Lower bound of the change window. It comes from the previous archive's end time minus the
	 * overlap, or from the test property. It keeps its earlier value, or stays null, if no
	 * end-time entry is found or reading the archive fails.
	 */
	private Timestamp exportStartTime;
	/**
	 * Set on each call to exportModifiedItems and read by performPreExport to locate the earlier
	 * archive.
	 */
	private String previousExportedTarFilePath = null;
	@Override
	public boolean exportModifiedItems(String exportRepositoryPath, String previousTarFilePath, boolean isOnline, boolean forceOverwrite)
			throws TeamRepositoryException {
		// getExportType reads this flag to pick the online or offline export type name.
		isOnlineExport = isOnline;
		previousExportedTarFilePath = previousTarFilePath;
		boolean success = doExportRepositoryPartial(exportRepositoryPath, EXPORT_ALL_COMPONENTS, EXPORT_ALL_ITEM_TYPES_IN_PACKAGES, true, forceOverwrite);
		return success;
	}
	@Override
	protected String getExportType() {
		if (isOnlineExport) {
			return "incrementalOnlineExport"; //$NON-NLS-1$
		} else {
			return "incrementalOfflineExport"; //$NON-NLS-1$
		}
	}

	@Override
	protected boolean shouldValidateExport() {
		return false;
	}
	@Override
	protected void exportItemsForPackage(OutputStream archiveOutputStream,
			EPackage ePackage,
			Map<String, List<String>> itemTypesToExportInPackage) {
		// Drops the per-package type filter and exports every type in the package through the
		// two-argument overload.
		exportItemsForPackage(archiveOutputStream, ePackage);
	}
	@Override
	protected void performPreExport(TarOutputStream tarOutputStream) throws TeamRepositoryException {
		TarEntry tarEntry = null;
		String tarEntryName = null;
		TarInputStream tarInputStream = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(
					previousExportedTarFilePath);
			tarInputStream = new TarInputStream(fileInputStream);
			// Scans the entries only until the first one whose name isExportEndTime accepts; the
			// remaining entries are not read.
			while ((tarEntry = tarInputStream.getNextEntry()) != null) {
				tarEntryName = tarEntry.getName();
				if (isExportEndTime(tarEntryName)) {
					InputStream dataInputStream = getDataFromArchiveInputStream(tarInputStream, tarEntry);
					// Takes at most 200 bytes from a single read as the decimal millisecond text.
					// For example, an end time of 1000000000000 minus the default overlap of
					// 1800000 gives a start of 999998200000.
					byte b[] = new byte[200];
					int readBytes = dataInputStream.read(b, 0, 200);
					String s = new String(b, 0, readBytes);
					long initialExportEndTime = Long.parseLong(s);
					long overlapInterval = getOverlapInterval();
					long timeStampValue = initialExportEndTime - overlapInterval;
					exportStartTime = new Timestamp(timeStampValue);
					// If the test property is set, its value replaces the start just computed.
					setExportStartTimeForMigrationTesting();
					break;
				}
			}
		} catch (IOException e) {
			// Read failures are reported through the dispatcher rather than thrown, so the export
			// goes on with the window start left unchanged.
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(previousExportedTarFilePath, e);
		} finally {
			try {
				if (tarInputStream != null)
					tarInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The new end time is taken after the old archive has been read. It is written into this
		// archive so that the next incremental run can use it as its base.
		long value = System.currentTimeMillis();
		exportEndTime = new Timestamp(value);
		writeExportEndTimeToArchive(value, tarOutputStream);
	}

	private long getOverlapInterval() {
		// The value is in milliseconds. The default of 1800000 is 30 minutes, so items changed
		// shortly before the previous end time are exported again.
		String overlap = RepositoryServiceProperties.INSTANCE.getProperty("com.ibm.team.repository.service.internal.migration.overlapInterval",null); //$NON-NLS-1$
		if (overlap != null)
			return Long.parseLong(overlap);
		else
			return 1800000L;
	}
	
	private void setExportStartTimeForMigrationTesting() {
		String exportStartTimeForTest = getExportStartTimeForMigrationTesting();
		if (exportStartTimeForTest == null)
			return;
		// The property holds a millisecond value and must parse as a long.
		long exportStartTimeAsLong = Long.parseLong(exportStartTimeForTest);
		exportStartTime = new Timestamp(exportStartTimeAsLong);
	}
	
	private String getExportStartTimeForMigrationTesting() {
		String exportStartTimeForTest = RepositoryServiceProperties.INSTANCE.getProperty("com.ibm.team.repository.service.internal.migration.exportStartTime",null); //$NON-NLS-1$
		return exportStartTimeForTest;
	}

	@Override
	protected void doExportItemsForType(ItemType itemType,
			OutputStream archiveOutputStream) {
		// Deletions are handled first, and their ids are passed on so that an item both modified
		// and deleted in the window is written only as a deletion marker.
		UUID [] deletedItemIds = exportDeletedItemsForType(itemType, archiveOutputStream);
		exportModifiedItemsForType(itemType, deletedItemIds, archiveOutputStream);
	}

	private UUID[] exportDeletedItemsForType(ItemType itemType, OutputStream archiveOutputStream) {
		String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);
		UUID [] deletedItemIds = findDeletedItemIdsForType(itemType);
		// Null, when the lookup failed, is returned unchanged; constructList later treats null and
		// empty alike as an empty list.
		if(deletedItemIds == null || deletedItemIds.length == 0){
			return deletedItemIds;
		}
		for (UUID deletedItemId:deletedItemIds){
			exportDeletedItem(deletedItemId, itemType, itemTypePath,archiveOutputStream);
		}
		return deletedItemIds;
	}

	protected UUID[] findDeletedItemIdsForType(ItemType itemType) {
		UUID [] deletedItemIds = null;
		try {
			deletedItemIds =
				repositoryImportService.findDeletedItemsForType(itemType, exportStartTime, exportEndTime);
		} catch (TeamRepositoryException e) {
			// The error is reported and null returned, so the export of the remaining types
			// continues.
			fireRetrieveItemHandlesError(itemType, e);
			return null;
		}
		return deletedItemIds;
	}
	private void exportDeletedItem(UUID deletedItemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream) {
		try {
			fireBeginExportItemEvent(itemType, deletedItemId);
			fetchAndWriteDeletedItem(deletedItemId, itemTypePath, archiveOutputStream);
		} catch (Exception exception) {
			// A failure on one deleted item is reported, and the caller's loop moves on; the end
			// event still fires in the finally block.
			fireRetrieveItemHandlesError(itemType, exception);
		} finally {
			fireEndExportItemEvent(itemType, deletedItemId);
		}
	}

	private void fetchAndWriteDeletedItem(UUID itemId, String itemTypePath,
			OutputStream archiveOutputStream) throws TeamRepositoryException {

		String deletedItemPath = constructDeletedItemPath(itemTypePath, itemId);
		try {
			// Only the entry path is passed, with no item content, and an IOException is wrapped
			// as a TeamRepositoryException.
			addArchiveEntry(archiveOutputStream, deletedItemPath);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * For an item type path "t" and a UUID value "u", this builds "t/u.deleted".
	 */
	private String constructDeletedItemPath(String itemTypePath, UUID itemId) {
		StringBuffer itemPath = new StringBuffer(150);
		itemPath.append(itemTypePath);
		itemPath.append("/"); //$NON-NLS-1$
		itemPath.append(itemId.getUuidValue());
		itemPath.append(".").append("deleted"); //$NON-NLS-1$ //$NON-NLS-2$
		return itemPath.toString();
	}

	private void exportModifiedItemsForType(ItemType itemType, UUID[] deletedItemIdsArray, OutputStream archiveOutputStream) {
		String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);
		// Ids are compared as strings via getUuidValue, and List.contains scans the whole list, so
		// each modified id is checked against every deleted id.
		List<String> deletedItemIds = constructList(deletedItemIdsArray);
		UUID [] modifiedItemIds = findModifiedItemIdsForType(itemType);
		if(modifiedItemIds == null || modifiedItemIds.length == 0){
			return;
		}
		try{
			for (UUID modifiedItemId:modifiedItemIds){
				if (!deletedItemIds.contains(modifiedItemId.getUuidValue()))
					exportModifiedItem(itemType, itemTypePath, modifiedItemId, archiveOutputStream);
			}
		}
		finally {
			modifiedItemIds = null;
		}

	}

	private List<String> constructList(UUID[] itemIds) {
		if(itemIds == null || itemIds.length == 0)
			return new ArrayList<String>(0);
		List<String> itemIdsAsString = new ArrayList<String>(itemIds.length);
		for (UUID itemId:itemIds){
			itemIdsAsString.add(itemId.getUuidValue());
		}
		return itemIdsAsString;
	}

	private UUID[] findModifiedItemIdsForType(ItemType itemType) {
		UUID [] modifiedItemIds = null;
		try {
			modifiedItemIds =
				repositoryImportService.findItemIdsModifiedBetweenForType(itemType, exportStartTime, exportEndTime);
		} catch (TeamRepositoryException e) {
			fireRetrieveItemHandlesError(itemType, e);
			return null;
		}
		return modifiedItemIds;
	}

	private void exportModifiedItem(IItemType itemType, String itemTypePath, UUID modifiedItemId, OutputStream archiveOutputStream) {
		try {
			// There is no catch here because fetchAndWriteModifiedItem handles its own exceptions;
			// the finally block keeps the begin and end events paired.
			fireBeginExportItemEvent(itemType, modifiedItemId);
			fetchAndWriteModifiedItem(modifiedItemId, itemType, itemTypePath, archiveOutputStream);
		} finally {
			fireEndExportItemEvent(itemType, modifiedItemId);
		}
	}

	private void fetchAndWriteModifiedItem(UUID itemId, IItemType itemType, String itemTypePath,
			OutputStream archiveOutputStream) {

		try{
			// The first matching kind wins: simple, then auditable, then unmanaged. A simple item
			// gets a handle with a null state id, and a type that matches none of the three is
			// skipped without a message.
			if(itemType.isSimple()){
				IItemHandle itemHandle = itemType.createItemHandle(itemId, null);
				fetchAndWriteSimpleItem(itemHandle, itemTypePath, archiveOutputStream);
			}
			else if(itemType.isAuditable()){
				fetchAndWriteModifiedAuditable(itemId, itemType, itemTypePath, archiveOutputStream);
			}
			else if(itemType.isUnmanaged()){
				fetchAndWriteModifiedVersionable(itemId, itemType, itemTypePath, archiveOutputStream);
			}
		}catch(Exception exception){
			// Errors on each item are reported and not rethrown, so the loop over the type's items
			// continues.
			fireRetrieveItemError(itemId, exception);
		}

	}

	private void fetchAndWriteModifiedAuditable(UUID itemId,
			IItemType itemType,
			String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
		IItemHandle [] modifiedAuditableStates =
			repositoryImportService.fetchModifiedStates(itemType, itemId, exportStartTime, exportEndTime);
		// Nothing is written if no states are returned or the first one is null. The first state
		// is written with true as the last argument and every later state with false.
		if(modifiedAuditableStates == null || modifiedAuditableStates.length == 0 || modifiedAuditableStates[0] == null)
			return;
		fetchAndWriteAuditableState(modifiedAuditableStates[0], itemTypePath, archiveOutputStream, true);
		for(int i=1; i<modifiedAuditableStates.length; i++){
			fetchAndWriteAuditableState(modifiedAuditableStates[i], itemTypePath, archiveOutputStream, false);
		}
	}


	private void fetchAndWriteModifiedVersionable(UUID itemId,
			IItemType itemType,
			String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {

		IItemHandle[] allVersionableStates =
			repositoryImportService.fetchModifiedStates(itemType, itemId, exportStartTime,exportEndTime);
		if(allVersionableStates == null || allVersionableStates.length == 0)
			return;

		// Every state returned for the window is written, in the order returned.
		for(int i=0; i<allVersionableStates.length; i++){
			fetchAndWriteVersionableState(allVersionableStates[i], itemTypePath, archiveOutputStream);
		}
	}

}
