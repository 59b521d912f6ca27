/*
 * Recursive query term holding an operator string plus attribute, similarity and nested TermDTO
 * expressions; EditableQueryDTO.expression is the root.
 */
package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

public class TermDTO extends ParameterDTO {
	public String operator;
	public AttributeExpressionDTO[] attributeExpressions;
	public SimilarityExpressionDTO[] similarityExpressions;
	public TermDTO[] termExpressions;
}
