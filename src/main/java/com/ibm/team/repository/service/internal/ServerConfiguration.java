/*
 * Holds server configuration as a two-level map from component id to property name to value,
 * shared through one static instance. Callers merge properties into a component's map with
 * addConfiguration and read them back through typed getters that cast the stored object. Every
 * read and write synchronizes on one private lock object. Looking up a component creates an empty
 * map for it on first access, so even reads can add entries.
 */
package com.ibm.team.repository.service.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for providing information about the server configuration.
 */
public class ServerConfiguration {

	/**
	 * The only instance, since the constructor is private.
	 */
	public static final ServerConfiguration INSTANCE = new ServerConfiguration();

	private Object lock;
	/**
	 * Outer key is a component id; inner maps are created lazily by get(componentId).
	 */
	private Map<String, Map<String, Object>> configuration;

	private ServerConfiguration() {
		setLock(new Object());
		setConfiguration(createConfiguration());
	}

	public void addConfiguration(String componentId, Map<String, Object> config) {
		checkComponentIdIsNotNull(componentId);

		if (config == null) {
			throw new IllegalArgumentException("config must not be null");
		}

		final Object lockObject = getLock();
		synchronized (lockObject) {
			final Map<String, Object> map = get(componentId);
			// putAll merges rather than replaces: keys already present for the component take the
			// new values, and other keys stay.
			map.putAll(config);
		}
	}

	private void checkComponentIdIsNotNull(String componentId) {
		if (componentId == null) {
			throw new IllegalArgumentException("componentId must not be null");
		}
	}

	private void checkPropertyNameIsNotNull(String propertyName) {
		if (propertyName == null) {
			throw new IllegalArgumentException("propertyName must not be null");
		}
	}

	private Map<String, Map<String, Object>> createConfiguration() {
		final int size = estimateHashedCollectionSize(75);
		final Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>(size);
		return map;
	}

	protected final int estimateHashedCollectionSize(int capacity) {
		if (capacity <= 0) {
			return 0;
		}

		// Scales by 4/3 to allow for HashMap's 0.75 load factor, plus one for integer-division
		// rounding: 75*4=300, 300/3=100, +1 gives 101, which HashMap rounds up to 128 buckets
		// holding 96 entries, so 75 fit without a resize.
		final int size = ((capacity * 4) / 3) + 1;
		return size;
	}

	/**
	 * Returns ref to Map (which is never nullable).
	 */
	private Map<String, Object> get(String componentId) {
		checkComponentIdIsNotNull(componentId);

		final Object lockObject = getLock();
		synchronized (lockObject) {
			final Map<String, Map<String, Object>> configuration = getConfiguration();

			Map<String, Object> result = configuration.get(componentId);
			// An unseen component id gets an empty map stored under it, which is why this never
			// returns null.
			if (result == null) {
				final int size = estimateHashedCollectionSize(75);
				result = new HashMap<String, Object>(size);
				configuration.put(componentId, result);
			}

			return result;
		}
	}

	private Object /* nullable */get(String componentId, String propertyName) {
		checkPropertyNameIsNotNull(propertyName);

		final Object lockObject = getLock();
		synchronized (lockObject) {
			// Taking the same lock again inside get(componentId) is allowed because Java monitors
			// are reentrant.
			final Map<String, Object> map = get(componentId);
			final Object result = map.get(propertyName);
			return result;
		}
	}

	public Boolean /* nullable */getBooleanConfigProperty(String componentId, String propertyName) {
		final Object object = get(componentId, propertyName);
		// A value stored under this name with another type throws ClassCastException here; a
		// missing name yields null.
		final Boolean value = (Boolean) object;
		return value;
	}

	private Map<String, Map<String, Object>> getConfiguration() {
		return this.configuration;
	}

	public Integer /* nullable */getIntegerConfigProperty(String componentId, String propertyName) {
		final Object object = get(componentId, propertyName);
		final Integer value = (Integer) object;
		return value;
	}

	private Object getLock() {
		return this.lock;
	}

	public Long /* nullable */getLongConfigProperty(String componentId, String propertyName) {
		final Object object = get(componentId, propertyName);
		final Long value = (Long) object;
		return value;
	}

	public String /* nullable */getStringConfigProperty(String componentId, String propertyName) {
		final Object object = get(componentId, propertyName);
		final String value = (String) object;
		return value;
	}

	private void setConfiguration(Map<String, Map<String, Object>> configuration) {
		this.configuration = configuration;
	}

	private void setLock(Object lock) {
		this.lock = lock;
	}
}
