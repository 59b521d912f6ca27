/*
 * Implements a value set with no values: lookups return null, and both listings return the same
 * zero-length array.
 */
package com.ibm.team.apt.api.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;

public class EmptyPlanningAttributeValueSet extends DojoObject implements IPlanningAttributeValueSet
{
	private static final Object[] EMPTY = new Object[0];

	public Object[] getAllValues()
	{
		return EMPTY;
	}

	public Object getNullValue()
	{
		return null;
	}

	public Object getValue(String itemId)
	{
		return null;
	}

	public Object[] getValues()
	{
		// Delegates, so both listings share one array.
		return getAllValues();
	}
}
