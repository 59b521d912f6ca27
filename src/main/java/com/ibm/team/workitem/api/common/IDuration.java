/*
 * A duration held as a long, with flags saying whether it is set and whether it is valid.
 */
package com.ibm.team.workitem.api.common;

public interface IDuration {
	public long longValue();

	public boolean isSpecified();
	
	public boolean isValid();
}
