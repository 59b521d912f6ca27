package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * The attribute a plan's complexity (story points and the like) is kept in, as the planning REST
 * services send it to the web client: its label, id and unit.
 */
public interface ComplexityAttributeDTO extends UIItemDTO {
}
