/*
 * Commit dilemma handler for share requests, available as one lazily created shared instance, that
 * answers 2 for any collection of overlapping share requests.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;

import java.util.Collection;

public class ShareDilemmaHandler extends CommitDilemmaHandler {

    private static ShareDilemmaHandler instance = null;

    public static ShareDilemmaHandler getDefault() {
        if (instance == null) {
            instance = new ShareDilemmaHandler();
        }
        return instance;
    }

    protected ShareDilemmaHandler() {}

    public int overlappingShareRequests(Collection<? extends IShareOverlap> projectShares) {
        return 2;
    }
}
