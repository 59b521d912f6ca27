/*
 * Reads the webuiRedirector extension point of the com.ibm.team.repository.service plug-in and
 * wraps each extension in a WebUIRedirectorElementDescriptor. The nested service descriptor is
 * started when an extension is added and stopped when it is removed, so its lifecycle follows the
 * extension.
 */
package com.ibm.team.repository.service.internal.webuiRedirector;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import org.eclipse.core.runtime.IConfigurationElement;

public class WebUIRedirectorRegistry extends ExtensionRegistryReader<IWebUIRedirectorElementDescriptor> {

    private final static String EXTENSION_POINT_ID = "webuiRedirector"; //$NON-NLS-1$
    
    private final static String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    public WebUIRedirectorRegistry()
    {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    @Override
    protected IWebUIRedirectorElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception
    {
        IWebUIRedirectorElementDescriptor descriptor = new WebUIRedirectorElementDescriptor(element, element.getDeclaringExtension().getUniqueIdentifier());
        // Started right after the descriptor is built, and if construction or start throws, the
        // exception leaves handleExtensionAdded.
        descriptor.getExtensionServiceElementDescriptor().start();
        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, IWebUIRedirectorElementDescriptor descriptor) throws Exception
    {
        descriptor.getExtensionServiceElementDescriptor().stop();
    }
}
