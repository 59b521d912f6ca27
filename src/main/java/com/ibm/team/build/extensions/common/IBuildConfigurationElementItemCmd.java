package com.ibm.team.build.extensions.common;

/**
 * Constants for the command line configuration element.
 */
public interface IBuildConfigurationElementItemCmd {

	/**
	 * Command line element id. The last segment is cmdline, not commandline.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.cmdline";         //$NON-NLS-1$
}
