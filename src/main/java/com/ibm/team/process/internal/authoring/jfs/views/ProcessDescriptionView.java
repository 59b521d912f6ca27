/*
 * Owned element view for a process description that adds a shared flag, which defaults to false.
 */
package com.ibm.team.process.internal.authoring.jfs.views;

public class ProcessDescriptionView extends OwnedElementView {

	private boolean shared;

	public void setShared(boolean shared) {
		this.shared = shared;
	}
	
	public boolean isShared() {
		return shared;
	}
}
