package com.ibm.team.enterprise.build.common.dependencyset;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

/**
 * Service for computing dependency sets for build files. The first, self and logging variants take
 * the build file as an IVersionable together with its component, workspace, build attributes,
 * component map and type filter. The self variant takes no build type. The logging variant also
 * writes messages for each dependency to the given PrintWriter. buildDependencySet2 takes only
 * string identifiers and returns its result as a String rather than an IDependencySet. Each build
 * method declares IllegalArgumentException for parameters that are not set correctly, in addition
 * to TeamRepositoryException.
 */
public interface IDependencySetService
{
  
    /**
     * Builds the dependency set for the build file.
     * 
     * @param buildFile - The IVersionable instance representing the build file for which a dependency set needs to be built
     * @param buildType - The build type associated with the build file
     * @param component - The component the build file is associated with
     * @param workspace - The workspace used to generate the dependency set
     * @param buildAttributes - A map containing the build attributes associated with the build request
     * @param componentMap - The component map with all build maps that should be available for the dependency set analysis
     * @param typeFilter - The type filter
     * @return A dependency set
     * @throws IllegalArgumentException - Thrown if the input parameters are not set correctly.
     * @throws TeamRepositoryException
     */
    public IDependencySet buildDependencySet(IVersionable buildFile, String buildType, IComponentHandle component, IWorkspaceHandle workspace,
            Map<String, String> buildAttributes, Map<UUID, Map<UUID, IVersionable>> componentMap, Set<String> typeFilter)
                    throws IllegalArgumentException, TeamRepositoryException;
    
    /**
     * Builds the self dependency set for the build file.
     * 
     * @param buildFile - The IVersionable instance representing the build file for which a self dependency set needs to be built
     * @param component - The component the build file is associated with
     * @param workspace - The workspace used to generate the self dependency set
     * @param buildAttributes - A map containing the build attributes associated with the build request
     * @param componentMap - The component map with all build maps that should be available for the self dependency set analysis
     * @param typeFilter - The type filter
     * @return A dependency set
     * @throws IllegalArgumentException - Thrown if the input parameters are not set correctly.
     * @throws TeamRepositoryException
     */
    public IDependencySet buildSelfDependencySet(IVersionable buildFile, IComponentHandle component, IWorkspaceHandle workspace,
            Map<String, String> buildAttributes, Map<UUID, Map<UUID, IVersionable>> componentMap, Set<String> typeFilter) 
                    throws IllegalArgumentException, TeamRepositoryException;
    
    /**
     * Builds a dependency set and returns the result as a string.
     * 
     * @param buildResultUUID
     * @param buildMapID
     * @param componentID
     * @param workspaceID
     * @param type
     * @return
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    public String buildDependencySet2(String buildResultUUID,
                                      String buildMapID,
                                      String componentID,
                                      String workspaceID,
                                      String type)
        throws IllegalArgumentException,
               TeamRepositoryException;
    
    /**
     * Build a dependency set but capture log messages to the given PrintWriter for each dependency in the set.
     * 
     * @param buildFile
     * @param buildType
     * @param component
     * @param workspace
     * @param buildAttributes
     * @param componentMap
     * @param writer
     * @param typeFilter
     * @return
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    public IDependencySet buildDependencySetWithLogging(IVersionable buildFile, String buildType, IComponentHandle component,
            IWorkspaceHandle workspace, Map<String, String> buildAttributes, Map<UUID, Map<UUID, IVersionable>> componentMap,
            PrintWriter writer, Set<String> typeFilter)
                    throws IllegalArgumentException, TeamRepositoryException;

    /** 
     * Get an instance of a service. 
     * @param serviceClass The interface of the service to retrieve.
     * @return An implementation of the service.
     */
    public <T> T getService(Class<T> serviceClass);
    
    /**
     *  Determine whether or not the build definition option ignoreFileTypeForDependencySearch is enabled or not.
     */
    public boolean isIgnoreFileTypeForDependencySearch() throws TeamRepositoryException;
}
