package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Workitem Attribute wire object
 * 
 */
public class AttributeDTO extends ParameterDTO {

	/**
	 * Attribute label
	 */
	public String label;
	/**
	 * Attribute id (least qualified)
	 */
	public String id;
	/**
	 * Attribute id (fully qualified, recommended for external serialization)
	 */
	public String externalId;
	/**
	 * Attribute type id
	 */
	public String attributeTypeId;
	/**
	 * Attribute queryable indicator
	 */
	public boolean isQueryable;
	/**
	 * Attribute sortable indicator
	 */
	public boolean isSortable;
	/**
	 * Attribute column indicator
	 */
	public boolean isColumn;
	/**
	 * Attribute bulk editable indicator
	 */
	public boolean isBulkEditable;
	/**
	 * Attribute multi valued indicator
	 */
	public boolean isMultiValued;
	/**
	 * Enumeration type attribute indicator
	 */
	public boolean isEnumeration;
	/**
	 * Value provider scripts for the attribute
	 * 
	 * @see {@link ValueProviderDTO}
	 */
	public ValueProviderDTO[] valueProvider;
	/**
	 * Service friendly id (fully qualified) of attributes this attributes
	 * dependends on
	 */
	public String[] dependentAttributes;
	/**
	 * Attribute archived indicator
	 */
	public boolean isArchived;
	/**
	 * Link type attribute indicator
	 */
	public boolean isLink;
	/**
	 * Attribute image URL
	 */
	public String imageURL;
	/**
	 * Value Set indicator
	 */
	public boolean hasValueSet;
	/**
	 * Set only through hasNullValue(boolean). It sits apart from nullValue, so a caller sets both.
	 */
	public boolean hasNullValue;
	/**
	 * Untyped, so any JavaScript value can be stored here.
	 */
	public Object nullValue;

	/**
	 * Each setter below is GWT JSNI JavaScript. It writes the like-named JS property on this and
	 * returns this, so calls chain, e.g. new AttributeDTO().id(i).label(l).
	 */
	public native AttributeDTO label(String label) /*-{
		this.label = label;
		return this;
	}-*/;

	public native AttributeDTO id(String id) /*-{
		this.id = id;
		return this;
	}-*/;

	public native AttributeDTO externalId(String externalId) /*-{
		this.externalId = externalId;
		return this;
	}-*/;

	public native AttributeDTO attributeTypeId(String attributeTypeId) /*-{
		this.attributeTypeId = attributeTypeId;
		return this;
	}-*/;

	public native AttributeDTO isQueryable(boolean isQueryable) /*-{
		this.isQueryable = isQueryable;
		return this;
	}-*/;

	public native AttributeDTO isSortable(boolean isSortable) /*-{
		this.isSortable = isSortable;
		return this;
	}-*/;

	public native AttributeDTO isColumn(boolean isColumn) /*-{
		this.isColumn = isColumn;
		return this;
	}-*/;

	public native AttributeDTO isBulkEditable(boolean isBulkEditable) /*-{
		this.isBulkEditable = isBulkEditable;
		return this;
	}-*/;

	/**
	 * The parameter name differs, but the stored property is isMultiValued.
	 */
	public native AttributeDTO isMultiValued(boolean isMulti) /*-{
		this.isMultiValued = isMulti;
		return this;
	}-*/;

	/**
	 * The stored property is isEnumeration, not isEnum.
	 */
	public native AttributeDTO isEnumeration(boolean isEnum) /*-{
		this.isEnumeration = isEnum;
		return this;
	}-*/;

	/**
	 * Stores the array reference as passed, so later changes to that array show through here.
	 */
	public native AttributeDTO valueProvider(ValueProviderDTO[] providers) /*-{
		this.valueProvider = providers;
		return this;
	}-*/;

	/**
	 * Same as valueProvider: the array reference is stored, not a copy.
	 */
	public native AttributeDTO dependentAttributes(String[] dependencies) /*-{
		this.dependentAttributes = dependencies;
		return this;
	}-*/;

	public native AttributeDTO isArchived(boolean isArchived) /*-{
		this.isArchived = isArchived;
		return this;
	}-*/;

	public native AttributeDTO isLink(boolean isLink) /*-{
		this.isLink = isLink;
		return this;
	}-*/;

	public native AttributeDTO imageURL(String imageURL) /*-{
		this.imageURL = imageURL;
		return this;
	}-*/;

	public native AttributeDTO hasValueSet(boolean hasValueSet) /*-{
		this.hasValueSet = hasValueSet;
		return this;
	}-*/;

	public native AttributeDTO hasNullValue(boolean hasNullValue) /*-{
		this.hasNullValue = hasNullValue;
		return this;
	}-*/;

	public native AttributeDTO nullValue(Object nullValue) /*-{
		this.nullValue = nullValue;
		return this;
	}-*/;

}
