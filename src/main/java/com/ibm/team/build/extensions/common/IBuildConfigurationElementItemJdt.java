package com.ibm.team.build.extensions.common;

/**
 * Constants for the JDT publishing configuration element.
 */
public interface IBuildConfigurationElementItemJdt {

	/**
	 * JDT publishing element id, with publishing as its last dotted segment.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.jdt.publishing";   //$NON-NLS-1$
}
