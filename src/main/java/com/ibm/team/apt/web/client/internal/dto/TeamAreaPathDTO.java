package com.ibm.team.apt.web.client.internal.dto;

/**
 * UI item extended with a single path string.
 */
public class TeamAreaPathDTO extends UIItemDTO {
	public String path;
}
