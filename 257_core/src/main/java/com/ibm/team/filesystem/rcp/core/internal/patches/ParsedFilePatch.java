/*
 * Holds one file's share of a parsed patch: its versionable path, generic PatchOps, text hunks,
 * and before/after state ids. Ops passed in through the list constructor or addOps are copied with
 * PatchOp.copyOps, while addOp stores the given op itself. copy and withAlternateMods build fresh
 * instances that callers can change without touching this one. mergeHunks turns hunks that apply
 * cleanly to the file's current local contents into a single ApplyFileStateChangeOp, leaving only
 * the rejected hunks as hunks.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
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
 * A parsed file patch, which can either contain Hunk based changes or generic
 * PatchOps.
 */
public class ParsedFilePatch {

	private VersionablePath path;

	private List<PatchOp> operations;

	private List<Hunk> hunks = new ArrayList<Hunk>();

	/**
	 * The deleted state of the null file item; both state fields start with this value until a
	 * setter replaces it.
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

	/**
	 * Returns the live list, so changes made by the caller change this patch.
	 */
	public List<Hunk> getHunks() {
		return hunks;
	}

	public List<PatchOp> getNonHunks() {
		return operations;
	}

	/**
	 * Return a list of all of the operations associated with this patch except for modify operations.
	 */
	public List<PatchOp> getNonMods() {
		// Builds a new list, but the ops in it are the same instances held by this patch.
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

	public void setBeforeState(StateId beforeState) {
		this.beforeState = beforeState;
	}

	public void setAfterState(StateId afterState) {
		this.afterState = afterState;
	}

	public StateId getAfterState() {
		return afterState;
	}

	public StateId getBeforeState() {
		return beforeState;
	}

	/**
	 * Disposes and drops every op; the hunks are left in place.
	 */
	public void dispose() {
		for (PatchOp next : operations) {
			next.dispose();
		}
		operations.clear();
	}

	public void addOps(List<PatchOp> ops) {
		operations.addAll(PatchOp.copyOps(ops));
	}

	/**
	 * Create a ParsedFilePatch from the current one and the given op. The before state, after state, and non
	 * mod operations will be copied into the new patch.
	 */
	public ParsedFilePatch withAlternateMods(PatchOp patchOp) {
		// Hunks are not carried over; patchOp is added without being copied, so the new patch owns
		// that instance.
		ParsedFilePatch result = new ParsedFilePatch(path);
		result.addOps(getNonMods());
		result.setBeforeState(beforeState);
		result.setAfterState(afterState);
		result.addOp(patchOp);
		return result;
	}

	/**
	 * The hunk list is new, but the Hunk objects in it are shared with this patch.
	 */
	public ParsedFilePatch copy() {
		ParsedFilePatch result = new ParsedFilePatch(path);
		result.addOps(getNonHunks());
		result.addHunks(getHunks());
		result.setBeforeState(beforeState);
		result.setAfterState(afterState);

		return result;
	}

	public boolean containsHunks() {
		return !hunks.isEmpty();
	}

	public void removeAllHunks() {
		hunks.clear();
	}

	public List<PatchOp> getAllOps(IProgressMonitor monitor) throws CoreException {
		// Non-hunk ops are returned as they are; each hunk becomes a new ApplyHunkOp and uses one
		// unit of progress.
		SubMonitor progress = SubMonitor.convert(monitor);
		ArrayList<PatchOp> result = new ArrayList<PatchOp>();
		result.addAll(getNonHunks());
		progress.setWorkRemaining(hunks.size());
		for (Hunk next : hunks) {
			result.add(new ApplyHunkOp(next, getVersionablePath(), progress.newChild(1)));
		}
		return result;
	}

	public ParsedFilePatch mergeHunks(IProgressMonitor monitor) {
		SubMonitor iterationProgress = SubMonitor.convert(monitor, 100);

		// The result is always a new patch, never this one, so the caller can keep or dispose of
		// the original.
		ParsedFilePatch next = this;
		ParsedFilePatch nextResult = null;

		// try to apply the hunks on top of the contents of that file to see if it works.
		VersionablePath path = next.getVersionablePath();
		if (next.containsHunks()) {
			try {
				IShareable shareable = CoreShareablesUtil.getShareableFor(path, iterationProgress.newChild(95));
				List<Hunk> hunks = next.getHunks();
				boolean isDeletion = false;
				// Only a patch made of a single hunk is tested as a deletion; with two or more
				// hunks isDeletion stays false.
				if (hunks.size() == 1) {
					Hunk firstHunk = hunks.iterator().next();
					if (Hunk.isDeletion(firstHunk, null)) {
						isDeletion = true;
					}
				}
				IPath rawPath = path.toPath();
				FilePatch fp = Hunk.createFilePatch(rawPath, rawPath, new Date(), new Date(), hunks, "", null); //$NON-NLS-1$

				// With no local shareable there is no content to apply against, so the hunks are
				// kept unchanged.
				if (shareable == null) {
					return next.copy();
				}
				IFileStorage fileStorage = CoreShareablesUtil.getFileStorage(shareable);
				// Folders, and files being deleted, keep their hunks, since there is no before
				// content to patch.
				if (shareable.getResourceType(iterationProgress.newChild(1)) == ResourceType.FILE && !isDeletion) {
					// Buffers the current local contents so the same bytes serve as the patch
					// input and as the before stream of the new op.
					StreamReference beforeStream = StreamReference.create(TemporaryOutputStream
							.createLocalBuffer(FileStorageInputStreamProvider.create(fileStorage), null));
					try {
						FilePatchResult patchResult = fp.apply(new InputStreamStorage(beforeStream), null);
						// If no hunk matched, nextResult stays null and the plain copy below is
						// returned.
						if (patchResult.hasMatches()) {
							StreamReference afterStream = StreamReference.create(new PatchResultInputStreamProvider(
									patchResult, true));
							try {
								IContentExaminer examiner = FileSystemCore.getSharingManager().getContentExaminer();
								String encoding = examiner.getEncoding(shareable, iterationProgress.newChild(5));
								PatchOp patchOp = new ApplyFileStateChangeOp(next.getBeforeState(), next
										.getAfterState(), beforeStream, encoding, afterStream, FilePatchResult
										.getCharset(patchResult), path);
								nextResult = next.copy();
								nextResult.addOp(patchOp);
								nextResult.removeAllHunks();
								// Only the rejected hunks remain; for example, if two of three
								// hunks apply, the result holds the new op plus one hunk.
								nextResult.addHunks(Arrays.asList(patchResult.getRejects()));
							} finally {
								afterStream.dispose();
							}
						}
					} finally {
						beforeStream.dispose();
					}
				}
			} catch (Exception e) {
				// just go with the original hunks if anything goes wrong
			}
		}
		// Reached when there were no hunks, nothing matched, or an exception was caught above.
		if (nextResult == null) {
			nextResult = next.copy();
		}

		return nextResult;
	}
}
