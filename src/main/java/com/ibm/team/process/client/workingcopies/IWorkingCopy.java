package com.ibm.team.process.client.workingcopies;

/**
 * Contains a minimum of methods supported by all working copies.
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IWorkingCopy {
	/**
	 * The property ID raised for changes in the working copy's dirty state property.
	 * @see #isDirty()
	 */
	static final String DIRTY_STATE_EVENT_PROPERTY = "dirtyState"; //$NON-NLS-1$ 
	/**
	 * The property ID raised for changes in the state of the underlying object.
	 */
	static final String UNDERLYING_OBJECT_STATE_EVENT_PROPERTY = "underlyingObject"; //$NON-NLS-1$
	/**
	 * The property ID raised if the underlying object has been changed in another place.
	 */
	static final String UNDERLYING_OBJECT_CHANGED_IN_OTHER_PLACE_PROPERTY = "underlyingObjectChangedInOtherPlace"; //$NON-NLS-1$
	/**
	 * Status code used for indicating a stale state.  
	 * @see IWorkingCopy#UNDERLYING_OBJECT_CHANGED_IN_OTHER_PLACE_PROPERTY
	 * @see IWorkingCopy#UNDERLYING_OBJECT_STATE_EVENT_PROPERTY
	 */
	public static final int STALE_STATE_STATUS_CODE = 60000;

	/**
	 * Adds a working copy listener to this working copy.
	 * @param listener The working copy change listener to add
	 */
	public void addWorkingCopyListener(IWorkingCopyListener listener);
	
	/**
	 * Removes a working copy listener from this working copy.
	 * @param listener The working copy listener to remove. 
	 */
	public void removeWorkingCopyListener(IWorkingCopyListener listener);
	
	/**
	 * Returns whether the working copy content has been modified.
	 */
	public boolean isDirty();	
	
	/**
	 * Disposes all resources owned by the working copy.
	 */
	public void dispose();	

	/**
	 * Returns whether the working copy has been disposed. 
	 */
	public boolean isDisposed();	
}
