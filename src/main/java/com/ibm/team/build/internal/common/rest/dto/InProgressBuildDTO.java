package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The In Progress Build data transfer object of the build's REST service.
 */
public interface InProgressBuildDTO extends Virtual {
	IBuildDefinition getBuildDefinition();

	void setBuildDefinition(IBuildDefinition value);

	void unsetBuildDefinition();

	boolean isSetBuildDefinition();

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle value);

	void unsetBuildResult();

	boolean isSetBuildResult();

	String getLabel();

	void setLabel(String value);

	void unsetLabel();

	boolean isSetLabel();

	String getCurrentBuildActivityLabel();

	void setCurrentBuildActivityLabel(String value);

	void unsetCurrentBuildActivityLabel();

	boolean isSetCurrentBuildActivityLabel();

	String getBuildStatus();

	void setBuildStatus(String value);

	void unsetBuildStatus();

	boolean isSetBuildStatus();
}
