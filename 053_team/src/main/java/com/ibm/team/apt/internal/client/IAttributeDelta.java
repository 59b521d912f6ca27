package com.ibm.team.apt.internal.client;

/**
 * Old and new value of one planning attribute; null on either side means unset.
 */
public interface IAttributeDelta {
	IPlanningAttribute getAttribute();
	
	/**
	 * Returns the old value for this attribute. Returns
	 * null if the attribute was not previously set.
	 */
	Object getOldValue();
	
	/**
	 * Returns the new value for this attribute. Returns
	 * null if the attribute is being unset.
	 */
	Object getNewValue();
}
