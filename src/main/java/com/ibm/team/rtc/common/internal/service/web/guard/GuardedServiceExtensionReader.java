package com.ibm.team.rtc.common.internal.service.web.guard;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Collects the interface attribute of each extension contributed to the guardedService extension
 * point. These strings are the service names that Tokens assigns tokens to.
 */
class GuardedServiceExtensionReader extends ExtensionRegistryReader<String>
{
    public static final String PLUGIN_ID = "com.ibm.team.rtc.common.service";
    public static final String EXTENSION_ID = "guardedService";
    
    protected GuardedServiceExtensionReader()
    {
        super(PLUGIN_ID, EXTENSION_ID);
    }

    protected String handleExtensionAdded(IConfigurationElement element) 
        throws Exception 
    {
        return element.getAttribute("interface");
    }
    
    /**
     * Starts the reader on first use, so callers need no separate start call. The returned view
     * cannot be modified.
     */
    public Collection<String> getServiceNames()
    {
        if (!isStarted()) start();
        return Collections.unmodifiableCollection(getDescriptors());
    }
}
