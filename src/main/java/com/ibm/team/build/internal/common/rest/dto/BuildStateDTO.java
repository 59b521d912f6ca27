package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build State data transfer object of the build's REST service.
 */
public interface BuildStateDTO extends Virtual {
	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle value);

	void unsetBuildResult();

	boolean isSetBuildResult();

	String getBuildState();

	void setBuildState(String value);

	void unsetBuildState();

	boolean isSetBuildState();
}
