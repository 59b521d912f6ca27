package com.ibm.team.build.extensions.common;

/**
 * Constants for the VSTest configuration element.
 */
public interface IBuildConfigurationElementItemVst {

	/**
	 * This element id ends in .config, matching the mstest and nunit ids.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.vstest.config";      //$NON-NLS-1$
}
