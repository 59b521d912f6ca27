package com.ibm.team.jfs.app.config;

import java.util.Collection;
import java.util.Map;

/**
 * A change listener that stores the changes as they are given: subclasses implement
 * {@link #configurationChanged(Collection)} and override {@link #prePersistHook(Map, Collection)}
 * only when they replace changes.
 */
public abstract class AbstractConfigurationPropertyChangeListener implements IConfigurationPropertyChangeListener {

	public Collection<IConfigurationPropertyChange> prePersistHook(Map<String, String> currentValues, Collection<IConfigurationPropertyChange> changes) throws ConfigurationPropertyException {
		return changes;
	}
}
