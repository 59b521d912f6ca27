/*
 * Reads the oauthConsumersAgent extension point of the repository service plug-in and keeps one
 * descriptor for each contributed extension. Each added extension gets a ConsumersAgentDescriptor
 * whose extension service is started before the descriptor is returned. Removing the extension
 * stops that service. getAllAgents collects the implementation behind every current descriptor.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ConsumersAgentRegistry extends ExtensionRegistryReader<IConsumersAgentDescriptor> {
    private static final String EXTENSION_POINT_ID = "oauthConsumersAgent"; //$NON-NLS-1$
    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    
    
    public ConsumersAgentRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    public IOAuthConsumersAgent[] getAllAgents() {
        List<IConsumersAgentDescriptor> descriptors = getDescriptors();
        IOAuthConsumersAgent[] agents = new IOAuthConsumersAgent[descriptors.size()];
        int ndx = 0;
        for (IConsumersAgentDescriptor descriptor : descriptors) {
            // An entry is null where a descriptor could not produce its implementation. The array
            // length always equals the descriptor count.
            agents[ndx++] = descriptor.getImplementation();
        }
        
        return agents;
    }

    @Override
    protected IConsumersAgentDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
        IConsumersAgentDescriptor descriptor = new ConsumersAgentDescriptor(element);
        IExtensionServiceElementDescriptor<IOAuthConsumersAgent> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        // Starting the service before returning means it is already running when the descriptor is
        // handed back and getAllAgents can reach it.
        extensionServiceElementDescriptor.start();
        
        return descriptor;
    }

    protected void handleExtensionRemoved(IConfigurationElement element, IConsumersAgentDescriptor descriptor) throws Exception {
        IExtensionServiceElementDescriptor<IOAuthConsumersAgent> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        // Stops the service that handleExtensionAdded started for the same descriptor.
        extensionServiceElementDescriptor.stop();
    }

}
