/*
 * Typed key wrapping a string name; the type parameter only guides casts.
 */
package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.jdojo.lang.DojoObject;

public class ValueKey<T> extends DojoObject
{
	final String fKey;

	public ValueKey(String key)
	{
		this.fKey = key;
	}
}
