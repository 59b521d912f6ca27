/*
 * Reports which database vendors and user registry the current license permits, as a JSON object
 * for the web UI. getInitializationData loads the license state through getLicenseChecker, then
 * asks isOperationAllowed about four support ids and stores each answer as a boolean under a
 * configuration key. Each key is built from the prefix constants, so changing ALLOWS,
 * DB_VENDOR_PROP or REGISTRY_PROP renames every matching key the client reads.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.IWebUIInitializer;
import com.ibm.team.repository.service.internal.license.LicenseService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssertLicenseInitializer extends AbstractService implements IWebUIInitializer {
    
    private static final String SUPPORTS_ORACLE = "com.ibm.team.repository.support.oracle"; //$NON-NLS-1$
    private static final String SUPPORTS_DERBY = "com.ibm.team.repository.support.derby"; //$NON-NLS-1$
    private static final String SUPPORTS_DB2 = "com.ibm.team.repository.support.db2"; //$NON-NLS-1$
    private static final String SUPPORTS_LDAP = "com.ibm.team.repository.support.ldap"; //$NON-NLS-1$
	private static final String ALLOWS = "allows."; //$NON-NLS-1$
	private static final String DB_VENDOR_PROP = "db.vendor."; //$NON-NLS-1$
    /**
     * Concatenation yields keys such as "allows.db.vendor.DERBY"; the registry key below becomes
     * "allows.user.registry.type.LDAP".
     */
    private static final String CONFIG_DB_DERBY = ALLOWS + DB_VENDOR_PROP + "DERBY"; //$NON-NLS-1$
    private static final String CONFIG_DB_DB2 = ALLOWS + DB_VENDOR_PROP + "DB2"; //$NON-NLS-1$
    private static final String CONFIG_DB_ORACLE = ALLOWS + DB_VENDOR_PROP + "ORACLE"; //$NON-NLS-1$
    private static final String REGISTRY_PROP = "user.registry.type."; //$NON-NLS-1$
    private static final String CONFIG_LDAP = ALLOWS + REGISTRY_PROP + "LDAP"; //$NON-NLS-1$

    private static final Log LOG = LogFactory.getLog(AssertLicenseInitializer.class);

    public AssertLicenseInitializer() {
        super();
    }

    /**
     * License state is loaded again on every call and not cached in this service, so each
     * initialization reflects the license as it is loaded at that time.
     */
    private ILicenseChecker getLicenseChecker() {
    	return LicenseService.loadLicenseState(LOG);
    }
   
    /**
     * Each support id is paired with exactly one key, and all four keys are always present,
     * holding true or false.
     */
    public JSONObject getInitializationData() {
        JSONObject assertLicenseResult = new JSONObject();
        ILicenseChecker licenseChecker = getLicenseChecker();
        // and now we fill in our property values
        boolean licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_ORACLE);
        assertLicenseResult.put(CONFIG_DB_ORACLE, licenseAllows);
        licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_DB2);
        assertLicenseResult.put(CONFIG_DB_DB2, licenseAllows);
        licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_DERBY);
        assertLicenseResult.put(CONFIG_DB_DERBY, licenseAllows);
        licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_LDAP);
        assertLicenseResult.put(CONFIG_LDAP, licenseAllows);
        return assertLicenseResult;
    }
}
