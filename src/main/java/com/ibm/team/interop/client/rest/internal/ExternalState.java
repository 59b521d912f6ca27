package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IExternalState;
import com.ibm.team.interop.client.rest.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents an external state object
 */
public class ExternalState extends Item implements IExternalState {
	/**
	 * Constructs an empty <code>ExternalState</code>
	 */
	public ExternalState() {
		setItemTypeName(EXTERNALSTATE_ITEM_TYPE);
		setQualifiedClassName(QUALIFIED_CLASS_NAME);
	}

	/**
	 * Constructs an instance from a {@link JSONObject}
	 * 
	 * @param other
	 */
	public ExternalState(JSONObject other) {
		super(other);
	}

	/**
	 * Returns all state-related values
	 */
	public Map<String, Object> getState() {
		// Only keys carrying STATE_KEY_PREFIX count as state, and the prefix is stripped. A stored
		// key "com.ibm.team.interop.xstate.foo" is returned as "foo", and extensions without the
		// prefix are ignored.
		Map<String, Object> allStateValues = getStateExtensions();
		Map<String, Object> state = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : allStateValues.entrySet()) {
			if (entry.getKey().startsWith(STATE_KEY_PREFIX)) {
				state.put(entry.getKey().substring(STATE_KEY_PREFIX.length()), entry.getValue());
			}
		}
		return state;
	}

	/**
	 * Sets external state values on the external state item. Any existing state
	 * values with the same names as the specified values are overwritten, but
	 * other state values remain unwritten.
	 * 
	 * @param state
	 *            must not be <code>null</code>.
	 */
	public void setState(Map<String, ?> state) {
		if (state == null) {
			throw new IllegalArgumentException("The state argument cannot be null");
		}
		// Merges into the existing state: names not in the given map keep their current values.
		setState(state, false);
	}

	/**
	 * Removes the specified state values. No error is reported for missing
	 * values.
	 * 
	 * @param names
	 *            must not be <code>null</code>.
	 */
	public void removeState(Set<String> names) {
		// Removal reads the current state, drops the names, and writes the rest back with
		// replace=true. Replacing rewrites every extension array, so extensions without the prefix
		// are dropped as well. A null names set throws NullPointerException at the loop.
		Map<String, Object> state = getState();
		for (String name : names) {
			state.remove(name);
		}
		setState(state, true);
	}

	/**
	 * Sets external state values on the external state item. If
	 * <code>replace</code> is <code>true</code> then all state values are
	 * replaced with the new values, otherwise only those values in the
	 * specified map are overwritten.
	 * 
	 * @param state
	 * @param replace
	 */
	private void setState(Map<String, ?> state, boolean replace) {
		Map<String, Object> stateValues = new HashMap<String, Object>();
		for (Map.Entry<String, ?> entry : state.entrySet()) {
			// Adding the prefix keeps state values apart from other extensions on the item, so
			// "foo" is stored as "com.ibm.team.interop.xstate.foo".
			stateValues.put(STATE_KEY_PREFIX + entry.getKey(), entry.getValue());
		}
		setStateExtensions(stateValues, replace);
	}

	/**
	 * The external state item type
	 */
	static final String EXTERNALSTATE_ITEM_TYPE = "com.ibm.team.interop.ExternalState"; //$NON-NLS-1$

	/**
	 * The qualified class name of the ExternalState class
	 */
	static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:ExternalState"; //$NON-NLS-1$

	private static final String STATE_KEY_PREFIX = "com.ibm.team.interop.xstate."; //$NON-NLS-1$

	private static final long serialVersionUID = -8877962013216580617L;
}
