/*
 * Patch operation that creates a zero-length file at a versionable path and treats any existing
 * resource there as a conflict. It is built either from before/after state ids and a path, or from
 * saved preferences where save stored those same three values under fixed keys. autoResolve first
 * verifies that nothing exists, then creates the file with options derived from the resource's
 * shareable and an empty stream. Equality and hashing use only the path, so two ops for the same
 * path are equal even when their state ids differ.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.Preferences;

public class CreateEmptyFileOp extends PatchOp {

	/**
	 * save and the loading constructor must use these same keys, or a save/load round trip loses
	 * the value.
	 */
	private static final String ATTR_PATH = "path"; //$NON-NLS-1$
	private static final String ATTR_AFTER = "after"; //$NON-NLS-1$
	private static final String ATTR_BEFORE = "before"; //$NON-NLS-1$
	private final VersionablePath knownPathSegments;
	private final StateId beforeState;
	private final StateId afterState;
	
	public CreateEmptyFileOp(StateId beforeState, StateId afterState, VersionablePath path) {
		this.beforeState = beforeState;
		this.afterState = afterState;
		this.knownPathSegments = path;
	}

	public CreateEmptyFileOp(SerializationContext ctxt, IProgressMonitor monitor) throws FileSystemException {
		Preferences savedState = ctxt.getPrefs();
		try {
			// The state ids are read first because the path's fallback below needs the after
			// state's item id.
			beforeState = InternalPreferencesUtil.getStateId(savedState, ATTR_BEFORE);
			afterState = InternalPreferencesUtil.getStateId(savedState, ATTR_AFTER);
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		}
		// When no path was stored, an unresolved path built from the after state's item id is used
		// instead.
		knownPathSegments = InternalPreferencesUtil.getVersionablePath(savedState, ATTR_PATH,
				VersionablePath.getUnresolvedPath(afterState.getItemId()));
	}

	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		Preferences whereToSave = context.getPrefs();
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_BEFORE, getBeforeState());
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_AFTER, getAfterState());
		InternalPreferencesUtil.putVersionablePath(whereToSave, ATTR_PATH, knownPathSegments);
	}

	@Override
	public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemException,
			PatchConflictException {
		// Of the 100 progress units, 1 goes to verification, 1 each to the shareable and option
		// lookups, and 50 to creating the file.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// This throws PatchConflictException if the resource exists, so createFile is only reached
		// for an absent resource.
		doVerify(resource, progress.newChild(1));
		IFileOptions options = CoreShareablesUtil.getFileOptions(false, resource.getShareable(progress.newChild(1)),
				null, progress.newChild(1));
		// The empty stream provider supplies the zero bytes written, with the options taken from
		// the resource's shareable.
		resource.createFile(EmptyInputStreamProvider.getDefault(), options, knownPathSegments, progress.newChild(50));
	}

	protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException,
			FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Any existing resource, whatever its type, is a conflict; the message is bound to its
		// full path.
		if (resource.exists(progress.newChild(1))) {
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateEmptyFileOp_0,
					resource.getFullPath(progress.newChild(1)))));
		}
	}

	@Override
	public boolean isCreate() {
		return true;
	}

	public void dispose() {
		// nothing to do
	}

	public PatchOp copy() {
		// The copy reuses the same state id and path references instead of duplicating them.
		return new CreateEmptyFileOp(beforeState, afterState, this.knownPathSegments);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the path contributes; a null path gives 31 * 1 + 0 = 31.
		result = prime * result + ((knownPathSegments == null) ? 0 : knownPathSegments.hashCode());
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
		CreateEmptyFileOp other = (CreateEmptyFileOp) obj;
		// A null path equals only another null path; otherwise the paths' own equals decides.
		if (knownPathSegments == null) {
			if (other.knownPathSegments != null)
				return false;
		} else if (!knownPathSegments.equals(other.knownPathSegments))
			return false;
		return true;
	}
}
