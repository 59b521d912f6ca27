/*
 * Reads the map descriptors contributed to this plugin's extension point into BackingMapDescriptor
 * objects, keeps them in the collection the superclass holds, and looks them up by name. Each
 * added extension is first validated by the descriptor constructor, then checked against the names
 * already stored before it is added. A removed extension is dropped from the collection again.
 * Every read or change of that shared collection is synchronized on the collection itself.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.util.registry.ExtensionRegistryReader;

import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;

public class BackingMapConfigExtensionRegistryReader extends
        ExtensionRegistryReader<IBackingMapDescriptor> {

    static private final String pluginId = "com.ibm.team.jfs.app.distributed.objectgrid";
    /**
     * The extension point id is the element name with an "s" appended, so "maps".
     */
    static private final String extensionPointId = IBackingMapDescriptor.ELEMENT + "s"; //$NON-NLS-1$

    /**
     * Format arguments in order: contributing bundle, element name, attribute name, offending
     * value.
     */
    final private static String MAP_IS_NOT_UNIQUE_ERROR = "The plugin.xml file in %1$s contains a <%2$s> element with the %3$s attribute value %4$s that is not unique."; //$NON-NLS-1$
    
    protected BackingMapConfigExtensionRegistryReader() {
        super(pluginId, extensionPointId);
    }

    /**
     * Rejects a name that equals a stored name, or where either name is a dotted prefix or dotted
     * suffix of the other. With "a.b" stored, "b" conflicts (suffix), and so do "a" and "a.b.c"
     * (prefix), but "a.bc" and "xb" do not. Throws IllegalArgumentException on a conflict.
     */
    private void addDescriptor(IBackingMapDescriptor desc, IConfigurationElement element) {
        // the prefix/suffix checks enforce uniqueness, so that no jazzName can be
        // confused with a dotted prefix or suffix of another one
        final String key = desc.getJazzName();
        final String keyAsPrefix = key + "."; //$NON-NLS-1$
        final String keyAsSuffix = "." + key; //$NON-NLS-1$
        Collection<IBackingMapDescriptor> coll = getDescriptors();
        // The scan and the add run under one lock, so two conflicting names added at the same time
        // cannot both pass the check.
        synchronized (coll) {
            boolean foundConflict = false;
            for (IBackingMapDescriptor d : coll) {
                String toTest = d.getJazzName();
                if (key.equals(toTest)
                        || key.startsWith(toTest + ".") //$NON-NLS-1$
                        || toTest.startsWith(keyAsPrefix) 
                        || key.endsWith("." + toTest) //$NON-NLS-1$
                        || toTest.endsWith(keyAsSuffix)) {
                    foundConflict = true;
                    break;
                }
            }
            if (!foundConflict) {
                coll.add(desc);
                return;
            }
        }
        // Reached only on a conflict, after the lock is released. The message names the bundle
        // that contributed the element.
        String bundleSymbolicName = element.getNamespaceIdentifier();
        String message = String.format(MAP_IS_NOT_UNIQUE_ERROR,
                bundleSymbolicName, 
                IBackingMapDescriptor.ELEMENT,
                IBackingMapDescriptor.NAME_ATTRIBUTE,
                key);
        throw new IllegalArgumentException(message);
    }
    
    private void removeDescriptor(IBackingMapDescriptor desc) {
        Collection<IBackingMapDescriptor> coll = getDescriptors();
        synchronized (coll) {
            // Removal goes by equals, so name, replication category and custom-map flag must all
            // match.
            coll.remove(desc);
        }
    }

    @Override
    protected IBackingMapDescriptor handleExtensionAdded(
            IConfigurationElement element) throws Exception {
        // The constructor throws IllegalArgumentException for an invalid element, so nothing is
        // registered in that case.
        IBackingMapDescriptor desc = new BackingMapDescriptor(element);
        addDescriptor(desc, element);
        return desc;
    }
    
    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
            IBackingMapDescriptor descriptor) throws Exception {
        // The descriptor leaves the collection before the superclass handles the removal.
        removeDescriptor(descriptor);
        super.handleExtensionRemoved(element, descriptor);
    }

    /**
     * @param jazzName may be either a fully-qualified jazzName or just a jazzName
     */
    public IBackingMapDescriptor getDescriptorFor(String jazzName) {
        if (jazzName == null)
            throw new IllegalArgumentException("jazzName must not be null"); //$NON-NLS-1$

        Collection<IBackingMapDescriptor> coll = getDescriptors();
        synchronized (coll) {
            for (IBackingMapDescriptor prefixedDesc : coll) {
                String prefixName = prefixedDesc.getJazzName();
                // Matches an exact name or a dotted suffix, so "x.y.cache" finds the descriptor
                // "cache". Because addDescriptor forbids one stored name from being a dotted
                // suffix of another, at most one descriptor can match.
                if (jazzName.equals(prefixName) || jazzName.endsWith("." + prefixName)) //$NON-NLS-1$
                    return prefixedDesc; 
            }
        }
        // Null when no stored name matches.
        return null;
    }

}
