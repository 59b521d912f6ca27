package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemZpst.java
 */
public interface IBuildConfigurationElementItemZpst {

	/** Build Definition ID for build template com.ibm.rational.brinonix.buildagent.postcmdline*/
	public static final String ELEMENT_ID = "com.ibm.rational.brinonix.buildagent.postcmdline"; //$NON-NLS-1$
}
