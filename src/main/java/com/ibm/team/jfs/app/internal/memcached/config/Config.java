package com.ibm.team.jfs.app.internal.memcached.config;

/**
 * The settings of the memcached client, read from the Java system properties of the same names
 * (such as "memcached.key_hash.class" or "memcached.protocol.tcp.so_timeout").
 */
public final class Config {

	private Config() {
	}

	/** @return the setting, or null when it is not set */
	public static String getStringConfigProperty(String name) {
		String value = System.getProperty(name);
		if (value == null) {
			return null;
		}
		value = value.trim();
		return value.length() == 0 ? null : value;
	}

	/**
	 * @return the setting as a number, or null when it is not set
	 * @throws MemcachedConfigException when it is not a whole number
	 */
	public static Integer getIntegerConfigProperty(String name) {
		String value = getStringConfigProperty(name);
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new MemcachedConfigException(name + "=" + value); //$NON-NLS-1$
		}
	}

	/**
	 * @return the setting as a number, or null when it is not set
	 * @throws MemcachedConfigException when it is not a whole number
	 */
	public static Long getLongConfigProperty(String name) {
		String value = getStringConfigProperty(name);
		if (value == null) {
			return null;
		}
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			throw new MemcachedConfigException(name + "=" + value); //$NON-NLS-1$
		}
	}
}
