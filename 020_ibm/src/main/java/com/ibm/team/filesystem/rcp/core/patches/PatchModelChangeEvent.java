package com.ibm.team.filesystem.rcp.core.patches;

/**
 * Describes a change to the patch model
 */
public class PatchModelChangeEvent implements IPatchModelChangeEvent {

	final PatchModel patchModel;
	final int type;
	final Patch patch;
	final Patch previousPatch;
	final PatchOpHandle result;

	/**
	 * Create a change event to indicate a new patch is available. It might be null, though
	 * @param contentChange the new patch, if any
	 * @param oldValue old value with the same id, if any
	 * @return Change event describing the change
	 */
	public static IPatchModelChangeEvent patchAdded(PatchModel patchModel, Patch contentChange, Patch oldValue) {
		// A non-null oldValue means a patch with the same id was replaced, so the event becomes
		// PATCH_CHANGED and carries the old patch.
		return new PatchModelChangeEvent(patchModel, oldValue == null ? PATCH_ADDED : PATCH_CHANGED, contentChange, oldValue, null);
	}

	/**
	 * Create a change event for a new result for a specific patch
	 * @param patchModel the patch model
	 * @param next the new result
	 * @return Change event describing the change
	 */
	public static IPatchModelChangeEvent resultAdded(PatchModel patchModel, PatchOpHandle next) {
		// next must not be null; the affected patch is taken from it.
		return new PatchModelChangeEvent(patchModel, PATCH_RESULT_CHANGED, next);
	}

	/**
	 * Create a change event for a removed patch
	 * @param contentChange the removed patch
	 * @return Change event describing the change
	 */
	public static IPatchModelChangeEvent patchRemoved(PatchModel patchModel, Patch contentChange) {
		// No previous patch is given, so getPreviousPatch is null for removals.
		return new PatchModelChangeEvent(patchModel, PATCH_REMOVED, contentChange, null, null);
	}

	/**
	 * Create an instance with all parameters
	 * @param patchModel
	 * @param type
	 * @param contentChange
	 * @param previousPatch
	 * @param result
	 */
	private PatchModelChangeEvent(PatchModel patchModel, int type, Patch contentChange, Patch previousPatch, PatchOpHandle result) {
		this.patchModel = patchModel;
		this.type = type;
		this.patch = contentChange;
		this.previousPatch = previousPatch;
		this.result = result;
		
	}
	
	/**
	 * Create an instance 
	 * @param patchModel the model fired by
	 * @param type one of the type constants
	 * @param result associated result
	 */
	private PatchModelChangeEvent(PatchModel patchModel, int type, PatchOpHandle result) {
		// The patch is looked up by id when the event is built, so it is the patch current then,
		// or null if the model no longer has it.
		this(patchModel, type, result.getPatch(), null, result);
	}
	
	@Override
	public PatchModel getPatchModel() {
		return patchModel;
	}
	
	@Override
	public int getType() {
		return type;
	}

	@Override
	public Patch getPatch() {
		return patch;
	}
	
	@Override
	public Patch getPreviousPatch() {
		return previousPatch;
	}

	@Override
	public PatchOpHandle getResult() {
		return result;
	}
	
}
