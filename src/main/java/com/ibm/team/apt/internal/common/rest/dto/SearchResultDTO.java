package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;

/**
 * What the planning REST services send the web client: token, result index, total plans.
 */
public interface SearchResultDTO extends ResultDTO {

}
