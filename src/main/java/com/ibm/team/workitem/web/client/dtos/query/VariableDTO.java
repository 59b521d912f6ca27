/*
 * Variable referenced by AttributeExpressionDTO and PresentationDTO, with id, label, name and
 * arguments.
 */
package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

public class VariableDTO extends ParameterDTO {
	public String id;
	public String label;
	public String arguments;
	public String name;
}
