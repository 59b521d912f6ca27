package com.ibm.team.build.extensions.common;

/**
 * Constants for the Hudson configuration element.
 */
public interface IBuildConfigurationElementItemHdsn {

	/**
	 * Unlike most element ids here, this one does not start with com.ibm.team.build.
	 */
	String ELEMENT_ID   = "com.ibm.rational.connector.hudson";   //$NON-NLS-1$
}
