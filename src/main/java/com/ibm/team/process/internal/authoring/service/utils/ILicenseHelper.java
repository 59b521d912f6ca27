package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.LicenseException;

/**
 * Helper class to assert the server license for the Process Authoring related services.
 */
public interface ILicenseHelper {

    /**
     * 
     * {@link ILicenseService.assertLicense} operation id for writing private process stuff
     */
    public static final String OP_WRITE_PRIVATE = "com.ibm.team.processauthoring.writePrivate"; //$NON-NLS-1$

    /**
     * {@link ILicenseService.assertLicense} operation id for loading shared process stuff
     */
    public static final String OP_READ_SHARED = "com.ibm.team.processauthoring.readShared"; //$NON-NLS-1$

    /**
     * {@link ILicenseService.assertLicense} operation id for saving shared process stuff
     */
    public static final String OP_WRITE_SHARED = "com.ibm.team.processauthoring.writeShared"; //$NON-NLS-1$

    /**
     * Asserts the server license for the given operation id.
     * 
     * @param operationId the operation id
     * @throws LicenseException if the given operation id is not licensed
     */
    void assertLicense(String operationId) throws LicenseException;

}
