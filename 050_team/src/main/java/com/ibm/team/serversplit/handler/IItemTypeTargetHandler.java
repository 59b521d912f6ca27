package com.ibm.team.serversplit.handler;

/**
 * Abstract handler
 * 
 */
public interface IItemTypeTargetHandler extends IComponentTargetHandler{
	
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
}
