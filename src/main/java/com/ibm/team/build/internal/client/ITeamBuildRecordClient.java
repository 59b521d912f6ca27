package com.ibm.team.build.internal.client;

import com.ibm.team.build.client.ITeamBuildBaseClient;
import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.IBuildScheduleRecord;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client for reading build status and result records and for saving a build definition together
 * with its engine links. Calls that take an array of build result handles return an array and are
 * capped per request by MAX_BUILD_RESULT_RECORDS. Calls that select results by project area,
 * process area, definition, search criteria or build name return an IBuildResultRecordIterator, so
 * a caller pages through results rather than getting them all at once. Only some overloads declare
 * IllegalArgumentException: the contributor and project lookups, the handle-array lookup, and the
 * build-name lookups. In save, addBuildEngines and addBuildEngineContributorLabel are matched by
 * index, so the label at position i belongs to the engine at position i and both arrays must be
 * kept in the same order. The trend methods take a count that is passed alongside the build result
 * handle. The schedule lookup takes a sinceLastModified timestamp, so callers can ask for only the
 * schedules changed after a given time.
 */
public interface ITeamBuildRecordClient extends ITeamBuildBaseClient {

	/**
	 * The maximum number of build results to get in one request
	 * @see #getBuildResultRecords(IBuildResultHandle[], String[], IProgressMonitor)
	 */
	public static final int MAX_BUILD_RESULT_RECORDS = 512;

