/*
 * Supplies one lazily created shared handler for problems met while discarding change sets.
 * getDefault_2 returns it as this type, and getDefault returns the same object typed as an update
 * handler.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.operations.ChangeHistoryChangeSetsDilemmaHandler;

public class DiscardDilemmaHandler extends ChangeHistoryChangeSetsDilemmaHandler {
    
    private static DiscardDilemmaHandler instance;
    
    /**
     * Allocates the default dilemma handler.
     */
    public static DiscardDilemmaHandler getDefault_2() {
        if (instance == null) {
            instance = new DiscardDilemmaHandler();
        }
        return instance;
    }
    
    /**
     * Allocates the default dilemma handler.
     */
    protected DiscardDilemmaHandler() {
        super();
    }

    /**
     * Returns the shared instance.
     */
    public static UpdateDilemmaHandler getDefault() {
        // Delegates, so both accessors return the one shared instance.
        return getDefault_2();
    }
}
