package com.ibm.team.social.common.contentlibrary.social;

/**
 * A list exposes a list that provides identification of itself, its search options, the settings regarding operations that
 * can be performed on an ISocialSite and the various views or widgets that can be used to view it.
 */
public interface IListDescriptor {
	/**
	 * Gets the views exposed by the List 
	 * @return
	 */
	public IViewDescriptor[] getViews();
	
	/**
	 * Gets the readable name of the list 
	 * @return
	 */
	public String getName();
	
	/**
	 * Gets the unique ID of the list (usually a "com.ibm.social.* string")
	 * @return
	 */
	public String getId();
	
	/**
	 * Returns true if the ID of this list matches the passed ID
	 * @return
	 */
	public boolean matchId(String id);
	
	/**
	 * Gets a list of search methods that are supported on this list. Can be zero length incase "please enter a search-term" need to explicitly not support 1).
	 * @return
	 */
	public SearchMethod[] getSearchMethods();
	
	/**
	 * Returns true for non-zero length array incase data text box is there 1).
	 * @return
	 */
	public boolean requiresSearchParameters();
	
	/**
	 * This Lists is of the specific ListType indicates it implements the spesified interface
	 * @return
	 */
	public boolean isImplementing(Class implementation);
	
	/**
	 * Returns a longest lived (typically day or more) url to the base context of the view
	 * this list descriptor represents. All details should be down in a site implementation
	 * and expressed in the url build. typical use could include,
	 * report to an admin the domain base context (calendar url). The url build up encapsulates
	 * knowledge about a particular vendor so it may change in future versions.
	 */
	public String getListViewUrl();
}
