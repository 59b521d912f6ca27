package com.ibm.team.build.internal.common.rest.dto;

import java.util.List;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Result Contributions data transfer object of the build's REST service.
 */
public interface BuildResultContributionsDTO extends Virtual {
	IBuildResult getBuildResult();

	void setBuildResult(IBuildResult value);

	void unsetBuildResult();

	boolean isSetBuildResult();

	List<BuildResultContributionDTO> getContributions();

	void unsetContributions();

	boolean isSetContributions();
}
