/*
 * Describes one oauthConsumersAgent extension element. It reads the displayName attribute, and
 * when processChild is called for the extensionService child it keeps a descriptor for that child
 * that can create the IOAuthConsumersAgent. getImplementation asks the kept descriptor for the
 * agent, and ConsumersAgentRegistry starts and stops the same descriptor.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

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
 
    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The name match ignores case, and any other child goes to the default handling. A later
        // extensionService child replaces an earlier one.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IOAuthConsumersAgent>(child, IOAuthConsumersAgent.class);
        } else {
            super.processChild(child);
        }
    }
    
    public IOAuthConsumersAgent getImplementation() {
        try {
            return extensionServiceElementDescriptor.getImplementation();
        } catch (TeamServiceRegistryException e) {
            logError("Exception thrown while retrieving IOAuthConsumersAgent implementation", e); //$NON-NLS-1$
        }
        
        // Registry failures are logged and become null, so callers must expect a null agent.
        return null;
    }

}
