package com.ibm.team.build.extensions.common;

/**
 * Constants for the MSBuild configuration element.
 */
public interface IBuildConfigurationElementItemMsb {

	/**
	 * Element id written all in lower case, ending in msbuild.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.msbuild";          //$NON-NLS-1$
}
