/*
 * Builds the list of local conflicts for one component of a workspace. For each registered sandbox
 * root it asks LocalConflictManager for a tracker and wraps every record in a LocalConflictItem.
 * update replaces the list as a whole while holding acquire/release and then refreshes the
 * unresolved source. Readers get an unmodifiable view of the latest list.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.localchanges.LocalConflictManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalConflictRecord;
import com.ibm.team.filesystem.client.internal.localchanges.LocalConflictTracker;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictSource;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class LocalConflictSource extends EventSource implements ILocalConflictSource {

    private ComponentSyncContext context;
    /**
     * Volatile and swapped as a whole by update, never changed in place, so readers see either the
     * old list or the new one.
     */
    private volatile List<ILocalConflictItem> conflicts;

    public LocalConflictSource(ComponentSyncContext context, EventSource parent) {
        super(parent);
        this.conflicts = new ArrayList<ILocalConflictItem>();
        this.context = context;
    }

    @Override
    public List<ILocalConflictItem> getConflicts() {
        return Collections.unmodifiableList(conflicts);
    }

    @Override
    public void dispose() {
        // Nothing to do
    }

    @Override
    public IComponentSyncContext getModel() {
        return context;
    }

    @Override
    public void update(IProgressMonitor monitor) {
        long traceBegin = 0;
        if (ModelUtil.TRACE_REFRESH) {
            traceBegin = ModelUtil.logBegin("ResyncConflictSource.update");//$NON-NLS-1$
        }
        // The context may already have been disposed when this update runs.
        if (context.isDisposed()) return;
        // The disposed check above comes before this try, so release never runs without acquire.
        try {
            acquire();
            List<ILocalConflictItem> newConflicts = new ArrayList<ILocalConflictItem>();

            ComponentSyncInfo info = context.getComponentSyncInfo();
            // When the local side is not a workspace connection, the previous conflicts are kept
            // and the finally block still releases.
            if (!(info.getLocal() instanceof IWorkspaceConnection)) return;
            IWorkspaceHandle workspace = ((IWorkspaceConnection) info.getLocal()).getResolvedWorkspace();
            IComponentHandle component = info.getComponentHandle();
            Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();
            for (ISandbox sandbox : sandboxes) {
                // A sandbox that has no tracker adds no conflicts.
                LocalConflictTracker tracker = LocalConflictManager.getInstance().getTracker(workspace, component, sandbox.getRoot(), monitor);
                if (tracker != null) {
                    Collection<LocalConflictRecord> localConflicts = tracker.getConflicts();
                    for (LocalConflictRecord record : localConflicts) {
                        // Each update creates new item objects, so items from earlier lists no
                        // longer match by identity, for example in LocalConflictItem.getParent.
                        newConflicts.add(new LocalConflictItem(this, record));
                    }
                }
            }
            conflicts = Collections.unmodifiableList(newConflicts);
            ((UnresolvedSource) getModel().getUnresolvedSource()).update();
        } finally {
            // Runs on normal completion, on the early return and when the tracker lookup throws.
            release();
            if (ModelUtil.TRACE_REFRESH) {
                ModelUtil.logEnd("ResyncConflictSource.update", traceBegin);//$NON-NLS-1$ 
            }
        }
    }
}
