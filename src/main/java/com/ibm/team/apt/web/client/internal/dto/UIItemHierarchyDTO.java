package com.ibm.team.apt.web.client.internal.dto;

/**
 * UI item with a focus string and an array of nodes.
 */
public class UIItemHierarchyDTO extends UIItemDTO {
	public String focus;
	public NodeDTO[] nodes;
}
