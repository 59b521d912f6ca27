/*
 * Message-only TeamRepositoryException subtype, declared by IProjectSetupDelegate.canCreateProject
 * and ProjectSetupExecutor.executeSetup.
 */
package com.ibm.team.foundation.setup.client;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ProjectSetupException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public ProjectSetupException(String message) {
        super(message);
    }
}
