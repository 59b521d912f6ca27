/*
 * Holds the string names shared by the license REST service: values for the action parameter that
 * select an operation, plus parameter and result field names. As interface fields they are
 * implicitly public static final, so implementing classes use them without qualification.
 */
package com.ibm.team.repository.service.compatibility.license.internal;

public interface ILicenseRestServiceConstants
{
    /*
     * Rest methods/types
     */
    
    String ACTION_PARM = "action"; //$NON-NLS-1$
    /**
     * Each ACTION_ constant is a value for the parameter named by ACTION_PARM, not a parameter
     * name itself.
     */
    String ACTION_ASSERT_LICENSE = "assertLicense"; //$NON-NLS-1$
    String ACTION_REVOKE_LICENSE = "revokeLicense"; //$NON-NLS-1$
    String ACTION_RESTORE_LICENSE = "restoreLicense"; //$NON-NLS-1$
    /**
     * The singular and plural keys are different strings, so one operation id and a list of ids go
     * under separate names.
     */
    String OPERATION_ID = "operationId"; //$NON-NLS-1$
    String OPERATION_IDS = "operationIds"; //$NON-NLS-1$
    String ACTION_ADD_LICENSE = "addLicense"; //$NON-NLS-1$
    String ACTION_ADD_LICENSES = "addLicenses"; //$NON-NLS-1$
    String ACTION_REMOVE_LICENSE = "removeLicense"; //$NON-NLS-1$
    String ACTION_CHECK_LICENSES = "checkLicenses"; //$NON-NLS-1$
    String ACTION_ASSIGN_LICENSE = "assignLicense"; //$NON-NLS-1$
    String ACTION_ASSIGN_LICENSE_WITH_RESULT = "assignLicenseWithResult"; //$NON-NLS-1$
    String ACTION_UNASSIGN_LICENSE = "unassignLicense"; //$NON-NLS-1$
    String ACTION_UNASSIGN_ALL_LICENSES = "unassignAllLicenses"; //$NON-NLS-1$
    /**
     * The singular and plural license id keys likewise differ, as do LICENSE_ID here and
     * LICENSE_IDS below.
     */
    String LICENSE_ID = "licenseId"; //$NON-NLS-1$
    String USER = "user"; //$NON-NLS-1$
    String SUBMIT = "submit"; //$NON-NLS-1$
    String LOCAL_FILES = "localFiles"; //$NON-NLS-1$
    String ASSIGNED_LICENSES = "assignedLicenses"; //$NON-NLS-1$
    String LICENSED_CONTRIBUTORS = "licensedContributors"; //$NON-NLS-1$
    String SET_PURCHASE_COUNT = "setPurchaseCount"; //$NON-NLS-1$
    String COUNT = "count"; //$NON-NLS-1$
    /**
     * The constant name and its string differ, so look up this key by its value, licenses, when
     * matching request or response fields.
     */
    String LICENSE_TYPES = "licenses"; //$NON-NLS-1$
    String QUERY = "query"; //$NON-NLS-1$
    String TYPE = "type"; //$NON-NLS-1$
    String SERVER = "server"; //$NON-NLS-1$
    String SERVER_LICENSE = "serverLicense"; //$NON-NLS-1$
    String SERVER_LICENSE_TYPE = "serverLicenseType"; //$NON-NLS-1$
    String FLOATING_LICENSES = "floatingLicenses"; //$NON-NLS-1$
    String ALLOWED  = "allowed"; //$NON-NLS-1$
    String OP_CHECK_RESULTS = "operationCheckResults"; //$NON-NLS-1$
    /**
     * The value is assign, which differs from the constant name AUTO_ASSIGN.
     */
    String AUTO_ASSIGN  = "assign"; //$NON-NLS-1$
    String LEASE_ID = "leaseId"; //$NON-NLS-1$
    String IS_VALID = "isValid"; //$NON-NLS-1$
    String DEFAULT_LICENSE_ID = "defaultLicenseId"; //$NON-NLS-1$
    String URI = "uri"; //$NON-NLS-1$
    String FLOATING = "floating"; //$NON-NLS-1$
    String VALUES = "values"; //$NON-NLS-1$
    String LICENSE_IDS = "licenseIds"; //$NON-NLS-1$
    
 
 
}
