/*
 * Tracks contributions to the oauthConsumersAgent extension point of the named plugin, wrapping
 * each in a ConsumersAgentDescriptor. The descriptor's extension service is started when the
 * extension is added and stopped when it is removed. getAllAgents resolves each tracked descriptor
 * to its agent implementation.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.oauth.shared.IOAuthConsumersAgent;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for IOAuthConsumersAgent extension points
 */
public class ConsumersAgentRegistry extends ExtensionRegistryReader<IConsumersAgentDescriptor> {
    private static final String EXTENSION_POINT_ID = "oauthConsumersAgent"; //$NON-NLS-1$
    private static final String PLUGIN_ID = "com.ibm.team.repository.service.jts.oauth"; //$NON-NLS-1$


    public ConsumersAgentRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Fills one slot per descriptor, in getDescriptors order. A slot is null when
     * ConsumersAgentDescriptor could not retrieve that implementation. With no descriptors the
     * result is an empty array.
     */
    public IOAuthConsumersAgent[] getAllAgents() {
        List<IConsumersAgentDescriptor> descriptors = getDescriptors();
        IOAuthConsumersAgent[] agents = new IOAuthConsumersAgent[descriptors.size()];
        int ndx = 0;
        for (IConsumersAgentDescriptor descriptor : descriptors) {
            agents[ndx++] = descriptor.getImplementation();
        }
        return agents;
    }

    @Override
    protected IConsumersAgentDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
        ConsumersAgentDescriptor descriptor = new ConsumersAgentDescriptor(element);
        IExtensionServiceElementDescriptor<IOAuthConsumersAgent> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        extensionServiceElementDescriptor.start();
        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, IConsumersAgentDescriptor descriptor) throws Exception {
        IExtensionServiceElementDescriptor<IOAuthConsumersAgent> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        extensionServiceElementDescriptor.stop();
    }

}
