/*
 * Brings a component sync model to its first ready state. It waits on the model's monitor in 100
 * ms steps until the resources plugin bundle has left the STARTING state. Then, holding the
 * model's acquire/release lock, it updates the component sync manager, refreshes each component
 * sync context and updates that context's local change and conflict sources. Last, it initializes
 * the local synchronization manager. init must supply the model before execute runs, because
 * execute uses the field without a null check.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.LocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

public class ComponentSyncModelInitOperation extends FileSystemOperation {
    /**
     * Set by init; execute synchronizes on it first, so it must be set before the operation runs.
     */
    ComponentSyncModel model;
    public ComponentSyncModelInitOperation(DilemmaHandler dilemmaHandler) {
        super(dilemmaHandler);
    }
    public void init(ComponentSyncModel model) {
        this.model = model;
    }
    protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {

        // Wait while the bundle is still starting
        synchronized (model) {
            FileSystemResourcesPlugin plugin = FileSystemResourcesPlugin.getDefault();
            // With no plugin instance the whole initialization is skipped, not just the wait.
            if (plugin == null)
                return;
            Bundle bundle = plugin.getBundle();
            // wait(100) releases the model's monitor between polls; an interrupt ends the wait
            // early, and initialization then goes ahead even if the bundle is still starting.
            while ((bundle.getState() & Bundle.STARTING) != 0) {
                try {
                    model.wait(100);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        try {
            model.acquire();
            // Of the 100 units, 30 go to the manager update and 70 to the per-context pass.
            monitor.beginTask(Messages.ComponentSyncModel_3, 100);
            ((ComponentSyncManager)model.getComponentSyncManager())
                    .update(new SubProgressMonitor(monitor, 30));
            {
                IComponentSyncContext[] componentSyncContexts = model.getComponentSyncContexts();
                SubProgressMonitor sub = new SubProgressMonitor(monitor, 70);
                try {
                    sub.beginTask(Messages.ComponentSyncModel_4, componentSyncContexts.length);
                    for (int i = 0; i < componentSyncContexts.length; i++) {
                        // Each context is refreshed with true, and only then are its local change
                        // and conflict sources updated, one context at a time.
                        componentSyncContexts[i].refresh(true, new SubProgressMonitor(monitor, 1));
                        componentSyncContexts[i].getLocalChangeSource().update();
                        componentSyncContexts[i].getLocalConflictSource().update();
                    }
                } finally {
                    sub.done();
                }
            }

            ((LocalSynchronizationManager)model.getLocalSynchronizationManager()).init();
        } finally {
            // The release runs on every exit from the try, including a failed update or refresh.
            model.release();
            monitor.done();
        }
    }
}
