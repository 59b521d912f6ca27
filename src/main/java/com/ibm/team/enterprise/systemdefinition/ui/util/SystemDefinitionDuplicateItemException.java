package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * An exception signalling a duplicate system definition item.
 */
public class SystemDefinitionDuplicateItemException extends TeamRepositoryException {

    /**
     * Instances serialized with this value no longer deserialize if it changes.
     */
    private static final long serialVersionUID = -5703521196849643162L;

    
    /**
     * Creates a new instance.
     * 
     * @param message
     *            the exception message
     */
    public SystemDefinitionDuplicateItemException(String message) {
        super(message);
    }


    /**
     * Creates a new instance.
     * 
     * @param message
     *            the exception message
     * @param cause
     *            the cause of the exception
     */
    public SystemDefinitionDuplicateItemException(String message, Throwable cause) {
        super(message, cause);
    }


    /**
     * Creates a new instance.
     * 
     * @param cause
     *            the cause of the exception
     */
    public SystemDefinitionDuplicateItemException(Throwable cause) {
        super(cause);
    }
}
