package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Handle to connect to stored patch results given a patch operation, a patch file
 * and a patch, as well as the associated {@link IStatus}.
 * 
 */
public class PatchOpHandle {
	private final PatchModel model;
	private final UUID patchId;
	private final VersionablePath filePath;
	private final PatchOp op;
	/**
	 * Stays OK until setStatus records a check result.
	 */
	private IStatus status = Status.OK_STATUS;

	/**
	 * Create a handle for given paths and operations. The {@link Patch} used
	 * is looked up in the model by its id.
	 * @param model The underlying patch model
	 * @param patchId id of the patch
	 * @param filePath path affected
	 * @param op operation to apply
	 */
	public PatchOpHandle(PatchModel model, UUID patchId, VersionablePath filePath, PatchOp op) {
		this.model = model;
		this.patchId = patchId;
		this.filePath = filePath;
		this.op = op;
	}
	
	/**
	 * @return the underlying model
	 */
	public PatchModel getModel() {
		return model;
	}
	
	/**
	 * @return UUID of this handle's patch
	 */
	public UUID getPatchId() {
		return patchId;
	}

	/**
	 * @return the affected versionable path
	 */
	public VersionablePath getFilePath() {
		return filePath;
	}
	
	/**
	 * @return the operation for the validation
	 */
	public PatchOp getOp() {
		return op;
	}

	/**
	 * @return the status from a previous check
	 */
	synchronized IStatus getStatus() {
		return status;
	}

	/**
	 * Set the current result
	 * @param currentStatus the status for the operation
	 */
	synchronized void setStatus(IStatus currentStatus) {
		this.status = currentStatus;
	}

	/**
	 * @param hunks
	 * @return a pruned patch that represents all the provided hunks
	 */
	public static ParsedPatch computePatch(Collection<PatchOpHandle> hunks) {
		ParsedPatch pp = ParsedPatch.create();
		Set<Patch> contentChanges = new HashSet<Patch>();
		
		for (PatchOpHandle next : hunks) {
			Patch patch = next.getPatch();
			// Handles whose patch is no longer in the model are skipped and add nothing to the
			// merged description.
			if (patch == null) {
				continue;
			}
			
			// A set, so a patch shared by many handles has its description merged only once.
			contentChanges.add(patch);
	
			ParsedFilePatch pfp = pp.createPatchFor(next.getFilePath());
			if (pfp == null) {
				continue;
			}
			
			// Copied so the parsed patch does not share op instances with the model.
			pfp.addOp(next.getOp().copy());
		}
		
		// Merge the descriptions of all involved patches
		ChangeDescription resultingDescription = new ChangeDescription();
		for (Patch nextChange : contentChanges) {
			resultingDescription = resultingDescription.merge(nextChange.getChangeDescription());
		}
		pp.setDescription(resultingDescription);
		
		return pp;
	}	
	
	/**
	 * @return the patch associated with this handle. May be <code>null</code>, if not available.
	 */
	public Patch getPatch() {
		// Resolved through the model on each call, so the result can change, or become null, once
		// the patch is removed.
		return model.getPatch(getPatchId());
	}
}
