package com.ibm.team.jfs.app.config;

import java.util.Map;

/**
 * Makes the changes to the configuration properties.
 */
public final class ConfigurationPropertyChangeFactory {

	private ConfigurationPropertyChangeFactory() {
		// static methods only
	}

	/**
	 * @return a change that adds a property that is not set yet
	 */
	public static IConfigurationPropertyChange createPropertyAddition(String key, String value) {
		return new PropertyChange(key) {
			public void applyChange(Map<String, String> properties) throws ConfigurationOutOfSyncException {
				if (properties.containsKey(key)) {
					throw new ConfigurationOutOfSyncException("The property \"" + key + "\" to add is already set."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				properties.put(key, value);
			}
		};
	}

	/**
	 * @return a change that removes a property that is set
	 */
	public static IConfigurationPropertyChange createPropertyRemoval(String key) {
		return new PropertyChange(key) {
			public void applyChange(Map<String, String> properties) throws ConfigurationOutOfSyncException {
				if (!properties.containsKey(key)) {
					throw new ConfigurationOutOfSyncException("The property \"" + key + "\" to remove is not set."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				properties.remove(key);
			}
		};
	}

	/**
	 * @return a change that sets a property to the value, whether it is set or not
	 */
	public static IConfigurationPropertyChange createPropertyReplacement(String key, String value) {
		return new PropertyChange(key) {
			public void applyChange(Map<String, String> properties) {
				properties.put(key, value);
			}
		};
	}

	/**
	 * @return a change that sets a property from the old value to the new one; it is out of sync
	 *     when the property does not have the old value
	 */
	public static IConfigurationPropertyChange createPropertyUpdate(String key, String oldValue, String newValue) {
		return new PropertyChange(key) {
			public void applyChange(Map<String, String> properties) throws ConfigurationOutOfSyncException {
				String current = properties.get(key);
				if (!properties.containsKey(key) || (current == null ? oldValue != null : !current.equals(oldValue))) {
					throw new ConfigurationOutOfSyncException("The property \"" + key + "\" to update no longer has the value it was read with."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				properties.put(key, newValue);
			}
		};
	}

	private static abstract class PropertyChange implements IConfigurationPropertyChange {

		final String key;

		PropertyChange(String key) {
			if (key == null) {
				throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
			}
			this.key = key;
		}

		public boolean affectsKey(String otherKey) {
			return key.equals(otherKey);
		}
	}
}
