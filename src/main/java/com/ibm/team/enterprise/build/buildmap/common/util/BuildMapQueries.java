package com.ibm.team.enterprise.build.buildmap.common.util;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel.BuildMapQueryModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("restriction")
public class BuildMapQueries {

	/**
	 * Lists of more than 100 entries use _inLargeList. A list of exactly 100 still uses _in with
	 * an array.
	 */
	public static final int LARGE_LIST_CUTOFF = 100; // If we're searching with more than this many termini, use inLargeList predicate

	// Find the buildable files for a given parser output file

	private static IDataQuery parserOutputFilesQuery = null;
	/**
	 * The query is built once and cached in a static field without locking. Concurrent first calls
	 * each build an equal query, and either one may be kept.
	 */
	public final static IDataQuery getParserOutputFilesQuery() {
		if (parserOutputFilesQuery == null) {
			BuildMapQueryModel model = BuildMapQueryModel.ROOT;
			IDataQuery query = IDataQuery.FACTORY.newInstance(model);
			// The argument order is set by the order of the newXxxArg calls. Here it is build
			// definition UUID, build file, build path, timestamp, output type. The parameter
			// arrays in queryParserOutputFiles must keep this same order.
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
			filter = filter._and(model.parserOutputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.parserOutputs().buildPath()._eq(query.newStringArg()));
			// Only parser outputs recorded at or before the given time match.
			filter = filter._and(model.parserOutputs().timestamp()._ltOrEq(query.newDateTimeArg()));
			filter = filter._and(model.parserOutputs().outputType()._eq(query.newStringArg()));
			query.filter(filter);
			query.select(model.buildableFile().itemId());
			query.distinct();
			parserOutputFilesQuery = query;
		}
		return parserOutputFilesQuery;
	}

	/**
	 * Build query used by queryParserOutputFiles. This query is built dynamically
	 * each time.
	 * 
	 * @param resultScope limit the result set to the specified list of UUIDs; may
	 *                    be null
	 * @return the dynamic query
	 */
	public final static IDataQuery getParserOutputFilesQuery(List<UUID> resultScope) {

		// query = select distinct(buildableFile.itemId)
		// where buildDefinition.itemId = UUID of build definition
		// and NOT temporary
		// and NOT archived
		// and parserOutputs.buildFile = parser_build_file
		// and parserOutputs.buildPath = parser_build_path
		// and parserOutputs.timestamp <= 'end date and time'
		// and parserOutputs.outputType = parser_output_type

		BuildMapQueryModel model = BuildMapQueryModel.ROOT;
		// This query is not cached because the in-list is built from resultScope on each call.
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
		filter = filter._and(model.parserOutputs().buildFile()._eq(query.newStringArg()));
		filter = filter._and(model.parserOutputs().buildPath()._eq(query.newStringArg()));
		filter = filter._and(model.parserOutputs().timestamp()._ltOrEq(query.newDateTimeArg()));
		filter = filter._and(model.parserOutputs().outputType()._eq(query.newStringArg()));

		// If we were passed a list of UUIDs, limit the scope of the query to this list
		if (resultScope != null) {
			// An empty resultScope adds no restriction, the same as null. It does not mean "match
			// nothing".
			if (resultScope.size() > LARGE_LIST_CUTOFF) { // large list
				filter = filter._and(model.buildableFile().itemId()._inLargeList(new InListIteratorAdapter<UUID>(resultScope.iterator())));
			} else if (resultScope.size() > 0) { // small list
				filter = filter._and(model.buildableFile().itemId()._in(resultScope.toArray(new UUID[resultScope.size()])));
			}
		}

		query.filter(filter);
		query.select(model.buildableFile().itemId());
		query.distinct();

		return query;
	}

	// Find the buildable files for a given parser output file but with no output type specified
	private static IDataQuery parserOutputFilesQueryWithoutOutputType = null;

