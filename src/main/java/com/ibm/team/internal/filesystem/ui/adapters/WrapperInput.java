package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.repository.rcp.ui.internal.selection.IWrapperInput;

/*
 * The default implementation of the IWrapperInput interface
 */
public final class WrapperInput implements IWrapperInput {
	/**
	 * Held exactly as given, null included, and returned unchanged.
	 */
	private Object input;

	// Constructor
	public WrapperInput(Object input) {
		this.input = input;		
	}
	
	public Object getWrappedObject() {
		return input;
	}
}
