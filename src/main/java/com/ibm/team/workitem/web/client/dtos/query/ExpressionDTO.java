/*
 * Flat expression with a UIItemDTO attribute and operator, held in arrays by QueryDTO.
 */
package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

public class ExpressionDTO extends ParameterDTO {
	public UIItemDTO attribute;
	public UIItemDTO operator;
	public UIItemDTO[] values;
}
