/*
 * Wire object pairing an attribute with an operator and the values or variables it is applied to;
 * TermDTO holds arrays of these.
 */
package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

public class AttributeExpressionDTO extends ParameterDTO {
	/**
	 * Associated attribute
	 */
	public AttributeDTO attribute;
	/**
	 * Associated operator
	 */
	public OperatorDTO operator;
	/**
	 * Values
	 */
	public UIItemDTO[] values;
	/**
	 * Variables
	 */
	public VariableDTO[] variables;
}
