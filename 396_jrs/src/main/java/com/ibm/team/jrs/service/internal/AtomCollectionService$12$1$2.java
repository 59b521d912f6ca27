/*
 * Registers the entry, and any media resource, saved by a POST action as newly created resources
 * with the index recorder.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

class AtomCollectionService$12$1$2 implements IJRSIndexEvent
{
    final AtomCollectionService$12$1 action;
    
    AtomCollectionService$12$1$2( AtomCollectionService$12$1 that )
    {
        this.action = that;
    }
    
    public void registerIndexingChanges( IJRSIndexRecorder recorder )
    {
        recorder.onCreate( this.action.savedEntry );

        if( this.action.savedMedia != null )
            recorder.onCreate( this.action.savedMedia );
    }
}
