package com.ibm.team.scm.client.events;

import com.ibm.team.repository.common.UUID;

import java.util.Set;

/**
 * One interface covers both component and stream locks. Listeners tell the two apart only by the
 * event type constant.
 */
public interface ILockEvent extends IWorkspaceEvent {
    
    /**
     * Event type indicating that the user locked one or more components.
     */
    public static final String COMPONENTS_LOCKED = "com.ibm.team.scm.LockEvent.ComponentsLocked"; //$NON-NLS-1$

    /**
     * Event type indicating that the user locked one or more streams.
     */
    public static final String STREAMS_LOCKED = "com.ibm.team.scm.LockEvent.StreamsLocked"; //$NON-NLS-1$

    /**
     * Returns a set of component ids to be locked or unlocked.  If more than one
     * component was locked or unlocked, the set will contain more than one component id.
     * 
     * @return A set of component ids.
     */
    public Set<UUID> getComponentIDs();
}
