/*
 * Describes a friends-configuration observer contribution by its element name and a descriptor for
 * the extension service element typed to IFriendsConfigObserver.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;

public interface IFriendsConfigObserverDescriptor {
    
    public static final String ELEMENT = "configObserver"; //$NON-NLS-1$
    
    public IExtensionServiceElementDescriptor<IFriendsConfigObserver> getExtensionServiceElementDescriptor();
}
