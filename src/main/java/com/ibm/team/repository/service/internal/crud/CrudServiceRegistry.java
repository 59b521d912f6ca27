package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.ICrudService;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Singleton registry of crudService extensions keyed by componentId. Every access to the map
 * synchronizes on the map itself.
 */
public class CrudServiceRegistry extends
        ExtensionRegistryReader<ICrudServiceDescriptor>
{
    private final static String EXTENSION_POINT_ID = "crudService";

    private final static String PLUGIN_ID = "com.ibm.team.repository.service";

    public final static CrudServiceRegistry INSTANCE = new CrudServiceRegistry();

    /**
     * Used when an id is not specified.
     */
    private static final String DEFAULT_CRUDSERVICE_ID = "default";

    // map id to descriptor
    private HashMap<String, ICrudServiceDescriptor> _descriptorMap;

    /**
     * Construct the registry. This should only be called from the single static
     * instance.
     * 
     * 
     */
    private CrudServiceRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * 
     * @param componentId
     *            - cannot be null
     * @return an <code>ICrudService</code> or <code>null</code>
     */
    public ICrudService getCrudServiceByComponent(String componentId) {
        if (componentId == null)
            throw new IllegalArgumentException("componentId must not be null");
        if (0 == componentId.length()) {
            return null;
        }
        ICrudServiceDescriptor descriptor;
        synchronized (_descriptorMap) {
            descriptor = _descriptorMap.get(componentId);
        }
        if (descriptor == null) {
            return null;
        }
        ICrudService service = serviceForDescriptor(descriptor);
        return service;
    }

    /**
     * A registry exception is logged and gives a null result instead of propagating.
     */
    private ICrudService serviceForDescriptor(ICrudServiceDescriptor descriptor) {
        ICrudService service = null;
        try {
            IExtensionServiceElementDescriptor<ICrudService> extensionServiceElementDescriptor = descriptor
                    .getExtensionServiceElementDescriptor();

            service = (ICrudService) extensionServiceElementDescriptor
                    .getImplementation();

        } catch (TeamServiceRegistryException exception) {
            logException(exception);
        }
        return service;
    }

    /**
     * Implementation invokes uriPrefixDescriptor.matchesUri() for the set of
     * crudService components currently registered. An exact match is not
     * guaranteed and this method could return arbitrarily among the set of
     * services which match.
     * 
     * @param relativeUri
     * @return
     */
    public ICrudService getCrudServiceByUri(String relativeUri) {
        // URIs must be relative: a leading '/' throws, and an empty URI returns null.
        if (relativeUri == null)
            throw new IllegalArgumentException("relativeUri must not be null");
        if (0 == relativeUri.length()) {
            return null;
        }
        if (relativeUri.charAt(0) == '/') {
            throw new IllegalArgumentException(
                    "relativeUri must not not start with '/'");
        }
        ICrudService retVal = null;

        synchronized (_descriptorMap) {
            // The first match in HashMap order wins, and the service is resolved while the map
            // lock is still held.
            for (ICrudServiceDescriptor desc : _descriptorMap.values()) {
                if (desc.handlesUri(relativeUri)) {
                    retVal = serviceForDescriptor(desc);
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Implementation returns the default crudService: searches for the crud
     * service component with id = "default" from the set of currently
     * registered crudService components.
     * 
     * @return an <code>ICrudService</code>; never <code>null</code>
     * @throws IllegalStateException
     *             if no component for default is registered.
     */
    public ICrudService getDefaultCrudService() {
        ICrudService crudService = getCrudServiceByComponent(DEFAULT_CRUDSERVICE_ID);
        if (crudService == null) {
            throw new IllegalStateException(
                    "No default crud service registered");
        } else {
            return crudService;
        }
    }

    /**
     * The extension service is started before the descriptor is put in the map, so lookups never
     * see an unstarted service. A later extension with the same componentId replaces the earlier
     * one.
     */
    @Override
    protected ICrudServiceDescriptor handleExtensionAdded(
            IConfigurationElement element) throws TeamServiceRegistryException {
        ICrudServiceDescriptor descriptor = new CrudServiceDescriptor(element);
        IExtensionServiceElementDescriptor<ICrudService> extensionServiceElementDescriptor = descriptor
                .getExtensionServiceElementDescriptor();
        // we are creating the service ...
        extensionServiceElementDescriptor.start();
        String componentId = descriptor.getComponentIdAttribute();
        synchronized (_descriptorMap) {
            _descriptorMap.put(componentId, descriptor);
        }
        return descriptor;
    }

    /**
     * The descriptor leaves the map before its service is stopped, so lookups stop finding it
     * first.
     */
    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
            ICrudServiceDescriptor descriptor) throws Exception {
        // we are removing the service
        String componentId = descriptor.getComponentIdAttribute();
        synchronized (_descriptorMap) {
            _descriptorMap.remove(componentId);
        }

        IExtensionServiceElementDescriptor<ICrudService> extensionServiceElementDescriptor = descriptor
                .getExtensionServiceElementDescriptor();

        extensionServiceElementDescriptor.stop();
    }

    /**
     * The map is created here, and every lookup and callback above needs it to exist.
     */
    @Override
    protected void initialize() {
        super.initialize();

        int size = estimateHashedCollectionSize(10);
        _descriptorMap = new HashMap<String, ICrudServiceDescriptor>(size);
    }

}
