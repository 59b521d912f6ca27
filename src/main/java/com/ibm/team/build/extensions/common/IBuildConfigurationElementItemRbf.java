package com.ibm.team.build.extensions.common;

/**
 * Constants for the Build Forge connector configuration element.
 */
public interface IBuildConfigurationElementItemRbf {

	/**
	 * This id sits under com.ibm.rational.connector, like the hudson one.
	 */
	String ELEMENT_ID   = "com.ibm.rational.connector.brinonix"; //$NON-NLS-1$
}
