/*
 * Keeps a map from each location-resolver descriptor's id attribute to that descriptor, filled and
 * emptied as the base reader reports extensions added or removed for the configured plug-in and
 * extension point. When an extension is added, the registry builds a descriptor, rejects a
 * duplicate id, stores the descriptor and then starts its service element. When an extension is
 * removed, it drops the entry and stops the element only if an entry was actually removed. Lookups
 * return the implementation for a key, or null. The map is guarded by synchronizing on the map
 * object itself, so lookups can run alongside the add and remove handlers.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class LocationResolverRegistry extends ExtensionRegistryReader<ILocationResolverDescriptor> {

    private static final String EXTENSION_POINT_ID = "locationResolver"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(LocationResolverRegistry.class);

    /**
     * The single shared registry; the constructor is private, and LocationService starts it on
     * activate and stops it on deactivate.
     */
    public final static LocationResolverRegistry INSTANCE = new LocationResolverRegistry();

    /**
     * Shared between lookups and the extension handlers; every access below locks on this map
     * instance.
     */
    private Map<String, ILocationResolverDescriptor> extensionIdMap;

    private LocationResolverRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
        setExtensionIdMap(new HashMap<String, ILocationResolverDescriptor>(17));
    }

    private Map<String, ILocationResolverDescriptor> getExtensionIdMap() {
        return extensionIdMap;
    }

    /**
     * @param namespaceUri
     * @return The ILocationResolver for the given namespaceUri, or null if namespaceUri is not
     *         known to the registry.
     */
    public ILocationResolver getLocationResolver(String namespaceUri) {
        if (namespaceUri == null) {
            throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
        }
        Map<String, ILocationResolverDescriptor> map = getExtensionIdMap();
        ILocationResolverDescriptor descriptor = null;
        // The lock covers only the map read; fetching the implementation happens outside it, so a
        // concurrent removal may stop a descriptor that was just read.
        synchronized (map) {
            descriptor = map.get(namespaceUri);
        }
        // The argument is compared against descriptors' id attributes, because those are the map
        // keys set in handleExtensionAdded.
        if (descriptor == null) {
            return null;
        }
        IExtensionServiceElementDescriptor<ILocationResolver> locationResolverDescriptor = descriptor
                .getExtensionServiceElementDescriptor();
        ILocationResolver locationResolver = null;
        try {
            // A failure to obtain the implementation is only logged, and null is returned, so
            // callers see the same result as for an unknown key.
            locationResolver = locationResolverDescriptor.getImplementation();
        } catch (TeamServiceRegistryException exception) {
            LOGGER.error(exception);
        }
        return locationResolver;
    }

    @Override
    protected ILocationResolverDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
        ILocationResolverDescriptor descriptor = null;
        try {
            descriptor = new LocationResolverDescriptor(element);
        } catch (IllegalArgumentException exception) {
            String message = exception.getMessage();
            String error = NLS.bind(Messages.getServerString("LocationResolverRegistry.IllegalExtensionDetected"), //$NON-NLS-1$
                    new Object[] { message });
            throw new IllegalArgumentException(error);
        }

        Map<String, ILocationResolverDescriptor> extensionIdMap = getExtensionIdMap();
        String id = descriptor.getIdAttribute();
        // The containsKey check and the put share one synchronized block, so two concurrent
        // additions with the same id cannot both be registered; the second one throws.
        synchronized (extensionIdMap) {
            boolean exists = extensionIdMap.containsKey(id);
            if (exists == true) {
                String error = NLS.bind(Messages.getServerString("LocationResolverRegistry.DuplicateExtensionDetected"), //$NON-NLS-1$
                        new Object[] { id });
                throw new IllegalArgumentException(error);
            }
            extensionIdMap.put(id, descriptor);
        }

        IExtensionServiceElementDescriptor<ILocationResolver> locationResolverDescriptor = descriptor
                .getExtensionServiceElementDescriptor();
        try {
            // Start runs only after the descriptor is in the map, so a lookup may find it before
            // start has finished.
            locationResolverDescriptor.start();
        } catch (Exception exception) {
            throw exception;
        }
        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, ILocationResolverDescriptor descriptor) throws Exception {
        Map<String, ILocationResolverDescriptor> extensionIdMap = getExtensionIdMap();
        String id = descriptor.getIdAttribute();
        synchronized (extensionIdMap) {
            // Stop is called only when this id had an entry; if nothing was removed, the method
            // returns without touching the service element.
            Object value = extensionIdMap.remove(id);
            if (value == null) {
                return;
            }
        }

        IExtensionServiceElementDescriptor<ILocationResolver> locationResolverDescriptor = descriptor
                .getExtensionServiceElementDescriptor();
        try {
            locationResolverDescriptor.stop();
        } catch (Exception exception) {
            throw exception;
        }
    }

    private void setExtensionIdMap(HashMap<String, ILocationResolverDescriptor> extensionIdMap) {
        this.extensionIdMap = extensionIdMap;
    }
}
