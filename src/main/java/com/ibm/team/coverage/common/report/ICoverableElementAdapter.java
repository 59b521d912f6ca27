package com.ibm.team.coverage.common.report;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Represents an adapter to the coverable element.
 * 
 * @see ICoverableElement
 */
public interface ICoverableElementAdapter extends IAdaptable {

	/**
	 * Returns the underlying coverable element which is represented by this adapter.
	 *
	 * @return The underlying coverable element.
	 */
	public abstract ICoverableElement getCoverableElement();
}
