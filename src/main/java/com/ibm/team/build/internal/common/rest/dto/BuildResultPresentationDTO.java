package com.ibm.team.build.internal.common.rest.dto;

import java.util.List;

/**
 * The Build Result Presentation data transfer object of the build's REST service.
 */
public interface BuildResultPresentationDTO extends BuildResultRecordDTO {
	List<BuildResultContributionDTO> getContributions();

	void unsetContributions();

	boolean isSetContributions();
}
