package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: public id, internal id, attribute type, reference type, value set, null value.
 */
public interface WorkItemAttributeDTO extends UIItemDTO {
	WorkItemAttributeType getAttributeType();
}
