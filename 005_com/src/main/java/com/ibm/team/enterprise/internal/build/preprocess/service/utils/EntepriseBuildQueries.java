/*
 * Builds and runs repository queries that support dependency-based builds. Existence checks find
 * current build maps whose outputs carry a later timestamp than a given one. Other queries look up
 * the recorded timestamp of an output and find buildable files by their outputs or inputs.
 * getTeamBuildResult walks back through earlier completed build results to find a usable baseline.
 * Queries whose shape depends on no input are built once on first request and cached in static
 * fields. Callers must pass parameters in the order the query's arguments were created, which for
 * the build-map output queries is build definition id, build file, build path, timestamp and,
 * where present, output type. getTeamBuildResult chains the private helpers: it fetches each
 * candidate result, reads its snapshot contribution, parses its stored build.properties and then
 * compares workspace streams.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel.BuildMapQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.util.InListIteratorAdapter;
import com.ibm.team.enterprise.build.common.IParserOutput;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EntepriseBuildQueries {

	// query to check if the output has not been built
	private static IDataQuery outputThatHasNotBeenBuilt = null;
	/**
	 * Cached query built lazily by getOutputThatHasNotBeenBuiltWithOutputTypeQuery; it stays null
	 * until that method is first called.
	 */
	public static IDataQuery outputThatHasNotBeenBuiltWithOutputType = null;

	//	query to find the buildable files whose outputs match a build file and build path
	private static IDataQuery deletedOutputsReferredBuildableFilesQuery = null;
	
	//	same as above, also restricted by output type
	private static IDataQuery deletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery = null;

	//	query to get potential changed dependency set files
	private static IDataQuery potentialChangedDependencySetFilesQuery = null;

	/**
	 * Verify if we should run dependency based build. We only run this if we have build outputs not been build.
	 * @param buildFile
	 * @return boolean, true if output not been built.False if the output have already been built.
	 * @throws TeamRepositoryException
	 */
	public static boolean queryOutputNotBeenBuild(IOutputBuildFile buildFile, UUID buildDefinition, IQueryService queryService) throws TeamRepositoryException {
		IDataQuery query = null;
		Object[] params = null;

		// A null or empty output type selects the query without the output-type filter, so the
		// params array then has four entries instead of five.
		if (buildFile.getOutputType() != null && !buildFile.getOutputType().isEmpty()) {
			query = getOutputThatHasNotBeenBuiltWithOutputTypeQuery();
			// Entry order must match the order in which the query created its arguments:
			// definition, build file, build path, timestamp, output type.
			params = new Object[]{buildDefinition, buildFile.getBuildFile(), buildFile.getBuildPath(), buildFile.getTimestamp(), buildFile.getOutputType()};
		} else {
			query = getOutputThatHasNotBeenBuiltQuery();
			params = new Object[]{buildDefinition, buildFile.getBuildFile(), buildFile.getBuildPath(), buildFile.getTimestamp()};
		}

		// Only existence matters, so a single row is requested. Any row means a non-temporary,
		// non-archived build map of this definition records this build file and path with a later
		// timestamp.
		IDataQueryPage dataQueryPage = queryService.queryData(query,params , 1);
		if (dataQueryPage.getResultSize() > 0){
			return true;
		}
		
		return false;
	}

	/**
	 * Get the most recent completed build result with a snapshot whose status is not error
	 * (or is error, when error is true)
	 * @param  buildResult
	 * @param wksHandle
	 * @param error boolean , true if want to query the error build.
	 * @return IBuildResult 
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getTeamBuildResult(IBuildResult buildResult, IWorkspaceHandle wksHandle, IQueryService queryService, IRepositoryItemService repoService, IInternalTeamBuildService internalBuildService, IContentService contentService, boolean error)
			throws IllegalArgumentException, TeamRepositoryException {

		IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;							
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(queryModel);

		// Arguments are bound by creation order, so these four predicates line up with the four
		// params entries below: definition handle, start time, status string, state string.
		IPredicate one = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());					
		IPredicate two = queryModel.buildStartTime()._lt(itemQuery.newLongArg());

		IPredicate three = null;
		// With error true the query asks for status equal to ERROR; otherwise it asks for any
		// status other than ERROR. The same ERROR string is passed in both cases.
		if (error){
			three = queryModel.buildStatus()._eq(itemQuery.newStringArg());
		} else {
			three = queryModel.buildStatus()._notEq(itemQuery.newStringArg());
		}
		
		IPredicate four = queryModel.buildState()._eq(itemQuery.newStringArg());

		itemQuery.filter(one._and(two)._and(three)._and(four));
		// Descending start time with a limit of one yields the latest matching build that started
		// strictly before buildResult.
		itemQuery.orderByDsc(queryModel.buildStartTime());
		itemQuery.setResultLimit(1);

		// Each pass that does not return moves buildResult to an older result, and the start-time
		// bound is strictly less than. The search therefore moves further back on every pass until
		// a result is returned or no earlier build matches.
		while (true) {
			IItemQueryPage res = queryService.queryItems(itemQuery
					,new Object[]{buildResult.getBuildDefinition(), buildResult.getBuildStartTime(), BuildStatus.ERROR.toString(), BuildState.COMPLETED.toString()}  
					,1);
			IItemHandle[] handles = res.handlesAsArray();
			// No earlier matching build remains, so there is no baseline.
			if(handles.length <= 0) {
				return null;
			}		

			// make sure it is a completed build with snapshot
			IBuildResult bldRes = (IBuildResult)repoService.fetchItem(handles[0], null);	    		            	
			IBuildResultContribution[] contributions = internalBuildService.getBuildResultContributions(bldRes, new String[]{"buildSnapshot"});
			IBaselineSetHandle snapshotHandle = getSnapshot(contributions);				
			if (snapshotHandle != null) {				
				Properties propertiesFromOldSnapshot = gatherPropertiesFromBuildResult(bldRes, internalBuildService, contentService);

				// skip preview builds and keep looking further back
				if (propertiesFromOldSnapshot != null && Boolean.parseBoolean(propertiesFromOldSnapshot.getProperty("team.enterprise.build.dependency.previewBuild"))){
					buildResult = bldRes;
				} else {
					// A non-preview build with a snapshot ends the search. It is returned only if
					// its workspace flows to the same stream as wksHandle; otherwise null is
					// returned without looking further back.
					if (isWorkspaceFlowingToSameStream(bldRes, wksHandle, repoService, propertiesFromOldSnapshot)){
						return bldRes;
					} else {
						return null;
					}
				}
			} else {
				// A result with no snapshot contribution cannot serve as a baseline, so it becomes
				// the new upper bound and the next pass searches before it.
				buildResult = bldRes;
			}
		}
	}

	/**
	 * Casts the first contribution's extended contribution to a snapshot handle, or returns null
	 * for an empty array; the caller passes only contributions of the snapshot kind.
	 */
	private static IBaselineSetHandle getSnapshot(IBuildResultContribution[] contributions) {
		IBaselineSetHandle snapshotHandle = null;
		if(contributions.length > 0) {
			snapshotHandle = (IBaselineSetHandle)contributions[0].getExtendedContribution();
		} 

		return snapshotHandle;
	}	

	/**
	 * Returns true when there are no stored properties or the stored workspace UUID equals the
	 * current workspace's. Otherwise it compares the streams that Utils.getWorkspaceStream reports
	 * for both workspaces. It returns false when the old workspace no longer exists or when both
	 * streams are found with different ids, and true if either stream is null.
	 */
	private static boolean isWorkspaceFlowingToSameStream(IBuildResult previousResult, IWorkspaceHandle wksHandle, IRepositoryItemService repoService, Properties propertiesFromOldSnapshot)
			throws TeamRepositoryException {
		if (propertiesFromOldSnapshot != null){
			String oldWorkspaceUUID = propertiesFromOldSnapshot.getProperty("team.enterprise.scm.workspaceUUID");
			if (!wksHandle.getItemId().getUuidValue().equals(oldWorkspaceUUID)){
				IWorkspaceHandle oldWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(oldWorkspaceUUID), null);
				IWorkspace oldWorkspaceStream = null;
				try {
					oldWorkspaceStream = Utils.getWorkspaceStream(oldWorkspaceHandle, repoService);
				} catch (ItemNotFoundException e){
					//Old workspace not found. Exit.
					return false;
				}

				IWorkspace currentWorkspaceStream = Utils.getWorkspaceStream(wksHandle, repoService);

				if (oldWorkspaceStream != null && currentWorkspaceStream != null && !oldWorkspaceStream.getItemId().getUuidValue().equals(currentWorkspaceStream.getItemId().getUuidValue())) {
					//Current workspace flowing to a different stream. Exit
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Scans the build's artifact contributions for one whose file name is build.properties and
	 * parses it into Properties. The first such contribution decides the result: empty content or
	 * any failure while decoding or parsing yields null. Null is also returned when no
	 * contribution has that name or there are none.
	 */
	private static Properties gatherPropertiesFromBuildResult(IBuildResult previousResult, IInternalTeamBuildService internalBuildService, IContentService contentService) throws TeamRepositoryException {
		IBuildResultContribution[] previousContributions = internalBuildService.getBuildResultContributions(previousResult, new String[]{IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
		if (previousContributions.length > 0){
			for (IBuildResultContribution contribution : previousContributions){
				String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
				if ("build.properties".equals(fileName)){
					IContent content = contribution.getExtendedContributionData();
					//Try to stream the content into a text string
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
					contentService.retrieveContent(content, outputStream);

					// Content with no recorded character encoding is decoded as UTF-8.
					String encoding = content.getCharacterEncoding();
					if (encoding == null) {
						encoding = "UTF-8";//$NON-NLS-1$
					}

					String fileContent = "";
					try {
						fileContent = outputStream.toString(encoding);

						if (fileContent.equals("")){
							return null;
						}

						Properties p = new Properties();
						p.load(new ByteArrayInputStream(fileContent.getBytes()));
						return p;
					} catch (Exception e){
						return null;
					}
				}
			}

		}
		return null;
	}

	/**
	 * Built on first call and cached. Its arguments are build definition UUID, build file, build
	 * path, and a timestamp that the recorded output timestamp must exceed. Temporary and archived
	 * build maps are excluded, and the selected buildable file id only signals that a match
	 * exists.
	 */
	private static IDataQuery getOutputThatHasNotBeenBuiltQuery() {
		if (outputThatHasNotBeenBuilt == null) {

			BuildMapQueryModel model = BuildMapQueryModel.ROOT;
			IDataQuery query = IDataQuery.FACTORY.newInstance(model);
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())
					._and(model.temporary()._isFalse())
					._and(model.archived()._isFalse());
			filter = filter._and(model.outputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.outputs().buildPath()._eq(query.newStringArg()));
			filter = filter._and(model.outputs().timestamp()._gt(query.newDateTimeArg()));
			query.filter(filter);
			query.select(model.buildableFile().itemId());
			query.setResultLimit(1);

			outputThatHasNotBeenBuilt = query;
		}
		return outputThatHasNotBeenBuilt;
	}

	/**
	 * Same as the query above, with a fifth argument, the output type, which must match exactly.
	 */
	public static IDataQuery getOutputThatHasNotBeenBuiltWithOutputTypeQuery() {
		if (outputThatHasNotBeenBuiltWithOutputType == null) {

			BuildMapQueryModel model = BuildMapQueryModel.ROOT;
			IDataQuery query = IDataQuery.FACTORY.newInstance(model);
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())
					._and(model.temporary()._isFalse())
					._and(model.archived()._isFalse());
			filter = filter._and(model.outputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.outputs().buildPath()._eq(query.newStringArg()));
			filter = filter._and(model.outputs().timestamp()._gt(query.newDateTimeArg()));
			filter = filter._and(model.outputs().outputType()._eq(query.newStringArg()));
			query.filter(filter);
			query.select(model.buildableFile().itemId());
			query.setResultLimit(1);

			outputThatHasNotBeenBuiltWithOutputType = query;
		}
		return outputThatHasNotBeenBuiltWithOutputType;
	}

	/**
	 * @return output different from timestamp
	 */
	public static IDataQuery getOutputTimestampFromQuery(boolean includeOutputType) {

		// A new query is built on every call. It selects the recorded output timestamp where it
		// differs from the given one, so a row means the stored timestamp has changed. When
		// includeOutputType is true, a fifth argument restricts by output type.
		BuildMapQueryModel model = BuildMapQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())
				._and(model.temporary()._isFalse())
				._and(model.archived()._isFalse());
		filter = filter._and(model.outputs().buildFile()._eq(query.newStringArg()));
		filter = filter._and(model.outputs().buildPath()._eq(query.newStringArg()));
		filter = filter._and(model.outputs().timestamp()._notEq(query.newDateTimeArg()));
		if (includeOutputType) {
			filter = filter._and(model.outputs().outputType()._eq(query.newStringArg()));
		}
		query.filter(filter);
		query.select(model.outputs().timestamp());
		query.setResultLimit(1);

		return query;
	}

	/**
	 * Cached query with three arguments: build definition UUID, build file and build path. It
	 * selects every buildable file in a current build map whose outputs include that file and
	 * path, with no row limit.
	 */
	public static IDataQuery getDeletedOutputsReferredBuildableFilesQuery() {
		if (deletedOutputsReferredBuildableFilesQuery == null) {

			BuildMapQueryModel model = BuildMapQueryModel.ROOT;

			IDataQuery query = IDataQuery.FACTORY.newInstance(model);
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())
					._and(model.temporary()._isFalse())
					._and(model.archived()._isFalse());
			filter = filter._and(model.outputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.outputs().buildPath()._eq(query.newStringArg()));
			query.filter(filter);	
			query.select(model.buildableFile().itemId());

			deletedOutputsReferredBuildableFilesQuery = query;
		}
		return deletedOutputsReferredBuildableFilesQuery;
	}

	/**
	 * Cached variant of the query above that also requires an exact output type as its fourth
	 * argument.
	 */
	public static IDataQuery getDeletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery() {
		if (deletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery == null) {

			BuildMapQueryModel model = BuildMapQueryModel.ROOT;

			IDataQuery query = IDataQuery.FACTORY.newInstance(model);
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())
					._and(model.temporary()._isFalse())
					._and(model.archived()._isFalse());
			filter = filter._and(model.outputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.outputs().buildPath()._eq(query.newStringArg()));
			filter = filter._and(model.outputs().outputType()._eq(query.newStringArg()));
			query.filter(filter);	
			query.select(model.buildableFile().itemId());

			deletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery = query;
		}
		return deletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery;
	}

	/**
	 * Returns the millisecond timestamp recorded for this output when it differs from the parser
	 * output's own timestamp. It returns null when no current build map records one or the
	 * recorded value is equal. Example: a parser timestamp of 1000 with a stored 2000 returns
	 * 2000; a stored 1000 returns null.
	 */
	public static Long getOutputTimestampFromQuery(IParserOutput parserOutput, UUID buildDefinitionId, IQueryService queryService) throws TeamRepositoryException {

		Long result = null;
		IDataQuery query = null;
		Object[] params = null;

		// The same null-or-empty output type rule as in queryOutputNotBeenBuild picks between the
		// four- and five-argument queries.
		if (parserOutput.getOutputType() != null && !parserOutput.getOutputType().isEmpty()) {
			query = getOutputTimestampFromQuery(true);
			params = new Object[]{buildDefinitionId, parserOutput.getBuildFile(), parserOutput.getBuildPath(), new Timestamp(parserOutput.getTimestamp()), parserOutput.getOutputType()};
		} else {
			query = getOutputTimestampFromQuery(false);
			params = new Object[]{buildDefinitionId, parserOutput.getBuildFile(), parserOutput.getBuildPath(), new Timestamp(parserOutput.getTimestamp())};
		}

		IDataQueryPage dataQueryPage = queryService.queryData(query,params , 1);
		if (dataQueryPage.getResultSize() > 0) {
			result = dataQueryPage.getRow(0).getTimestamp(0).getTime();
		}

		return result;
	}

	/**
	 * Builds SPARQL text that reads the logical name and file type recorded for the given file's
	 * resource. It then selects the fileItemId of every indexed entry with that same logical name
	 * and file type. The resource URI is a fixed prefix followed by the slug that
	 * ResourceUtil.getSCDSlug derives from the file UUID.
	 */
	public static String getSameDependencyQuery(String fileUUID) throws TeamRepositoryException {
		String fileSlug = ResourceUtil.getSCDSlug(fileUUID, null, null);
		String resourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + fileSlug;

		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n");
		buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");
		buffer.append("SELECT ?fileItemId \n");
		buffer.append("WHERE { \n  ");
		buffer.append( "<" + resourceURI + ">" + " dep:logicalName ?logicalName .\n");
		buffer.append( "<" + resourceURI + ">" + " dep:fileType ?fileType .\n");

		// GRAPH ?g lets this part of the pattern match in any named graph, while the two lines
		// above match the file's own resource.
		buffer.append("GRAPH ?g {" + "?zindex dep:logicalName ?logicalName .\n");
		buffer.append( "?zindex dep:fileType ?fileType .\n");
		buffer.append("?zindex scm:fileItemId ?fileItemId .\n");
		buffer.append("}\n");
		buffer.append("}\n");

		return buffer.toString();
	}

	/**
	 * Cached query with one UUID argument, an input file's item id. It selects the buildable file
	 * of every non-temporary, non-archived build map listing that input, across all build
	 * definitions.
	 */
	public static IDataQuery getPotentialChangedDependencySetFilesQuery() {
		if (potentialChangedDependencySetFilesQuery == null) {
			BuildMapQueryModel model = BuildMapQueryModel.ROOT;
			IDataQuery queryForImpactedFiles = IDataQuery.FACTORY.newInstance(model);

			queryForImpactedFiles.filter(
					model.temporary()._isFalse()._and(model.archived()._isFalse())._and(model.inputs().file().itemId()._eq(queryForImpactedFiles.newUUIDArg())));

			queryForImpactedFiles.select(model.buildableFile().itemId());

			potentialChangedDependencySetFilesQuery = queryForImpactedFiles;
		}
		return potentialChangedDependencySetFilesQuery;
	}

	/**
	 * Collects the changed state ids of the given files from the map, skipping files with no entry
	 * or no state id, then delegates. It returns null when fileIds is null or empty. The resulting
	 * query still takes one UUID argument, the build definition id, when it is run.
	 */
	public static IDataQuery getImpactedFilesQuery(Set<UUID> fileIds, Map<UUID, IVersionableHandle> changedFileStateIdMap) {

		if (fileIds != null && !fileIds.isEmpty()) {
			// generate a list of fileStateIds for inputs filter
			ArrayList<UUID> states = new ArrayList<UUID>(fileIds.size());
			for (UUID fileId : fileIds) {
				IVersionableHandle versionableHandle = changedFileStateIdMap.get(fileId);
				UUID stateUUID = (versionableHandle != null) ? versionableHandle.getStateId() : null;
				if (stateUUID != null) {
					states.add(stateUUID);
				}
			}

			// Get the previous impacted build files using the repository
			return getImpactedFilesQuery(fileIds, states);
		}
		return null;
	}

	public static IDataQuery getImpactedFilesQuery(Collection<UUID> fileIds, Collection<UUID> stateIds) {
		return getImpactedFilesQuery(fileIds, stateIds, null);
	}

	/**
	 * Selects distinct buildable files of current build maps for one build definition, which is
	 * the query's only argument. It filters their inputs by file id in fileIds and by state id not
	 * in stateIds. fileIds and stateIds must be non-null because their sizes are read.
	 */
	public static IDataQuery getImpactedFilesQuery(Collection<UUID> fileIds, Collection<UUID> stateIds, Collection<UUID> restrictedResult) {
		BuildMapQueryModel model = BuildMapQueryModel.ROOT;
		IDataQuery queryForImpactedFiles = IDataQuery.FACTORY.newInstance(model);

		IPredicate filter = model.temporary()._isFalse()._and(model.archived()._isFalse())
				._and(model.buildDefinition().itemId()._eq(queryForImpactedFiles.newUUIDArg()));

		// Above 100 ids the list is passed to _inLargeList through an iterator adapter; 100 or
		// fewer become a plain array for _in. Example: 150 ids take the large-list path, and
		// exactly 100 take the array path.
		if (fileIds.size() > 100) {
			filter = filter._and(model.inputs().file().itemId()._inLargeList(new InListIteratorAdapter<UUID>(fileIds.iterator())));
		} else {
			filter = filter._and(model.inputs().file().itemId()._in(fileIds.toArray(new UUID[fileIds.size()])));
		}
		// An empty stateIds adds no state filter, so inputs of the listed files count whatever
		// their state.
		if (stateIds.size() > 100) {
			filter = filter._and(model.inputs().fileStateUUID()._inLargeList(new InListIteratorAdapter<UUID>(stateIds.iterator()))._not());
		} else if (stateIds.size() > 0) {
			filter = filter._and(model.inputs().fileStateUUID()._in(stateIds.toArray(new UUID[stateIds.size()]))._not());
		}

		// restrict to the set of items passed in
		if (restrictedResult != null && !restrictedResult.isEmpty()) {
			// Same 100-item threshold as above; when restrictedResult is null or empty, no
			// restriction is added.
			if (restrictedResult.size() > 100) {
				filter = filter._and(model.self().file().itemId()._inLargeList(new InListIteratorAdapter<UUID>(restrictedResult.iterator())));
			} else if (restrictedResult.size() > 0) {
				filter = filter._and(model.self().file().itemId()._in(restrictedResult.toArray(new UUID[restrictedResult.size()])));
			}
		}

		queryForImpactedFiles.filter(filter);
		queryForImpactedFiles.select(model.buildableFile().itemId());
		// Without distinct, several matching inputs in one build map could return the same
		// buildable file more than once.
		queryForImpactedFiles.distinct();
		return queryForImpactedFiles;
	}

}
