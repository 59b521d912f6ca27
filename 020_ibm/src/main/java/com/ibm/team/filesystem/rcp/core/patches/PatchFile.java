package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents all changes for a specific file in a patch. These may be anything,
 * such as modifications, renames, creations and deletions.
 * 
 */
public class PatchFile {
	private VersionablePath path;
	private Patch parent;
	/**
	 * Hash set: an op equal to one already held is not added again.
	 */
	private final Set<PatchOp> patchOps = NewCollection.hashSet();

	/**
	 * Create an instance for a given parent within a patch
	 * @param parent the patch containing this patch
	 * @param path path to use this instance for
	 */
	public PatchFile(Patch parent, VersionablePath path) {
		this.path = path;
		this.parent = parent;
	}

	/**
	 * 
	 * @return a modifiable list of all operations to apply
	 */
	public Set<PatchOp> getOps() {
		// Callers edit this set directly; Patch.remove checks it for emptiness after removing an
		// op.
		return patchOps;
	}

	/**
	 * Add a hunk to the patch. The hunk is copied.
	 * @param hunk the hunk to add
	 */
	public void addOp(PatchOp hunk) {
		// The caller keeps ownership of the passed op; only the copy is stored.
		internalAddOp(hunk.copy());
	}

	/**
	 * Add a hunk to the patch. The hunk is not copied
	 * @param hunk the hunk to add
	 */
	private void internalAddOp(PatchOp hunk) {
		patchOps.add(hunk);
	}

	/**
	 * Add a hunk to the patch. Use with care, this is intended for copying and moving.
	 * @param op the hunk to add
	 */
	void acceptOp(PatchOp op) {
		patchOps.add(op);
	}

	/**
	 * Remove a hunk from a file patch
	 * @param hunk the hunk affected
	 */
	public void removeOp(PatchOp hunk) {
		patchOps.remove(hunk);
		// The op is disposed even if it was not in this file.
		hunk.dispose();
	}

	/**
	 * @return path for this file patch, as a versionable path
	 */
	public VersionablePath getVersionablePath() {
		return path;
	}

	/**
	 * @return true, if no operations are stored
	 */
	public boolean isEmpty() {
		return patchOps.isEmpty();
	}

	/**
	 * @return the patch this is contained in
	 */
	public Patch getPatch() {
		return parent;
	}

	/**
	 * Dispose all superflous resources, such as the operations involved
	 */
	public void dispose() {
		// Ops are disposed but stay in the set.
		for (PatchOp next : patchOps) {
			next.dispose();
		}
	}

	/**
	 * Retrieve a list of unique {@link PatchOpHandle}s for the hunks contained in this file.
	 * @return the handles for all contained hunks
	 */
	public Collection<? extends PatchOpHandle> getOpHandles() {
		Set<PatchOpHandle> result = new HashSet<PatchOpHandle>(patchOps.size());
		for (PatchOp patchOp : patchOps) {
			PatchOpHandle lfo = new PatchOpHandle(getModel(), getPatch().getId(), getVersionablePath(), patchOp);
			result.add(lfo);
		}
		return result;
	}

	/**
	 * @return the underlying patch model
	 */
	private PatchModel getModel() {
		return getPatch().getModel();
	}

	/**
	 * Copy filepatch for a different parent patch.
	 * @param parent
	 * @return the copied file patch
	 */
	PatchFile copy(Patch parent) {
		PatchFile newFile = new PatchFile(parent, path);
		for (PatchOp op : patchOps) {
			// Not copied: the new file shares each op instance with this one.
			newFile.internalAddOp(op);
		}
		return newFile;
	}

	void moveOp(PatchOp op, PatchFile toFile) {
		// Ownership moves to the target; the op is neither copied nor disposed.
		patchOps.remove(op);
		toFile.acceptOp(op);
	}
}
