package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * What the planning REST services send the web client: public id, internal id, attribute type, reference type, value set, null value.
 */
public interface WorkItemAttributeDTO extends UIItemDTO {
	String getPublicId();

	void setPublicId(String value);

	String getInternalId();

	void setInternalId(String value);

	WorkItemAttributeType getAttributeType();

	void setAttributeType(WorkItemAttributeType value);

	String getReferenceType();

	void setReferenceType(String value);

	List getValueSet();

	String getNullValue();

	void setNullValue(String value);
}
