package com.ibm.team.lpa.common;

/**
 * Keys for HttpParams entries. ServiceParams reads them and applies defaults when a key is unset.
 */
public class ServicePNames {

    /**
     * Parameter to enable/disable anonymous access. legal values Boolean.TRUE (default), Boolean.FALSE.
     */
    public static final String ANONYMOUS_ACCESS = "com.ibm.team.sandbox.service.anonymousAccessEnabled"; //$NON-NLS-1$
    /**
     * Parameter to indicate an admin service http client
     */
    public static final String ADMIN_SERVICE =  "com.ibm.team.sandbox.service.adminService"; //$NON-NLS-1$
    /**
     * Parameter to indicate a project admin service http client
     */
    public static final String PROJECT_ADMIN_SERVICE =  "com.ibm.team.sandbox.service.projectAdminService"; //$NON-NLS-1$

}
