/*
 * Declares the remote calls that carry a build request from creation, through an engine finding
 * and claiming it, to a started build and a finished result. It also offers lookups of active
 * definitions and in-progress builds. Every method throws TeamRepositoryException for repository
 * failures, and most also declare the unchecked IllegalArgumentException for rejected arguments.
 */
package com.ibm.team.build.internal.common;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The build request service: requesting builds, handing requests to engines, and starting and completing
 * builds.
 */
public interface ITeamBuildRequestService extends ITeamBuildBaseService {

	/**
	 * Property changes travel as two arrays: one of new or modified properties and one of
	 * properties to delete. The two flags choose whether duplicate requests are allowed and
	 * whether the build is personal.
	 */
	IItemsResponse requestBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildProperty[] newOrModifiedBuildProperties,
			IBuildProperty[] deletedBuildProperties, boolean allowDuplicateRequests, boolean personalBuild)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * Takes its request settings as a single IBuildRequestParams object instead of positional
	 * arguments.
	 */
	IItemsResponse requestBuild2(IBuildRequestParams params) throws TeamRepositoryException, IllegalArgumentException;

	IItemsResponse requestAndStartBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildEngineHandle buildEngineHandle)
			throws TeamRepositoryException, TeamBuildException, IllegalArgumentException;

	/**
	 * This is the only method here that declares no IllegalArgumentException.
	 */
	IItemsResponse cancelPendingRequest(IBuildRequestHandle buildRequestHandle, String[] properties)
			throws TeamRepositoryException;

	/**
	 * Narrows getNextRequest to one definition, named by its id string rather than by a handle.
	 */
	IItemsResponse getNextRequestByBuildDefinition(String buildDefinitionId, IBuildEngineHandle buildEngineHandle,
			String[] properties) throws TeamRepositoryException, IllegalArgumentException;

	IItemsResponse getNextRequest(IBuildEngineHandle buildEngineHandle, String[] properties)
			throws TeamRepositoryException, IllegalArgumentException;

	IItemsResponse claimRequest(IBuildRequestHandle buildRequestHandle, IBuildEngineHandle buildEngineHandle,
			String[] properties) throws TeamRepositoryException, IllegalArgumentException;

	IItemsResponse startBuild(IBuildRequestHandle buildRequestHandle, String[] properties)
			throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;

	IBuildResult[] getInProgressBuildsForEngine(IBuildEngineHandle buildEngineHandle, String[] properties)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * There are two ways to finish a result: the boolean buildNotNecessary here, or an explicit
	 * status name in makeBuildCompleteWithStatus. Both also declare TeamBuildStateException.
	 */
	IItemsResponse makeBuildComplete(IBuildResultHandle buildResultHandle, boolean buildNotNecessary, String[] properties)
			throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;

	IItemsResponse makeBuildCompleteWithStatus(IBuildResultHandle buildResultHandle, String buildStatusName,
			String[] properties) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;

	IItemsResponse makeBuildIncomplete(IBuildResultHandle buildResultHandle, String[] properties)
			throws TeamRepositoryException, IllegalArgumentException;

	IBuildDefinition[] getActiveBuildDefinitions(String[] properties) throws TeamRepositoryException,
			IllegalArgumentException;

	IBuildResult getBuildResultForBuildState(IBuildResultHandle buildResultHandle, String buildState, String[] properties)
			throws TeamRepositoryException, IllegalArgumentException;
}
