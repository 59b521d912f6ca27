package com.ibm.team.apt.internal.ide.ui.common.model;

/**
 * a class to store off the state of an object so that it can be restored later.
 */
class UnfilteredState {
	/**
	 * Reads false until setExpanded is called.
	 */
	private boolean fWasExpanded;

	public UnfilteredState() {
		// empty
	}
	
	public void setExpanded( boolean isExpanded ) {
		fWasExpanded= isExpanded;
	}

	public boolean wasExpanded() {
		return fWasExpanded;
	}
}
