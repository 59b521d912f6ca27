package com.ibm.team.enterprise.scmee.common;

/**
 * The IS_BINARY_FILE_KEY value is parsed with Boolean.valueOf, so only "true", in any case, marks
 * a file binary. JAZZ_LANG is consulted only when no encoding is stored.
 */
public class SCMEEConstants {

	// Property used to flag a simulation run.
	public static final String SIMULATION_PROPERTY = "scmee.simulate";

	// Flag that indicates the file is represented by binary data.
	public static final String IS_BINARY_FILE_KEY = "isBinary";

	// Environment variable used to set the encoding of files when none is stored.
	public static final String JAZZ_LANG_ENVIRONMENT_VARIABLE = "JAZZ_LANG";
	
	// Private `Timestamp` attribute key. 
	public static final String PRIVATE_PROPERTY_FOR_TIMESTAMP = "PrivateZOSProp_Timestamp";
	
	//Property used to turn tracing on.
	public static final String TRACING_PROPERTY = "team.enterprise.scm.log.loading";
	
	// Property for the load log destination.
	public static final String LOAD_LOG_PROPERTY = "team.enterprise.scm.fetchDestination";
	
	// Property key for the build label
	public static final String BUILD_LABEL = "buildLabel";
	
}
