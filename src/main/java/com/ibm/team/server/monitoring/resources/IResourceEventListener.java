package com.ibm.team.server.monitoring.resources;

/**
 * An event listener for resource events. The listener may be registered through an extension point or directly with the
 * resource manager.
 * 
 */
public interface IResourceEventListener
{
    /**
     * Called when a top-level resource registered with the ResourceManager is being unregistered.
     * 
     * @param uuidString
     */
    void onResourceUnregistered(String uuidString);
}
