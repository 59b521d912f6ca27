package com.ibm.team.apt.web.ui.internal;

/**
 * Adds dirty-state tracking to an IPage.
 */
public interface IModifiablePage extends IPage {
	
	/**
	 * Returns <code>true</code> if the page currently has unsaved changes.
	 * @return <code>true</code> if this page has unsaved changes.
	 */
	public boolean isDirty();

}
