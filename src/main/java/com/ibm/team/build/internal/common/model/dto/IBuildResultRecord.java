package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;

import java.util.List;

/**
 * A build result together with the items that views show beside it: its definition, engine, requests,
 * requestor, abandoner, average data and current activities.
 */
public interface IBuildResultRecord {

	IBuildResult getBuildResult();

	IBuildDefinition getBuildDefinition();

	IBuildEngine getBuildEngine();

	IBuildRequest[] getBuildRequests();

	IContributor getRequestor();

	IContributor getAbandoner();

	IBuildAverageData getBuildAverageData();

	/**
	 * The number of builds of the definition that the average data was worked out from.
	 */
	int getBuildCount();

	int getPercentComplete();

	/**
	 * The activities of the build that are running now, as the server listed them.
	 */
	List<IBuildActivity> getCurrentBuildActivities();

	/**
	 * The label of the build activity that is running now.
	 */
	String getCurrentActivityLabel();

	IProjectAreaHandle getProjectArea();

	/**
	 * When the record was last modified, in milliseconds.
	 */
	long getLastModified();

	/**
	 * Whether the build was requested by the build schedule.
	 */
	boolean isScheduledBuild();
}
