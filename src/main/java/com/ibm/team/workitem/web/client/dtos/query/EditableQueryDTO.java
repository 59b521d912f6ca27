/*
 * Holds a query whose filter is the root TermDTO of a nested tree; columns reuse AttributeDTO, and
 * sorting uses SortOrderDTO, which is an AttributeDTO with an ascending flag.
 */
package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Editable query wire object
 * 
 */
public class EditableQueryDTO extends ParameterDTO {
	public String name;
	public String description;
	public String itemId;
	public String stateId;
	public TermDTO expression;
	public UIItemDTO creator;
	public UIItemDTO[] teamAreaAssociations;
	public UIItemDTO[] userAssociations;
	public AttributeDTO[] columns;
	public SortOrderDTO[] sorting;
	public String csvExportLink;
	public String htmlExportLink;
	public String projectAreaItemId;
}
