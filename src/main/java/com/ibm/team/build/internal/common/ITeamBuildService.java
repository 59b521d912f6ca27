/*
 * Declares the remote queries and updates behind build views and tools. Many of them come in
 * families that differ only in how the scope is named: by a handle, by id strings, by project
 * areas or by process areas. Searches that can grow large return IItemQueryPage pages, while
 * per-item lookups return arrays or single records. Every method throws TeamRepositoryException,
 * and many also declare the unchecked IllegalArgumentException.
 */
package com.ibm.team.build.internal.common;

import java.sql.Timestamp;

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildItemChangeResponse;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.IBuildScheduleRecord;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;

/**
 * The team build service: build definitions, engines, results, their contributions and activities, tags,
 * folders and the status records that views show.
 */
public interface ITeamBuildService extends ITeamBuildBaseService {

	/**
	 * Returns an array rather than a query page, so the whole set for the definition arrives in
	 * one call.
	 */
	IBuildResult[] getBuildResultsForBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle, String[] properties)
			throws TeamRepositoryException, IllegalArgumentException;

	IBuildEngine[] getBuildEngines() throws TeamRepositoryException;

	/**
	 * Looks up a definition by its id string; getBuildEngine does the same for engines.
	 */
	IBuildDefinition getBuildDefinition(String buildDefinitionId) throws TeamRepositoryException, IllegalArgumentException;

	IBuildDefinition[] getBuildDefinitions() throws TeamRepositoryException;

	/**
	 * Gives three views of an engine's contact time: the stored Timestamp, an elapsed value as a
	 * long, and an update through setLastContactTime that returns the saved items.
	 */
	Timestamp getLastContactTime(IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException,
			IllegalArgumentException;

	long getTimeSinceLastContact(IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException,
			IllegalArgumentException;

	IItemsResponse setLastContactTime(IBuildEngineHandle buildEngineHandle, Timestamp lastContactTime)
			throws TeamRepositoryException, IllegalArgumentException;

	IBuildEngine getBuildEngine(String id) throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * Definition status records are offered for several scopes: process areas, definition ids,
	 * definition handles, project areas, and a contributor with its connected project areas. Pick
	 * the call whose scope matches the selection.
	 */
	IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(IProcessAreaHandle[] processAreaHandles)
			throws TeamRepositoryException;

	IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsById(String[] buildDefinitionIds)
			throws TeamRepositoryException;

	/**
	 * Engine status records likewise exist per project area, per process area and for a single
	 * engine. The lower-case f in getBuildEngineStatusRecordsforProcessAreas must be matched
	 * exactly.
	 */
	IBuildEngineStatusRecord[] getBuildEngineStatusRecords(IProjectAreaHandle[] projectAreaHandles)
			throws TeamRepositoryException;

	IBuildEngineStatusRecord[] getBuildEngineStatusRecordsforProcessAreas(IProcessAreaHandle[] processAreaHandles)
			throws TeamRepositoryException;

	IBuildEngineStatusRecord getBuildEngineStatusRecord(IBuildEngineHandle buildEngineHandle)
			throws TeamRepositoryException;

	IBuildResultRecord[] getBuildResultRecordsForBuildResults(IBuildResultHandle[] resultHandles, String[] properties)
			throws TeamRepositoryException;

	/**
	 * These query-page calls take build state strings to filter by, scoped by project area,
	 * process areas or definitions. Each returns a page rather than every result at once.
	 */
	IItemQueryPage getQueryPageForBuildResultsForProjectArea(IProjectAreaHandle projectAreaHandle, String[] buildStates)
			throws TeamRepositoryException;

	IItemQueryPage getQueryPageForBuildResultsForProcessAreas(IProcessAreaHandle[] processAreaHandles,
			String[] buildStates) throws TeamRepositoryException;

	IItemQueryPage getQueryPageForBuildResultsForBuildDefinitions(IBuildDefinitionHandle[] buildDefinitionHandles,
			String[] buildStates) throws TeamRepositoryException;

	IBuildResultRecord getBuildResultRecord(IBuildResultHandle buildResultHandle, String[] properties)
			throws TeamRepositoryException;

	IBuildResultContribution[] getBuildResultContributions(IBuildResultHandle buildResultHandle,
			String[] extendedContributionTypeIds) throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * Activities are started and completed by separate calls on the same result handle.
	 * completeBuildActivity names the activity by a string id, so callers must keep the id they
	 * refer to it by.
	 */
	IObjectsResponse startBuildActivity(IBuildResultHandle buildResultHandle, String label, String parentId,
			boolean autoComplete) throws TeamRepositoryException, IllegalArgumentException;

	IOperationReport completeBuildActivity(IBuildResultHandle buildResultHandle, String id)
			throws TeamRepositoryException, IllegalArgumentException;

	IBuildActivity[] getBuildActivities(IBuildResultHandle buildResultHandle) throws TeamRepositoryException,
			IllegalArgumentException;

	/**
	 * Contributions are added and deleted as arrays against one result. Adding returns the saved
	 * items; deleting returns an operation report.
	 */
	IItemsResponse addBuildResultContributions(IBuildResultHandle buildResultHandle,
			IBuildResultContribution[] buildResultContributions, String[] properties) throws TeamRepositoryException,
			IllegalArgumentException;

	IOperationReport deleteBuildResultContributions(IBuildResultHandle buildResultHandle,
			IBuildResultContribution[] buildResultContributions) throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * Saves a definition together with existing engine handles, an int array isSupported and new
	 * engines to create, all in one request.
	 */
	IItemsResponse saveBuildDefinition(IBuildDefinition buildDefinition, IBuildEngineHandle[] buildEngineHandles,
			int[] isSupported, IBuildEngine[] newBuildEngines) throws TeamRepositoryException;

	IBuildResultStatusTrend[] getBuildResultStatusTrends(IBuildResultHandle buildResultHandle, int maxResultCount)
			throws TeamRepositoryException, IllegalArgumentException;

	IBuildResultStatusTrend getBuildResultStatusTrend(IBuildResultHandle buildResultHandle, int maxResultCount)
			throws TeamRepositoryException;

	/**
	 * Tag searches exist per definitions and per project areas. getTags and
	 * getTagsForBuildDefinitions list the tag strings for the same two scopes.
	 */
	IItemQueryPage getQueryPageForBuildResultsWithTagForBuildDefinitions(String tag,
			IBuildDefinitionHandle[] definitionHandles) throws TeamRepositoryException, IllegalArgumentException;

	IItemQueryPage getQueryPageForBuildResultsFromBuildQueryCriteria(IBuildResultSearchCriteria criteria)
			throws TeamRepositoryException;

	IItemQueryPage getQueryPageForBuildResultsWithTag(String tag, IProjectAreaHandle[] projectAreaHandles)
			throws TeamRepositoryException, IllegalArgumentException;

	String[] getTags(IProjectAreaHandle[] projectAreaHandles) throws TeamRepositoryException, IllegalArgumentException;

	String[] getTagsForBuildDefinitions(IBuildDefinitionHandle[] definitionHandles) throws TeamRepositoryException,
			IllegalArgumentException;

	IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsForContributor(IContributor contributor,
			IProjectAreaHandle[] connectedProjectAreas) throws TeamRepositoryException, IllegalArgumentException;

	IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsForProjectAreas(IProjectAreaHandle[] projectAreaHandles)
			throws TeamRepositoryException, IllegalArgumentException;

	boolean anyResponsiveBuildEngines(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException,
			IllegalArgumentException;

	boolean anyBuildEnginesWithRequestProcessingEnabled(IBuildDefinitionHandle buildDefinitionHandle)
			throws IllegalArgumentException, TeamRepositoryException;

	IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsForDefinitions(IBuildDefinitionHandle[] handles)
			throws TeamRepositoryException;

	/**
	 * Folder calls work on handles. They delete several folders at once, move items into one
	 * folder, list a folder's children within process areas, or list an item's ancestors as
	 * IBuildItemNamePair records.
	 */
	IItemsResponse deleteBuildFolders(IBuildFolderHandle[] folderHandles) throws TeamRepositoryException;

	IBuildItemChangeResponse moveBuildItemsToFolder(IItemHandle[] itemHandles, IBuildFolderHandle folderHandle)
			throws TeamRepositoryException, IllegalArgumentException;

	IBuildItemNamePair[] getChildrenOfBuildFolder(IBuildFolderHandle buildFolderHandle,
			IProcessAreaHandle[] processAreaHandles) throws TeamRepositoryException;

	IBuildItemNamePair[] getAncestorFolders(IItemHandle itemHandle) throws TeamRepositoryException,
			IllegalArgumentException;

	/**
	 * Takes a list of time zone id strings and a Timestamp alongside the definition handle.
	 */
	IBuildScheduleRecord[] getBuildScheduleRecords(IBuildDefinitionHandle buildDefinitionHandle, String[] timeZoneIDs,
			Timestamp dstAdjustTimestamp) throws TeamRepositoryException, IllegalArgumentException;
}
