package com.ibm.team.filesystem.rcp.core.patches;

/**
 * Describes a change to the patch model
 */
public interface IPatchModelChangeEvent {
	/** Event type constant called after a new patch has been introduced */
	public static final int PATCH_ADDED = 1;
	/** Event type constant called after an existing patch has been removed */
	public static final int PATCH_REMOVED = 2;
	/** Event type constant called after a patch has been changed */
	public static final int PATCH_CHANGED = 3;

	/** Event type constant called after a patch operation result is generated */
	public static final int PATCH_RESULT_CHANGED = 4;
	
	/**
	 * @return the patch model affected
	 */
	public abstract PatchModel getPatchModel();
	
	/**
	 * @return the change type
	 */
	public abstract int getType();

	/**
	 * @return the affected patch
	 */
	public abstract Patch getPatch();

	/**
	 * @return the old version of the changed patch, or null if not available. Valid, if {@link #PATCH_CHANGED} is returned as change type
	 */
	public abstract Patch getPreviousPatch();

	/**
	 * @return the affected result
	 */
	public abstract PatchOpHandle getResult();

}
