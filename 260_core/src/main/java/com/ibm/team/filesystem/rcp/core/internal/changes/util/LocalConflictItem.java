/*
 * Presents one LocalConflictRecord as a conflict item of the sync model. Most queries go straight
 * to the record, and context queries go through the owning LocalConflictSource. The parent folder
 * is found by scanning the unresolved source's folders for this exact item. performAutoMerge
 * resolves content conflicts through an auto-resolve operation that has backups turned off, and it
 * turns any failure into an exception. getId mixes the class, item, component, workspace and local
 * path into one hash.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocalConflict;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.LocalConflictDescriptor;
import com.ibm.team.filesystem.client.internal.localchanges.LocalConflictRecord;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveLocalConflictsOperation;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LocalConflictItem implements ILocalConflictItem {

    private LocalConflictRecord record;
    private LocalConflictSource source;

    public LocalConflictItem(LocalConflictSource source, LocalConflictRecord record) {
        this.source = source;
        this.record = record;
    }

    @Override
    public IRelativeLocation getLocalPath() {
        return record.getLocalPath();
    }

    @Override
    public IUnresolvedFolder getParent() {
        // Linear scan over every unresolved folder. This class does not override equals, so only
        // this exact instance matches, and null is returned if no folder lists it.
        Iterator iter = source.getModel().getUnresolvedSource().getFolders().iterator();
        while (iter.hasNext()) {
            IUnresolvedFolder folder = (IUnresolvedFolder) iter.next();
            if (folder.getLocalConflictItems().contains(this)) {
                return folder;
            }
        }
        return null;
    }

    @Override
    public IComponentSyncContext getComponentSyncContext() {
        return source.getModel();
    }

    @Override
    public IVersionableHandle getItem() {
        return record.getVersionableHandle();
    }

    @Override
    public boolean isChangeType(int type) {
        // 2: deletion, 4: modification, 8: move or rename
        switch (type) {
        case 2:
            return record.isDeletion();
        case 4:
            return record.isModificationConflict();
        case 8:
            return record.isMoveOrRenameConflict();
        default:
            // Any other type code, such as additions, is reported as not matching.
            return false;
        }
    }

    @Override
    public boolean isModificationChange(int changeDetail) {
        // 4: content, 16: properties
        switch (changeDetail) {
        case 4:
            return record.isContentChange();
        case 16:
            return record.isPropertyConflict();
        default:
            return false;
        }
    }

    @Override
    public String getName(boolean newName) {
        return getLocalPath().getName();
    }

    @Override
    public IVersionableHandle getProposedContributorState() {
        // The proposed state and the selected state are both the record's own versionable.
        return getItem();
    }

    @Override
    public IVersionableHandle getCommonAncestorState() {
        return record.getCommonAncestor();
    }

    @Override
    public IVersionableHandle getSelectedContributorState() {
        return getItem();
    }

    @Override
    public ISandbox getSandbox() {
        return record.getSandbox();
    }

    @Override
    public ILocalConflict getLocalConflict() {
        // Throws IllegalStateException when the context, sandbox or item is missing, because the
        // descriptor needs all three.
        if (getComponentSyncContext() == null || getSandbox() == null || getItem() == null) {
            throw new IllegalStateException();
        }
        // The descriptor is keyed by the outgoing activity source's context handle, the component,
        // the sandbox and the item id.
        return new LocalConflictDescriptor(
            getComponentSyncContext().getOutgoingActivitySource().getContextHandle(),
            getComponentSyncContext().getComponent(),
            getSandbox(),
            getItem().getItemId());
    }

    @Override
    public IItemType getConflictItemType() {
        return getItem().getItemType();
    }

    @Override
    public IStatus performAutoMerge(IProgressMonitor monitor) throws FileSystemException, IOException, TeamRepositoryException {
        // Only content modifications are merged; every other conflict returns OK without doing any
        // work.
        if (!isModificationChange(4)) {
            return Status.OK_STATUS;
        }
        // Turns backups off for this resolution, so no backup copy is made.
        BackupDilemmaHandler dilemmaHandler = new BackupDilemmaHandler() {
            public boolean backupEnabled() {
                return false;
            }
        };
        IAutoResolveLocalConflictsOperation autoResolveConflictsOperation = IOperationFactory.instance.getAutoResolveLocalConflictsOperation(dilemmaHandler);
        autoResolveConflictsOperation.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
        autoResolveConflictsOperation.setTeamRepository(getComponentSyncContext().getRemoteIncomingTeamRepository());
        autoResolveConflictsOperation.setSandbox(getSandbox());
        autoResolveConflictsOperation.addConflictToResolve(getLocalConflict());

        autoResolveConflictsOperation.run(monitor);
        IStatus status = autoResolveConflictsOperation.getStatus();
        // A status that is not OK is thrown as FileSystemStatusException, so a normal return
        // always carries an OK status.
        if (!status.isOK()) {
            throw new FileSystemStatusException(status);
        }
        return status;
    }

    @Override
    public int getId() {
        // Standard 31-multiplier hash: it starts at 1, so the first step gives 31 * 1 + hash(class
        // name), and each later field multiplies by 31 again. The local path is added only when it
        // is non-null.
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().getName().hashCode();
        result = prime * result + getItem().getItemId().hashCode();
        result = prime * result + getComponentSyncContext().getComponent().getItemId().hashCode();
        result = prime * result + getComponentSyncContext().getWorkspaceSyncContext().getLocal().getContextHandle().getItemId().hashCode();
        if (record.getLocalPath() != null) {
            result = prime * result + record.getLocalPath().hashCode();
        }
        return result;
    }

    @Override
    public IVersionableHandle getDeletedDuringReplay() {
        return record.getDeletedDuringReplay();
    }

    @Override
    public IVersionableHandle getSelectedEvilTwinState() {
        // No evil twin state is tracked for local conflicts, so this is always null.
        return null;
    }

}
