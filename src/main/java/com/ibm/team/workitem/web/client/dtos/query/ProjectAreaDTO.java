package com.ibm.team.workitem.web.client.dtos.query;

public class ProjectAreaDTO extends UIItemDTO {
	/**
	 * Current configuration identifier
	 */
	public String configurationStateId;

	/**
	 * Call this first in a chain, because the inherited UIItemDTO setters return UIItemDTO.
	 */
	public native ProjectAreaDTO configurationStateId(String configurationStateId) /*-{
		this.configurationStateId = configurationStateId;
		return this;
	}-*/;

}
