/*
 * Process-wide singleton that keeps a list of configuration listeners and passes each change to
 * every listener in the order they registered.
 */
package com.ibm.team.server.monitoring.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigurationEventDispatcher {

	
	public static final ConfigurationEventDispatcher INSTANCE = new ConfigurationEventDispatcher();
	private List<IConfigurationListener> configListeners = new ArrayList<IConfigurationListener>();
	
	private ConfigurationEventDispatcher() {}
	
	public void addConfigurationListener(IConfigurationListener listener) {
		// contains compares with equals, so a listener that is equal to one already registered is
		// not added again.
		if(!configListeners.contains(listener))
			configListeners.add(listener);
	}
	
	public void removeConfigurationListener(IConfigurationListener listener) {
		configListeners.remove(listener);
	}
	
	/**
	 * Exceptions are not caught here, so a listener that throws stops delivery to every listener
	 * registered after it.
	 */
	public void fireConfigChanged(IConfigChange change) {
		Iterator<IConfigurationListener> configListenerit = configListeners.iterator();
		while(configListenerit.hasNext()){
			IConfigurationListener listener = configListenerit.next();
			listener.configurationChanged(change);
		}
	}
}
