package com.ibm.team.build.extensions.common;

/**
 * Constants for the properties configuration element.
 */
public interface IBuildConfigurationElementItemProp {

	/**
	 * Properties element id. The last dotted segment is properties.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.properties";       //$NON-NLS-1$
}