	/**
	 * Same as the cached query above but without the output type. It takes four arguments: build
	 * definition UUID, build file, build path, timestamp.
	 */
	public final static IDataQuery getParserOutputFilesQueryWithoutOutputType() {
		if (parserOutputFilesQueryWithoutOutputType == null) {
			BuildMapQueryModel model = BuildMapQueryModel.ROOT;
			IDataQuery query = IDataQuery.FACTORY.newInstance(model);
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
			filter = filter._and(model.parserOutputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.parserOutputs().buildPath()._eq(query.newStringArg()));
			filter = filter._and(model.parserOutputs().timestamp()._ltOrEq(query.newDateTimeArg()));
			query.filter(filter);
			query.select(model.buildableFile().itemId());
			query.distinct();
			parserOutputFilesQueryWithoutOutputType=query;
		}
		return parserOutputFilesQueryWithoutOutputType;
	}

	/**
	 * Build query used by queryParserOutputFiles that has no outputType field in the filter. This
	 * query is built dynamically each time.
	 * 
	 * @param resultScope limit the result set to the specified list of UUIDs; may
	 *                    be null
	 * @return the dynamic query
	 */
	public final static IDataQuery getParserOutputFilesQueryWithoutOutputType(List<UUID> resultScope) {

		// query = select distinct(buildableFile.itemId)
		// where buildDefinition.itemId = UUID of build definition
		// and NOT temporary
		// and NOT archived
		// and parserOutputs.buildFile = parser_build_file
		// and parserOutputs.buildPath = parser_build_path
		// and parserOutputs.timestamp <= 'end date and time'

		BuildMapQueryModel model = BuildMapQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
		filter = filter._and(model.parserOutputs().buildFile()._eq(query.newStringArg()));
		filter = filter._and(model.parserOutputs().buildPath()._eq(query.newStringArg()));
		filter = filter._and(model.parserOutputs().timestamp()._ltOrEq(query.newDateTimeArg()));

		// If we were passed a list of UUIDs, limit the scope of the query to this list
		if (resultScope != null) {
			if (resultScope.size() > LARGE_LIST_CUTOFF) { // large list
				filter = filter._and(model.buildableFile().itemId()._inLargeList(new InListIteratorAdapter<UUID>(resultScope.iterator())));
			} else if (resultScope.size() > 0) { // small list
				filter = filter._and(model.buildableFile().itemId()._in(resultScope.toArray(new UUID[resultScope.size()])));
			}
		}

		query.filter(filter);
		query.select(model.buildableFile().itemId());
		query.distinct();

		return query;
	}

	/**
	 * Query for buildable file which produces the specified parser outputs.
	 * 
	 * @param queryService buildable file query service
	 * @param buildDefinition UUID of build definition
	 * @param outputBuildFile parser output to search for
	 * @return query results
	 * @throws TeamRepositoryException
	 */
	public final static IDataQueryPage queryParserOutputFiles(IQueryService queryService, UUID buildDefinition, IOutputBuildFile outputBuildFile) throws TeamRepositoryException {
		return queryParserOutputFiles(queryService, buildDefinition, outputBuildFile, null);
	}

	/**
	 * Query for buildable files which produce the specified parser outputs,
	 * limiting the results to a set of buildable files.
	 * 
	 * @param queryService  buildable file query service
	 * @param buildDefinition UUID of build definition
	 * @param outputBuildFile parser output to search for
	 * @param resultScope   list of resources ids to limit the query result set; may
	 *                      be null
	 * @return query results
	 * @throws TeamRepositoryException
	 */
	public final static IDataQueryPage queryParserOutputFiles(IQueryService queryService, UUID buildDefinition, IOutputBuildFile outputBuildFile, List<UUID> resultScope) throws TeamRepositoryException {
		IDataQuery query;
		Object[] parameters;
		//tolerant of null output type
		if(outputBuildFile.getOutputType() != null && !outputBuildFile.getOutputType().isEmpty()) {
			parameters = new Object[] { buildDefinition, outputBuildFile.getBuildFile(), outputBuildFile.getBuildPath(), outputBuildFile.getTimestamp(), outputBuildFile.getOutputType() };
			// A null scope reuses the cached query. Any non-null scope, even an empty one, builds
			// a new query.
			if (resultScope == null) {
				query = getParserOutputFilesQuery();
			} else {
				query = getParserOutputFilesQuery(resultScope);
			}
		} else {
			parameters = new Object[] { buildDefinition, outputBuildFile.getBuildFile(), outputBuildFile.getBuildPath(), outputBuildFile.getTimestamp() };
			if (resultScope == null) {
				query = getParserOutputFilesQueryWithoutOutputType();
			} else {
				query = getParserOutputFilesQueryWithoutOutputType(resultScope);
			}
		}
		// Only the first page of at most 512 rows is returned. Callers must call fetchPage
		// themselves to read the rest.
		return queryService.queryData(query, parameters, 512);
	}

