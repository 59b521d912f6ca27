package com.ibm.team.build.internal.common.rest.dto;

import java.util.List;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Request Checking Result data transfer object of the build's REST service.
 */
public interface BuildRequestCheckingResultDTO extends Virtual {
	String getCheckingResult();

	void setCheckingResult(String value);

	void unsetCheckingResult();

	boolean isSetCheckingResult();

	List<String> getErrorCodes();

	void unsetErrorCodes();

	boolean isSetErrorCodes();

	String getBuildDefinitionItemId();

	void setBuildDefinitionItemId(String value);

	void unsetBuildDefinitionItemId();

	boolean isSetBuildDefinitionItemId();
}
