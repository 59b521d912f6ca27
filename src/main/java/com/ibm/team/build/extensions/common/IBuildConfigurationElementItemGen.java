package com.ibm.team.build.extensions.common;

/**
 * Constants for the general configuration element.
 */
public interface IBuildConfigurationElementItemGen {

	/**
	 * General element id. Like most ids here, it starts with com.ibm.team.build.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.general";          //$NON-NLS-1$
}
