package com.ibm.team.projectmove.util;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This exception represents the notification of a ProjectMove in progress 
 * 
 */
public class ProjectMoveInProgressException extends TeamRepositoryException
{

    /**
     * Takes only a message; no cause can be attached.
     */
    public ProjectMoveInProgressException(String msg)
    {
        super(msg);
    }
}
