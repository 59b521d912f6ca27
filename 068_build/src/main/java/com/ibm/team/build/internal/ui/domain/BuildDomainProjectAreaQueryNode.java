/*
 * Base for query nodes tied to a project area. The constructor derives the team repository from
 * the handle's origin before the superclass stores it, and keeps the handle for subclasses that
 * build their queries from it.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * A query node that belongs to a project area. The team repository is taken
 * from the origin of the project area handle.
 */
public abstract class BuildDomainProjectAreaQueryNode extends BuildDomainQueryNode {

    private final IProjectAreaHandle fProjectAreaHandle;
    
    public BuildDomainProjectAreaQueryNode(IProjectAreaHandle projectAreaHandle, String label, int sortPosition) {
        super(getValidTeamRepository(projectAreaHandle), label, sortPosition);
        fProjectAreaHandle = projectAreaHandle;
    }

 
    
    /**
     * Static because it runs inside the super call, before any field exists. A handle whose origin
     * is not a team repository is rejected with IllegalArgumentException.
     */
    private static ITeamRepository getValidTeamRepository(IProjectAreaHandle projectAreaHandle) throws IllegalArgumentException {
        ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
        if (!(projectAreaHandle.getOrigin() instanceof ITeamRepository)) {
            throw new IllegalArgumentException(Messages.BuildDomainQueryNode_PROJECT_AREA_ORIGIN_NOT_SET_TO_REPOSITORY);
        }
        return (ITeamRepository) projectAreaHandle.getOrigin();
    }

    public IProjectAreaHandle getProjectAreaHandle() {
        return fProjectAreaHandle;
    }

    @Override
    public int hashCode() {
        // Hashes the project area item id joined with the label, then adds the query's hash.
        return getHashString().hashCode() + getQuery().hashCode();
    }

    private String getHashString() {
        return new StringBuilder(fProjectAreaHandle.getItemId().toString()).append(getLabel()).toString();
    }

}
