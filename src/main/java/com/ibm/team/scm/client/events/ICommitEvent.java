package com.ibm.team.scm.client.events;

import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * This event is issued when the user performs a commit.
 * 
 */
public interface ICommitEvent extends IWorkspaceEvent {
    
    /** Event type indicating that the user committed the same change set one or more times. */
    public static final String COMMIT = "com.ibm.team.scm.Commit"; //$NON-NLS-1$

    /**
     * Returns the change set associated with the commit event.
     * 
     * @return The IChangeSetHandle.
     */
    public IChangeSetHandle getChangeSet();

}
