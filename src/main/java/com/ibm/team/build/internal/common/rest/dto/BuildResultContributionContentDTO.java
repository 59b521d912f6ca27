package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Result Contribution Content data transfer object of the build's REST service.
 */
public interface BuildResultContributionContentDTO extends Virtual {
	BuildResultContributionDTO getContributionDTO();

	void setContributionDTO(BuildResultContributionDTO value);

	void unsetContributionDTO();

	boolean isSetContributionDTO();
}
