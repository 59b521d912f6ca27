package com.ibm.team.build.extensions.common;

/**
 * Constants for the live log configuration element.
 */
public interface IBuildConfigurationElementItemLive {

	/**
	 * This element id has the form of a fully qualified type name ending in
	 * ILiveLogBuildConfigurationElement.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.logging.ILiveLogBuildConfigurationElement"; //$NON-NLS-1$
}
