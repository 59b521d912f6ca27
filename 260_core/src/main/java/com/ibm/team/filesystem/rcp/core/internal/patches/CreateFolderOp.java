/*
 * Patch operation that ensures a folder exists at a versionable path, creating missing parents
 * through mkdirs. A folder already at the location is accepted silently, while any other existing
 * resource there is a conflict. The op holds a single path, which drives copy, equals and
 * hashCode. The loading constructor reads that path under the "itemId" key, falling back to the
 * null path when it is absent.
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

	private final static String ITEM_ID = "itemId"; //$NON-NLS-1$
	/**
	 * The folder's path; it is the only state equals and hashCode compare.
	 */
	private VersionablePath itemId;

	public CreateFolderOp(VersionablePath itemId) {
		this.itemId = itemId;
	}

	public CreateFolderOp(SerializationContext savedState, IProgressMonitor monitor) throws FileSystemException {
		Preferences prefs = savedState.getPrefs();
		// With no stored value, the null path is used.
		itemId = InternalPreferencesUtil.getVersionablePath(prefs, ITEM_ID, VersionablePath.getNullPath());
	}

	@Override
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemException,
			PatchConflictException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ResourceType resourceType = moveResource.getResourceType(progress.newChild(1));
		// An existing folder makes the op a no-op, so applying it again changes nothing. The
		// exists check only runs when the type is FOLDER.
		if (resourceType == ResourceType.FOLDER && moveResource.exists(progress.newChild(1))) {
			return;
		}
		// Budget: 1 unit for the type, 1 for existence, 1 for verification, 97 for mkdirs, 100 in
		// all.
		doVerify(moveResource, progress.newChild(1));
		moveResource.mkdirs(itemId, progress.newChild(97));
	}

	@Override
	protected void doVerify(MovableResource moveResource, IProgressMonitor monitor) throws PatchConflictException,
			FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// if folder of the right name exists in the right place we don't want to
		// error
		if (moveResource.getResourceType(progress.newChild(25)) == ResourceType.FOLDER
				&& moveResource.exists(progress.newChild(1))) {
			return;
		}
		// Reaching this point means the resource is not an existing folder, so any existing
		// resource here is a conflict naming its full path.
		if (moveResource.exists(progress.newChild(1))) {
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateFolderOp_0,
					moveResource.getFullPath(progress.newChild(1)))));
		}
	}

	public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
	
	}

	@Override
	public boolean isCreate() {
		return true;
	}

	@Override
	public PatchOp copy() {
		// The copy shares the same path reference.
		return new CreateFolderOp(itemId);
	}

	public void dispose() {
		// nothing to dispose
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null path hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
		return result;
	}

	@Override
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
	
	@Override
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemException {
		// Both before and after streams are empty, because a folder has no content to compare.
		return EmptyInputStreamProvider.getDefault();
	}
	
	@Override
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemException {
		return EmptyInputStreamProvider.getDefault();
	}
}
