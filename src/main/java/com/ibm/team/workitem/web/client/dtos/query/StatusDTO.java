package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Status result wire object
 * 
 */
public class StatusDTO extends ParameterDTO {
	/**
	 * Severity level
	 */
	public int severity;
	/**
	 * Message text
	 */
	public String message;
	/**
	 * Status details
	 */
	public String[] details;
}
