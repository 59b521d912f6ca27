package com.ibm.team.build.extensions.common;

/**
 * Constants for the schedule configuration element.
 */
public interface IBuildConfigurationElementItemSchd {

	/**
	 * Schedule element id. The last dotted segment is schedule.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.schedule";         //$NON-NLS-1$
}