	public final static  IDataQuery getImpactedFilesQueryMatchingStates(
			 Collection<UUID> fileIds, Collection<UUID> newFileUUIDs, Map<UUID, List<IVersionableHandle>> changedFileStateIdMap) {
		// fileIds and newFileUUIDs must not be null. Every id left after removing new files needs
		// an entry in changedFileStateIdMap, because a missing entry makes the inner loop throw
		// NullPointerException.
		Set<UUID> temp = new HashSet<UUID>();
		temp.addAll(fileIds);
		temp.removeAll(newFileUUIDs);
		ArrayList<UUID> states = new ArrayList<UUID>(temp.size());
		for (UUID t : temp) {
			for (IVersionableHandle v : changedFileStateIdMap.get(t)) {
				states.add(v.getStateId());
			}
		}
		// Example: fileIds {A,B,C} with new {C} gives temp {A,B}. With A mapped to [s1,s2] and B
		// to [s3], states is [s1,s2,s3]. If every file is new, temp is empty and the result is
		// null.
		return getImpactedFilesQueryMatchingStates(temp,states);
	}
	
	/**
	 * Build query to find impacted file UUIDs matching state ids.
	 * 
	 * @param fileIds item ids of the changed files; may be null
	 * @param stateIds state ids of the changed files; may be null
	 * @return the dynamic query, or null if either collection is null or empty
	 */
	public final static IDataQuery getImpactedFilesQueryMatchingStates(Collection<UUID> fileIds, Collection<UUID> stateIds) {

		// Callers must handle a null result rather than run it.
		if (fileIds == null || fileIds.isEmpty()) {
			return null;
		}
		if (stateIds == null || stateIds.isEmpty()) {
			return null;
		}

		// NOT temporary && NOT archived && buildDefinition.ItemId == buildDef.getItemId() && ( file.itemId == bm.file.UUID && file.state == bm.file.state)
		// && buildableFile.itemId (any)
		// Find the buildable files for changed files (files from SCM)
		BuildMapQueryModel model = BuildMapQueryModel.ROOT;
		IDataQuery queryForImpactedFiles = IDataQuery.FACTORY.newInstance(model);

		// The only query argument is the build definition UUID. File and state ids are embedded in
		// the filter, so callers pass one parameter.
		IPredicate filter = model.temporary()._isFalse()._and(model.archived()._isFalse())._and(model.buildDefinition().itemId()._eq(queryForImpactedFiles.newUUIDArg()));

		if (fileIds.size() > LARGE_LIST_CUTOFF) { // large list
			filter = filter._and(model.inputs().file().itemId()._inLargeList(new InListIteratorAdapter<UUID>(fileIds.iterator())));
		} else { // small list
			filter = filter._and(model.inputs().file().itemId()._in(fileIds.toArray(new UUID[0])));
		}

		// Ids and states are tested as two separate in-lists, not as pairs. A file matches if its
		// id is in one set and its state is in the other.
		if (stateIds.size() > LARGE_LIST_CUTOFF) { // large list
			filter = filter._and(model.inputs().fileStateUUID()._inLargeList(new InListIteratorAdapter<UUID>(stateIds.iterator())));
		} else { // small list
			filter = filter._and(model.inputs().fileStateUUID()._in(stateIds.toArray(new UUID[0])));
		}

		queryForImpactedFiles.filter(filter);
		queryForImpactedFiles.select(model.buildableFile().itemId());
		queryForImpactedFiles.distinct();

		return queryForImpactedFiles;
	}

	public final static IDataQuery getImpactedFilesQueryWithoutState(
			Collection<UUID> fileIds,  Collection<UUID> newFileUUIDs) {
		Set<UUID> temp = new HashSet<UUID>();
		temp.addAll(fileIds);
		// As above, both collections must be non-null. If all ids are new, the overload returns
		// null.
		temp.removeAll(newFileUUIDs);
		return getImpactedFilesQueryWithoutState(temp);
	}
	
