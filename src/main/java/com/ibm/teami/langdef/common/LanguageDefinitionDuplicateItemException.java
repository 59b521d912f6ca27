package com.ibm.teami.langdef.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Adds no fields or behavior beyond TeamRepositoryException, so callers can tell it apart only by
 * its type. It can be thrown and caught wherever repository exceptions are handled.
 */
public class LanguageDefinitionDuplicateItemException extends TeamRepositoryException {

    /**
     * Serialization Version ID
     */
    private static final long serialVersionUID = -5703521196849643162L;


    /**
     * Constructs a new exception.
     *
     * @param message The exception message.
     */    
    public LanguageDefinitionDuplicateItemException(String message) {
        super(message);
    }

    /**
     * Constructs a new throwable with the specified detail message and cause.
     * 
     * @param message The exception message.
     * @param cause The original exception.
     */
    public LanguageDefinitionDuplicateItemException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new throwable with the specified cause. <p>
     *
     * @param cause The original exception.
     */
    public LanguageDefinitionDuplicateItemException(Throwable cause) {
        super(cause);
    }
}
