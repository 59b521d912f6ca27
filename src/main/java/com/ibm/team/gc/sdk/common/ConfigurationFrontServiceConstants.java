/*
 * Holds the fronting name, the request parameter names, the configurationUri result name and the
 * streams and baselines container names for a configuration service.
 */
package com.ibm.team.gc.sdk.common;

public class ConfigurationFrontServiceConstants {

	public static final String FRONTING_NAME = "configuration";
	
	public static final String CONTEXT_CONFIGURATION_URI_PARAM_NAME = "contextConfigurationUri";
	public static final String COMPONENT_URI_PARAM_NAME = "componentUri";
	public static final String FIND_ALL_PARAM_NAME = "findAll";
	public static final String CONFIGURATION_URI_RESULT_NAME = "configurationUri";
	
	public static final String STREAMS_LDPC_NAME = "streams";
	public static final String BASELINES_LDPC_NAME = "baselines"; 
}
