package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Generic labelled item, used for values, operators, owners and associations across these DTOs.
 */
public class UIItemDTO extends ParameterDTO {

	public String label;
	public String iconUrl;
	public String id;
	public String itemId;
	public String itemType;
	public String validationRegex;
	public boolean isNullValue;
	public String arguments;
	public boolean isArchived;
	public String name;

	/**
	 * Each setter writes the like-named JS property and returns this. In subclasses the chain
	 * loses the subclass type, so call the subclass setters first.
	 */
	public native UIItemDTO label(String label) /*-{
		this.label = label;
		return this;
	}-*/;

	public native UIItemDTO iconUrl(String iconUrl) /*-{
		this.iconUrl = iconUrl;
		return this;
	}-*/;

	public native UIItemDTO id(String id) /*-{
		this.id = id;
		return this;
	}-*/;

	public native UIItemDTO itemId(String itemId) /*-{
		this.itemId = itemId;
		return this;
	}-*/;

	public native UIItemDTO itemType(String itemType) /*-{
		this.itemType = itemType;
		return this;
	}-*/;

	public native UIItemDTO validationRegex(String validationRegex) /*-{
		this.validationRegex = validationRegex;
		return this;
	}-*/;

	public native UIItemDTO isNullValue(boolean isNullValue) /*-{
		this.isNullValue = isNullValue;
		return this;
	}-*/;

	public native UIItemDTO arguments(String arguments) /*-{
		this.arguments = arguments;
		return this;
	}-*/;

	public native UIItemDTO isArchived(boolean isArchived) /*-{
		this.isArchived = isArchived;
		return this;
	}-*/;

	public native UIItemDTO name(String name) /*-{
		this.name = name;
		return this;
	}-*/;

}
