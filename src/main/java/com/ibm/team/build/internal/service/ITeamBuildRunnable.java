package com.ibm.team.build.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A simple work unit, which can be run in a transaction, etc.
 *
 * @param <T> the return type of the run method
 */
public interface ITeamBuildRunnable<T> {
    /**
     * Run an action.
     * @return an object that is the result of running the action
     * @throws TeamRepositoryException if an error occurs
     */
    public T run() throws TeamRepositoryException;
}
