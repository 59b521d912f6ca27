package com.ibm.team.build.internal.common.model.dto;

import java.util.List;

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.model.Helper;

/**
 * The build result record as the build's data transfer model carries it.
 */
public interface BuildResultRecord extends Helper, IBuildResultRecord {
	IBuildDefinition getInternalBuildDefinition();

	void setInternalBuildDefinition(IBuildDefinition value);

	void unsetInternalBuildDefinition();

	boolean isSetInternalBuildDefinition();

	IBuildEngine getInternalBuildEngine();

	void setInternalBuildEngine(IBuildEngine value);

	void unsetInternalBuildEngine();

	boolean isSetInternalBuildEngine();

	IContributor getInternalRequestor();

	void setInternalRequestor(IContributor value);

	void unsetInternalRequestor();

	boolean isSetInternalRequestor();

	List<IBuildRequest> getInternalBuildRequests();

	void unsetInternalBuildRequests();

	boolean isSetInternalBuildRequests();

	IBuildResult getInternalBuildResult();

	void setInternalBuildResult(IBuildResult value);

	void unsetInternalBuildResult();

	boolean isSetInternalBuildResult();

	IBuildAverageData getInternalBuildAverageData();

	void setInternalBuildAverageData(IBuildAverageData value);

	void unsetInternalBuildAverageData();

	boolean isSetInternalBuildAverageData();

	int getBuildCount();

	void setBuildCount(int value);

	void unsetBuildCount();

	boolean isSetBuildCount();

	IContributor getInternalAbandoner();

	void setInternalAbandoner(IContributor value);

	void unsetInternalAbandoner();

	boolean isSetInternalAbandoner();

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
}
