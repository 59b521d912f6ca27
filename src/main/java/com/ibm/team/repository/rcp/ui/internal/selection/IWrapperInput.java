package com.ibm.team.repository.rcp.ui.internal.selection;

/**
 * Adapted from editor inputs to supply the editor's selection.
 */
public interface IWrapperInput
{
	/**
	 * Returns the wrapped object.  This is used to make
	 * it possible for an editor input to wrap an existing
	 * input object.
	 */
	Object getWrappedObject();
}
