package com.ibm.team.serversplit.handler;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Abstract handler
 * 
 */
public interface IItemTypeSourceHandler extends IComponentSourceHandler{
	
	/**
	 * get the item type URI from implemented class
	 * 
	 * @return the item type URI
	 */
	public String getItemTypeURI();
	
	/**
	 * set the item type URI to implemented class
	 */
	public void setItemTypeURI(String itemTypeURI);
	
	/**
	 * 	should this item type be copied to the target 
	 * 
	 * @return boolean
	 */
	public boolean shouldBeCopied();
	
	/**
	 * 	should items associated with this item type be purged
	 * 
	 * @return boolean
	 */
	public boolean shouldBePurged();
	
	/**
	 * is the item type queryable
	 * 
	 * @return boolean
	 */
	public boolean isQueryable();
	
	/**
	 * This method returns the handles of all items for this item type that need to be copied over
	 * 
	 * @param itemsToCopy list of items to move. (This can be empty, based on the implementation.)
	 * 
	 * @return collection of item handles 
	 * @throws TeamRepositoryException
	 */
	public IItemHandle[] getCopiedItemHandles(List<IItemHandle> itemsToCopy) throws TeamRepositoryException;
	
	/**
	 * This method returns the handles of all items for this item type that need to be purged
	 * 
	 * @param itemsToPurge list of items to be purged. (This can be empty, based on the implementation.)
	 * 
	 * @return collection of item handles 
	 * @throws TeamRepositoryException
	 */
	public IItemHandle[] getPurgedItemHandles(List<IItemHandle> itemsToPurge) throws TeamRepositoryException;
}
