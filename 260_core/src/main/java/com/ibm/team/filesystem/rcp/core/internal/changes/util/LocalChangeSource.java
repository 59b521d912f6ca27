/*
 * Gathers the pending local changes of one component in one workspace across every registered
 * sandbox, groups them into folder nodes, and can pass them to an automatic check-in. update
 * rebuilds the change list and the folder list while holding acquire/release. It then refreshes
 * the unresolved source and queues a "shareablesChangedRefreshed" event both on this source and on
 * the local synchronization manager. updateJob runs update and, while auto check-in is armed,
 * enqueues this source with AutoCommitManager. autoCheckin commits the current change list through
 * the context. Arming only takes effect while auto check-in mode is on, and turning the mode off
 * disarms it.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.LocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalFolder;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class LocalChangeSource extends EventSource implements ILocalChangeSource {

    /**
     * Replaced as a whole by update rather than changed in place, and volatile so readers on other
     * threads see the newest list; iterating it while an update runs stays consistent.
     */
    private volatile List localChanges;
    private volatile List folders;
    /**
     * Backs the auto check-in mode; autoCheckinArmed can only be true while this is true, because
     * the two setters below enforce it.
     */
    private volatile boolean autoSave;
    private volatile boolean autoCheckinArmed;
    private volatile boolean autoComplete;
    /**
     * Set by callers through setAutoCheckinLastError; nothing in this class clears it.
     */
    private volatile Throwable autoCheckinLastError;

    private final ComponentSyncContext context;

    public LocalChangeSource(ComponentSyncContext context, EventSource parent) {
        super(parent);
        this.localChanges = new ArrayList();
        this.context = context;
        // Both modes are copied once from the local synchronization manager; later changes there
        // reach this source only through the setters.
        setAutoCheckinMode(FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getAutoSave());
        setAutoComplete(FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getAutoComplete());
    }

    @Override
    public IComponentSyncContext getModel() {
        return context;
    }

    public void dispose() {
        // Nothing to do
    }

    public List getLocalChanges() {
        return Collections.unmodifiableList(localChanges);
    }

    /**
     * The folder must be a LocalFolderNode or the cast throws ClassCastException; the result is a
     * new, modifiable list holding the matching changes in source order.
     */
    public List getLocalChanges(ILocalFolder folder) {
        List result = new ArrayList();
        Iterator iter = localChanges.iterator();
        while (iter.hasNext()) {
            ILocalChange change = (ILocalChange) iter.next();
            if (((LocalFolderNode) folder).contains(change)) {
                result.add(change);
            }
        }
        return result;
    }

    @Override
    public int size() {
        return localChanges.size();
    }

    public List getFolders() {
        // Stays null until an update gets as far as assigning folders, so callers get an empty
        // list before then.
        return folders != null ? Collections.unmodifiableList(folders) : Collections.EMPTY_LIST;
    }

    public void update(IProgressMonitor monitor) {
        long traceBegin = 0;
        if (ModelUtil.TRACE_REFRESH) {
            traceBegin = ModelUtil.logBegin("LocalChangeSource.update"); //$NON-NLS-1$
        }
        // The context may already have been disposed when this update runs.
        if (context.isDisposed()) return;
        // The disposed check above runs before this try, so release in the finally block never
        // runs without a matching acquire.
        try {
            acquire();

            List newLocalChanges = new ArrayList();
            List newFolders = new ArrayList();

            ComponentSyncInfo info = context.getComponentSyncInfo();
            // When the local side is not a workspace connection, the method returns with the
            // previous changes and folders kept and no event queued; the finally block still
            // releases.
            if (!(info.getLocal() instanceof IWorkspaceConnection)) return;
            IWorkspaceHandle workspace = ((IWorkspaceConnection) info.getLocal()).getResolvedWorkspace();
            IComponentHandle component = info.getComponentHandle();
            Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();
            for (ISandbox sandbox : sandboxes) {
                // Each sandbox is queried separately and its changes are appended to one combined
                // list.
                ILocalChange[] changes = FileSystemCore.getSharingManager().getLocalChangeManager().getPendingChanges(workspace, component, sandbox, monitor);
                for (int j = 0; j < changes.length; j++) {
                    ILocalChange change = changes[j];
                    if (!change.isType(16)) { // only report real changes!
                        newLocalChanges.add(change);
                        // add the change to the appropriate folder node
                        LocalFolderNode.add(newFolders, change, this);
                    }
                }
            }

            // The change list is published before the folders are merged, so for a short time
            // readers can see new changes next to the old folder nodes.
            localChanges = Collections.unmodifiableList(newLocalChanges);
            // update the synchronizer elements;
            List mergedFolders;
            // On the first update the fresh folder nodes are used directly; on later ones
            // ComponentConflictUtil.update merges them into a copy of the old list, matching nodes
            // by path, so the published list is never changed in place.
            if (folders == null) {
                mergedFolders = newFolders;
            } else {
                mergedFolders = new ArrayList(folders);
                ComponentConflictUtil.update(mergedFolders, newFolders, new ComponentConflictUtil.UpdateItem<LocalFolderNode>() {
                    @Override
                    public Function<LocalFolderNode, ?> getKeyMapper() {
                        return n -> n.path;
                    }
                });
            }
            folders = mergedFolders;
            ((UnresolvedSource) getModel().getUnresolvedSource()).update();
            // The same event goes to this source and to the local synchronization manager, so
            // listeners on either one learn of the refresh.
            queueEvent(new Event(this, "shareablesChangedRefreshed")); //$NON-NLS-1$
            LocalSynchronizationManager localManager = (LocalSynchronizationManager) FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
            localManager.queueEvent(new Event(this, "shareablesChangedRefreshed")); //$NON-NLS-1$
        } finally {
            // Runs on normal completion, on the early return above and on any exception thrown by
            // the queries.
            release();
            if (ModelUtil.TRACE_REFRESH) {
                ModelUtil.logEnd("LocalChangeSource.update", traceBegin);//$NON-NLS-1$ 
            }
        }
    }

    public boolean getAutoCheckinMode() {
        return autoSave;
    }

    public void setAutoCheckinMode(boolean enable) {
        autoSave = enable;
        // Turning the mode off also disarms, which keeps the rule that arming needs the mode on.
        if (enable == false) {
            autoCheckinArmed = false;
        }
    }

    public Throwable getAutoCheckinLastError() {
        return autoCheckinLastError;
    }

    public void setAutoCheckinLastError(Throwable t) {
        autoCheckinLastError = t;
    }

    public void setAutoCheckinArmed(boolean armed) {
        // Arming is ignored while the mode is off; disarming is ignored then too, but the flag is
        // already false in that state.
        if (!autoSave) return;
        autoCheckinArmed = armed;
    }

    public boolean isAutoCheckinArmed() {
        return autoCheckinArmed;
    }

    public void setAutoComplete(boolean enable) {
        autoComplete = enable;
    }

    public IStatus updateJob(CommitDilemmaHandler problemHandler, IProgressMonitor monitor) {
        try {
            // 100 ticks in total: 20 go to update and 80 to enqueueing the auto check-in.
            SubMonitor progress = SubMonitor.convert(monitor, Messages.LocalChangeSource_2, 100);
            // The context may already have been disposed when this job runs.
            if (context.isDisposed()) return Status.OK_STATUS;
            update(progress.newChild(20));
            monitor.worked(20);
            if (autoCheckinArmed) {
                AutoCommitManager.getInstance().enqueueSource(this, problemHandler, progress.newChild(80));
            }
        } finally {
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    IStatus autoCheckin(CommitDilemmaHandler problemHandler, IProgressMonitor progress) {
        // Returns null, not a status, when not armed, so callers must handle null.
        if (!autoCheckinArmed) return null;
        try {
            // Commits the current snapshot of changes; the completion flag is set only when
            // autoComplete is on and the context is of type 1.
            context.autoCommitLocalChanges(localChanges, autoComplete && context.isOfType(1), false, problemHandler, progress);
        } catch (TeamRepositoryException e) {
            // A repository failure comes back as an ERROR status instead of being thrown.
            return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LocalChangeSource_3, e);
        }
        return Status.OK_STATUS;
    }
}
