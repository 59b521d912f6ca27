/*
 * Finds the build map entries, for one build definition, that list any of a set of changed files
 * among their inputs, and hands the resulting page to a subclass that turns each row into a value
 * of type T. findImpactedFiles picks one of three queries by the number of files. All three share
 * one filter: the map must be neither temporary nor archived, must belong to the build definition,
 * and must not take its own file as an input. addSelects gives all three the same output columns.
 * Only the single-file query is cached, in a static field shared by every instance and subclass.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.util.InListHandleToUUIDIteratorAdapter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractQueryImpactedFiles<T> {
	
	/**
	 * Sets the split between query shapes. For example, 150 files go to the large-list query, 2 to
	 * 100 files go to the in-array query, and exactly 1 file goes to the cached equality query.
	 */
	private static final int NUM_FILE_THRESHOLD = 100;
	
	private IBuildDefinitionHandle buildDefinition;
	private IQueryService queryService;
	private IComponent[] components;
	
	/**
	 * Built lazily by runImpactedFilesQuerySingle. Both the build definition and the file ID are
	 * query arguments rather than literals, so one instance can serve every call.
	 */
	protected static IDataQuery queryForImpactedFilesEq = null;
	
	public AbstractQueryImpactedFiles(IBuildDefinitionHandle buildDefinition,
			IQueryService queryService, IComponent[] components) {
		this.buildDefinition = buildDefinition;
		this.queryService = queryService;
		this.components = components;
	}
	
	/**
	 * Throws NullPointerException if either the build definition or the file set is null. An empty
	 * set returns an empty result without running any query.
	 */
	public Set<T> findImpactedFiles(Set<IVersionableHandle> fileItems) 
			throws TeamRepositoryException {
		if (buildDefinition != null && fileItems != null) {
			
			// A HashSet, so values that are equal under T's equals are kept once, even if several
			// rows produce them.
			Set<T> impactedFileDescs = new HashSet<T>();
			IDataQueryPage results = null;
			
			// No changed files, nothing can be impacted
			if (fileItems.isEmpty()) {
				return impactedFileDescs;
			}
			
			if (fileItems.size() > NUM_FILE_THRESHOLD) {
				results = runImpactedFilesQueryLarge(buildDefinition.getItemId(), fileItems, queryService);
			}
			else if (fileItems.size() <= NUM_FILE_THRESHOLD && fileItems.size() > 1) {
	
				results = runImpactedFilesQuerySmall(buildDefinition.getItemId(), fileItems, queryService);
			}
			else 
				results = runImpactedFilesQuerySingle(buildDefinition.getItemId(), fileItems, queryService);
			
			parseResultsForImpactedFile(results, impactedFileDescs, components, queryService);
			
			return impactedFileDescs;
		}
		else {
			throw new NullPointerException();
		}
	}
	
	
	/**
	 * The distinct call removes repeated rows with the same file ID, SCM location and component
	 * ID.
	 */
	protected void addSelects(IDataQuery query, BaseBuildMapQueryModel.BuildMapQueryModel model) {
		query.select(model.buildableFile().itemId());
		query.select(model.self().SCMLocation());
		query.select(model.self().component().itemId());
		query.distinct(); 
	}
	
	protected IDataQueryPage runImpactedFilesQueryLarge(UUID buildDefinitionUUID, Set<IVersionableHandle> changedFileUUIDs, 
			IQueryService queryService) throws TeamRepositoryException {
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		IDataQuery queryForImpactedFilesInLrg = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
					
		// Only the build definition is a positional argument. The changed files' item IDs are
		// streamed through an iterator adapter instead of being copied into an array first.
		queryForImpactedFilesInLrg.filter(model.temporary()._isFalse()._and(model.archived()._isFalse())
			._and(model.buildDefinition().itemId()._eq(queryForImpactedFilesInLrg.newUUIDArg())//buildDef
			._and(model.inputs().file().itemId()._eq(model.self().file().itemId())._not()//no file depends on itself
			._and( model.inputs().file().itemId()._inLargeList(new InListHandleToUUIDIteratorAdapter(changedFileUUIDs.iterator()))))));
		addSelects(queryForImpactedFilesInLrg, model);
		return queryService.queryData(queryForImpactedFilesInLrg, new Object[] { buildDefinitionUUID }, 512);
	}
	
	protected IDataQueryPage runImpactedFilesQuerySmall(UUID buildDefinitionUUID, Set<IVersionableHandle> changedFileUUIDs, 
			IQueryService queryService) throws TeamRepositoryException {
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		IDataQuery queryForImpactedFilesIn = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

		// Query where the input file is the same as that buildable file, but its not itself, (nobody can depend on itself).
		UUID[] states = new UUID[changedFileUUIDs.size()];
		int i = 0;
		for(IVersionableHandle v: changedFileUUIDs)
			states[i++] = v.getItemId();
		queryForImpactedFilesIn.filter(model.temporary()._isFalse()._and(model.archived()._isFalse())
			._and(model.buildDefinition().itemId()._eq(queryForImpactedFilesIn.newUUIDArg())//buildDef
			._and(model.inputs().file().itemId()._eq(model.self().file().itemId())._not()//no file depends on itself
			._and( model.inputs().file().itemId()._in(states)))));
		addSelects(queryForImpactedFilesIn, model);
		return queryService.queryData(queryForImpactedFilesIn, new Object[] { buildDefinitionUUID }, 512);		
	}
	
	protected IDataQueryPage runImpactedFilesQuerySingle(UUID buildDefinitionUUID, Set<IVersionableHandle> changedFileUUIDs, 
			IQueryService queryService) throws TeamRepositoryException {
		// The query is built and stored only on the first single-file call. Later calls reuse it
		// with new argument values.
		if(queryForImpactedFilesEq == null) {
			BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
			IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
	
			query.filter(model.temporary()._isFalse()._and(model.archived()._isFalse())
				._and(model.buildDefinition().itemId()._eq(query.newUUIDArg())//buildDef
				._and(model.inputs().file().itemId()._eq(model.self().file().itemId())._not()//no file depends on itself
				._and(model.inputs().file().itemId()._eq(query.newUUIDArg())))));
			addSelects(query, model);
			queryForImpactedFilesEq = query;
		}
		// Arguments follow the order in which newUUIDArg was called: the build definition first,
		// then the file. The caller guarantees the set holds exactly one handle here, so next()
		// reads that handle.
		return queryService.queryData(queryForImpactedFilesEq, 
				new Object[] { buildDefinitionUUID, changedFileUUIDs.iterator().next().getItemId() }, 512);

	}
	
	/**
	 * Receives the result page, the set to fill, and the component list passed to the constructor.
	 */
	protected abstract void parseResultsForImpactedFile(IDataQueryPage results, Set<T> impactedFileDescs,
		IComponent[] components, IQueryService queryService) 
	throws TeamRepositoryException; 
	
	
}
