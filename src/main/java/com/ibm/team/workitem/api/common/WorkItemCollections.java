package com.ibm.team.workitem.api.common;

/**
 * Names of collections, kept apart from the attribute ids.
 */
public interface WorkItemCollections {

	/**
	 * The attributes collection.
	 */
	public static final String ATTRIBUTES = "attributes";
	
	/**
	 * The link types collection.
	 */
	public static final String LINKTYPES = "linkTypes";
}
