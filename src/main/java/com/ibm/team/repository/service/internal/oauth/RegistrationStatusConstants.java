/*
 * Holds shared string keys for registration status data; the private constructor blocks
 * instantiation, so the fields are used only statically.
 */
package com.ibm.team.repository.service.internal.oauth;

final class RegistrationStatusConstants {

    static final String STATUSES = "statuses"; //$NON-NLS-1$
    static final String KEY = "key";           //$NON-NLS-1$
    static final String STATUS = "status";     //$NON-NLS-1$
    
    private RegistrationStatusConstants() {
        // Not for instantiation
    }
}
