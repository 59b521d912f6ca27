package com.ibm.team.apt.internal.client;

/**
 * Bare identity of an attribute; IPlanningAttribute extends it, and the IScheduleItem constants
 * are typed by it.
 */
public interface IPlanningAttributeIdentifier {

	/**
	 * Returns the attribute identifier.
	 */
	String getId();
}
