/*
 * Fills the public static String fields below with localized text from a resource bundle when the
 * class is first loaded. IIBuildConstants.initCapabilityMessageMap reads these fields to attach a
 * description to each build capability number.
 */
package com.ibm.team.enterprise.build.common.nls;

import org.eclipse.osgi.util.NLS;

public class BuildCapabilitiesMessages extends NLS {
	/**
	 * Base name of the properties bundle; NLS picks the locale-specific variant of this file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.build.common.nls.buildcapabilitiesmessages"; //$NON-NLS-1$

	/**
	 * NLS assigns values by field name, so each field name must match a key in the bundle exactly.
	 */
	public static String BuildCapabilitiesUtil_ALWAYS_BUILD_COMPONENT_SUPPORT;
	public static String BuildCapabilitiesUtil_BUILD_LOG;
	public static String BuildCapabilitiesUtil_CONDITIONAL_SYSDEF_SUPPORT;
	public static String BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT;
	public static String BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT_V2;
	public static String BuildCapabilitiesUtil_DEPLOYTYPE_SUPPORT;
	public static String BuildCapabilitiesUtil_HFS;
	public static String BuildCapabilitiesUtil_INSTREAMDD_SUPPORT;
	public static String BuildCapabilitiesUtil_LOG_LOADING_SUPPORT;
	public static String BuildCapabilitiesUtil_SEQUENTIAL_SUPPORT;
	public static String BuildCapabilitiesUtil_SIMULATION_SUPPORT;
	public static String BuildCapabilitiesUtil_TRANSLATOR_OUTPUT_RENAMING;
	public static String BuildCapabilitiesUtil_ZOS_LINKEDIT_SUPPORT;
	public static String BuildCapabilitiesUtil_LOCAL_PROPERTIES;
	public static String BuildCapabilitiesUtil_HFS_PROPERTIES;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, BuildCapabilitiesMessages.class);
		new BuildCapabilitiesMessages();
	}

	/**
	 * Private, so only the static initializer above creates an instance.
	 */
	private BuildCapabilitiesMessages() {
	}
}
