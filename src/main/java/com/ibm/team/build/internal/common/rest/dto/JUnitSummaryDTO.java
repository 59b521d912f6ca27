package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Unit Summary data transfer object of the build's REST service.
 */
public interface JUnitSummaryDTO extends Virtual {
	int getComponentCount();

	void setComponentCount(int value);

	void unsetComponentCount();

	boolean isSetComponentCount();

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
