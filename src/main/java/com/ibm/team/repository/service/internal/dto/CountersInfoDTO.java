package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * The groups of counters the server reports.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getCountersInfoDTO()
 */
public interface CountersInfoDTO {

	public List getGroups();
	public void unsetGroups();

}
