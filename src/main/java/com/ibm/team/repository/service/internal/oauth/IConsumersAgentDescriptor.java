/*
 * Contract for a descriptor of one oauthConsumersAgent extension: the element and attribute names
 * it reads, its extension service descriptor, its display name and its agent implementation.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

public interface IConsumersAgentDescriptor {
    public static final String ELEMENT = "oauthConsumersAgent"; //$NON-NLS-1$
    public static final String DISPLAY_NAME_ATTRIBUTE = "displayName"; //$NON-NLS-1$
    
    public IExtensionServiceElementDescriptor<IOAuthConsumersAgent> getExtensionServiceElementDescriptor();
    public String getDisplayNameAttribute();
    public IOAuthConsumersAgent getImplementation();
}
