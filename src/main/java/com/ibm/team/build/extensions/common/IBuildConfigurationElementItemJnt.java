package com.ibm.team.build.extensions.common;

/**
 * Constants for the JUnit publishing configuration element.
 */
public interface IBuildConfigurationElementItemJnt {

	/**
	 * JUnit publishing element id, with the same publishing suffix as the JDT one.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.junit.publishing"; //$NON-NLS-1$

}
