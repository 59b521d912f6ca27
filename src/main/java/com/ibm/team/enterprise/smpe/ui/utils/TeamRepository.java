package com.ibm.team.enterprise.smpe.ui.utils;

import com.ibm.team.build.extensions.client.debug.ClientLogString;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class containing utility methods for repository operations.
 */
public class TeamRepository
{
    /**
     * Simple class name used as the first element of every debug enter and leave trace.
     */
    private static final String className = TeamRepository.class.getSimpleName();

    /**
     * Returns the repository for the specified project area name.
     * 
     * @param projectAreaName The name of the project area.
     * @return The repository, or <code>null</code> if the project area can't be found.
     */
    public static ITeamRepository getRepository(String projectAreaName) {
        // Convenience overload that traces with a debugger built for this class.
        return getRepository(projectAreaName, new Debugger(TeamRepository.class));
    }

    /**
     * Returns the repository for the specified project area name.
     * 
     * @param projectAreaName The name of the project area.
     * @param dbg The debugger to use.
     * @return The repository, or <code>null</code> if the project area can't be found.
     */
    public static ITeamRepository getRepository(String projectAreaName, IDebugger dbg) {
        // The method name comes from an anonymous MethodName subclass, so tracing work happens
        // only when debugging is on.
        if (dbg.isDebug())
            Debug.enter(dbg, new String[] { className, new MethodName() {}.getName() });

        // Stays null when no logged-in repository has a project area with this name.
        ITeamRepository teamRepository = null;

        // Get the connected project area list.
        ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
        // Candidate repositories are those that own at least one connected project area. The set
        // holds each repository only once.
        Set<ITeamRepository> teamRepositoryList = getRepositoryList(registry, dbg);

        /*
         * Search through the list for the repository of the requested project area.
         */
        repositories: for (ITeamRepository repository : teamRepositoryList)
            if (repository.loggedIn()) {
                // Only logged-in repositories are queried. projectAreaName must not be null,
                // because equals is called on it for every handle returned here.
                List<IProjectAreaHandle> projectAreaHandleList = registry.getConnectedProjectAreas(repository, false);

                // A repository that returns no list is skipped rather than failing the search.
                if (projectAreaHandleList != null)
                    for (IProjectAreaHandle projectAreaHandle : projectAreaHandleList)
                        if (projectAreaName.equals(registry.getProjectAreaName(projectAreaHandle))) {
                            // The search does not stop at the first match. If several repositories
                            // hold an area with this name, the last one visited is returned, and
                            // HashSet iteration order is unspecified.
                            teamRepository = repository;
                            // Skips this repository's remaining areas and carries on with the next
                            // repository.
                            continue repositories;
                        }
            }

        // The trace logs the repository found, or null.
        if (dbg.isDebug())
            Debug.leave(dbg, new String[] { className, new MethodName() {}.getName(), ClientLogString.valueOf(teamRepository)
            });

        return teamRepository;
    }

    /**
     * Returns a list of the repositories associated with the connected project areas.
     * 
     * @param registry Connected project area registry.
     * @return Set of repositories associated with the connected project areas.
     */
    public static Set<ITeamRepository> getRepositoryList(ConnectedProjectAreaRegistry registry) {
        // Convenience overload that traces with a debugger built for this class.
        return getRepositoryList(registry, new Debugger(TeamRepository.class));
    }

    /**
     * Returns a list of the repositories associated with the connected project areas.
     * 
     * @param registry Connected project area registry.
     * @param dbg The debugger to use.
     * @return Set of repositories associated with the connected project areas.
     */
    public static Set<ITeamRepository> getRepositoryList(ConnectedProjectAreaRegistry registry, IDebugger dbg) {
        if (dbg.isDebug())
            Debug.enter(dbg, new String[] { className, new MethodName() {}.getName() });

        // A HashSet collapses the many project areas served by one repository into a single entry.
        // For example, three areas on two repositories give a size of 2.
        Set<ITeamRepository> teamRepositoryList = new HashSet<ITeamRepository>();

        // Get a list of all the connected project areas.
        List<IProjectAreaHandle> projectAreaHandleList = registry.getConnectedProjectAreas(null);

        /*
         * Traverse the handle list.
         */
        for (IProjectAreaHandle projectAreaHandle : projectAreaHandleList) {
            // The origin is the object the handle came from. Only origins that are ITeamRepository
            // instances are collected, and handles with any other origin are ignored.
            Object origin = projectAreaHandle.getOrigin();

            if (origin instanceof ITeamRepository)
                teamRepositoryList.add((ITeamRepository)origin);
        }

        // The trace logs how many distinct repositories were found.
        if (dbg.isDebug())
            Debug.leave(dbg,
                        new String[] { className,
                                new MethodName() {}.getName(),
                                Integer.toString(teamRepositoryList.size())
                        });

        // A new set is built on every call, so callers may change it without affecting the
        // registry.
        return teamRepositoryList;
    }

