package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: transition date, work item id.
 */
public interface StateTransitionDTO extends UIItemDTO {

}
