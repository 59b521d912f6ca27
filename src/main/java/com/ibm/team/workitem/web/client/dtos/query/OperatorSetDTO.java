package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Set of supported operators with the operators applicable to a single
 * attribute
 * 
 */
public class OperatorSetDTO extends ParameterDTO {
	/**
	 * Attribute id (least qualified)
	 */
	public String attributeId;
	/**
	 * Operators
	 */
	public UIItemDTO[] operators;
}
