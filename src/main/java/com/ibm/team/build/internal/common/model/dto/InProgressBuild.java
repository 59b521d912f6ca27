package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * A build in progress as the build's data transfer model carries it.
 */
public interface InProgressBuild extends Helper, IInProgressBuild {
	IBuildDefinition getInternalBuildDefinition();

	void setInternalBuildDefinition(IBuildDefinition value);

	void unsetInternalBuildDefinition();

	boolean isSetInternalBuildDefinition();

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
