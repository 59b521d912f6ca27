/*
 * Checked TeamRepositoryException subtype for import failures, always built with a message and a
 * cause.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ImportException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }

}
