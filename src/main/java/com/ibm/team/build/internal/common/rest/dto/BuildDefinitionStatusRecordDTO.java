package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Definition Status Record data transfer object of the build's REST service.
 */
public interface BuildDefinitionStatusRecordDTO extends Virtual {
	IBuildDefinition getBuildDefinition();

	void setBuildDefinition(IBuildDefinition value);

	void unsetBuildDefinition();

	boolean isSetBuildDefinition();

	String getLastCompletedBuildStatus();

	void setLastCompletedBuildStatus(String value);

	void unsetLastCompletedBuildStatus();

	boolean isSetLastCompletedBuildStatus();
}
