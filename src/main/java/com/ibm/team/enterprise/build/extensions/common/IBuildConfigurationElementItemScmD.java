package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemScmD.java
 */
public interface IBuildConfigurationElementItemScmD {

	/** Build Definition ID for build template com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement"; //$NON-NLS-1$
}
