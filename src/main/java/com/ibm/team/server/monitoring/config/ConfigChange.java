package com.ibm.team.server.monitoring.config;

/**
 * One change of a configuration property, as handed to the IConfigurationListeners. The values
 * are kept as strings; the Boolean and Long forms are parsed from them, and are null where the
 * string is null (or, for Long, not a whole number).
 */
public class ConfigChange implements IConfigChange {

	private final String propertyName;
	private final String oldValue;
	private final String newValue;

	public ConfigChange(String propertyName, String oldValue, String newValue) {
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public String getOldValue() {
		return oldValue;
	}

	@Override
	public Boolean getOldBooleanValue() {
		return toBoolean(oldValue);
	}

	@Override
	public Long getOldLongValue() {
		return toLong(oldValue);
	}

	@Override
	public String getNewValue() {
		return newValue;
	}

	@Override
	public Boolean getNewBooleanValue() {
		return toBoolean(newValue);
	}

	@Override
	public Long getNewLongValue() {
		return toLong(newValue);
	}

	private static Boolean toBoolean(String value) {
		if (value == null) {
			return null;
		}
		return Boolean.valueOf(value.trim());
	}

	private static Long toLong(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return propertyName + ": " + oldValue + " -> " + newValue; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
