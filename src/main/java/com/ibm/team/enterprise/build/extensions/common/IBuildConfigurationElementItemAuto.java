package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemAuto.java
 */
public interface IBuildConfigurationElementItemAuto {

	/** Build Definition ID for build template com.ibm.teami.build.autoload*/
	public static final String ELEMENT_ID = "com.ibm.teami.build.autoload"; //$NON-NLS-1$
}
