/*
 * Queries build results belonging to one or more build definitions. The constructors fill a list
 * of definition handles. getBuildQueryCriteria turns a non-empty list into definition criteria and
 * returns null for an empty list, which makes BuildQuery's doIterativeQuery hand back an empty
 * iterator instead of running a search.
 */
package com.ibm.team.build.internal.ui.query;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build query for the results of the given build definitions.
 */
public class BuildQueryByDefinition extends BuildQuery {

	private List<IBuildDefinitionHandle> fBuildDefinitionHandles = new ArrayList<>();

	public BuildQueryByDefinition(String name, String description, BuildQueryRow.Factory buildQueryRowFactory,
			IBuildDefinitionHandle buildDefinitionHandle, ITeamRepository teamRepository) {
		super(name, description, buildQueryRowFactory, teamRepository);
		// The handle is added as given, even when null; the list is then non-empty, so criteria
		// are still built from it.
		fBuildDefinitionHandles.add(buildDefinitionHandle);
	}

	public BuildQueryByDefinition(String name, String description, BuildQueryRow.Factory buildQueryRowFactory,
			List<IBuildDefinitionHandle> buildDefinitionHandles, ITeamRepository teamRepository) {
		super(name, description, buildQueryRowFactory, teamRepository);
		// A null list leaves the query with no definitions, so it yields no results. The elements
		// are copied into this query's own list, so later changes to the caller's list do not
		// affect it.
		if (buildDefinitionHandles != null) {
			fBuildDefinitionHandles.addAll(buildDefinitionHandles);
		}
	}

	@Override
	protected IBuildResultSearchCriteria getBuildQueryCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fBuildDefinitionHandles.size() == 0) {
			return null;
		}
		return IBuildResultSearchCriteria.BUILDER.forDefinitions(fBuildDefinitionHandles);
	}

	@Override
	public BuildQueryColumnKind[] getDefaultSortColumns() {
		return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
	}

	/**
	 * Returns the internal list itself, so adding to or removing from it changes what the next
	 * query searches for.
	 */
	public List<IBuildDefinitionHandle> getBuildDefinitionHandles() {
		return fBuildDefinitionHandles;
	}
}
