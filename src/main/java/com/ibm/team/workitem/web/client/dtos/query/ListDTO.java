package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Unspecific list wire object
 * 
 */
public class ListDTO extends ParameterDTO {
	/**
	 * Object array
	 */
	public Object[] item;
}
