/*
 * Loads the contributions to the system extension point once, on the first call to
 * getContributions, and returns them in registry order.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class SystemsRegistry {

	private boolean initialized;
	private List<IConfigurationElement> contributions = new ArrayList<IConfigurationElement>();

	
	public static final SystemsRegistry singleton = new SystemsRegistry();

	
	/**
	 * Sets the flag before reading, so later calls return the cached list without going back to
	 * the registry.
	 */
	private void initialize() {
		initialized = true;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] conf = reg.getConfigurationElementsFor("com.ibm.team.enterprise.ref.integrity.system"); //$NON-NLS-1$
		for (int i = 0; i < conf.length; ++i) {
			IConfigurationElement currentConf = conf[i];
			contributions.add(currentConf);
		}
	}

	/**
	 * Returns the cached list itself; an empty list means no contributions were found.
	 */
	public List<IConfigurationElement> getContributions() {
		if (!initialized) {
			initialize();
		}
		return contributions;
	}
}
