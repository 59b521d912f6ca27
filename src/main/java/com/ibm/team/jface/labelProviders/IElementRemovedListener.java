package com.ibm.team.jface.labelProviders;

/**
 * Called on whichever thread fired the removal.
 */
public interface IElementRemovedListener {

	/**
	 * Signals that this object is no longer available and should be forgotten.
	 */
	public void handleElementRemoved(Object element);

}