    /**
     * Returns a list of the repositories associated with the connected project areas.
     * 
     * @return Set of repositories associated with the connected project areas.
     */
    public static Set<ITeamRepository> getRepositoryList() {
        // Convenience overload that traces with a debugger built for this class.
        return getRepositoryList(new Debugger(TeamRepository.class));
    }

    /**
     * Returns a list of the repositories associated with the connected project areas.
     * 
     * @param dbg The debugger to use.
     * @return Set of repositories associated with the connected project areas.
     */
    public static Set<ITeamRepository> getRepositoryList(IDebugger dbg) {
        if (dbg.isDebug())
            Debug.enter(dbg, new String[] { className, new MethodName() {}.getName() });

        // Same collection as the registry-taking variant, but always against the default registry.
        Set<ITeamRepository> teamRepositoryList = new HashSet<ITeamRepository>();

        // Get the connected project area list.
        ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
        // A null argument asks the registry for connected project areas without limiting them to
        // one repository.
        List<IProjectAreaHandle> projectAreaHandleList = registry.getConnectedProjectAreas(null);

        /*
         * Traverse the handle list.
         */
        for (IProjectAreaHandle projectAreaHandle : projectAreaHandleList) {
            Object origin = projectAreaHandle.getOrigin();

            if (origin instanceof ITeamRepository)
                teamRepositoryList.add((ITeamRepository)origin);
        }

        if (dbg.isDebug())
            Debug.leave(dbg,
                        new String[] { className,
                                new MethodName() {}.getName(),
                                Integer.toString(teamRepositoryList.size())
                        });

        return teamRepositoryList;
    }

    /**
     * Returns the project area handle for the specified project area.
     * 
     * @param projectAreaName The name of the project area.
     * @return The project area handle, or <code>null</code> if the project area can't be found.
     */
    public static IProjectAreaHandle getProjectAreaHandle(String projectAreaName) {
        // Convenience overload that traces with a debugger built for this class.
        return getProjectAreaHandle(projectAreaName, new Debugger(TeamRepository.class));
    }

    /**
     * Returns the project area handle for the specified project area.
     * 
     * @param projectAreaName The name of the project area.
     * @param dbg The debugger to use.
     * @return The project area handle, or <code>null</code> if the project area can't be found.
     */
    public static IProjectAreaHandle getProjectAreaHandle(String projectAreaName, IDebugger dbg) {
        if (dbg.isDebug())
            Debug.enter(dbg, new String[] { className, new MethodName() {}.getName() });

        // Stays null when no connected project area has this name, or when the registry returns no
        // list.
        IProjectAreaHandle projectAreaHandle = null;

        // Get the connected project area list.
        ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
        // Areas from every repository are searched, and unlike getRepository this does not check
        // whether the repository is logged in.
        List<IProjectAreaHandle> projectAreaHandleList = registry.getConnectedProjectAreas(null);

        /*
         * Search through the list for the requested project area.
         */
        if (projectAreaHandleList != null)
            for (IProjectAreaHandle thisProjectAreaHandle : projectAreaHandleList)
                if (projectAreaName.equals(registry.getProjectAreaName(thisProjectAreaHandle))) {
                    projectAreaHandle = thisProjectAreaHandle;
                    // The first matching handle wins, so later areas with the same name are never
                    // returned.
                    break;
                }

        if (dbg.isDebug())
            Debug.leave(dbg, new String[] { className, new MethodName() {}.getName(), LogString.valueOf(projectAreaHandle)
            });

        return projectAreaHandle;
    }
}
