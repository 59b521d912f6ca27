package com.ibm.team.workitem.web.client.dtos.query;

/**
 * Sort criteria wire object
 * 
 */
public class SortCriteriaDTO {
	/**
	 * Attribute id (service friendly id)
	 */
	public String attributeId;
	/**
	 * Attribute label
	 */
	public String attributeLabel;
	/**
	 * Ascendent indicator
	 */
	public boolean isAscending;
}
