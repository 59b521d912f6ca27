package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Report info wire object
 * 
 */
public class ReportInfoDTO extends ParameterDTO {
	/**
	 * Severity level
	 */
	public int severity;
	/**
	 * Info summary
	 */
	public String summary;
	/**
	 * Info description
	 */
	public String description;
}
