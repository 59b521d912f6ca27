/*
 * Creates a folder, along with any missing parents through mkdirs, for the versionable path held
 * in itemId. An existing folder counts as already done and a non-folder at the target is a
 * conflict. The class extends PatchOp directly and bases copy, equals and hashCode on itemId
 * alone. The deserializing constructor reads that path under the itemId key.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.Preferences;

public class CreateFolderOp extends PatchOp {
    private static final String ITEM_ID = "itemId"; //$NON-NLS-1$
    private VersionablePath itemId;

    public CreateFolderOp(VersionablePath itemId) {
        this.itemId = itemId;
    }

    public CreateFolderOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        Preferences prefs = savedState.getPrefs();
        // Falls back to the null path when nothing is stored under the key.
        itemId = InternalPreferencesUtil.getVersionablePath(prefs, ITEM_ID, VersionablePath.getNullPath());
    }

    /**
     * Returning early for an existing folder means applying the op twice does no harm. Any failure
     * from mkdirs becomes a FileSystemClientException.
     */
    public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        if (moveResource.isFolder() && moveResource.exists()) {
            // The folder already exists
            return;
        }
        doVerify(moveResource);
        try {
            // The path is handed to mkdirs along with the caller's monitor as it stands.
            moveResource.mkdirs(itemId, monitor);
        } catch (Exception e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    /**
     * Repeats autoResolve's existing-folder check so that verify also reports OK in that case.
     * Only a non-folder that exists is a conflict.
     */
    private void doVerify(MovableResource moveResource) throws PatchConflictException {
        if (moveResource.isFolder() && moveResource.exists()) {
            return;
        }
        if (moveResource.exists())
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateFolderOp_0, moveResource.getFullPath())));
    }

    public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
    }

    public IStatus verify(MovableResource path, IProgressMonitor monitor) {
        try {
            doVerify(path);
        } catch (PatchConflictException e) {
            return e.getStatus();
        }
        return Status.OK_STATUS;
    }

    public boolean isCreate() {
        return true;
    }

    /**
     * The copy shares the same path object, and there are no streams to reference.
     */
    public PatchOp copy() {
        return new CreateFolderOp(itemId);
    }

    /**
     * There are no streams or other resources to release.
     */
    public void dispose() {
    }

    /**
     * For a null itemId this gives 31 * 1 + 0 = 31.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
        return result;
    }

    /**
     * Two ops are equal when they are of the exact same class and have equal paths, with two null
     * paths counting as equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CreateFolderOp other = (CreateFolderOp) obj;
        if (itemId == null) {
            if (other.itemId != null)
                return false;
        } else if (!itemId.equals(other.itemId))
            return false;
        return true;
    }

    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
        return EmptyInputStreamProvider.getDefault();
    }

    public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
        return EmptyInputStreamProvider.getDefault();
    }
}
