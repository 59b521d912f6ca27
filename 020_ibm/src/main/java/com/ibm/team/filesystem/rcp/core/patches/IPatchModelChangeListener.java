package com.ibm.team.filesystem.rcp.core.patches;

/**
 * Listener to patch model changes
 */
public interface IPatchModelChangeListener {

	/**
	 * Called by model if changes to the model are being performed. This can be single operations, grouped into arrays.
	 * <p>The provided change array is to
	 * be interpreted as one atomic operation. The API for retrieval of the 
	 * changed {@link PatchModel} is provided to avoid race-conditions
	 * for asynchronous access to the current model. 
	 * @param changes the changes to the current model
	 */
	public abstract void handleChanges(IPatchModelChangeEvent[] changes);

}
