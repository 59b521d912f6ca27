/*
 * Holds the fronting name plus the configurations and externalComponent names used by a component
 * service.
 */
package com.ibm.team.gc.sdk.common;

public class ComponentFrontServiceConstants {

	public static final String FRONTING_NAME = "component";
	
	// ldpc names
	public static final String CONFIGURATION_LDPC_NAME = "configurations";
	public static final String EXTERNAL_COMPONENT_FRONTING_NAME = "externalComponent";

}
