package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Unit Component data transfer object of the build's REST service.
 */
public interface JUnitComponentDTO extends Virtual {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	int getErrorCount();

	void setErrorCount(int value);

	void unsetErrorCount();

	boolean isSetErrorCount();

	int getFailureCount();

	void setFailureCount(int value);

	void unsetFailureCount();

	boolean isSetFailureCount();

	int getTestCount();

	void setTestCount(int value);

	void unsetTestCount();

	boolean isSetTestCount();

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle value);

	void unsetBuildResult();

	boolean isSetBuildResult();
}
