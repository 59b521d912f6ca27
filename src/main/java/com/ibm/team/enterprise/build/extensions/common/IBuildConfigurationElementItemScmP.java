package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemScmP.java
 */
public interface IBuildConfigurationElementItemScmP {

	/** Build Definition ID for build template com.ibm.teami.build.autoloadprebuild*/
	public static final String ELEMENT_ID = "com.ibm.teami.build.autoloadprebuild"; //$NON-NLS-1$
}
