/*
 * Marker node for the history section; any two instances are equal.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer;

class HistorySection {
	
	public HistorySection() {
		super();
	}
	
	public boolean equals(Object other) {
		if (other instanceof HistorySection) {
			return true;
		}		
		return super.equals(other);
	}
	
}
