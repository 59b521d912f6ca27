package com.ibm.team.build.extensions.common;

/**
 * Constants for the Maven configuration element.
 */
public interface IBuildConfigurationElementItemMvn {

	/**
	 * Maven element id. The last dotted segment is maven.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.maven";            //$NON-NLS-1$
}
