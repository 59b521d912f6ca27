/*
 * Holds a proposed change to one file: its versionable path, a list of patch operations, a list of
 * text hunks, and before and after states that stay UNKNOWN_STATE until set. Copies share the path
 * and the Hunk objects, but their operations go through PatchOp.copyOps. mergeHunks tries to apply
 * the hunks to the file's current local content. When at least one hunk matches, it returns a copy
 * that carries an extra ApplyStateChangeOp and keeps only the rejected hunks; otherwise it returns
 * a plain copy. getAllOps flattens the patch into the stored operations followed by one
 * ApplyHunkOp per hunk.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileStorageInputStreamProvider;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.filesystem.rcp.core.internal.streams.PatchResultInputStreamProvider;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Data object describing a proposed patch to a file.
 */
public class ParsedFilePatch {
	private VersionablePath path;
	private List<PatchOp> operations;
	private List<Hunk> hunks = new ArrayList<Hunk>();
	/**
	 * The deleted state of a null file item, used as the marker for a before or after state that
	 * was never set.
	 */
	public static final StateId UNKNOWN_STATE = StateId.getDeletedState(IFileItem.ITEM_TYPE, ItemId.getNullItemUUID());
	private StateId beforeState = UNKNOWN_STATE;
	private StateId afterState = UNKNOWN_STATE;

	public ParsedFilePatch(VersionablePath path) {
		this.path = path;
		operations = NewCollection.arrayList();
	}

	public ParsedFilePatch(VersionablePath path, List<PatchOp> operations) {
		this.path = path;
		this.operations = PatchOp.copyOps(operations);
	}

	public IPath getPath() {
		return path.toPath();
	}

	public VersionablePath getVersionablePath() {
		return path;
	}

	public void addHunks(List<Hunk> hunks) {
		this.hunks.addAll(hunks);
	}

	public List<Hunk> getHunks() {
		// Returns the live list, so changes made by a caller alter this patch.
		return this.hunks;
	}

	public List<PatchOp> getNonHunks() {
		// Also the live list; operations added through it are not copied.
		return this.operations;
	}

	/**
	 * @return non-mod operations
	 */
	public List<PatchOp> getNonMods() {
		// Builds a new list that keeps the original order and skips every operation whose isModify
		// is true.
		ArrayList<PatchOp> result = new ArrayList<PatchOp>();
		for (PatchOp next : operations) {
			if (next.isModify()) {
				continue;
			}
			result.add(next);
		}
		return result;
	}

	public void addOp(PatchOp toAdd) {
		operations.add(toAdd);
	}

	/**
	 * @param beforeState the state of the file before applying this patch
	 */
	public void setBeforeState(StateId beforeState) {
		this.beforeState = beforeState;
	}

	/**
	 * @param afterState the state of the file after applying this patch
	 */
	public void setAfterState(StateId afterState) {
		this.afterState = afterState;
	}

	/**
	 * @return the state of the file after applying this patch
	 */
	public StateId getAfterState() {
		return afterState;
	}

	/**
	 * @return the state of the file before applying this patch
	 */
	public StateId getBeforeState() {
		return beforeState;
	}

	/**
	 * Disposes the patch ops held in this node
	 */
	public void dispose() {
		for (PatchOp next : operations) {
			next.dispose();
		}
		// Hunks are left in place, so getAllOps afterwards yields only ApplyHunkOps.
		operations.clear();
	}

	public void addOps(List<PatchOp> ops) {
		// Unlike addOp, which stores the given object itself, this goes through copyOps.
		this.operations.addAll(PatchOp.copyOps(ops));
	}

	public ParsedFilePatch withAlternateMods(PatchOp patchOp) {
		// The result keeps the states and the non-modify operations, drops every modify operation
		// and all hunks, and appends the given op last.
		ParsedFilePatch result = new ParsedFilePatch(this.path);
		result.addOps(getNonMods());
		result.setBeforeState(beforeState);
		result.setAfterState(afterState);
		result.addOp(patchOp);
		return result;
	}

	public ParsedFilePatch copy() {
		ParsedFilePatch result = new ParsedFilePatch(this.path);
		// Operations go through copyOps, but the same Hunk objects are added to the new list.
		result.addOps(this.getNonHunks());
		result.addHunks(this.getHunks());
		result.setBeforeState(beforeState);
		result.setAfterState(afterState);
		return result;
	}

