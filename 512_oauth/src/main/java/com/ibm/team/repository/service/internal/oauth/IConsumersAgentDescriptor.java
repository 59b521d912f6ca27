/*
 * Fixes the element name and displayName attribute name for consumers-agent contributions. It
 * declares access to a descriptor's display name, its extension-service descriptor and the
 * resolved agent.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.internal.oauth.shared.IOAuthConsumersAgent;

public interface IConsumersAgentDescriptor {

    /**
     * Element name
     */
    final String ELEMENT = "oauthConsumersAgent"; //$NON-NLS-1$

    /**
     * Attribute name of the required "displayName" attribute.
     */
    final String DISPLAY_NAME_ATTRIBUTE = "displayName"; //$NON-NLS-1$

    public abstract IExtensionServiceElementDescriptor<IOAuthConsumersAgent> getExtensionServiceElementDescriptor();

    public abstract String getDisplayNameAttribute();

    /**
     * The ConsumersAgentDescriptor implementation returns null when retrieval fails.
     */
    public abstract IOAuthConsumersAgent getImplementation();

}
