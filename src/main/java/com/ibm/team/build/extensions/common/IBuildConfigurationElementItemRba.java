package com.ibm.team.build.extensions.common;

/**
 * Constants for the Build Forge build agent configuration element.
 */
public interface IBuildConfigurationElementItemRba {

	/**
	 * Unlike most element ids here, this one does not start with com.ibm.team.build.
	 */
	String ELEMENT_ID   = "com.ibm.rational.brinonix.buildagent"; //$NON-NLS-1$
}
