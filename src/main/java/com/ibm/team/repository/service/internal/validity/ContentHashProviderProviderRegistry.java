/*
 * Keeps one shared index from component id to the descriptor of the contentHashProvider extension
 * registered for it, updates it as extensions are added or removed, and hands out provider
 * instances on lookup. All map access except the emptiness check is synchronized on the map
 * itself.
 */
package com.ibm.team.repository.service.internal.validity;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.validity.IContentHashProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class ContentHashProviderProviderRegistry extends ExtensionRegistryReader<IContentHashProviderDescriptor> {

	private static final String EXTENSION_POINT_ID = "contentHashProvider";
	private static final String PLUGIN_ID = "com.ibm.team.repository.service";

	// Maps componentIDs to descriptors that provide the IContentHashProvider 
	//    for that componentID
	private Map<String, IContentHashProviderDescriptor> descriptorMap;

	/**
	 * This is the only instance, since the constructor is private.
	 */
	public final static ContentHashProviderProviderRegistry INSTANCE = 
			new ContentHashProviderProviderRegistry();

	private ContentHashProviderProviderRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
		this.descriptorMap = new HashMap<String, IContentHashProviderDescriptor>(3);
	}

	@Override
	protected void initialize() {
		super.initialize();
	}

	/**
	 * Returns null both when no descriptor is registered for the id and when the registered
	 * descriptor fails to create its provider.
	 */
	public IContentHashProvider getIContentHashProviderProviderFor(String componentId) {
		synchronized (descriptorMap) {
			IContentHashProviderDescriptor descriptor = descriptorMap.get(componentId);
			if (descriptor != null)
				return descriptor.getContentHashProvider();
			else                
				return null;
		}
	}

	public List<IContentHashProvider> getIContentHashProviderProviders() {

		ArrayList<IContentHashProvider> provider = new ArrayList<IContentHashProvider> ();
		// This quick exit is not synchronized; a new empty list comes back when nothing is
		// registered.
		if (descriptorMap.isEmpty())
			return provider;

		synchronized (descriptorMap) {

			// Providers that fail to create are left out, so the list can be shorter than the
			// number of registered extensions.
			for (IContentHashProviderDescriptor descriptor : descriptorMap.values()) {
				if (descriptor != null) {
					IContentHashProvider oneProvider = descriptor.getContentHashProvider();
					if (oneProvider != null)
						provider.add(oneProvider);
				}		
			}
			return provider;
		}
	}


	@Override
	protected IContentHashProviderDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {

		ContentHashProviderDescriptor  descriptor = new ContentHashProviderDescriptor(element);        
		String componentId = descriptor.getComponentId();

		// The service is started before the descriptor is published, so lookups only see started
		// services; a later extension with the same component id replaces the earlier one in the
		// map.
		descriptor.startExtensionService();

		synchronized (descriptorMap) {
			descriptorMap.put(componentId, descriptor);
		}
		return descriptor;
	}


	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IContentHashProviderDescriptor descriptor) throws Exception {
		String componentId = descriptor.getComponentId();

		synchronized (descriptorMap) {
			// The mapping is removed before the service stops, so a lookup made after removal no
			// longer reaches the provider being shut down.
			descriptorMap.remove(componentId);
		}

		descriptor.stopExtensionService();		
	}

}
