/*
 * Registry reader for this plug-in's friendsConfigObserver extension point. Each contributed
 * element is wrapped in a FriendsConfigObserverDescriptor when added, and removal is left to the
 * base reader.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads the friendsConfigObserver extension point.
 */
public class FriendsConfigObserverRegistry extends ExtensionRegistryReader<IFriendsConfigObserverDescriptor> {

    private final static String extensionPointId = "friendsConfigObserver"; //$NON-NLS-1$
    
    public FriendsConfigObserverRegistry() {
        // The plug-in id together with the short extension point id tells the base reader which
        // extension point to scan.
        super(Activator.getPluginId(), extensionPointId);        
    }

    @Override
    protected IFriendsConfigObserverDescriptor handleExtensionAdded(IConfigurationElement element)
            throws Exception {
        IFriendsConfigObserverDescriptor descriptor = new FriendsConfigObserverDescriptor(element);
        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, IFriendsConfigObserverDescriptor descriptor)
        throws Exception {
        // Delegates unchanged to the base reader, so removal is handled as in any other registry
        // of this kind.
        super.handleExtensionRemoved(element, descriptor);
    }

}
