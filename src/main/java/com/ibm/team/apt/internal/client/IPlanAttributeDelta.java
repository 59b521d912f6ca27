package com.ibm.team.apt.internal.client;

/**
 * Same shape as IAttributeDelta, but it names the attribute by its identifier only.
 */
public interface IPlanAttributeDelta {
	IPlanningAttributeIdentifier getAttribute();
	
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
