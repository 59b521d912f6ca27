package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Result set wire object
 * 
 */
public class ResultSetDTO extends ParameterDTO {
	/**
	 * Start index of result rows (for paging)
	 */
	public int startIndex;
	/**
	 * Total row count
	 */
	public int totalCount;
	/**
	 * Estimated total row count
	 */
	public int estimatedTotal;
	/**
	 * Maximum number of returned rows for paging
	 */
	public int limit;
	/**
	 * Next token for further query requests
	 */
	public String token;
	/**
	 * Headers for the attributes in the
	 * {@link com.ibm.team.workitem.web.client.dtos.query.ResultRowDTO}
	 */
	public ColumnHeaderDTO[] headers;
	/**
	 * Result rows for the work items
	 */
	public ResultRowDTO[] rows;
	/**
	 * Problems encountered while building up the result set
	 */
	public StatusDTO[] problems;
}
