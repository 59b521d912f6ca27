/*
 * Holds the fronting service name, the request parameter names and the two operation values, add
 * and remove, used by a change set service.
 */
package com.ibm.team.gc.sdk.common;

public class ChangeSetFrontServiceConstants {

	public static final String FRONTING_NAME = "changeset";
	
	// parameters
	public static final String PERSONAL_GC_URI_PARAMETER = "personalGcUri";
	public static final String CHANGE_SET_URI_PARAMETER = "changeSetUri";
	public static final String GC_URI_PARAMETER = "gcUri";	
	public static final String OPERATION_PARAMETER= "operation";	
	
	// values
	public static final String ADD_OPERATION = "add";
	public static final String REMOVE_OPERATION = "remove";
}
