/*
 * Parameter data carrying a display label, an id, a default value and a user id.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.dto;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

public class UIItemDTO extends ParameterDTO {
	public String label;
	public String id;
	public String defaultVal;
	public String userId;
}
