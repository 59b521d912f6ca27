package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Declared as a stub for the named client module, so field names must match that type's
 * properties.
 */
@Stub("com.ibm.team.workitem.web.client.dtos.query")
public class QueryDTO {

	/**
	 * The name of the query
	 */
	public String name;
	
	/**
	 * The optional query description
	 */
	public String description;
	
	/**
	 * The item ID
	 */
	public String itemId;
	
	/**
	 * The boolean indicating if the query has parameters or not
	 */
	public boolean hasParameters;
	
	/**
	 * The boolean indicating if the query is editable or not
	 */
	public boolean isEditable;
	
	/**
	 * The current size of the query's result set at the time the DTO was
	 * created.
	 */
	public int currentCount;
	
	/**
	 * Links for exporting the query results as CSV or HTML.
	 */
	public String csvExportLink;
	public String htmlExportLink;
	
	/**
	 * The project area to which this query belongs
	 */
	public String projectAreaItemId;
}
