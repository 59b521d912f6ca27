/*
 * Keeps a singleton table from owner namespace to renderer descriptor, filled from the
 * feedRenderer extension point of the com.ibm.team.repository.service plug-in. Each added
 * extension is parsed into an EventRendererElementDescriptor, stored under its namespace and has
 * its extension service started. Removal deletes the entry and stops the service, and stopping the
 * reader clears the table. rendererByOwner looks up a namespace and returns the renderer
 * implementation, or null where default rendering should apply, and each map access holds the
 * map's own lock.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class EventRendererRegistry extends
        ExtensionRegistryReader<IEventRendererElementDescriptor> {

    private static final String EXTENSION_POINT_ID = "feedRenderer"; //$NON-NLS-1$
    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    /**
     * One shared reader; the private constructor keeps other instances from being created.
     */
    public static final EventRendererRegistry INSTANCE = new EventRendererRegistry();

    /**
     * Created in initialize, so it is null until that step runs; all reads and writes synchronize
     * on this map object.
     */
    private Map<String, IEventRendererElementDescriptor> extensionOwnerMap;

    private EventRendererRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    private void clearExtensionOwnerMap() {
        Map<String, IEventRendererElementDescriptor> map = getExtensionOwnerMap();
        synchronized (map) {
            map.clear();
        }
    }

    private Map<String, IEventRendererElementDescriptor> getExtensionOwnerMap() {
        return extensionOwnerMap;
    }

    protected IEventRendererElementDescriptor handleExtensionAdded(
            IConfigurationElement element) throws Exception {
        IEventRendererElementDescriptor descriptor = new EventRendererElementDescriptor(element);
        String ownerNamespace = descriptor.getOwnerNamespaceAttribute();
        Map<String, IEventRendererElementDescriptor> map = getExtensionOwnerMap();
        synchronized (map) {
            // A second extension with the same owner namespace replaces the earlier entry.
            map.put(ownerNamespace, descriptor);
        }

        IExtensionServiceElementDescriptor<IChangeEventRenderer> extensionServiceElementDescriptor = descriptor
                .getExtensionServiceElementDescriptor();
        // The service is started after the lock is released, so lookups are not held up by the
        // start call.
        extensionServiceElementDescriptor.start();
        return descriptor;
    }

    protected void handleExtensionRemoved(IConfigurationElement element,
            IEventRendererElementDescriptor descriptor) throws Exception {
        Map<String, IEventRendererElementDescriptor> map = getExtensionOwnerMap();

        synchronized (map) {
            String ownerNamespace = descriptor.getOwnerNamespaceAttribute();
            // Removal goes by namespace alone, so it deletes whatever descriptor currently holds
            // that key.
            map.remove(ownerNamespace);
        }
        IExtensionServiceElementDescriptor<IChangeEventRenderer> extensionServiceElementDescriptor = descriptor
                .getExtensionServiceElementDescriptor();
        extensionServiceElementDescriptor.stop();
    }


    protected void handleStopped() {
        clearExtensionOwnerMap();
    }

    protected void initialize() {
        super.initialize();
        // The map's initial capacity is derived from estimateHashedCollectionSize with an estimate
        // of 15 entries.
        setExtensionOwnerMap(new HashMap<String, IEventRendererElementDescriptor>(
                estimateHashedCollectionSize(15)));
    }

    /**
     * Finds the feed renderer for the provided owner namespace value.
     * 
     * @param ownerNamespace
     *            the owner namespace for the renderer. If <code>null</code>, <code>null</code> is returned.
     * @return the renderer, or <code>null</code> to use default rendering.
     */
    public IChangeEventRenderer rendererByOwner(String ownerNamespace) {
        // Three cases return null before any implementation is loaded: a null namespace, no
        // descriptor registered for it, or a descriptor without an extensionService child.
        if (ownerNamespace == null)
            return null;

        IEventRendererElementDescriptor descriptor;
        Map<String, IEventRendererElementDescriptor> map = getExtensionOwnerMap();
        synchronized (map) {
            // Only the lookup runs under the lock; the descriptor is used after the lock is
            // released.
            descriptor = map.get(ownerNamespace);
        }

        if (descriptor == null)
            return null;

        IExtensionServiceElementDescriptor<IChangeEventRenderer> extensionServiceElementDescriptor = descriptor
                .getExtensionServiceElementDescriptor();
        if (extensionServiceElementDescriptor == null)
            return null;

        IChangeEventRenderer changeEventRenderer = null;
        try {
            // If the implementation can't be obtained, the exception is logged rather than thrown,
            // and the result stays null.
            changeEventRenderer = extensionServiceElementDescriptor
                    .getImplementation();
        } catch (TeamServiceRegistryException exception) {
            // Log the failure and return null so that default rendering is used.
            logException(exception);
        }

        return changeEventRenderer;
    }

    private void setExtensionOwnerMap(
            Map<String, IEventRendererElementDescriptor> extensionOwnerMap) {
        this.extensionOwnerMap = extensionOwnerMap;
    }

}
