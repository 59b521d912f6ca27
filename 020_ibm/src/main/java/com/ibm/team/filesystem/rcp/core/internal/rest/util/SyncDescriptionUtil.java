/*
 * Builds description and status DTOs for the sync view. getDescription resolves the requested id
 * through SyncViewDTOUtil.find and picks a setDescription overload by the element's runtime type.
 * Each overload appends category/value rows through addItem, with the label text coming from
 * LabelsUtil. getSyncStatus reads the status for all component sync contexts of the shared model.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncDescription;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncStatusDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Methods to fill Description DTOs.
 */
public class SyncDescriptionUtil {

	public static DescriptionSyncDTO getDescription(ParmsSyncDescription parms){
		DescriptionSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createDescriptionSyncDTO();
		
		IComponentSyncModel csm = ComponentSyncModel.getInstance();
		Object element = SyncViewDTOUtil.find(csm, parms.id);
		
		// Overloads are chosen at compile time, so these instanceof casts are what route a
		// conflict item or the model itself to its own overload. Anything else, including null
		// when the id is not found, goes to the Object overload, which adds no rows.
		if (element instanceof IConflictItem) {
			setDescription(result, (IConflictItem)element);
		} else
		if (element instanceof IComponentSyncModel) {
			setDescription(result, (IComponentSyncModel)element);
		}
		else{
			setDescription(result, element);
		}
		return result;
	}
	
	/**
	 * Rows go in a fixed order: conflict type, local side information with details, local
	 * resource, incoming side information with details, accepted resource, then a resolve hint.
	 * The two resource rows have a null category. The hint row is added only when the hint is
	 * non-null and non-empty.
	 */
	static void setDescription(DescriptionSyncDTO description, IConflictItem conflictItem){
		addItem(description, Messages.FilesystemHTMLGenerator_81, LabelsUtil.getConflictType(conflictItem, false));
		addItem(description, Messages.FilesystemHTMLGenerator_82, LabelsUtil.getConflictInformation(conflictItem, true)+LabelsUtil.getDetails(conflictItem, true, false));
		addItem(description, null, LabelsUtil.getConflictLocalResource(conflictItem, true, null));
		addItem(description, Messages.FilesystemHTMLGenerator_83, LabelsUtil.getConflictInformation(conflictItem, false)+LabelsUtil.getDetails(conflictItem, false, false));
		addItem(description, null, LabelsUtil.getConflictAcceptedResource(conflictItem, true, null));
		String resolveHint = LabelsUtil.getResolveHint(conflictItem, false);
		if (resolveHint != null && resolveHint.length() > 0){
			addItem(description, Messages.FilesystemHTMLGenerator_84, resolveHint);			
		}
	}
	
	static void setDescription(DescriptionSyncDTO description, IComponentSyncModel csm){
		// Adds a single row, with a null category, that describes all component sync contexts of
		// the model together.
		addItem(description, null, LabelsUtil.ContentDescription.getDescription(csm.getComponentSyncContexts(), true));			
	}
	
	static void setDescription(DescriptionSyncDTO description, Object element){
	}
	
	/**
	 * Each call appends a new row, so the calling order is the order of the rows in the DTO.
	 */
	static void addItem(DescriptionSyncDTO description, String category, String value){
		DescriptionItemSyncDTO item = FilesystemRestClientDTOsyncFactory.eINSTANCE.createDescriptionItemSyncDTO();
		item.setCategory(category);
		item.setValue(value);
		description.getItems().add(item);
	}

	public static SyncStatusDTO getSyncStatus(IProgressMonitor progress){
		return LabelsUtil.ContentDescription.getSyncStatus(ComponentSyncModel.getInstance().getComponentSyncContexts());
	}
	
}
