/*
 * Queries the builds waiting in the queue. It searches either one given project area or, when none
 * was given, every project area the connected-project-area registry lists for this repository.
 * That list is looked up each time criteria are built, so a registry change shows up on the next
 * query.
 */
package com.ibm.team.build.internal.ui.query;

import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build query for the queued builds of a project area, or of all connected
 * project areas if none is given.
 */
public class BuildQueryForBuildQueue extends BuildQuery {

	private IProjectAreaHandle fProjectAreaHandle;

	public BuildQueryForBuildQueue(String name, String description, BuildQueryRow.Factory buildQueryRowFactory,
			IProjectAreaHandle projectAreaHandle, ITeamRepository teamRepository) {
		super(name, description, buildQueryRowFactory, teamRepository);
		fProjectAreaHandle = projectAreaHandle;
	}

	@Override
	public BuildQueryColumnKind[] getDefaultSortColumns() {
		return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
	}

	protected List<IProjectAreaHandle> getConnectedProjectAreas() {
		return ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(getTeamRepository());
	}

	@Override
	protected IBuildResultSearchCriteria getBuildQueryCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
		// Example: with handle P the list is [P] and the registry is not consulted. With a null
		// handle and connected areas [A, B], both A and B are searched.
		List<IProjectAreaHandle> projectAreas = fProjectAreaHandle != null ? Collections
				.singletonList(fProjectAreaHandle) : getConnectedProjectAreas();
		// With no given area and no connected areas there is nothing to search, so null tells
		// BuildQuery to return an empty iterator.
		if (projectAreas.isEmpty()) {
			return null;
		}
		return IBuildResultSearchCriteria.BUILDER.inProjectAreas(projectAreas).inQueue();
	}
}
