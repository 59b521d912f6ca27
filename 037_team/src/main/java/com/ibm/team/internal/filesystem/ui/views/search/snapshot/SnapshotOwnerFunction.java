/*
 * Tracks the owner of each snapshot in a search result and marks a snapshot dirty whenever the
 * repository reports a change to it. Adding an element registers one shared change listener for
 * that snapshot with the repository's item manager and records the snapshot's workspace
 * connection. Removing an element unregisters that listener. The owner reported for a snapshot is
 * a locator for the workspace that owns it.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineSet;

import java.util.Iterator;
import java.util.List;

public final class SnapshotOwnerFunction extends ContributorFunction<SnapshotWrapper> {
    /**
     * Connection of the most recently added snapshot, used to wrap changed snapshots
     */
    private IWorkspaceConnection connection = null;
    
    /**
     * Each change event becomes a new wrapper around the changed baseline set and the connection
     * stored by the latest elementAdded call, and that wrapper is passed to markDirty.
     */
    private ISharedItemChangeListener listener= new ISharedItemChangeListener()
    {
        public void itemsChanged(List events) {
            for (Iterator iter = events.iterator(); iter.hasNext();) {
                SharedItemChangeEvent event = (SharedItemChangeEvent) iter.next();
                SnapshotWrapper changed= new SnapshotWrapper(connection, (IBaselineSet)event.getSharedItem());
                markDirty(changed);
            }
        }
    };

    public SnapshotOwnerFunction(ISetWithListeners domain, IOperationRunner runner) {
        super(domain, runner);
    }

    protected void elementAdded(SnapshotWrapper wrapper) {
        IItemManager mgr= wrapper.getRepository().itemManager();
        connection = wrapper.getWorkspaceConnection();
        mgr.addItemChangeListener(wrapper.getSnapshot(), listener);
        super.elementAdded(wrapper);
    }

    protected void elementRemoved(SnapshotWrapper wrapper) {
        IItemManager mgr= wrapper.getRepository().itemManager();
        mgr.removeItemChangeListener(wrapper.getSnapshot(), listener);
        super.elementRemoved(wrapper);
    }

    /**
     * The locator is built from the wrapper's repository and the item handle of its workspace.
     */
    protected ItemLocator getContributor(SnapshotWrapper wrapper) {
        return new ItemLocator(wrapper.getRepository(), (IAuditableHandle) wrapper.getWorkspace().getItemHandle());
    }

}
