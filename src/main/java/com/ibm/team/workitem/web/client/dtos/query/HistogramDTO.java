package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Histogram wire object representing a grouping histogram
 * 
 */
public class HistogramDTO extends ParameterDTO {
	/**
	 * Identifier of the query the histogram refers to
	 */
	public String queryItemId;
	/**
	 * Total count for all groups of the histogram
	 */
	public int totalCount;
	/**
	 * Attribute the histogram is grouped by
	 */
	public AttributeDTO attribute;
	/**
	 * Group counts
	 */
	public GroupCountDTO[] counts;
	/**
	 * Problem description in case of accumulated problems
	 */
	public StatusDTO[] problems;
}
