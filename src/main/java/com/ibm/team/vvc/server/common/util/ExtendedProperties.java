package com.ibm.team.vvc.server.common.util;

/**
 * Extended properties tha can be passed around in the server code
 * to different components to communicate contextual information without
 * having to overload parameter lists of exiting api's. 
 *
 */
public interface ExtendedProperties {
	
	/**
	 * specifies true if security checks are to be bypassed
	 * value of BYPASS_SECURITY_CHECK will be an Object
	 */
	public static final String BYPASS_SECURITY_CHECK = "BYPASS_SECURITY_CHECK"; //$NON-NLS-1$
	
	/**
	 * context of original resources being used that can be set by components other
	 * than the original component defining them
	 * value of ORIGINAL_RESOURCES is an Object[]
	 */
	public static final String  ORIGINAL_RESOURCES = "ORIGINAL_RESOURCES"; //$NON-NLS-1$
	
	/**
	 * key for current user
	 * value of CURRENT_USER will be an IAuthenticatedUser
	 */
	public static final String CURRENT_USER = "CURRENT_USER"; //$NON-NLS-1$
	
	/**
	 * specifies if an import is in progress
	 * value of IMPORT_IN_PROGRESS is a Boolean
	 */
	public static final String IMPORT_IN_PROGRESS = "IMPORT_IN_PROGRESS"; //$NON-NLS-1$
	
	/**
	 * specifies that a project should be configured to not create its own project area (nor a jfs collection mapped project area)
	 * value of DO_NOT_CREATE_SPACE_FOR_NEW_PROJECT is a Boolean
	 */
	public static final String DO_NOT_CREATE_SPACE_FOR_NEW_PROJECT = "DO_NOT_CREATE_SPACE_FOR_NEW_PROJECT"; //$NON-NLS-1$
}
