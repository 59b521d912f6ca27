package com.ibm.team.workitem.web.mvvm.datamodel;

import com.ibm.jdojo.lang.annotations.Inline;

/**
 * The identifier of a work item attribute.
 * 
 * @param <T>
 *            The value type of the attribute.
 */
public class WorkItemAttributeIdentifier<T> {

	/**
	 * Create a new identifier using an externally supplied id string.
	 * 
	 * @param id
	 *            The ID string.
	 */
	@Inline("${id}")
	public WorkItemAttributeIdentifier(String id) {
	}

	/**
	 * The instance is the raw id string; T only types the attribute's value at compile time.
	 */
	@Inline("#{expression}")
	public native String getIdentifier();

}
