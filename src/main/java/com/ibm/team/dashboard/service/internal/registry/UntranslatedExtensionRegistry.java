/*
 * Lazily builds one shared extension registry with a client-localizing strategy; the method is
 * synchronized, so concurrent first calls still create only one.
 */
package com.ibm.team.dashboard.service.internal.registry;

import com.ibm.team.repository.service.internal.registry.ClientLocalizingRegistryStrategy;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class UntranslatedExtensionRegistry {

	private static IExtensionRegistry registry;
	
	public static synchronized IExtensionRegistry getInstance() {
		if (registry == null) {
			// The same new Object is the strategy key and the registry's master token; it is never
			// stored, so no other code holds it.
			Object key = new Object();
			registry = RegistryFactory.createRegistry(new ClientLocalizingRegistryStrategy(key), key, null);
		}
		
		return registry;
	}
}
