/*
 * String names for actions, parameters and response values used by the license REST service;
 * several match parameter field names in ILicenseRestService, so a rename there must be mirrored
 * here.
 */
package com.ibm.team.repository.service.internal.license;

public interface ILicenseRestServiceConstants {
	public static final String ACTION_PARM = "action";
	public static final String ACTION_ASSERT_LICENSE = "assertLicense";
	public static final String ACTION_REVOKE_LICENSE = "revokeLicense";
	public static final String ACTION_RESTORE_LICENSE = "restoreLicense";
    /**
     * OPERATION_ID and OPERATION_IDS spell the operationId and operationIds fields of
     * OperationIdParms, AssertLicenseParms, AddLicenses2Parms and CheckLicensesParms.
     */
    public static final String OPERATION_ID = "operationId";	
    public static final String OPERATION_IDS = "operationIds";	
    
    public static final String ACTION_ADD_LICENSE = "addLicense";
	public static final String ACTION_ADD_LICENSES = "addLicenses";
	public static final String ACTION_REMOVE_LICENSE = "removeLicense";
	public static final String ACTION_CHECK_LICENSES = "checkLicenses";
	public static final String ACTION_ASSIGN_LICENSE = "assignLicense";
	public static final String ACTION_UNASSIGN_LICENSE = "unassignLicense";
	public static final String ACTION_UNASSIGN_ALL_LICENSES = "unassignAllLicenses";
	
    /**
     * Same text as the licenseId field of LicenseIdParms, UserAndLicenseIdParms and
     * SetPurchaseCountParms.
     */
    public static final String LICENSE_ID = "licenseId";   
    
	/**
	 * USER, SUBMIT and LOCAL_FILES match the user, submit and localFiles fields of the parameter
	 * classes.
	 */
	public static final String USER = "user";
	public static final String SUBMIT = "submit";
	public static final String LOCAL_FILES = "localFiles";	
	public static final String ASSIGNED_LICENSES = "assignedLicenses";	
	public static final String LICENSED_CONTRIBUTORS = "licensedContributors";	
	public static final String SET_PURCHASE_COUNT = "setPurchaseCount";	
	public static final String COUNT = "count";	
	/**
	 * The value is licenses, not the constant name, so text comparisons must use the value.
	 */
	public static final String LICENSE_TYPES = "licenses";
	public static final String QUERY = "query";
	public static final String TYPE = "type";
	public static final String SERVER = "server";
	public static final String SERVER_LICENSE = "serverLicense";
	public static final String FLOATING_LICENSES = "floatingLicenses";
	public static final String ALLOWED = "allowed";
	public static final String OP_CHECK_RESULTS = "operationCheckResults";
	/**
	 * The value assign matches the assign field of AssertLicenseParms, not the constant name.
	 */
	public static final String AUTO_ASSIGN = "assign";
	/**
	 * Matches the leaseId field of LeaseIdParms.
	 */
	public static final String LEASE_ID = "leaseId";
	public static final String IS_VALID = "isValid";
	public static final String DEFAULT_LICENSE_ID = "defaultLicenseId";
	public static final String URI = "uri";
	public static final String VALUES = "values";
	public static final String FLOATING = "floating";
	/**
	 * Matches the licenseIds array field of ParamLicenseAssignments.
	 */
	public static final String LICENSE_IDS = "licenseIds";
	
}
