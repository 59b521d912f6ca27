/*
 * Collects the pending local changes of one component across every registered sandbox, groups them
 * into folder nodes and keeps the result for the sync context. update rebuilds the lists, reuses
 * existing folder nodes by path and refreshes the unresolved source. It then queues
 * "shareablesChangedRefreshed" both on this source and on the local synchronization manager. Auto
 * check-in can be armed only while auto check-in mode is on. updateJob refreshes and then hands an
 * armed source to AutoCommitManager, and autoCheckin commits the current changes.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class LocalChangeSource extends EventSource implements ILocalChangeSource {

    /**
     * update never changes a list it has already handed out; it swaps in a new unmodifiable one.
     */
    private List localChanges = new ArrayList();
    /**
     * Null until the first update; getFolders reports that as an empty list.
     */
    private List folders;
    private boolean autoSave;
    /**
     * When true, updateJob queues this source for auto check-in; setAutoCheckinArmed makes it true
     * only while autoSave is on.
     */
    private boolean autoCheckinArmed;
    private boolean autoComplete;
    private Throwable autoCheckinLastError;
    private ComponentSyncContext context;

    /**
     * The initial auto check-in and auto-complete settings are copied from the local
     * synchronization manager.
     */
    public LocalChangeSource(ComponentSyncContext context, EventSource parent) {
        super(parent);
        this.context = context;
        setAutoCheckinMode(FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getAutoSave());
        setAutoComplete(FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getAutoComplete());
    }

    public IComponentSyncContext getModel() {
        return context;
    }

    public void dispose() {
    }

    public List getLocalChanges() {
        return Collections.unmodifiableList(localChanges);
    }

    /**
     * The folder must be a LocalFolderNode. The result is a new mutable list filtered from the
     * current change list.
     */
    public List getLocalChanges(ILocalFolder folder) {
        List result = new ArrayList();
        Iterator iter = localChanges.iterator();
        while (iter.hasNext()) {
            ILocalChange change = (ILocalChange)iter.next();
            if (((LocalFolderNode)folder).contains(change)) {
                result.add(change);
            }
        }
        return result;
    }

    public int size() {
        return localChanges.size();
    }

    public List getFolders() {
        return folders != null ? Collections.unmodifiableList(folders) : Collections.EMPTY_LIST;
    }

    /**
     * Returns at once when the context is disposed. Otherwise the body runs between acquire and
     * release, and release sits in finally so the early return for a non-workspace local
     * connection still releases.
     */
    public void update() {
        long traceBegin = 0;
        if (ModelUtil.TRACE_REFRESH) 
            traceBegin = ModelUtil.logBegin("LocalChangeSource.update"); //$NON-NLS-1$
        
        if (context.isDisposed())
            return;
        try {
            acquire();

            FileSystemCore.getSharingManager();

            List newLocalChanges = new ArrayList();
            List newFolders = new ArrayList();

            ComponentSyncInfo info = context.getComponentSyncInfo();
            if (!(info.getLocalConnection() instanceof IWorkspaceConnection))
                return;
            IWorkspaceHandle workspace = info.getLocal().getResolvedWorkspace();
            IComponentHandle component = info.getComponent();
            Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();
            for (ISandbox sandbox : sandboxes) {
            ILocalChange[] changes = FileSystemCore.getSharingManager().getLocalChangeManager().getPendingChanges(workspace, component, sandbox);
                for (int j = 0; j < changes.length; j++) {
                    ILocalChange change = changes[j];
                    // Changes of type 16 are left out of both the change list and the folder
                    // grouping.
                    if (!change.isType(16)) {
                        newLocalChanges.add(change);
                        LocalFolderNode.add(newFolders, change, this);
                    }
                }
            }

            localChanges = Collections.unmodifiableList(newLocalChanges);

            // On the first run the new folders are used as they are. Later runs merge the previous
            // folders with the new ones through ComponentConflictUtil, matching nodes by folder
            // path and copying nothing into a matched node.
            List mergedFolders;
            if (folders == null)
                mergedFolders = newFolders;
            else {
                mergedFolders = new ArrayList(folders);
                ComponentConflictUtil.update(mergedFolders, newFolders, new ComponentConflictUtil.UpdateItem() {
                    public boolean sameItem(Object object, Object other) {
                        LocalFolderNode node = (LocalFolderNode)object;
                        LocalFolderNode otherNode = (LocalFolderNode)other;
                        return node.path.equals(otherNode.path);
                    }
                    public void updateSameItem(Object object, Object other) {
                    }
                });
            }
            folders = mergedFolders;

            ((UnresolvedSource)getModel().getUnresolvedSource()).update();
            queueEvent(new Event(this, "shareablesChangedRefreshed")); //$NON-NLS-1$
            LocalSynchronizationManager localManager = (LocalSynchronizationManager) FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
            localManager.queueEvent(new Event(this, "shareablesChangedRefreshed")); //$NON-NLS-1$

        } finally {
            release();
            if (ModelUtil.TRACE_REFRESH) 
                ModelUtil.logEnd("LocalChangeSource.update", traceBegin); //$NON-NLS-1$
        }
    }

    public boolean getAutoCheckinMode() {
        return autoSave;
    }

    /**
     * Turning the mode off also disarms any pending auto check-in.
     */
    public void setAutoCheckinMode(boolean enable) {
        this.autoSave = enable;
        if (!enable)
            autoCheckinArmed = false;
    }

    public Throwable getAutoCheckinLastError() {
        return autoCheckinLastError;
    }

    public void setAutoCheckinLastError(Throwable t) {
        autoCheckinLastError = t;
    }

    /**
     * Ignored while auto check-in mode is off, which keeps armed false whenever the mode is off.
     */
    public void setAutoCheckinArmed(boolean armed) {
        if (!autoSave)
            return;
        this.autoCheckinArmed = armed;
    }

    public boolean isAutoCheckinArmed() {
        return autoCheckinArmed;
    }

    public void setAutoComplete(boolean enable) {
        this.autoComplete = enable;
    }

    /**
     * A disposed context returns OK without doing any work. Otherwise update runs and 20 units are
     * reported, then an armed source is queued with AutoCommitManager using the other 80. OK is
     * returned on every path, and the monitor is always marked done.
     */
    public IStatus updateJob(CommitDilemmaHandler problemHandler, IProgressMonitor monitor) {
        try {
            SubMonitor progress = SubMonitor.convert(monitor, Messages.LocalChangeSource_2, 100);
            if (context.isDisposed())
                return Status.OK_STATUS;
            update();
            monitor.worked(20);

            if (autoCheckinArmed)
                AutoCommitManager.getInstance().enqueueSource(this, problemHandler, progress.newChild(80));
        } finally {
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    /**
     * Returns null when not armed, OK after committing the current local changes, or an error
     * status with code 600 when the commit throws. Auto-complete is requested only when it is
     * enabled and the context type is 1.
     */
    IStatus autoCheckin(CommitDilemmaHandler problemHandler, IProgressMonitor progress) {
       if ( !autoCheckinArmed )
           return null;
        
        try {
            context.autoCommitLocalChanges(localChanges, autoComplete && context.getType() == 1, false, problemHandler, progress);
        } catch (TeamRepositoryException e) {
            return FileSystemStatus.getStatusFor(IStatus.ERROR, 600, Messages.LocalChangeSource_3, e); 
        } catch ( FileSystemClientException e ) {
            return FileSystemStatus.getStatusFor(IStatus.ERROR, 600, Messages.LocalChangeSource_4, e); 
        }
        return Status.OK_STATUS;
    }

}
