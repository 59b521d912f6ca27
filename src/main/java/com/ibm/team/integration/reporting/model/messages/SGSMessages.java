/*
 * Holds string keys for informational messages in the reporting model, added to those inherited
 * from the common SGSMessages class. The final fields are compile-time constants copied into
 * callers, while the fields without final are ordinary static variables read at run time, so any
 * code can reassign them and every later reader sees the new value.
 */
package com.ibm.team.integration.reporting.model.messages;

public class SGSMessages extends com.ibm.team.integration.reporting.common.messages.SGSMessages {
	public static String ResultBaseService_parse_lqe_authLink = "ResultBaseService_parse_lqe_authLink"; //$NON-NLS-1$

	public static String ResultBaseService_obtain_lqe_authLink = "ResultBaseService_obtain_lqe_authLink"; //$NON-NLS-1$
	
	public static final String TDBResourceStore_EndpointAddSuccessfully = "TDBResourceStore_EndpointAddSuccessfully"; //$NON-NLS-1$
	
	public static final String TDBResourceStore_QueryAddSuccessfully = "TDBResourceStore_QueryAddSuccessfully"; //$NON-NLS-1$
	
	public static final String ClassLoaderUtil_JenaModel_Init = "ClassLoaderUtil_JenaModel_Init"; //$NON-NLS-1$
	
	public static String Query_EmptyQueryError_message = "Query_EmptyQueryError_message"; //$NON-NLS-1$
	
	public static String WebUI_CategoryGeneral = "WebUI_CategoryGeneral"; //$NON-NLS-1$
	
	public static String UTILITIES_QM_RIDW_VW_TEST_CATEGORY = "UTILITIES_QM_RIDW_VW_TEST_CATEGORY";//$NON-NLS-1$
	
	/**
	 * The six unzip keys are final, so they act like the other final keys here: callers get them
	 * inlined, and they cannot be reassigned.
	 */
	public static final String SaferUnzipperFileOutsideTarget = "SaferUnzipperFileOutsideTarget";//$NON-NLS-1$
	public static final String SaferUnzipperTooManyFiles = "SaferUnzipperTooManyFiles";//$NON-NLS-1$
	public static final String SaferUnzipperExceedsDataLimit = "SaferUnzipperExceedsDataLimit";//$NON-NLS-1$
	public static final String SaferUnzipperFileAlreadyExists = "SaferUnzipperFileAlreadyExists";//$NON-NLS-1$
	public static final String SaferUnzipperContainsNestedFolders = "SaferUnzipperContainsNestedFolders";//$NON-NLS-1$
	public static final String SaferUnzipperFileNotFound = "SaferUnzipperFileNotFound";//$NON-NLS-1$
	
}
