package com.ibm.team.vvc.server.core.internal.clm;

/**
 * Interface the all CM Link object must implement
 * should define the basic structure of a Link 
 */
public interface ILink {
	public String getSubject();
	public void setSubject(String subject);
	/**
	 * CMBackLinkOperationV2 appends a query string to this value to build its request URL.
	 */
	public String getObject();
	public void setObject(String object);
	public String getPredicate();
	public void setPredicate(String predicate);
	public String getBacklinkPredicate();
	public void setBacklinkPredicate(String backlinkPredicate);
	public String getLabel();
	public void setLabel(String label);
}
