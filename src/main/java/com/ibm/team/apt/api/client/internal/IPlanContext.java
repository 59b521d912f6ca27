/*
 * Declares a string-keyed store of values that callers read and write.
 */
package com.ibm.team.apt.api.client.internal;

public interface IPlanContext
{
	public Object getValue(String key);
	
	public void setValue(String key, Object value);
}
