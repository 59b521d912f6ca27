package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Query presentation wire object. Used for filtering, editing and configuring
 * queries.
 * 
 */
public class PresentationDTO extends ParameterDTO {

	/**
	 * Java script implementation resource for the widget
	 */
	public String widgetClass;
	/**
	 * Associated attribute
	 */
	public AttributeDTO attribute;
	/**
	 * Properties
	 */
	public Property[] properties;
	/**
	 * Variables
	 * 
	 * @see VariableDTO
	 */
	public VariableDTO[] variables;
	/**
	 * Supported operators
	 */
	public OperatorDTO[] operators;
}
