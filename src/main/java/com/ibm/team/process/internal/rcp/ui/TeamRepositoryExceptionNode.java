/*
 * Wraps a repository exception for display as an element, exposing only a message formatted around
 * the exception's localized message.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.osgi.util.NLS;

public class TeamRepositoryExceptionNode {
    private TeamRepositoryException fTeamRepositoryException;
    
    public TeamRepositoryExceptionNode(TeamRepositoryException exception) {
        fTeamRepositoryException= exception;
    }
    
    public String getMessage() {
        return NLS.bind(Messages.TeamRepositoryExceptionNode_0, fTeamRepositoryException.getLocalizedMessage());
    }
}
