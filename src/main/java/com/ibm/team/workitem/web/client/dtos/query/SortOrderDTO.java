package com.ibm.team.workitem.web.client.dtos.query;

/**
 * Sort order wire object. Extends attribute wire object with ascendent
 * indicator.
 * 
 */
public class SortOrderDTO extends AttributeDTO {
	/**
	 * Ascendent indicator
	 */
	public boolean ascending;
}
