/*
 * Checked exception for scan failures; callers catching TeamRepositoryException also catch it,
 * keeping its message and cause.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ScanException extends TeamRepositoryException {

    private static final long serialVersionUID = 7278168142270515131L;

    /**
     * Message and cause pass unchanged to the superclass.
     */
    public ScanException(String message, Throwable cause) {
        super(message, cause);
    }
}
