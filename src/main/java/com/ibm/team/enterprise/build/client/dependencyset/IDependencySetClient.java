package com.ibm.team.enterprise.build.client.dependencyset;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build System Toolkit Dependency Set client interface
 */
public interface IDependencySetClient {

    /**
     * This method builds a dependency set.
     * @param buildLabelUuid
     *            unique identifier for the buildable subset
     * @param contextUuid
     *            The workflow state
     * @param projectAreaUuid
     *            the project area
     * @param dependencySet
     *            the dependency set to be used.
     * @param param
     *            other parameters that affect how the dependency set is built.
     * @param monitor
     * @throws com.ibm.team.repository.common.TeamRepositoryException
     */

    String buildDependencySet2(String buildLabelUuid, String contextUuid, String projectAreaUuid, String dependencySet, Map<String, Object> param,
            IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException;

    /**
    * This method returns whether the file type is ignored for dependency search
    *
    *
    * @param monitor
    * @return  true if the file type is ignored for dependency search, otherwise false
    *
    * @throws com.ibm.team.repository.common.TeamRepositoryException
    */
    public Boolean isIgnoreFileTypeForDependencySearch(IProgressMonitor monitor) throws TeamRepositoryException;

}
