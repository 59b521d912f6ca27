/*
 * A TeamRepositoryException subtype built from a message alone, so callers can catch it apart from
 * other repository failures.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ImmutableConfigurationException extends TeamRepositoryException {

    private static final long serialVersionUID = -1725359645791910940L;
    
    public ImmutableConfigurationException(String message) {
        super(message);
    }
}
