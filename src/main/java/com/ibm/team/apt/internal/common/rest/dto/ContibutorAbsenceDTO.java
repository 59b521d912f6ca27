package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: contributor, start date, end date, is whole day.
 */
public interface ContibutorAbsenceDTO extends UIItemDTO {

}
