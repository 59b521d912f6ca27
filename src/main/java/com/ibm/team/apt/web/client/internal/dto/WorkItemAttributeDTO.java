package com.ibm.team.apt.web.client.internal.dto;

/**
 * Attribute description: public and internal ids, attribute and reference types, a value set and a
 * null value.
 */
public class WorkItemAttributeDTO extends UIItemDTO {
	public String publicId;
	public String internalId;

	public String attributeType;

	public String referenceType;
	public String[] valueSet;
	public String nullValue;
}
