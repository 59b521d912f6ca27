/*
 * Supplies the repository-level items that move with project areas: license types, license
 * assignments and change events. getItemTypesToCopy fixes those types, and getItemsToCopy hands
 * them with the moved areas to a query iterator. preCopyItemToTarget then passes license items
 * through unchanged, drops change events in the public context, and leaves other types to the
 * superclass. getItemsToDelete covers change events only, and the analysis step reports nothing.
 */
package com.ibm.team.projectmove.internal.handler.impl;

import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.handler.ItemsToDeleteIterator;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.LicenseAssignment;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.ArrayList;
import java.util.List;

public class RepositoryProjectMoveSourceHandler extends AbstractProjectMoveSourceHandler{
	public static final UUID UNASSIGNED_CONTRIBUTOR_ITEM_ID = UUID.valueOf("_YNh4MOlsEdq4xpiOKg5hvA");
	@Override
	
	public RepositoryIterator<IReportItem> analyzeItemsInProjects(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) throws TeamRepositoryException {
		
		// hasNext is always false, so analysis yields no report items for this component.
		RepositoryIterator<IReportItem> reportIterator = new RepositoryIterator<IReportItem>(){

			@Override
			public boolean hasNext() throws TeamRepositoryException {
				return false;
			}

			@Override
			public IReportItem next() throws TeamRepositoryException {
				return null;
			}
		};

		return reportIterator;
	}
	
	@Override
	public List<IItemType> getItemTypesToCopy() throws TeamRepositoryException {
		// getItemsToCopy reads this list, so a type added here is also queried for copying, but it
		// only gets special pre-copy handling if preCopyItemToTarget checks for it.
		List<IItemType> itemTypesToMove = new ArrayList<IItemType>(2);
		itemTypesToMove.add(LicenseType.ITEM_TYPE);
		itemTypesToMove.add(LicenseAssignment.ITEM_TYPE);
		itemTypesToMove.add(IChangeEvent.ITEM_TYPE);
		return itemTypesToMove;
	}
	
	@Override
	public RepositoryIterator<ItemHandleDTO> getItemsToCopy(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		List<IItemType> itemTypesToCopy = getItemTypesToCopy();
		RepositoryItemHandleQueryIterator<ItemHandleDTO> itemHandleIterator = new RepositoryItemHandleQueryIterator<ItemHandleDTO>(getServerQueryService(),getProjectMoveHelperService(), itemTypesToCopy, projectAreasMoved);
		return itemHandleIterator;
	}
	
	@Override
	public IItem preCopyItemToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException{
		// Checked in the order license type, license assignment, change event; the first match
		// decides the result.
		if (isLicenseType(item.getItemType())){
			return preCopyLicenseTypeToTarget(item);
		}
		if (isLicenseAssignmentType(item.getItemType())){
			return preCopyLicenseAssignmentToTarget(item);
		}
		if (isChangeEventType(item.getItemType())) {
			return preCopyChangeEventToTarget(item);
		}
		return super.preCopyItemToTarget(item, isCurrent, context, projectAreasMoved, targetRepositoryURL);
	}
	
	/**
	 * License types and assignments need no change, so the item itself is returned.
	 */
	private IItem preCopyLicenseTypeToTarget(IItem item) {
		return item;
	}

	private IItem preCopyLicenseAssignmentToTarget(IItem item) {
		return item;
	}

	/**
	 * Change events whose context is IContext.PUBLIC yield null instead of the item; events bound
	 * to any other context are returned unchanged.
	 */
	private IItem preCopyChangeEventToTarget(IItem item) {
		UUID contextUUID = item.getContextId();
		if (contextUUID.equals(IContext.PUBLIC)) {
			return null;
		}
		return item;
	}
	
	@Override
	public RepositoryIterator<IItemHandle> getItemsToDelete(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		// Of the three copied types, only change events are returned here for deletion.
		List<IItemType> itemTypesToDelete = new ArrayList<>(2);
		itemTypesToDelete.add(IChangeEvent.ITEM_TYPE);
		return new ItemsToDeleteIterator<IItemHandle>(getServerQueryService(), itemTypesToDelete, projectAreasMoved);
	}
	
	private IServerQueryService getServerQueryService(){
		return getService(IServerQueryService.class);
	}
	
	private boolean isLicenseType(IItemType itemType){
		return itemType.equals(LicenseType.ITEM_TYPE);
	}
	
	private boolean isLicenseAssignmentType(IItemType itemType){
		return itemType.equals(LicenseAssignment.ITEM_TYPE);
	}
	
	private boolean isChangeEventType(IItemType itemType){
		return itemType.equals(IChangeEvent.ITEM_TYPE);
	}
	
	private IProjectMoveHelperService getProjectMoveHelperService(){
		return getService(IProjectMoveHelperService.class);
	}
}
