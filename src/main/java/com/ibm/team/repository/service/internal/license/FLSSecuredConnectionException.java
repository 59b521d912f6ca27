/*
 * A package-private TeamRepositoryException subtype whose only constructor takes both a message
 * and a cause.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

class FLSSecuredConnectionException extends TeamRepositoryException {
    private static final long serialVersionUID = -8244619635687920072L;

    public FLSSecuredConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
