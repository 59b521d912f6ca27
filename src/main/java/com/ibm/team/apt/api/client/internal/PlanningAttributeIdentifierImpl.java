/*
 * Wraps one identifier string, fixed at construction and returned unchanged by getId.
 */
package com.ibm.team.apt.api.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;

public class PlanningAttributeIdentifierImpl extends DojoObject implements IPlanningAttributeIdentifier
{
	/**
	 * Final, so the identifier never changes after construction.
	 */
	private final String fIdentifier;
	
	public PlanningAttributeIdentifierImpl(String identifier)
	{
		fIdentifier = identifier;
	}

	public String getId()
	{
		return fIdentifier;
	}

}
