package com.ibm.team.apt.web.client.internal.dto;

/**
 * Base fields shared by the UI item DTOs: label, icon URL, id, state, type and location strings.
 */
public class UIItemDTO {

	public String label;
	public String iconURL;
	public String itemId;

	/**
	 * State handle
	 */
	public String stateId;

	public String itemType;

	public String itemLocation;

	public String namedLocation;
}
