/*
 * Describes one oauthConsumersAgent configuration element. It reads the element's displayName
 * attribute and records its extensionService child as a typed extension-service descriptor, from
 * which the IOAuthConsumersAgent implementation is fetched on demand. processChild recognises that
 * child and hands every other child to the parent's handling.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.internal.oauth.shared.IOAuthConsumersAgent;

import org.eclipse.core.runtime.IConfigurationElement;

public class ConsumersAgentDescriptor extends AbstractElementDescriptor implements IConsumersAgentDescriptor {

    private IExtensionServiceElementDescriptor<IOAuthConsumersAgent> extensionServiceElementDescriptor;

    public ConsumersAgentDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    public String getDisplayNameAttribute() {
        return getAttribute(DISPLAY_NAME_ATTRIBUTE);
    }

    public IExtensionServiceElementDescriptor<IOAuthConsumersAgent> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    /**
     * Names are compared ignoring case. If several extensionService children are processed, each
     * one replaces the previous descriptor, so the last one wins.
     */
    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        if(name.equalsIgnoreCase("extensionService")) {
            extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<>(child, IOAuthConsumersAgent.class);
        } else {
            super.processChild(child);
        }
    }

    /**
     * Retrieval failures are logged and reported as null rather than thrown, so callers such as
     * getAllAgents can receive null entries.
     */
    public IOAuthConsumersAgent getImplementation() {
        try {
            return extensionServiceElementDescriptor.getImplementation();
        } catch (TeamServiceRegistryException e) {
            logError("Exception thrown while retrieving IOAuthConsumersAgent implementation", e);
            return null;
        }
    }

}
