/*
 * Reads the jfsCacheProvider extension point of com.ibm.team.jrs and turns each contributed
 * element into a CacheProviderDescriptor. When an extension is added, its service descriptor is
 * started and the provider instance it yields is stored under the canonical name of its
 * implementation class. When the extension is removed, the service is stopped and that entry is
 * dropped. CommonCacheService later looks providers up by the class names given in its
 * configuration.
 */
package com.ibm.team.jrs.service.cache.internal;

import com.ibm.team.jrs.service.cache.ICacheProviderService;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for cache provider services.
 * 
 * This handles loading of cache provider implementations into the JRS.
 *
 */
public class CacheProviderRegistry extends ExtensionRegistryReader<ICacheProviderDescriptor> {
    private static final String pluginId = "com.ibm.team.jrs";
    private static final String extensionPointId = "jfsCacheProvider";

    /**
     * Mapping of "implementation class name" ==> implementation instance.
     */
    private Map<String, ICacheProviderService> providerRegistry = null;
    
    /**
     * The map is created here, so a lookup made before any extension is added returns null instead
     * of failing.
     */
    public CacheProviderRegistry() {
        super(pluginId, extensionPointId);
        providerRegistry = new HashMap<String, ICacheProviderService>();
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    public List<ICacheProviderDescriptor> getDescriptors() {
        // Overridden to make public.
        List<ICacheProviderDescriptor> descriptors = super.getDescriptors();
        return descriptors;
    }

    @Override
    protected ICacheProviderDescriptor handleExtensionAdded(IConfigurationElement configElement) throws Exception {
        ICacheProviderDescriptor cacheProviderDescriptor = new CacheProviderDescriptor(configElement);
        IExtensionServiceElementDescriptor<ICacheProviderService> desc = cacheProviderDescriptor.getExtensionServiceElementDescriptor();
        // Starting comes before the implementation is read, so the map only ever receives
        // providers whose descriptor has already been started.
        desc.start();
        
        String implCanonicalName = desc.getImplementationClass().getCanonicalName();
        ICacheProviderService provider = (ICacheProviderService) desc.getImplementation();
        
        // Two extensions with the same implementation class share one key, so the later one
        // replaces the earlier, and removing either of them drops the entry.
        providerRegistry.put(implCanonicalName, provider);
        
        return cacheProviderDescriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement configElement, ICacheProviderDescriptor cacheProviderDescriptor) throws Exception {
        IExtensionServiceElementDescriptor<ICacheProviderService> desc = cacheProviderDescriptor.getExtensionServiceElementDescriptor();
        // The service is stopped first, then the key is rebuilt from the same implementation class
        // that was used when the extension was added.
        desc.stop();
        
        String implCanonicalName = desc.getImplementationClass().getCanonicalName();
        providerRegistry.remove(implCanonicalName);
    }

    /**
     * Get implementation instance for supplied class.
     * 
     * @param name Canonical (class) name of provider implementation.
     * @return Instance corresponding to the canonical name, or null if not present.
     */
    public ICacheProviderService getProviderByImplementationClassName(String name) {
        // An unknown name yields null, which CommonCacheService.activate stores as an absent
        // provider.
        return providerRegistry.get(name);
    }
}
