/*
 * Signals that an external license provider cannot grant or renew a feature lease at present; each
 * of the four constructors passes its message, optional cause and optional missing-assignments
 * flag straight to LicenseNotGrantedException.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.LicenseNotGrantedException;

public class ExternalLicenseNotGrantedException extends LicenseNotGrantedException {

    /**
     * Fixed serialization version for this exception class.
     */
    private static final long serialVersionUID = 1L;

    public ExternalLicenseNotGrantedException(String message) {
        super(message);
    }

    public ExternalLicenseNotGrantedException(String message, Throwable t) {
        super(message, t);
    }

    public ExternalLicenseNotGrantedException(String message, boolean hadMissingAssignments) {
        super(message, hadMissingAssignments);
    }

    public ExternalLicenseNotGrantedException(String message, Throwable t, boolean hadMissingAssignments) {
        super(message, t, hadMissingAssignments);
    }

}
