package com.ibm.team.build.extensions.common;

/**
 * Constants for the NUnit configuration element.
 */
public interface IBuildConfigurationElementItemNut {

	/**
	 * This element id ends in .config, unlike most ids here.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.nunit.config";    //$NON-NLS-1$
}
