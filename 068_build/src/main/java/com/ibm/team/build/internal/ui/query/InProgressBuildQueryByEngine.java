/*
 * Queries the builds currently in progress on one build engine by combining an IN_PROGRESS state
 * filter with an engine filter. Unlike BuildQueryByEngine, a null engine handle is not turned into
 * null criteria here but is passed straight to the builder.
 */
package com.ibm.team.build.internal.ui.query;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build query for the in-progress builds of a build engine.
 */
public class InProgressBuildQueryByEngine extends BuildQuery {

	private IBuildEngineHandle fBuildEngineHandle;

	/**
	 * The engine handle is not validated and may be null.
	 */
	public InProgressBuildQueryByEngine(String name, String description, BuildQueryRow.Factory buildQueryRowFactory, IBuildEngineHandle buildEngineHandle,
			ITeamRepository teamRepository) {
		super(name, description, buildQueryRowFactory, teamRepository);
		fBuildEngineHandle = buildEngineHandle;
	}

	@Override
	protected IBuildResultSearchCriteria getBuildQueryCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
		return IBuildResultSearchCriteria.BUILDER.inState(new BuildState[] { BuildState.IN_PROGRESS }).forEngine(fBuildEngineHandle);
	}

	@Override
	public BuildQueryColumnKind[] getDefaultSortColumns() {
		return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
	}

}
