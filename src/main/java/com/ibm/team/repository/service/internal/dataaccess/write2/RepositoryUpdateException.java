/*
 * Internal repository exception for a failed update. It carries either a localized message that
 * embeds the feature path and keeps the cause, or a caller-supplied message with no cause.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;

public class RepositoryUpdateException extends InternalRepositoryException {

    static final String FAILED_UPDATE_MSG = Messages.getServerString("RepositoryUpdateException.failedUpdate"); //$NON-NLS-1$

    private static final long serialVersionUID = -3831386451512340097L;

    public RepositoryUpdateException(String featurePath, Throwable cause) {
        super(NLS.bind(FAILED_UPDATE_MSG, new Object[] { featurePath }), cause);
    }

    public RepositoryUpdateException(String message) {
        super(message);
    }

}
