/*
 * Patch operation that makes sure a folder exists at the target resource and creates it with
 * mkdirs at the stored path when none is there. An existing folder counts as already applied,
 * while any other existing resource is a conflict. The path is the op's only state, used for
 * mkdirs, copy, equality and hashing, and restored from preferences with the null path as default.
 * Before and after streams are empty because folders have no contents.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ResourceType;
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
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.Preferences;

/**
 * Op to create a folder at {@link #itemId} or check to see if a folder exists there.
 */
public class CreateFolderOp extends PatchOp {
    /**
     * Preference key under which the restoring constructor looks up the folder path.
     */
    private final static String ITEM_ID             = "itemId";
    /**
     * Absolute path of folder being created
     */
    private VersionablePath itemId;
    
    /**
     * Create a new {@link CreateFolderOp}
     * @param itemId
     */
    public CreateFolderOp(VersionablePath itemId) {
        this.itemId = itemId;
    }

    public CreateFolderOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        Preferences prefs = savedState.getPrefs();
        // When the key is absent the null path from VersionablePath is used, so itemId is not left
        // null after restoring.
        itemId = InternalPreferencesUtil.getVersionablePath(prefs, ITEM_ID, VersionablePath.getNullPath());
    }

    @Override
    public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // Type is checked before existence; an existing folder means the op is already applied and
        // returns without verifying, so applying it again does no harm.
        ResourceType resourceType = moveResource.getResourceType(progress.newChild(1));
        if (resourceType == ResourceType.FOLDER && moveResource.exists(progress.newChild(1))) {
            return;
        }
        
        // Here no folder exists, so doVerify throws if some other resource occupies the place and
        // otherwise returns normally.
        doVerify(moveResource, progress.newChild(1)); //This forces any conflict to be found and throws as expected
        try {
            // mkdirs is given the stored absolute path, not a path taken from the resource itself.
            moveResource.mkdirs(this.itemId, progress.newChild(97));
        } catch (Exception ex) {
            // Creation failures become FileSystemClientException; conflicts come only from
            // doVerify.
            throw new FileSystemClientException(StatusUtil.newStatus(this,ex));
        }
    }

    @Override
    protected void doVerify(MovableResource moveResource, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Same early exit as autoResolve, so verifying an already present folder passes.
        if (moveResource.getResourceType(progress.newChild(25)) == ResourceType.FOLDER && moveResource.exists(progress.newChild(1))) {
            return;
        }
        // Any other existing resource, such as a file or link, conflicts; a missing resource
        // passes because it can still be created.
        if (moveResource.exists(progress.newChild(1))) {
            //We are expecting a conflict
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateFolderOp_0, moveResource.getFullPath(progress.newChild(1))))); 
        }
    }

    public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {}

    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    public PatchOp copy() {
        // The copy carries over only the path, which is the op's whole state.
        return new CreateFolderOp(itemId);
    }

    @Override
    public void dispose() {}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only itemId, matching equals; a null path hashes to 31.
        result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CreateFolderOp other = (CreateFolderOp) obj;
        if (itemId == null) {
            if (other.itemId != null) return false;
        } else if (!itemId.equals(other.itemId)) return false;
        return true;
    }

    @Override
    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException  {
        return EmptyInputStreamProvider.getDefault();
    }

    @Override
    public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException  {
        return EmptyInputStreamProvider.getDefault();
    }
}