	/**
	 * Returns the build definition statuses for the specified build definitions
	 * 
	 * @param buildDefinitions
	 * @param monitor
	 * @return An array of build definition statuses
	 * @throws TeamRepositoryException
	 */
	public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(
			IBuildDefinitionHandle[] buildDefinitions, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * Returns the build definition status for the specified build definitions
	 * 
	 * @param buildDefinitionIds
	 * @param monitor
	 * @return An array of build definition statuses
	 * @throws TeamRepositoryException
	 */
	public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(
			String[] buildDefinitionIds, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * Returns the build engine status for the specified build engine
	 * 
	 * @param buildEngine
	 * @param monitor
	 * @return A build engine status record
	 * @throws TeamRepositoryException
	 */
	public IBuildEngineStatusRecord getBuildEngineStatusRecord(IBuildEngineHandle buildEngine,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns the build statuses for the specified process areas
	 * 
	 * @param processAreas
	 * @param monitor
	 * @return An array of build statuses for the specified process areas
	 * @throws TeamRepositoryException
	 */
	public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(
			IProcessAreaHandle[] processAreas, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the build statuses for the process areas with the specified
	 * contributor
	 * 
	 * @param contributor
	 * @param projects The list of projects to check for build statuses.
	 * @param monitor
	 * @return An array of build statuses
	 * @throws TeamRepositoryException
	 */
	public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(
			IContributor contributor, IProjectAreaHandle[] projects,
			IProgressMonitor monitor) throws TeamRepositoryException,
			IllegalArgumentException;

	/**
	 * Returns the build statuses for all process areas in the specified projects
	 * 
	 * @param projects
	 * @param monitor
	 * @return An array of build statuses for the specified project areas
	 * @throws TeamRepositoryException
	 */
	public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(
			IProjectAreaHandle[] projects, IProgressMonitor monitor)
			throws TeamRepositoryException,
			IllegalArgumentException;

	/**
	 * Returns the build engine statuses for the specified project area
	 * 
	 * @param projects
	 * @param monitor
	 * @return An array of build engine statuses for the specified project areas
	 * @throws TeamRepositoryException
	 */
	public IBuildEngineStatusRecord[] getBuildEngineStatusRecords(
			IProjectAreaHandle[] projects, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the build results for the specified build results 
	 *  
	 * @param buildResultHandles
	 * @param propertyIds
	 * @param monitor
	 * @return An array of build results for the specified build results
	 * @throws TeamRepositoryException
	 * @throws IllegalArgumentException
	 */
	public IBuildResultRecord[] getBuildResultRecords(
			IBuildResultHandle[] buildResultHandles, String[] propertyIds,
			IProgressMonitor monitor) throws TeamRepositoryException,
			IllegalArgumentException;

	/**
	 * Returns the build results for the specified project, states and properties
	 * 
	 * @param projectAreas
	 * @param states
	 * @param propertyIds
	 * @param monitor
	 * @return An iterator over the build results for the specified project areas
	 * @throws TeamRepositoryException
	 */
	public IBuildResultRecordIterator getBuildResultRecords(
			IProjectAreaHandle projectAreas, BuildState[] states,
			String[] propertyIds, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the build results for build definitions, states and properties
	 * 
	 * @param buildDefinitions
	 * @param states
	 * @param propertyIds
	 * @param monitor
	 * @return An iterator over the build results for build definitions
	 * @throws TeamRepositoryException
	 */
	public IBuildResultRecordIterator getBuildResultRecords(
			IBuildDefinitionHandle[] buildDefinitions, BuildState[] states,
			String[] propertyIds, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the build results for process areas, states and properties
	 * 
	 * @param processAreas
	 * @param states
	 * @param propertyIds
	 * @param monitor
	 * @return An iterator over the build results for process areas
	 * @throws TeamRepositoryException
	 */
	public IBuildResultRecordIterator getBuildResultRecords(
			IProcessAreaHandle[] processAreas, BuildState[] states,
			String[] propertyIds, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the build status trends for a build result
	 * 
	 * @param buildResult
	 * @param monitor
	 * @return An array of build result status trends
	 */
	public IBuildResultStatusTrend[] getBuildResultStatusTrends(
			IBuildResultHandle buildResult, int count,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns the build status trend for a build result
	 * 
	 * @param buildResult
	 * @param monitor
	 * @return The build result status trend
	 */
	public IBuildResultStatusTrend getBuildResultStatusTrend(
			IBuildResultHandle buildResult, int count,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns the build results for build results search criteria and properties
	 * 
	 * @param buildResultSearchCriteria
	 * @param propertyIds
	 * @param monitor
	 * @return An iterator over the build results for search criteria
	 * 
	 * @throws TeamRepositoryException
	 */
	public IBuildResultRecordIterator getBuildResultRecords(
			IBuildResultSearchCriteria buildResultSearchCriteria,
			String[] propertyIds, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the build results for the project areas that match the build name
	 * 
	 * @param buildName
	 * @param projectAreas
	 * @param propertyIds
	 * @param monitor
	 * @return An iterator over the build results
	 * @throws TeamRepositoryException
	 * @throws IllegalArgumentException
	 */
	public IBuildResultRecordIterator getBuildResultRecords(String buildName,
			IProjectAreaHandle[] projectAreas, String[] propertyIds,
			IProgressMonitor monitor) throws TeamRepositoryException,
			IllegalArgumentException;

	/**
	 * Returns the build results for the build definitions that match the build name
	 * 
	 * @param buildName
	 * @param buildDefinitions
	 * @param propertyIds
	 * @param monitor
	 * @return An iterator over the build results for the build definitions
	 * @throws TeamRepositoryException
	 * @throws IllegalArgumentException
	 */
	public IBuildResultRecordIterator getBuildResultRecords(String buildName,
			IBuildDefinitionHandle[] buildDefinitions, String[] propertyIds,
			IProgressMonitor monitor) throws TeamRepositoryException,
			IllegalArgumentException;

	/**
	 * Returns a single build result, if found
	 * 
	 * @param buildResult
	 * @param propertyIds
	 * @param monitor
	 * @return A build result record
	 * @throws TeamRepositoryException
	 */
	public IBuildResultRecord getBuildResultRecord(IBuildResultHandle buildResult,
			String[] propertyIds, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * Returns the build schedule records for the specified build definition with
	 * the given property ids.
	 * 
	 * @param buildDefinition
	 * @param propertyIds
	 * @param sinceLastModified
	 * @param monitor
	 * @return Array of build schedule records for the build definition
	 * @throws TeamRepositoryException
	 */
	public IBuildScheduleRecord[] getBuildScheduleRecords(
			IBuildDefinitionHandle buildDefinition, String[] propertyIds,
			Timestamp sinceLastModified, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Save the build definition and associated engines.
	 * 
	 * @param buildDefinition build definition to save
	 * @param addBuildEngines list of build engines to associate with the build
	 *            definition
	 * @param addBuildEngineContributorLabel list of build contributor result
	 *            labels to associate with the corresponding build engine specified
	 *            by <code>addBuildEngines</code>
	 * @param removeBuildEngines list of build engines to unassociate with the build
	 *            definition
	 * @param monitor
	 * @return the saved items
	 * @throws TeamRepositoryException
	 */
	public IItem[] save(IBuildDefinition buildDefinition,
			IBuildEngineHandle[] addBuildEngines, int[] addBuildEngineContributorLabel,
			IBuildEngine[] removeBuildEngines, IProgressMonitor monitor)
			throws TeamRepositoryException;

}
