package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.authoring.app.util.LicenseException;

/**
 * Allows to check the license available on the back-side configuration.
 *
 */
public interface ILicenseHelper {
    /** An operation that can be used for back-side licensing of write-private capability */
    public static final String OP_WRITE_PRIVATE =  "com.ibm.team.processauthoring.writePrivate"; //$NON-NLS-1$
    /** An operation that can be used for back-side licensing of read-shared capability */
    public static final String OP_READ_SHARED =  "com.ibm.team.processauthoring.readShared"; //$NON-NLS-1$
    /** An operation that can be used for back-side licensing of write-shared capability */
    public static final String OP_WRITE_SHARED =  "com.ibm.team.processauthoring.writeShared"; //$NON-NLS-1$

    /**
     * Checks if it is ok to perform the given operation - throws a license exception if the operation is not licensed.
     * 
     * @param aLicenseOperation
     * @throws LicenseException
     */
    public void assertLicense(String aLicenseOperation) throws LicenseException;
}
