/*
 * Workspace event carrying the change set a commit concerns; a null change set is rejected with
 * IllegalArgumentException, so getChangeSet never returns null.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.scm.client.events.ICommitEvent;
import com.ibm.team.scm.common.IChangeSetHandle;

public class CommitEvent extends WorkspaceEvent implements ICommitEvent {

    private static final long serialVersionUID = 1L;
    
    CommitEvent(WorkspaceConnection eventSource, String eventType, IChangeSetHandle changeSet) {
        super(eventSource, eventType);
        if (changeSet == null)
            throw new IllegalArgumentException();
        
        this.changeSet = changeSet;
    }

    public IChangeSetHandle getChangeSet() {
        return changeSet;
    }
    
    private final IChangeSetHandle changeSet;

}
