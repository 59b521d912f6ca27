/*
 * Reports to the web UI which database vendors and which user registry type the server license
 * permits. getInitializationData looks up the license checker service, asks it about five fixed
 * operation ids in turn, and stores each boolean answer in one JSON object: four database flags
 * and one registry flag. No state is kept between calls, so each call queries the checker afresh
 * and reflects the license as it stands at that moment.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.IWebUIInitializer;

public class AssertLicenseInitializer extends AbstractService implements IWebUIInitializer
{
	private static final String SUPPORTS_ORACLE = "com.ibm.team.repository.support.oracle"; //$NON-NLS-1$
	private static final String SUPPORTS_SQLSERVER = "com.ibm.team.repository.support.sqlserver"; //$NON-NLS-1$
	private static final String SUPPORTS_DERBY = "com.ibm.team.repository.support.derby"; //$NON-NLS-1$
	private static final String SUPPORTS_DB2 = "com.ibm.team.repository.support.db2"; //$NON-NLS-1$
	private static final String SUPPORTS_LDAP = "com.ibm.team.repository.support.ldap"; //$NON-NLS-1$

	//string constants
	private static final String ALLOWS = "allows."; //$NON-NLS-1$
	private static final String DB_VENDOR_PROP = "db.vendor."; //$NON-NLS-1$
	/**
	 * Result keys, each a complete dotted name such as allows.db.vendor.DERBY, under which exactly
	 * one license answer is stored.
	 */
	private static final String CONFIG_DB_DERBY = "allows.db.vendor.DERBY"; //$NON-NLS-1$
	private static final String CONFIG_DB_DB2 = "allows.db.vendor.DB2"; //$NON-NLS-1$
	private static final String CONFIG_DB_ORACLE = "allows.db.vendor.ORACLE"; //$NON-NLS-1$
	private static final String CONFIG_DB_SQLSERVER = "allows.db.vendor.SQLSERVER"; //$NON-NLS-1$

	//configuration info about the user registry
	private static final String REGISTRY_PROP = "user.registry.type."; //$NON-NLS-1$
	private static final String CONFIG_LDAP = "allows.user.registry.type.LDAP"; //$NON-NLS-1$

	private ILicenseChecker getLicenseChecker() {
		return getService(ILicenseChecker.class);
	}

	public JSONObject getInitializationData() {

		JSONObject assertLicenseResult = new JSONObject();

		ILicenseChecker licenseChecker = getLicenseChecker();

		// One local is reused for every check; each answer is put into the result before the next
		// query overwrites it, so moving a put below the following query would record the wrong
		// flag.
		boolean licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_ORACLE);
		assertLicenseResult.put(CONFIG_DB_ORACLE, licenseAllows);

		licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_SQLSERVER);
		assertLicenseResult.put(CONFIG_DB_SQLSERVER, licenseAllows);

		licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_DB2);
		assertLicenseResult.put(CONFIG_DB_DB2, licenseAllows);

		licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_DERBY);
		assertLicenseResult.put(CONFIG_DB_DERBY, licenseAllows);

		licenseAllows = licenseChecker.isOperationAllowed(SUPPORTS_LDAP);
		assertLicenseResult.put(CONFIG_LDAP, licenseAllows);

		return assertLicenseResult;
	}
}
