package com.ibm.team.interop.client.rest;

import java.util.Map;
import java.util.Set;

/**
 * An external state object for synchronization.
 */
public interface IExternalState {
	/**
	 * Returns all state-related values
	 */
	Map<String, Object> getState();
	
	/**
	 * Sets external state values on the external state item. Any existing state
	 * values with the same names as the specified values are overwritten, but
	 * other state values remain unwritten.
	 * 
	 * @param state
	 *            must not be <code>null</code>.
	 */
	void setState(Map<String, ?> state);

	/**
	 * Removes the specified state values. No error is reported for missing
	 * values.
	 * 
	 * @param names
	 *            must not be <code>null</code>.
	 */
	void removeState(Set<String> names);
}
