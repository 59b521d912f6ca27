package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Operation report wire object
 * 
 */
public class OperationReportDTO extends ParameterDTO {
	/**
	 * Operation result severity
	 */
	public int severity;
	/**
	 * Operation name
	 */
	public String operationName;
	/**
	 * Result message
	 */
	public String message;
	/**
	 * Result infos
	 */
	public ReportInfoDTO[] infos;
	/**
	 * The query the operation has been executed on
	 */
	public EditableQueryDTO query;
}
