/*
 * Commit dilemma handler that supplies an out-of-sync handler answering 0 for any collection of
 * out-of-sync shares and reporting that it will ignore all of them.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;

import java.util.Collection;

public final class IgnoreSyncsHandler
        extends CommitDilemmaHandler
{
    @Override
    public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
        // A new anonymous handler is created on each call.
        return new OutOfSyncDilemmaHandler()
        {
    
            @Override
            public int outOfSync( Collection<IShareOutOfSync> sharesOutOfSync )
            {
                return 0;
            }
    
            @Override
            public boolean willIgnoreAllSharesOutOfSync()
            {
                return true;
            }
        };
    }
}
