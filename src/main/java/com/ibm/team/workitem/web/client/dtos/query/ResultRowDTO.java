package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Result row wire object. Work items are represented as a list of values rather
 * than a associative array.
 * 
 */
public class ResultRowDTO extends ParameterDTO {

	/**
	 * Values are positional rather than keyed: labels[i] belongs to the header at the same index
	 * in ResultSetDTO.headers.
	 */
	public String id;
	/**
	 * Work item identifier
	 */
	public String itemId;
	/**
	 * State group indicator
	 */
	public int stateGroup;
	/**
	 * Values for the specified attributes in the result object
	 */
	public String[] labels;
	/**
	 * Icon urls for the rendering
	 */
	public String[] iconUrls;
	/**
	 * Additional information
	 */
	public ListDTO[] info;
	/**
	 * Location URI for the work item
	 */
	public String locationUri;

}
