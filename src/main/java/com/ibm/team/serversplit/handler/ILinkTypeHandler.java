package com.ibm.team.serversplit.handler;

/**
 * Handler bound to a single link type, which is set and read as its link type URI.
 */
public interface ILinkTypeHandler  {
	
	/**
	 * get the link type URI from implemented class
	 * @return the link type URI
	 */
	public String getLinkType();
	
	/**
	 * set the link type URI into the implemented class
	 * @param linkType
	 */
	public void setLinkType(String linkType);
	
}
