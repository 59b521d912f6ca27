package com.ibm.team.build.extensions.common;

/**
 * Constants for the Jazz SCM configuration element.
 */
public interface IBuildConfigurationElementItemScm {

	/**
	 * IBuildDefinitionConfigType cites this same value as its example element id.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.jazzscm";          //$NON-NLS-1$
}
