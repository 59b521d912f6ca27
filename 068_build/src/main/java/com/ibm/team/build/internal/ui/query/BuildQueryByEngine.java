/*
 * Queries build results produced by one build engine. The engine handle alone picks the criteria.
 * A null engine makes getBuildQueryCriteria return null, which BuildQuery turns into an empty
 * result iterator. The project area handle is only stored and handed back by its getter.
 */
package com.ibm.team.build.internal.ui.query;

import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build query for the results of a build engine.
 */
public class BuildQueryByEngine extends BuildQuery {

    private IBuildEngineHandle fBuildEngineHandle;
    private IProjectAreaHandle fProjectAreaHandle;

    /**
     * Neither handle is validated, so both may be null.
     */
    public BuildQueryByEngine(String name, String description, BuildQueryRow.Factory buildQueryRowFactory, IBuildEngineHandle buildEngineHandle,
            IProjectAreaHandle projectAreaHandle, ITeamRepository teamRepository) {
        super(name, description, buildQueryRowFactory, teamRepository);
        fBuildEngineHandle = buildEngineHandle;
        fProjectAreaHandle = projectAreaHandle;
    }

    @Override
    protected IBuildResultSearchCriteria getBuildQueryCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
        return fBuildEngineHandle == null ? null : IBuildResultSearchCriteria.BUILDER.forEngine(fBuildEngineHandle);
    }

    @Override
    public BuildQueryColumnKind[] getDefaultSortColumns() {
        return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
    }

    public IBuildEngineHandle getBuildEngineHandle() {
        return fBuildEngineHandle;
    }
    /**
     * May be null, since the constructor accepts a null project area.
     */
    public IProjectAreaHandle getProjectAreaHandle() {
        return fProjectAreaHandle ;
    }
}
