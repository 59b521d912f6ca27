package com.ibm.team.apt.web.client.internal.dto;

/**
 * UI item carrying an array of mapping entries.
 */
public class UIItemMappingDTO extends UIItemDTO {
	public MappingEntryDTO[] mappings;
}
