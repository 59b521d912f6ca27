/*
 * Tracks sample artifacts resolvers contributed through this plugin's sampleArtifactsResolver
 * extension point and hands them out in bundle dependency order. The extension callbacks keep
 * fElementMap, which is keyed by contributing plugin id, in step with added and removed
 * extensions. Each descriptor is started as it enters its plugin's set and stopped as it leaves.
 * getSampleArtifactsResolvers starts the reader, sorts the contributing bundles through the OSGi
 * state helper and collects the implementation of each stored descriptor of those bundles. All
 * access to fElementMap after it is created is synchronized on the registry instance.
 */
package com.ibm.team.lpa.sample.sdk.service.internal.registry;

import com.ibm.team.lpa.sample.sdk.service.ISampleArtifactsResolver;
import com.ibm.team.lpa.sample.sdk.service.internal.SampleServicePlugin;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.State;

/**
 * Registry to manage the sample artifact resolvers contributed through extensions
 */
public class SampleArtifactsResolverRegistry extends ExtensionRegistryReader<ExtensionServiceElementDescriptor<ISampleArtifactsResolver>> {

    private static final String SAMPLE_ARTIFACTS_RESOLVER_EXTENSION_POINT_ID = "sampleArtifactsResolver"; //$NON-NLS-1$

    public static final SampleArtifactsResolverRegistry INSTANCE = new SampleArtifactsResolverRegistry();

    /**
     * Maps a contributing plugin's namespace id to the descriptors it contributed. A plugin keeps
     * its entry, possibly as an empty set, after its descriptors are removed.
     */
    private Map<String, Set<ExtensionServiceElementDescriptor<ISampleArtifactsResolver>>> fElementMap;

    public SampleArtifactsResolverRegistry() {
        super(SampleServicePlugin.getPluginId(), SAMPLE_ARTIFACTS_RESOLVER_EXTENSION_POINT_ID);
    }

    @Override
    protected void initialize() {
        // The map is created before super.initialize() so that it already exists if that call
        // reports extensions to handleExtensionAdded.
        fElementMap = new HashMap<String, Set<ExtensionServiceElementDescriptor<ISampleArtifactsResolver>>>();
        super.initialize();
    }

    @Override
    protected ExtensionServiceElementDescriptor<ISampleArtifactsResolver> handleExtensionAdded(final IConfigurationElement element) throws TeamServiceRegistryException {
        synchronized (this) {
            String pluginId = element.getNamespaceIdentifier();
            Set<ExtensionServiceElementDescriptor<ISampleArtifactsResolver>> pluginExtensions = fElementMap.get(pluginId);
            if (pluginExtensions == null) {
                pluginExtensions = new HashSet<ExtensionServiceElementDescriptor<ISampleArtifactsResolver>>();
                fElementMap.put(pluginId, pluginExtensions);
            }

            // Only the first extensionService child becomes a descriptor. An element without one
            // returns null, yet the plugin entry created above stays in the map.
            IConfigurationElement[] children = element.getChildren("extensionService"); //$NON-NLS-1$
            if (children.length > 0) {
                ExtensionServiceElementDescriptor<ISampleArtifactsResolver> descriptor = new ExtensionServiceElementDescriptor<ISampleArtifactsResolver>(children[0],
                    ISampleArtifactsResolver.class) {
                    // Equality and hash are delegated to the captured configuration element rather
                    // than to the descriptor's own fields, and the HashSet below relies on them.
                    @Override
                    public boolean equals(Object obj) {
                        return element.equals(obj);
                    }

                    @Override
                    public int hashCode() {
                        return element.hashCode();
                    }
                };
                // start runs only when add reports a new entry, but the descriptor is returned
                // either way.
                if (pluginExtensions.add(descriptor)) {
                    descriptor.start();
                }
                return descriptor;
            }
        }
        return null;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, ExtensionServiceElementDescriptor<ISampleArtifactsResolver> descriptor) throws Exception {
        synchronized (this) {
            String pluginId = element.getNamespaceIdentifier();
            Set<ExtensionServiceElementDescriptor<ISampleArtifactsResolver>> pluginExtensions = fElementMap.get(pluginId);
            if (pluginExtensions != null) {
                // only stop descriptors that were installed to the registry
                if (pluginExtensions.remove(descriptor)) {
                    descriptor.stop();
                }
            }
        }
    }

    public ISampleArtifactsResolver[] getSampleArtifactsResolvers() throws CoreException, TeamServiceRegistryException {
        // The reader is started first, outside the lock. The map is then read under the lock, so
        // concurrent add and remove callbacks cannot change it mid-iteration.
        start();

        synchronized (this) {
            // sort the contributing bundles by their dependencies
            State state = Platform.getPlatformAdmin().getState(false);
            Set<String> pluginIds = fElementMap.keySet();
            List<BundleDescription> bundleDescriptions = new ArrayList<BundleDescription>();
            for (Iterator<String> iterator = pluginIds.iterator(); iterator.hasNext(); ) {
                String pluginId = iterator.next();
                // Only the first description for a symbolic name is used. A plugin id with no
                // bundle in the state is skipped, so its resolvers are not returned.
                BundleDescription[] descriptions = state.getBundles(pluginId);
                if (descriptions.length > 0) {
                    bundleDescriptions.add(descriptions[0]);
                }
            }
            BundleDescription[] bundles = bundleDescriptions.toArray(new BundleDescription[bundleDescriptions.size()]);
            try {
                // sortBundles reorders the array in place. If it throws NullPointerException, the
                // array keeps the HashMap key order.
                state.getStateHelper().sortBundles(bundles);
            } catch (NullPointerException e) {
                // keep the unsorted order
            }

            List<ISampleArtifactsResolver> resolvers = new ArrayList<ISampleArtifactsResolver>();
            for (int i = 0; i < bundles.length; ++i) {
                String pluginId = bundles[i].getSymbolicName();
                Set<ExtensionServiceElementDescriptor<ISampleArtifactsResolver>> pluginExtensions = fElementMap.get(pluginId);
                // Within one plugin the order follows HashSet iteration and so is unspecified.
                // Each descriptor yields one implementation, and an empty map yields an empty
                // array.
                for (Iterator<ExtensionServiceElementDescriptor<ISampleArtifactsResolver>> iter = pluginExtensions.iterator(); iter.hasNext(); ) {
                    ExtensionServiceElementDescriptor<ISampleArtifactsResolver> descriptor = iter.next();
                    ISampleArtifactsResolver resolver = descriptor.getImplementation();
                    resolvers.add(resolver);
                }
            }
            return resolvers.toArray(new ISampleArtifactsResolver[resolvers.size()]);
        }
    }

}
