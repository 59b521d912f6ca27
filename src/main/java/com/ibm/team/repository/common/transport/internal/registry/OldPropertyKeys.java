package com.ibm.team.repository.common.transport.internal.registry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Used to map old property keys to new property keys
 *
 */
class OldPropertyKeys {

	/**
	 * Maps a qualified property name to the set of qualified old keys it replaces. It is filled
	 * once, while the class initializes.
	 */
	private static final Map<String, Set<String>> OLD_PROPERTY_KEY_MAP = new HashMap<String, Set<String>>(101);
	static {
		initialize();
	}
	
	/**
	 * Adds an entry to this map from qualified property name to qualified old key name.
	 * @param component the identifier of the component that owns the property
	 * @param property the property (without component qualification)
	 * @param oldKey the old property key of the property (without component qualification)
	 * @throws IllegalArgumentException if the old key and property are the same
	 */
	private static void addKey(String component, String property, String oldKey) {
		// A property listed as its own old key is rejected. Here that fails class initialization.
		if (property.equals(oldKey)) throw new IllegalArgumentException(
				String.format("The property and old key are equal. Property: %s", property));
		String qualifiedKey = getFullPropertyName(component, property);
		Set<String> oldKeys = OLD_PROPERTY_KEY_MAP.get(qualifiedKey);
		if (oldKeys == null) {
			oldKeys = new HashSet<String>(2);
			OLD_PROPERTY_KEY_MAP.put(qualifiedKey, oldKeys);
		}
		// The old key gets the same component prefix as the property.
		oldKeys.add(getFullPropertyName(component, oldKey));
	}
	
	/**
	 * Returns the old keys for the given qualified name
	 * @param key qualified property name
	 */
	public static synchronized Set<String> get(String key) {
		if (key == null)
			throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
		// Returns null when the property has no old keys.
		Set<String> oldKeys = OLD_PROPERTY_KEY_MAP.get(key);
		return oldKeys;
	}
	
	/*
	 * Adds the current list of keys to the map
	 */
	private static void initialize() {
		//url.aliases had this key
		addKey("com.ibm.team.repository", "url.aliases", "hostname.aliases"); //$NON-NLS-1$
		
		//default.licenseid.list had this key
		addKey("com.ibm.team.repository", "default.licenseid.list", "default.licenseid"); //$NON-NLS-1$
		//RLSLicenseService.tokenLicensePath had these keys
		addKey("com.ibm.team.repository", "RLSLicenseService.tokenLicensePath", "RLSTokenService.tokenLicensePath"); //$NON-NLS-1$
		addKey("com.ibm.team.repository", "RLSLicenseService.leaseLength", "RLSTokenService.leaseLength"); //$NON-NLS-1$

		
	}
	
	/*
	 * Returns the full qualified name
	 */
	private static String getFullPropertyName(String component, String property) {
		// For example, "com.ibm.team.repository" and "url.aliases" give
		// "com.ibm.team.repository.url.aliases". A null component becomes "null".
		return new StringBuilder(String.valueOf(component)).append('.').append(property).toString();
	}
}
