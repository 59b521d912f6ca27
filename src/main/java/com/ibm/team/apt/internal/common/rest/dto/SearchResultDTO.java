package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;

/**
 * A data transfer object of the planning REST services.
 */
public interface SearchResultDTO extends ResultDTO {
	String getToken();

	void setToken(String value);

	int getResultIndex();

	void setResultIndex(int value);

	int getTotalPlans();

	void setTotalPlans(int value);
}
