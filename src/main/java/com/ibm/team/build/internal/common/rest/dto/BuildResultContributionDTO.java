package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Result Contribution data transfer object of the build's REST service.
 */
public interface BuildResultContributionDTO extends Virtual {
	IBuildResultContribution getContribution();

	void setContribution(IBuildResultContribution value);

	void unsetContribution();

	boolean isSetContribution();

	String getContentUri();

	void setContentUri(String value);

	void unsetContentUri();

	boolean isSetContentUri();

	String getBuildResultItemId();

	void setBuildResultItemId(String value);

	void unsetBuildResultItemId();

	boolean isSetBuildResultItemId();
}
