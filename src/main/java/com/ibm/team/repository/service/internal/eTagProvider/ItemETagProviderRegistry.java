/*
 * Keeps a single shared map from component id to eTag provider descriptor. Entries are added and
 * removed as extensions of this plug-in's itemETagProvider point come and go. Every lookup and
 * update synchronizes on the map.
 */
package com.ibm.team.repository.service.internal.eTagProvider;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.IItemETagProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class ItemETagProviderRegistry extends ExtensionRegistryReader <IItemETagProviderDescriptor> {

	private static final String EXTENSION_POINT_ID = "itemETagProvider"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	/**
	 * A second extension with the same component id replaces the earlier entry.
	 */
	private Map<String, IItemETagProviderDescriptor> descriptorMap = new HashMap<String, IItemETagProviderDescriptor>(3);
	
	public static final ItemETagProviderRegistry INSTANCE = new ItemETagProviderRegistry();

	private ItemETagProviderRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}
	
    protected void initialize() {
        super.initialize();
    }

	/**
	 * Returns null when no descriptor is registered for the id or when its provider could not be
	 * created. Provider creation runs while the map lock is held.
	 */
	public IItemETagProvider getETagProviderFor(String componentId) {
		synchronized(descriptorMap) {
			IItemETagProviderDescriptor descriptor = descriptorMap.get(componentId);
			if (descriptor != null)
				return descriptor.getETagProvider();
			return null;
		}
	}

	@Override
    protected IItemETagProviderDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
        IItemETagProviderDescriptor descriptor = new ItemETagProviderDescriptor(element);
        String componentId = descriptor.getComponentId();

        // The service starts before the descriptor is inserted, so if starting throws, the map is
        // left unchanged and lookups never reach an unstarted service.
        descriptor.startExtensionService();
        
        synchronized(descriptorMap) {
            descriptorMap.put(componentId, descriptor);
        }

        return descriptor;
    }
	
    protected void handleExtensionRemoved(IConfigurationElement element, IItemETagProviderDescriptor descriptor) throws Exception {
        String componentId = descriptor.getComponentId();

        // The descriptor is removed from the map before its service stops, so lookups stop finding
        // the provider before the service goes down.
        synchronized(descriptorMap) {
            descriptorMap.remove(componentId);
        }
        
        descriptor.stopExtensionService();
    }

}
