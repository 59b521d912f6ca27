/*
 * Tracks snapshot providers contributed to the snapshotProvider extension point of the debug
 * plug-in and serves them as a map keyed by prefix. Adding an extension starts its service
 * descriptor, and the descriptor is kept only if that start succeeds. Removing an extension drops
 * the descriptor and stops its service. Either event clears the cached map, and
 * getSnapshotProviders rebuilds it from the remaining descriptors on its next call.
 */
package com.ibm.team.repository.debug.snapshot;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.JazzLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;

public class SnapshotProviderRegistry
        extends ExtensionRegistryReader<ISnapshotProviderDescriptor> {
    private static final String PLUGIN_ID = "com.ibm.team.repository.debug";
    private static final String MIGRATION_EXTENSION_POINT = "snapshotProvider";

    public static final SnapshotProviderRegistry INSTANCE;
    static {
        INSTANCE = new SnapshotProviderRegistry();
    }

    private final JazzLog log;
    private List<ISnapshotProviderDescriptor> descriptors; 
    private Map<String, ISnapshotProvider> instances;

    public SnapshotProviderRegistry() {
        super(PLUGIN_ID, MIGRATION_EXTENSION_POINT);
        log = JazzLog.getLog(SnapshotProviderRegistry.class);
        descriptors = new LinkedList<ISnapshotProviderDescriptor>();
    }

    @Override
    protected ISnapshotProviderDescriptor handleExtensionAdded(IConfigurationElement element) {
        ISnapshotProviderDescriptor d = new SnapshotProviderDescriptor(element);
        IExtensionServiceElementDescriptor<ISnapshotProvider> esed = d.getExtensionServiceElementDescriptor();
        try {
            esed.start();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            // A provider that fails to start is logged and never added to descriptors.
            return null;
        } 
        descriptors.add(d);
        // Clears the cache so that the next lookup includes the new provider.
        instances = null;
        return d;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
            ISnapshotProviderDescriptor descriptor) throws Exception {
        IExtensionServiceElementDescriptor<ISnapshotProvider> esed = descriptor.getExtensionServiceElementDescriptor();
        // The descriptor is dropped before stopping is tried, so it leaves the registry even if
        // stop fails; that failure is only logged.
        descriptors.remove(descriptor);
        try {
            esed.stop();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        instances = null;
    }
    
    public Map<String,ISnapshotProvider> getSnapshotProviders() throws TeamServiceRegistryException {
    	if (instances == null) {
            synchronized(this) {
                // TreeMap keeps providers sorted by prefix. If two providers share a prefix, the
                // one whose descriptor comes later in the list replaces the earlier one.
                Map<String,ISnapshotProvider> m = new TreeMap<String, ISnapshotProvider>();
                for (ISnapshotProviderDescriptor d: descriptors) {
                	ISnapshotProvider w = d.getExtensionServiceElementDescriptor().getImplementation();
                        m.put(w.getPrefix(),w);
                }
                instances = m;
            }
        }
        return instances;
    }
}
