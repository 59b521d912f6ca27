package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Wire object grouping histogram count for an attribute value
 * 
 */
public class GroupCountDTO extends ParameterDTO {
	/**
	 * Attribute value
	 */
	public UIItemDTO value;
	/**
	 * The count
	 */
	public int count;
}
