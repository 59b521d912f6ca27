/*
 * Defines a TeamRepositoryException subtype for a duplicate system definition item. Its three
 * constructors pass the message, the cause or both straight to the superclass and add no state.
 */
package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.repository.common.TeamRepositoryException;

public class SystemDefinitionDuplicateItemException extends TeamRepositoryException {
    private static final long serialVersionUID = -5703521196849643162L;

    public SystemDefinitionDuplicateItemException(String message) {
        super(message);
    }

    public SystemDefinitionDuplicateItemException(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemDefinitionDuplicateItemException(Throwable cause) {
        super(cause);
    }
}
