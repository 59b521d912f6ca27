package com.ibm.team.apt.web.client.internal.dto;

/**
 * UI item whose items strings UIItemCollection turns into item handles.
 */
public class UIItemCollectionDTO extends UIItemDTO {
	public String[] items;
}
