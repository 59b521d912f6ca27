/*
 * Dilemma handler used by SuspendOperation when none is given; it adds nothing to its parent but a
 * lazily created instance returned by each getDefault call.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.rcp.core.internal.operations.ChangeHistoryChangeSetsDilemmaHandler;

public class SuspendDilemmaHandler extends ChangeHistoryChangeSetsDilemmaHandler {

    private static SuspendDilemmaHandler instance = null;

    public static SuspendDilemmaHandler getDefault() {
        if (instance == null) {
            instance = new SuspendDilemmaHandler();
        }
        return instance;
    }

    protected SuspendDilemmaHandler() {}
}
