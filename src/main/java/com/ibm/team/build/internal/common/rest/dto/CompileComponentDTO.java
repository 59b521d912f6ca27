package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Compile Component data transfer object of the build's REST service.
 */
public interface CompileComponentDTO extends Virtual {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	int getErrorCount();

	void setErrorCount(int value);

	void unsetErrorCount();

	boolean isSetErrorCount();

	int getWarningCount();

	void setWarningCount(int value);

	void unsetWarningCount();

	boolean isSetWarningCount();

	int getClassCount();

	void setClassCount(int value);

	void unsetClassCount();

	boolean isSetClassCount();

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle value);

	void unsetBuildResult();

	boolean isSetBuildResult();
}