	public boolean containsHunks() {
		return !this.hunks.isEmpty();
	}

	public void removeAllHunks() {
		this.hunks.clear();
	}

	public List<PatchOp> getAllOps(IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor);
		ArrayList<PatchOp> result = new ArrayList<PatchOp>();
		result.addAll(getNonHunks());
		// One unit per hunk; with no hunks only the stored operations are returned.
		progress.setWorkRemaining(hunks.size());
		for (Hunk next : hunks) {
			result.add(new ApplyHunkOp(next, getVersionablePath(), progress.newChild(1)));
		}
		return result;
	}

	/**
	 * Merges the hunks on this ParsedFilePatch into the non-hunks.
	 * @param monitor
	 * @return the merged version of this ParsedFilePatch
	 */
	public ParsedFilePatch mergeHunks(IProgressMonitor monitor) {
		SubMonitor iterationProgress = SubMonitor.convert(monitor, 100);
		// The receiver is never changed; every result below is built from a copy.
		ParsedFilePatch next = this;
		ParsedFilePatch nextResult = null;
		VersionablePath path = next.getVersionablePath();
		if (next.containsHunks()) {
			try {
				// 95 units go to finding the local shareable and the remaining 5 to reading its
				// encoding.
				IShareable shareable = CoreShareablesUtil.getShareableFor(path, iterationProgress.newChild(95));
				List<Hunk> hunks = next.getHunks();
				boolean isDeletion = false;
				// A deletion is recognised only when there is exactly one hunk; with two or more
				// hunks isDeletion stays false.
				if (hunks.size() == 1) {
					Hunk firstHunk = hunks.iterator().next();
					if (Hunk.isDeletion(firstHunk, null)) {
						isDeletion = true;
					}
				}

				IPath rawPath = path.toPath();
				FilePatch fp = Hunk.createFilePatch(rawPath, rawPath, new Date(), new Date(), hunks, "", null); //$NON-NLS-1$

				// With no local shareable, a copy with its hunks intact is returned.
				if (shareable == null) {
					return next.copy();
				}
				IFileStorage fileStorage = CoreShareablesUtil.getFileStorage(shareable);
				// Folders and deletions skip merging and fall through to the plain copy at the
				// end.
				if (!shareable.isFolder() && !isDeletion) {
					// The current local content is buffered once, so the same bytes feed both the
					// patch application and the before side of the new op.
					StreamReference beforeStream = StreamReference.create(TemporaryOutputStream.createLocalBuffer(FileStorageInputStreamProvider.create(fileStorage), null));
					try {
						FilePatchResult patchResult = fp.apply(new InputStreamStorage(beforeStream), null);
						// When no hunk matches, nextResult stays null and the fallback copy is
						// used.
						if (patchResult.hasMatches()) {
							StreamReference afterStream = StreamReference.create(new PatchResultInputStreamProvider(patchResult, true));
							try {
								IContentExaminer examiner = FileSystemCore.getSharingManager().getContentExaminer();
								String encoding = examiner.getEncoding(shareable, iterationProgress.newChild(5));
								PatchOp patchOp = new ApplyStateChangeOp(next.getBeforeState(), next.getAfterState(), beforeStream, encoding, afterStream, FilePatchResult.getCharset(patchResult), path);
								nextResult = next.copy();
								nextResult.addOp(patchOp);
								// Only rejects remain; for example, if three hunks are given and
								// two apply, the result holds the new op plus one hunk.
								nextResult.removeAllHunks();
								nextResult.addHunks(Arrays.asList(patchResult.getRejects()));
							} finally {
								// Released whether or not building the op throws; the before
								// stream is released afterwards in the outer finally.
								afterStream.dispose();
							}
						}
					} finally {
						beforeStream.dispose();
					}
				}
			} catch (Exception e1) {
				// give up on merging and fall back to a plain copy
			}
		}
		// Reached when there are no hunks, with a folder or deletion, when nothing matched, or
		// after a swallowed exception.
		if (nextResult == null) {
			nextResult = next.copy();
		}
		return nextResult;
	}

}
