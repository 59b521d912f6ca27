/*
 * Keeps the command descriptors read from an extension registry in a map keyed by command name, so
 * that getDescriptor can find a command by name with leading hyphens ignored. The base reader's
 * callbacks keep the map current: handleExtensionAdded builds a descriptor and stores it, and
 * handleExtensionRemoved drops it by the same key. initialize creates the map, so it must run
 * before any callback or lookup dereferences it. For listing, getDescriptors sorts the base
 * reader's list, and a private overload filters out hidden commands before they are handed to a
 * usage generator.
 */
package com.ibm.team.repotools.command.registry;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repotools.command.internal.registry.CommandElementDescriptor;
import com.ibm.team.repotools.command.internal.registry.CommandUsageGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Generic reader of the repository service's commands extension registry.
 * 
 */
public final class GenericCommandsRegistryReader extends ExtensionRegistryReader<ICommandElementDescriptor> implements ICommandsRegistryReader {
    /**
     * The key is the name attribute with its leading hyphens stripped, so two commands whose names
     * differ only in leading hyphens share one entry.
     */
    private Map<String, ICommandElementDescriptor> descriptorsByNameMap;

    /**
     * The extension point that a plugin's commands are contributed to.
     */
    private static final String COMMANDS_EXTENSION_POINT_ID = "commands"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param pluginId the identifier of the plugin containing the extension
     * point. Must not be <code>null</code>.
     * @param extensionPointId the identifier of the extension point. Must not
     * be <code>null</code>.
     */
    public GenericCommandsRegistryReader(final String pluginId, final String extensionPointId) {
        super(pluginId, extensionPointId);
    }

    /**
     * Constructor for the commands contributed to the <code>commands</code> extension point of a
     * plugin.
     * 
     * @param pluginId the identifier of the plugin containing the extension
     * point. Must not be <code>null</code>.
     */
    public GenericCommandsRegistryReader(final String pluginId) {
        this(pluginId, COMMANDS_EXTENSION_POINT_ID);
    }

    private void addDescriptor(final ICommandElementDescriptor descriptor) {
        final Map<String, ICommandElementDescriptor> map = getDescriptorsByNameMap();

        // Every read and write of the map locks on the map itself, so this lock holds only while
        // the field keeps the same map instance.
        synchronized (map) {
            final String key = getKey(descriptor);

            // put replaces any earlier descriptor with the same key; for example, "-help" and
            // "help" both become "help", and the later one wins.
            map.put(key, descriptor);
        }
    }

    /*
     * (Non-javadoc)
     * @see
     * com.ibm.team.repotools.command.registry.ICommandsRegistryReader#getCommandUsageGenerator
     * (java.lang.String, boolean)
     */
    public ICommandUsageGenerator getCommandUsageGenerator(final String application, final boolean includeHidden) {
        final List<ICommandElementDescriptor> descriptors = getDescriptors(includeHidden);
        final ICommandUsageGenerator generator = new CommandUsageGenerator(application, descriptors, includeHidden);

        return generator;
    }

    public ICommandElementDescriptor getDescriptor(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
        }
        final Map<String, ICommandElementDescriptor> map = getDescriptorsByNameMap();
        // Stripping the hyphens here matches getKey, so "--help", "-help" and "help" all find the
        // same entry; a name with no entry returns null.
        final String key = trimLeadingHyphens(name);
        final ICommandElementDescriptor descriptor;

        synchronized (map) {
            descriptor = map.get(key);
        }

        return descriptor;
    }

    /*
     * (Non-javadoc)
     * @see
     * com.ibm.team.repository.common.util.ExtensionRegistryReader#getDescriptors
     * ()
     */
    @Override
    public List<ICommandElementDescriptor> getDescriptors() {
        final List<ICommandElementDescriptor> descriptors = super.getDescriptors();

        // Orders the list by the descriptors' own compareTo; the sort mutates whatever list the
        // base reader returned.
        Collections.sort(descriptors);

        return descriptors;
    }

    private List<ICommandElementDescriptor> getDescriptors(final boolean includeHidden) {
        // This size is only a capacity hint; trimToSize below releases the slots left unused by
        // skipped hidden commands.
        final int size = getDescriptors().size();
        final ArrayList<ICommandElementDescriptor> list = new ArrayList<ICommandElementDescriptor>(size);

        for (final ICommandElementDescriptor descriptor : getDescriptors()) {
            // When includeHidden is true, every descriptor is kept and isHidden is never
            // consulted.
            if (!includeHidden) {
                final boolean hidden = descriptor.isHidden();

                if (hidden) {
                    continue;
                }
            }

            list.add(descriptor);
        }

        list.trimToSize();

        return list;
    }

    private Map<String, ICommandElementDescriptor> getDescriptorsByNameMap() {
        return this.descriptorsByNameMap;
    }

    private String getKey(final ICommandElementDescriptor descriptor) {
        String key = descriptor.getNameAttribute();

        key = trimLeadingHyphens(key);

        return key;
    }

    @Override
    protected ICommandElementDescriptor handleExtensionAdded(final IConfigurationElement element) throws Exception {
        // Building the descriptor also indexes it by name, so getDescriptor can find it once this
        // callback returns.
        final ICommandElementDescriptor descriptor = new CommandElementDescriptor(element);

        addDescriptor(descriptor);

        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(final IConfigurationElement element, final ICommandElementDescriptor descriptor) throws Exception {
        removeDescriptor(descriptor);
    }

    @Override
    protected void initialize() {
        // Sizes the map for about ten commands, using the base class's helper to turn that count
        // into an initial capacity.
        final int size = estimateHashedCollectionSize(10);

        setDescriptorsByNameMap(new HashMap<String, ICommandElementDescriptor>(size));
    }

    private void removeDescriptor(final ICommandElementDescriptor descriptor) {
        final Map<String, ICommandElementDescriptor> map = getDescriptorsByNameMap();

        synchronized (map) {
            final String key = getKey(descriptor);

            // The key is recomputed from the name, so if a later descriptor with the same stripped
            // name replaced this one, that later entry is the one removed.
            map.remove(key);
        }
    }

    private void setDescriptorsByNameMap(final Map<String, ICommandElementDescriptor> descriptorsByNameMap) {
        this.descriptorsByNameMap = descriptorsByNameMap;
    }

    private String trimLeadingHyphens(final String value) {
        String result = value;

        // The length check ends the loop on an empty or all-hyphen value; "---x" becomes "x", "--"
        // becomes "", and a null value throws NullPointerException.
        while ((result.length() > 0) && (result.charAt(0) == '-')) {
            result = result.substring(1);
        }

        return result;
    }
}
