/*
 * Callback told of a configuration property change by id, old value and new value.
 */
package com.ibm.team.enterprise.deployment.internal.listeners;

public interface LoadConfigChangeListener {

	void configChange(String propertyId, String oldValue, String newValue);
}
