package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Text similarity condition, nested in TermDTO beside the attribute expressions.
 */
public class SimilarityExpressionDTO extends ParameterDTO {
	/**
	 * Content filter
	 */
	public String content;
	/**
	 * Summary filter
	 */
	public String summary;
	/**
	 * Work Item for similarity search
	 */
	public String itemId;
}
