/*
 * Builds data queries over the build map model and runs some of them. Every query matches records
 * for one build definition UUID argument, skips temporary and archived records, and returns the
 * distinct buildable file item IDs. The three no-argument getters build their query once and keep
 * it in a static field; the scoped and impacted-file variants build a new query on each call
 * because they embed ID lists directly. The caller's parameter array must follow the order in
 * which each query created its arguments.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.util;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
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

/**
 * Query definitions for targeted access to information about Input and Output Build Files
 * contained within a Build Definition
 */
public class BuildMapQueries {
	
	/**
	 * Only lists with more than 100 entries use _inLargeList; a list of exactly 100 still goes
	 * through _in with an array.
	 */
	public static final int LARGE_LIST_CUTOFF = 100;
	
	/**
	 * Stays null until the first call to getParserOutputFilesQuery. The cached query holds
	 * argument placeholders rather than values, so calls with different parameter arrays can share
	 * it.
	 */
	private static IDataQuery parserOutputFilesQuery = null;
	
	/**
	 * getParserOutputFilesQuery should be initalized with arguments in the following order
	 * 
	 * @param buildDefinition a UUID
	 * @param outputBuildFile.getBuildFile() a String
	 * @param outputBuildFile.getBuildPath() a String
	 * @param outputBuildFile.getTimestamp() a Timestamp
	 * @param outputbuildFile.getOutputType() a String
	 */
	public final static IDataQuery getParserOutputFilesQuery(){
		if(parserOutputFilesQuery == null){
			BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
			IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);	
			// Arguments are created in the order UUID, build file, build path, timestamp, output
			// type, and parameter arrays must use the same order.
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
			filter = filter._and(model.parserOutputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.parserOutputs().buildPath()._eq(query.newStringArg()));
			// _ltOrEq makes parser outputs recorded at or before the given timestamp match, not
			// only those at exactly that time.
			filter = filter._and(model.parserOutputs().timestamp()._ltOrEq(query.newDateTimeArg()));
			filter = filter._and(model.parserOutputs().outputType()._eq(query.newStringArg()));
			query.filter(filter);
			query.select(model.buildableFile().itemId());
			// distinct makes a buildable file with several matching parser outputs appear once in
			// the results.
			query.distinct();
			parserOutputFilesQuery = query;
		}
		return parserOutputFilesQuery;
	}
	
	/**
	 * Cached four-argument form of the query above, with no output type argument.
	 */
	private static IDataQuery parserOutputFilesQueryWithoutOutputType = null;
	/**
	 * getParserOutputFilesQueryWithoutOutputType should be initalized with arguments in the following order
	 * 
	 * @param buildDefinition a UUID
	 * @param outputBuildFile.getBuildFile() a String
	 * @param outputBuildFile.getBuildPath() a String
	 * @param outputBuildFile.getTimestamp() a Timestamp
	 */
	public final static IDataQuery getParserOutputFilesQueryWithoutOutputType(){
		if(parserOutputFilesQueryWithoutOutputType == null){
			BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
			IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);	
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
			filter = filter._and(model.parserOutputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.parserOutputs().buildPath()._eq(query.newStringArg()));
			filter = filter._and(model.parserOutputs().timestamp()._ltOrEq(query.newDateTimeArg()));
			query.filter(filter);
			query.select(model.buildableFile().itemId());
			query.distinct();
			parserOutputFilesQueryWithoutOutputType = query;
		}
		return parserOutputFilesQueryWithoutOutputType;
	}
	
	public final static IDataQueryPage queryParserOutputFiles(IQueryService queryService, UUID buildDefinition, IOutputBuildFile outputBuildFile) throws TeamRepositoryException{
		
		// A null or empty output type selects the query without the output type filter, which also
		// drops the fifth parameter. The parameter count must match the number of arguments the
		// chosen query created. Results come back in pages of 512 rows.
		if (outputBuildFile.getOutputType() != null && !outputBuildFile.getOutputType().isEmpty()) {
			Object[] parameters = {buildDefinition,outputBuildFile.getBuildFile(),outputBuildFile.getBuildPath(),outputBuildFile.getTimestamp(), outputBuildFile.getOutputType()};
			return queryService.queryData(getParserOutputFilesQuery(), parameters, 512);
		} else {
			Object[] parameters = {buildDefinition,outputBuildFile.getBuildFile(),outputBuildFile.getBuildPath(),outputBuildFile.getTimestamp()};
			return queryService.queryData(getParserOutputFilesQueryWithoutOutputType(), parameters, 512);
		}
	}
	
	/**
	 * Only files that are not newly added are matched against their states. Example: fileIds
	 * {A,B,C}, newFileUUIDs {C}, map A to [a1,a2] and B to [b1] gives files {A,B} and states
	 * [a1,a2,b1]. Every remaining ID needs a map entry; a missing one makes the inner loop throw
	 * NullPointerException.
	 */
	public final static IDataQuery getImpactedFilesQueryMatchingStates(Collection<UUID> fileIds, Collection<UUID> newFileUUIDs, Map<UUID, List<IVersionableHandle>> changedFileStateIdMap){
		
		// only the changed files that are not newly added are matched against their states
		Set<UUID> temp = new HashSet<UUID>();
		temp.addAll(fileIds);
		temp.removeAll(newFileUUIDs);
		
		// temp.size() is only the starting capacity; the list grows when a file has more than one
		// state.
		ArrayList<UUID> states = new ArrayList<UUID>(temp.size());
		for(final UUID t : temp){
			for(IVersionableHandle v : changedFileStateIdMap.get(t)){
				states.add(v.getStateId());
			}
		}
		//This is the final query
		return getImpactedFilesQueryMatchingStates(temp, states);
	}
	
	/**
	 * Builds a fresh query on each call because both ID collections are embedded in the filter as
	 * literal lists. The build definition UUID is its only argument. The caller must run it with a
	 * one-element parameter array.
	 */
	public final static IDataQuery getImpactedFilesQueryMatchingStates(Collection<UUID> fileIds, Collection<UUID> stateIds){
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		IDataQuery queryForImpactedFiles = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		IPredicate filter = model.temporary()._isFalse()._and(model.archived()._isFalse())._and(model.buildDefinition().itemId()._eq(queryForImpactedFiles.newUUIDArg()));
	     // Example: 150 file IDs go through InListIteratorAdapter and _inLargeList, while 40 are
	     // turned into a UUID array for _in. The state list is checked against the cutoff on its
	     // own.
	     if (fileIds.size() > LARGE_LIST_CUTOFF) {
	    	 filter = filter._and(model.inputs().file().itemId()._inLargeList(new InListIteratorAdapter(fileIds.iterator())));
	     } else {
	    	 filter = filter._and(model.inputs().file().itemId()._in(fileIds.toArray(new UUID[]{})));
	     }
	     if (stateIds.size() > LARGE_LIST_CUTOFF) {
			filter = filter._and(model.inputs().fileStateUUID()._inLargeList(new InListIteratorAdapter(stateIds.iterator())));
		} else{
			filter = filter._and(model.inputs().fileStateUUID()._in(stateIds.toArray(new UUID[]{})));
		}
	    queryForImpactedFiles.filter(filter);
	    queryForImpactedFiles.select(model.buildableFile().itemId());
	    queryForImpactedFiles.distinct();
		return queryForImpactedFiles;
	}
	
	
	
	/**
	 * Cache used only by getBuildableFilesForParserOutputQuery, built on its first call.
	 */
	private static IDataQuery findBuildableFilesForParserOutputQuery = null;
	
	/**
	 * Runs the parser output query, restricted to the given buildable files when resultScope is not null.
	 * The query arguments are passed in the following order
	 * 
	 * @param buildDefinition a UUID
	 * @param outputBuildFile.getBuildFile() a String
	 * @param outputBuildFile.getBuildPath() a String
	 * @param outputBuildFile.getTimestamp() a Timestamp
	 * @param outputbuildFile.getOutputType() a String, only when it is neither null nor empty
	 */
	public final static IDataQueryPage queryParserOutputFiles(IQueryService queryService, UUID buildDefinition, IOutputBuildFile outputBuildFile, List<UUID> resultScope) throws TeamRepositoryException{
		
		if (outputBuildFile.getOutputType() != null && !outputBuildFile.getOutputType().isEmpty()) {
			Object[] parameters = {buildDefinition,outputBuildFile.getBuildFile(),outputBuildFile.getBuildPath(),outputBuildFile.getTimestamp(), outputBuildFile.getOutputType()};
			// With a null scope this reuses the cached query. Any non-null scope builds a new
			// query, but the parameters are the same, since the scope is embedded rather than
			// passed as an argument.
			if(resultScope == null){
				return queryService.queryData(getParserOutputFilesQuery(), parameters, 512);
			} else {
 				return queryService.queryData(getParserOutputFilesQuery(resultScope), parameters, 512);
			}
		} else {
			Object[] parameters = {buildDefinition,outputBuildFile.getBuildFile(),outputBuildFile.getBuildPath(),outputBuildFile.getTimestamp()};
			if(resultScope == null){
				return queryService.queryData(getParserOutputFilesQueryWithoutOutputType(), parameters, 512);
			} else {
				return queryService.queryData(getParserOutputFilesQueryWithoutOutputType(resultScope), parameters, 512);
			}
		}		
	}
	
	/**
	 * Same filter as the cached four-argument query, plus an optional restriction of the results
	 * to the buildable file IDs in resultScope.
	 */
	public final static IDataQuery getParserOutputFilesQueryWithoutOutputType(List<UUID> resultScope) {
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);	
		IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
		filter = filter._and(model.parserOutputs().buildFile()._eq(query.newStringArg()));
		filter = filter._and(model.parserOutputs().buildPath()._eq(query.newStringArg()));
		filter = filter._and(model.parserOutputs().timestamp()._ltOrEq(query.newDateTimeArg()));
		// An empty scope adds no restriction, so it returns the same rows as a null scope while
		// still building a new query.
		if(resultScope != null){
			if (resultScope.size() > LARGE_LIST_CUTOFF) {
				filter = filter._and(model.buildableFile().itemId()._inLargeList(new InListIteratorAdapter(resultScope.iterator())));
			} else if(resultScope.size() > 0){
				filter = filter._and(model.buildableFile().itemId()._in(resultScope.toArray(new UUID[resultScope.size()])));
			}
		}
		query.filter(filter);
		query.select(model.buildableFile().itemId());
		query.distinct();
		return query;
	}
	
	/**
	 * Five-argument counterpart of the method above; the output type string is the fifth
	 * parameter.
	 */
	public final static IDataQuery getParserOutputFilesQuery(List<UUID> resultScope) {
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
		filter = filter._and(model.parserOutputs().buildFile()._eq(query.newStringArg()));
		filter = filter._and(model.parserOutputs().buildPath()._eq(query.newStringArg()));
		filter = filter._and(model.parserOutputs().timestamp()._ltOrEq(query.newDateTimeArg()));
		filter = filter._and(model.parserOutputs().outputType()._eq(query.newStringArg()));
		if(resultScope != null){
			if (resultScope.size() > LARGE_LIST_CUTOFF) {
				filter = filter._and(model.buildableFile().itemId()._inLargeList(new InListIteratorAdapter(resultScope.iterator())));
			} else if(resultScope.size() > 0){
				filter = filter._and(model.buildableFile().itemId()._in(resultScope.toArray(new UUID[resultScope.size()])));
			}
		}
		query.filter(filter);
		query.select(model.buildableFile().itemId());
		query.distinct();
		return query;
	}
	
	/**
	 * Matches regular outputs rather than parser outputs, by build file and build path only, with
	 * no timestamp or output type. It expects three arguments: UUID, build file, build path.
	 */
	public final static IDataQuery getBuildableFilesForParserOutputQuery(){
		if(findBuildableFilesForParserOutputQuery == null){
			BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
			IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);	
			IPredicate filter = model.buildDefinition().itemId()._eq(query.newUUIDArg())._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
			filter = filter._and(model.outputs().buildFile()._eq(query.newStringArg()));
			filter = filter._and(model.outputs().buildPath()._eq(query.newStringArg()));
			query.filter(filter);
			query.select(model.buildableFile().itemId());
			query.distinct();
			findBuildableFilesForParserOutputQuery = query;
		}
		return findBuildableFilesForParserOutputQuery;		
	}
	
	public static Set<UUID> queryBuildableFilesForParserOutput
		( IBuildDefinitionHandle buildDefinitionHandle,
		  IOutputBuildFile parserOutput,
		  IQueryService queryService ) throws TeamRepositoryException
	{
		// The build definition is passed by its item ID, which fills the query's UUID argument.
		Object[] parameters = {buildDefinitionHandle.getItemId(),parserOutput.getBuildFile(),parserOutput.getBuildPath()};
		IDataQueryPage results = queryService.queryData(BuildMapQueries.getBuildableFilesForParserOutputQuery(), parameters, 512);
		
		Set<UUID> buildableFileUUIDs = new HashSet<UUID>();
		// Reads each page of 512 rows, skips rows whose first column is null, and asks for the
		// next page with the page token and next start position until hasNext is false. The
		// HashSet also removes IDs repeated across pages.
		while(true){
			for(int i = 0 ; i < results.getSize(); i++){
				UUID buildableFileUUID = results.getRow(i).getUUID(0);
				if(buildableFileUUID != null){
					buildableFileUUIDs.add(buildableFileUUID);
				}
			}
			if(results.hasNext()){
				results = (IDataQueryPage) queryService.fetchPage(results.getToken(), results.getNextStartPosition(), 512);
			} else {
				break;
			}
		}
		
		return buildableFileUUIDs;
	}
	
}
