/*
 * Turns mutator refresh callbacks into "refreshedRemoteProgress" events queued on a
 * ComponentSyncContext. Both callbacks queue the same event while holding the context's
 * acquire/release bracket; only completion also marks the context initialized.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutatorListener;
import com.ibm.team.repository.client.util.Event;

import java.util.List;

public class MutatorListener implements IMutatorListener {

    ComponentSyncContext model;

    public MutatorListener(ComponentSyncContext model) {
        this.model = model;
    }
    /*
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutatorListener#refreshCompleted(java.util.List)
     */
    @Override
    public void refreshCompleted(List cleanedObjects) {
        // Runs before the event is queued and outside the acquire/release bracket.
        model.setInitialized();
        try {
            model.acquire();
            model.queueEvent(new Event(model, "refreshedRemoteProgress")); //$NON-NLS-1$
        } finally {
            // In a finally block, so the context is released even if queueing the event throws.
            model.release();
        }
    }
    /*
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutatorListener#refreshProgress(java.util.List)
     */
    @Override
    public void refreshProgress(List updatedObjects) {
        // The list argument is not read; every progress report produces one identical event.
        try {
            model.acquire();
            model.queueEvent(new Event(model, "refreshedRemoteProgress")); //$NON-NLS-1$
        } finally {
            model.release();
        }
        
    }

}
