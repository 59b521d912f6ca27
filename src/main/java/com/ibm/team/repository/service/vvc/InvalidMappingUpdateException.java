package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * An exception that is thrown on failed mapping updates, i.e. when the client request to update 
 * the mapping is invalid.
 */
public class InvalidMappingUpdateException extends TeamRepositoryException {
    /**
     * Keep this value fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 7411204412191756423L;
    /**
     * @param message error message
     */
    public InvalidMappingUpdateException(String message) {
        super(message);
    }
}
