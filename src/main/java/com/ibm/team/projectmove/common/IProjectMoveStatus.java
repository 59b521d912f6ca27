package com.ibm.team.projectmove.common;

import com.ibm.team.repository.common.IItemHandle;

import java.util.List;

public interface IProjectMoveStatus {

    /**
     * Returns the source repository URL, paired with the target URL below for the same move.
     */
    public String getSourceRepositoryURL();

    /**
     * Returns the target repository URL.
     * 
     * @return a repository URL
     */
    public String getTargetRepositoryURL();

    /**
     * Returns a list of project items handles that were moved
     * 
     * @return a list of moved project item handles
     */
    public List<IItemHandle> getProjectsMoved();

}
