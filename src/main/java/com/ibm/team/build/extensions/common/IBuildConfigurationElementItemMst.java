package com.ibm.team.build.extensions.common;

/**
 * Constants for the MSTest configuration element.
 */
public interface IBuildConfigurationElementItemMst {

	/**
	 * This element id ends in .config, like the nunit and vstest ones.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.mstest.config";   //$NON-NLS-1$
}
