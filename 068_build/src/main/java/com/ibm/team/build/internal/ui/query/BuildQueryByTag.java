/*
 * Queries build results carrying a given tag, scoped either to a fixed set of build definitions or
 * to one project area. Each constructor validates the tag and its scope argument and fills only
 * one of the two scope fields. getBuildQueryCriteria picks the scope by testing whether the
 * definitions array is null, then adds the tag filter to whichever criteria it built.
 */
package com.ibm.team.build.internal.ui.query;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildQueryByTag extends BuildQuery {

    private String fTag;
    private IBuildDefinitionHandle[] fDefinitions;
    private IProjectAreaHandle fProjectAreaHandle;

    /**
     * The array must be non-empty with no null elements. It is stored by reference, not copied, so
     * later changes by the caller alter the definitions searched.
     */
    public BuildQueryByTag(String name, String description, BuildQueryRow.Factory buildQueryRowFactory, IBuildDefinitionHandle[] buildDefinitionHandles, String tag,
            ITeamRepository teamRepository) {
        super(name, description, buildQueryRowFactory, teamRepository);
        validateTags("tag", tag); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
        fTag = tag;
        fDefinitions = buildDefinitionHandles;
    }

    /**
     * Leaves fDefinitions null, and that is what makes getBuildQueryCriteria choose the
     * project-area scope.
     */
    public BuildQueryByTag(String name, String description, BuildQueryRow.Factory buildQueryRowFactory, IProjectAreaHandle projectAreaHandle, String tag,
            ITeamRepository teamRepository) {
        super(name, description, buildQueryRowFactory, teamRepository);
        validateTags("tag", tag); //$NON-NLS-1$
        ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
        fTag = tag;
        fProjectAreaHandle = projectAreaHandle;
    }

    /**
     * A null tag fails the first check and an empty tag fails the second; either is reported as
     * IllegalArgumentException, as the throws clause declares.
     */
    private void validateTags(String parameterName, String parameterValue) throws IllegalArgumentException {
        ValidationHelper.validateNotNull(parameterName, parameterValue);
        ValidationHelper.validateNotEmpty(parameterName, parameterValue);
    }

    @Override
    public BuildQueryColumnKind[] getDefaultSortColumns() {
        return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
    }

    @Override
    protected IBuildResultSearchCriteria getBuildQueryCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
        // Example: built with definitions A and B and tag t, the criteria are forDefinitions([A,
        // B]).withTag(t). Built with project area P, they are inProjectArea(P).withTag(t).
        return (fDefinitions == null ? IBuildResultSearchCriteria.BUILDER.inProjectArea(fProjectAreaHandle) :IBuildResultSearchCriteria.BUILDER.forDefinitions(Arrays.asList(fDefinitions))).withTag(fTag);
    }
}
