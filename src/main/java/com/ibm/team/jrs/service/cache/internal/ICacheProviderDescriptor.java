package com.ibm.team.jrs.service.cache.internal;

import com.ibm.team.jrs.service.cache.ICacheProviderService;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

public interface ICacheProviderDescriptor {

    static final String PLUGIN_ID = "com.ibm.team.jrs"; //$NON-NLS-1$
    /**
     * The element name CacheProviderDescriptor passes to its superclass; declarations must use
     * <cacheProvider>.
     */
    static final String ELEMENT = "cacheProvider"; //$NON-NLS-1$

    /**
     * Get the element descriptor for the ICacheProviderService implementation.
     * 
     * @return element descriptor
     */
    IExtensionServiceElementDescriptor<ICacheProviderService> getExtensionServiceElementDescriptor();
}
