/*
 * Data holder for one plan editor tab: its widget class and parameters.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanEditorTabDTO extends UIItemDTO {

	public String widgetClass;
	public ParameterDTO[] parameters;
	
	public PlanEditorTabDTO() {
		super();
	}

}
