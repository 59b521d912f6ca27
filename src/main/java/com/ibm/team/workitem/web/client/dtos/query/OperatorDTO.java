package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Operator wire object
 * 
 */
public class OperatorDTO extends ParameterDTO {
	/**
	 * Operator id
	 */
	public String id;
	/**
	 * Operator label
	 */
	public String label;
	/**
	 * Operator arity
	 */
	public int arity;
}
