package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemZcmd.java
 */
public interface IBuildConfigurationElementItemZcmd {

	/** Build Definition ID for build template com.ibm.rational.brinonix.buildagent.cmdline*/
	public static final String ELEMENT_ID = "com.ibm.rational.brinonix.buildagent.cmdline"; //$NON-NLS-1$
}
