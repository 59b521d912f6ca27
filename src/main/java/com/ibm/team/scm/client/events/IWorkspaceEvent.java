package com.ibm.team.scm.client.events;

import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.scm.client.IWorkspaceConnection;

/**
 * All SCM events have a workspace associated with it.  This class
 * provides the workspace connection if appropriate.  The workspace
 * returned may be null if the operation was performed at the server
 * level.
 * 
 * @see IWorkspaceManager#addEventListener
 * @see IWorkspaceManager#removeEventListener
 * 
 * 
 */
public interface IWorkspaceEvent extends IEvent {
    
    /**
     * Retrieves the IWorkspaceConnection for which this event was triggered.
     * 
     * @return The workspace connection for which the event was triggered.
     */
    public IWorkspaceConnection getWorkspaceConnection();
    
}
