/*
 * Exception type named for duplicate resource ids. It adds no state or behaviour, and each
 * constructor passes its arguments unchanged to the matching TeamRepositoryException constructor.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.repository.common.TeamRepositoryException;

public class DuplicateResourceIdException extends TeamRepositoryException {

    private static final long serialVersionUID = 5546576622594749078L;

    public DuplicateResourceIdException(Object origin, String message, Throwable cause) {
        super(origin, message, cause);
    }

    public DuplicateResourceIdException(Object origin, String message) {
        super(origin, message);
    }

    public DuplicateResourceIdException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicateResourceIdException(String message) {
        super(message);
    }

    public DuplicateResourceIdException(Throwable cause) {
        super(cause);
    }
}
