package com.ibm.rqm.planning.common;

import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.UUID;

/**
 * Represents common items that can be versioned.
 * 
 */
public interface IVersionableItem extends IVersionableItemHandle, IAuditable {
	/**
	 * The property names are read from the EMF model features instead of being written as
	 * literals, so they always match the modeled attribute names.
	 */
	final static String ARCHIVE_PROPERTY = PlanningPackage.eINSTANCE.getVersionableItem_Archived().getName();
	final static String SNAPSHOT_PROPERTY = PlanningPackage.eINSTANCE.getVersionableItem_Snapshot().getName();
	final static String COPIED_FROM = PlanningPackage.eINSTANCE.getVersionableItem_CopiedFrom().getName();
	final static String COPIED_ROOT = PlanningPackage.eINSTANCE.getVersionableItem_CopiedRoot().getName();	
	/**
	 * Get the specific version for test case
	 * @return
	 */
	public int getRevision();
	
	public String getName();
	
	public String getDescription();

	public UUID getVersionStateId();
	
	public void setVersionStateId(UUID versionStateId);
	
	public boolean isSnapshot();
	
	public void setSnapshot(boolean snapshot);
	
	/**
	 * The handle of the item this one originates from.
	 */
	public IVersionableItemHandle getOriginItem();
	
	/**
	 * Archive this versioned item.
	 * If archived then this item will not be picked up by any lookup service
	 * except of one that looks for archived items.
	 * 
	 * @param archived pass in <code>true</code> if the resource should be archived
	 */
	public void setArchived(boolean archived);
	
	/**
	 * Is this versioned item archived ?.
	 * If archived then this item will not be picked up by any lookup service
	 * except of one that looks for archived items.
	 * 
	 * @return <code>true</code> if item is archived
	 */
	public boolean isArchived();
	
	public boolean isPurged();

	/**
	 * Get the process area this versioned item belongs to.
	 */
	public IProcessAreaHandle getProcessArea();

	/**
	 * Set the process area this versioned item belongs to.
	 */
	public void setProcessArea(IProcessAreaHandle processAreaHandle);

	/**
	 * The argument may be any versionable item handle, not only a test script.
	 */
	public void setCopiedFrom(IVersionableItemHandle testScriptHandle);
	
	public void setCopiedRoot(IVersionableItemHandle testScriptHandle);
	
	/**
	 * Holds the item this one was copied from directly; the copied root is held separately.
	 */
	public IVersionableItemHandle getCopiedFrom();

	public IVersionableItemHandle getCopiedRoot();
	
}
