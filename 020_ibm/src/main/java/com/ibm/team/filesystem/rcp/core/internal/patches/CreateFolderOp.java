/*
 * Makes a folder, and mkdirs receives the versionable path. The op is idempotent: when a folder
 * already exists at the target, autoResolve and doVerify both return without work, while any other
 * existing resource conflicts. save writes nothing, and the deserializing constructor reads the
 * itemId key, falling back to the null path when that key is absent. Equality and hashing use only
 * the path, and both content streams are empty.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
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

public class CreateFolderOp extends PatchOp {

	/**
	 * This preference key is read by the deserializing constructor.
	 */
	private static final String ITEM_ID = "itemId";
	/**
	 * This path is passed to mkdirs and is the only input to equals and hashCode.
	 */
	private VersionablePath itemId;

	public CreateFolderOp(VersionablePath itemId) {
		this.itemId = itemId;
	}

	public CreateFolderOp(SerializationContext savedState, IProgressMonitor monitor) throws FileSystemException {
		final Preferences prefs = savedState.getPrefs();
		// When no itemId entry is present, the op uses the null path.
		itemId = InternalPreferencesUtil.getVersionablePath(prefs, ITEM_ID, VersionablePath.getNullPath());
	}

	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemException, PatchConflictException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The type and existence checks and verify take 1 unit each, and mkdirs gets the remaining
		// 97.
		ResourceType resourceType = moveResource.getResourceType(progress.newChild(1));
		// An existing folder means the op's result is already present, so no verify or mkdirs
		// happens.
		if (resourceType == ResourceType.FOLDER && moveResource.exists(progress.newChild(1))) //skip if already there
			return;
		doVerify(moveResource, progress.newChild(1));
		// Reaching this line means nothing exists at the target, because doVerify throws for any
		// non-folder resource.
		moveResource.mkdirs(itemId, progress.newChild(97));
	}

	@Override
	protected void doVerify(MovableResource moveResource, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Reading the type takes 25 units, and the existence checks and message take 1 each.
		ResourceType resourceType = moveResource.getResourceType(progress.newChild(25));
		if (resourceType == ResourceType.FOLDER && moveResource.exists(progress.newChild(1))) 
			return;// is already there
		// Nothing existing at the target passes, while an existing file or link conflicts.
		if (moveResource.exists(progress.newChild(1))) // something other than a folder is there
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateFolderOp_0, moveResource.getFullPath(progress.newChild(1)))));
	}

	public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
	    // Nothing is saved for this PatchOp
	}

	@Override
	public boolean isCreate() {
		// Always true, so callers classify this op as a creation.
		return true;
	}

	public PatchOp copy() {
		// The copy reuses the same path object.
		return new CreateFolderOp(itemId);
	}

	public void dispose() {
	}

	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, a null itemId gives 31 * 1 + 0 = 31, which matches equals treating two null
        // paths as equal.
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

    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemException {
		return EmptyInputStreamProvider.getDefault();
	}

	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemException {
		return EmptyInputStreamProvider.getDefault();
	}
}
