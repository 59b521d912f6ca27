/*
 * Implements ILicenseHelper by delegating to the ILicenseService given at construction, and
 * translates a refused license into a LicenseException with HTTP 403.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.LicenseException;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;

import javax.servlet.http.HttpServletResponse;

public class LicenseHelper implements ILicenseHelper {

    private ILicenseService fLicenseService;

    /**
     * Constructor.
     * 
     * @param licenseService the service used to assert the server license
     */
    public LicenseHelper(ILicenseService licenseService) {
        this.fLicenseService = licenseService;
    }

    public void assertLicense(String operationId) throws LicenseException {
        try {
            fLicenseService.assertLicense(operationId);
        } catch (LicenseNotGrantedException e) {
            // Only LicenseNotGrantedException is translated; its message and cause are kept, and
            // 403 Forbidden is attached as the status.
            throw new LicenseException(e.getMessage(), e, HttpServletResponse.SC_FORBIDDEN);
        }
    }

}
