/*
 * Keeps one shared reader for the "configProperties" extension point of the plug-in named by
 * PLUGIN_ID. Each contributed configuration element becomes a ConfigPropertyElementDescriptor,
 * which serves as its IConfigPropertyDescriptor. The base ExtensionRegistryReader decides when the
 * add and remove callbacks run.
 */
package com.ibm.team.lpa.common.registry;

import unnamed.ExtensionRegistryReader;
import unnamed.IConfigurationElement;

/**
 * Reads config property extensions from the extension registry.
 */
public class ConfigPropertyExtensionRegistryReader extends ExtensionRegistryReader<IConfigPropertyDescriptor>
{
    private static final String EXTENSION_POINT_ID = "configProperties";
    private static final String PLUGIN_ID = "com.ibm.team.lpa.common";
    
    /**
     * The constructor is private, so callers use this shared instance.
     */
    public static ConfigPropertyExtensionRegistryReader INSTANCE = new ConfigPropertyExtensionRegistryReader();
    
    /**
     * Creates a new extension registry reader for config properties.
     */
    private ConfigPropertyExtensionRegistryReader()
    {
        super(EXTENSION_POINT_ID, PLUGIN_ID);
    }
    
    /**
     * @see ExtensionRegistryReader#handleExtensionAdded(IConfigurationElement)
     */
    @Override
    protected IConfigPropertyDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception
    {
        // Each added element gets its own descriptor wrapping it, and attributes are read later
        // through that wrapper.
        return new ConfigPropertyElementDescriptor(element);
    }
    
    /**
     * @see ExtensionRegistryReader#handleExtensionRemoved(IConfigurationElement, Object)
     */
    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
                                          IConfigPropertyDescriptor descriptor) throws Exception
    {
        // Removal does nothing with the descriptor.
        return;
    }
}
