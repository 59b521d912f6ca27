package com.ibm.team.build.extensions.common;

/**
 * Constants for the Ant configuration element.
 */
public interface IBuildConfigurationElementItemAnt {

	/**
	 * Element id for Ant. Interface fields are implicitly public static final.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.ant";              //$NON-NLS-1$
}
