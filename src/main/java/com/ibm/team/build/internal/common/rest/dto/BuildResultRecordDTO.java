package com.ibm.team.build.internal.common.rest.dto;

import java.util.List;

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Result Record data transfer object of the build's REST service.
 */
public interface BuildResultRecordDTO extends Virtual {
	IBuildDefinition getBuildDefinition();

	void setBuildDefinition(IBuildDefinition value);

	void unsetBuildDefinition();

	boolean isSetBuildDefinition();

	IBuildEngine getBuildEngine();

	void setBuildEngine(IBuildEngine value);

	void unsetBuildEngine();

	boolean isSetBuildEngine();

	IContributor getRequestor();

	void setRequestor(IContributor value);

	void unsetRequestor();

	boolean isSetRequestor();

	List<IBuildRequest> getBuildRequests();

	void unsetBuildRequests();

	boolean isSetBuildRequests();

	IBuildResult getBuildResult();

	void setBuildResult(IBuildResult value);

	void unsetBuildResult();

	boolean isSetBuildResult();

	IBuildAverageData getBuildAverageData();

	void setBuildAverageData(IBuildAverageData value);

	void unsetBuildAverageData();

	boolean isSetBuildAverageData();

	int getBuildCount();

	void setBuildCount(int value);

	void unsetBuildCount();

	boolean isSetBuildCount();

	IContributor getAbandoner();

	void setAbandoner(IContributor value);

	void unsetAbandoner();

	boolean isSetAbandoner();

	int getPercentComplete();

	void setPercentComplete(int value);

	void unsetPercentComplete();

	boolean isSetPercentComplete();

	List<IBuildActivity> getCurrentBuildActivities();

	void unsetCurrentBuildActivities();

	boolean isSetCurrentBuildActivities();

	IProjectAreaHandle getProjectArea();

	void setProjectArea(IProjectAreaHandle value);

	void unsetProjectArea();

	boolean isSetProjectArea();

	long getLastModified();

	void setLastModified(long value);

	void unsetLastModified();

	boolean isSetLastModified();

	boolean isScheduledBuild();

	void setScheduledBuild(boolean value);

	void unsetScheduledBuild();

	boolean isSetScheduledBuild();
}
