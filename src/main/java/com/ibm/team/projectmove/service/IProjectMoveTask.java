/*
 * Declares a project move unit of work that callers can run and also wait on.
 */
package com.ibm.team.projectmove.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProjectMoveTask {

    void executeTask() throws TeamRepositoryException;

    void waitForCompletion();
}
