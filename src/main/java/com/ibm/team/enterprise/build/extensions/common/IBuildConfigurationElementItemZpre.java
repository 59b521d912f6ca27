package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemZpre.java
 */
public interface IBuildConfigurationElementItemZpre {

	/** Build Definition ID for build template com.ibm.rational.brinonix.buildagent.precmdline*/
	public static final String ELEMENT_ID = "com.ibm.rational.brinonix.buildagent.precmdline"; //$NON-NLS-1$
}
