package com.ibm.team.integration.lqe.lib.kvstoreutils;

import java.util.LinkedHashMap;

/**
 * A key of a stored item, in the form {@link StorageKeyFactory} gives: its type and its named
 * parameters, in a fixed order. "%" as a parameter's value gives a pattern that matches the keys
 * of any value there. Two keys are equal when they are of the same class and their parameters are
 * equal.
 */
public abstract class AbstractStorageKey {

	private final String type;

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * @param type the type of the key
	 * @param names the names of the parameters, in their order in the key
	 * @param values the values of the parameters, none of them null
	 */
	protected AbstractStorageKey(String type, String[] names, String[] values) {
		this(type, names, values, false);
	}

	/**
	 * @param type the type of the key
	 * @param names the names of the parameters, in their order in the key
	 * @param values the values of the parameters
	 * @param missingAllowed whether a value may be null: so it is for a key read from a stored key
	 *            that lacks a parameter, whose getter then answers null
	 */
	protected AbstractStorageKey(String type, String[] names, String[] values, boolean missingAllowed) {
		if (names.length != values.length) {
			throw new IllegalArgumentException("names and values differ in length"); //$NON-NLS-1$
		}
		for (int i = 0; i < names.length; i++) {
			if (values[i] == null && !missingAllowed) {
				throw new IllegalArgumentException(names[i] + " must not be null"); //$NON-NLS-1$
			}
			params.put(names[i], values[i]);
		}
		this.type = type;
	}

	/**
	 * @return the value of the named parameter
	 */
	protected String getParam(String name) {
		return params.get(name);
	}

	/**
	 * @return the storage form of the key
	 */
	@Override
	public String toString() {
		return StorageKeyFactory.createStorageKey(type, new LinkedHashMap<String, String>(params));
	}

	@Override
	public int hashCode() {
		return params.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return params.equals(((AbstractStorageKey) obj).params);
	}
}
