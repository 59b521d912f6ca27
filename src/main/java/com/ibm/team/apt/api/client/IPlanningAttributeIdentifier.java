/*
 * Identifies a planning attribute by string id; CTOR names its implementing class.
 */
package com.ibm.team.apt.api.client;

public interface IPlanningAttributeIdentifier {
	
	public static final String CTOR = "com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl"; //$NON-NLS-1$

	String getId();

}
