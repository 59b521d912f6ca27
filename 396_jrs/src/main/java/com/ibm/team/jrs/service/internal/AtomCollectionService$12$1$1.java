/*
 * Records the creation done by a POST action in the change log: the saved entry, and the saved
 * media resource when one exists, each attributed to the operation's user and project.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

class AtomCollectionService$12$1$1 implements IJRSChangeEvent {
    final AtomCollectionService$12$1 action;
    
    AtomCollectionService$12$1$1(
        AtomCollectionService$12$1 that )
    {
        this.action = that;
    }
    
    public void recordChanges( IJRSChangeEventRecorder recorder )
        throws TeamRepositoryException
    {
        recorder.recordChangeForPOST( this.action.savedEntry, this.action.operation.userId, 
                                      this.action.operation.projectId );

        // Media is null for plain entry posts, so only the entry is recorded then.
        if( this.action.savedMedia != null )
            recorder.recordChangeForPOST( this.action.savedMedia, this.action.operation.userId, 
                                          this.action.operation.projectId );
    }
}