	/**
	 * Build query to find impacted file UUIDs without specifying state ids (only matching on the UUID).
	 * 
	 * @param fileIds item ids of the changed files; may be null
	 * @return the dynamic query, or null if fileIds is null or empty
	 */
	public final static IDataQuery getImpactedFilesQueryWithoutState(Collection<UUID> fileIds) {

		if (fileIds == null || fileIds.isEmpty()) {
			return null;
		}

		// NOT temporary && NOT archived && buildDefinition.ItemId == buildDef.getItemId() && ( file.itemId == bm.file.UUID)
		// && buildableFile.itemId (any)
		// Find the buildable files for changed files (files from SCM)
		BuildMapQueryModel model = BuildMapQueryModel.ROOT;
		IDataQuery queryForImpactedFiles = IDataQuery.FACTORY.newInstance(model);

		IPredicate filter = model.temporary()._isFalse()._and(model.archived()._isFalse())._and(model.buildDefinition().itemId()._eq(queryForImpactedFiles.newUUIDArg()));

		if (fileIds.size() > LARGE_LIST_CUTOFF) { // large list
			filter = filter._and(model.inputs().file().itemId()._inLargeList(new InListIteratorAdapter<UUID>(fileIds.iterator())));
		} else { // small list
			filter = filter._and(model.inputs().file().itemId()._in(fileIds.toArray(new UUID[0])));
		}

		queryForImpactedFiles.filter(filter);
		queryForImpactedFiles.select(model.buildableFile().itemId());
		queryForImpactedFiles.distinct();

		return queryForImpactedFiles;
	}

	
	
	// Find the BuildableFile for a given ParserOutput
	private static IDataQuery findBuildableFilesForParserOutputQuery = null;

	/**
	 * This matches on outputs(), not parserOutputs(). Its two string arguments follow the build
	 * definition UUID.
	 */
	public final static IDataQuery getBuildableFilesForParserOutputQuery() {
		if (findBuildableFilesForParserOutputQuery == null) {
		BuildMapQueryModel model = BuildMapQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
		filter = filter._and(model.outputs().buildFile()._eq(query.newStringArg()));
		filter = filter._and(model.outputs().buildPath()._eq(query.newStringArg()));
		query.filter(filter);
		query.select(model.buildableFile().itemId());
		query.distinct();
		findBuildableFilesForParserOutputQuery=query;
		}
		return findBuildableFilesForParserOutputQuery;
	}
	
	/**
	 * Query for the buildable files whose outputs match the build file and
	 * build path of the given parser output, reading all result pages.
	 * 
	 * @param buildDefinitionHandle handle of the owning build definition
	 * @param parserOutput parser output to search for
	 * @param queryService query service used to run the query
	 * @return UUIDs of the matching buildable files
	 * @throws TeamRepositoryException
	 */
	public static Set<UUID> queryBuildableFilesForParserOutput(IBuildDefinitionHandle buildDefinitionHandle, IOutputBuildFile parserOutput, IQueryService queryService) throws TeamRepositoryException{
		// The order must match the query arguments: build definition id, build file, build path.
		Object[] parameters = new Object[] { buildDefinitionHandle.getItemId(), parserOutput.getBuildFile(), parserOutput.getBuildPath() };
		IDataQueryPage results;
		results = queryService.queryData(BuildMapQueries.getBuildableFilesForParserOutputQuery(), parameters, 512);
		Set<UUID> buildableFileUUIDs = new HashSet<UUID>();
		// Reads every page, and the set removes duplicates across pages. Null UUIDs are skipped.
		while (true) {
			for (int i = 0; i < results.getSize(); ++i) {
				UUID buildableFileUUID = results.getRow(i).getUUID(0);
				if (buildableFileUUID != null) {
					buildableFileUUIDs.add(buildableFileUUID);
				}
			}
			if (!results.hasNext())
				break;
			// Continues from the token of the current page with the same 512-row page size.
			results = (IDataQueryPage) queryService.fetchPage(results.getToken(), results.getNextStartPosition(), 512);
		}
		return buildableFileUUIDs;
	}

}
