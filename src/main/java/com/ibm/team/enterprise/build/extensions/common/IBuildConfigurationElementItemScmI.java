package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemScmI.java
 */
public interface IBuildConfigurationElementItemScmI {

	/** Build Definition ID for build template com.ibm.teami.build.jazzscm*/
	public static final String ELEMENT_ID = "com.ibm.teami.build.jazzscm"; //$NON-NLS-1$
}
