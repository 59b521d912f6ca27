package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Stub proxy for the workbench
 * 
 */
public class WorkbenchProxy extends DojoObject {
	/**
	 * Every method here is a no-op. shouldVetoNavigation always returns false, so navigation is
	 * never blocked through this proxy.
	 */
	public void setTitle(String title) {
		// Stub implementation
	}
	
	/**
	 * Stub method
	 * @param {String} warningMessage
	 */
	public void showMessage(String warningMessage) {
		// stub implementation 
	}
	
	/**
	 * Stub method
	 */
	public void hideMessageArea() {
		// stub implementation 
	}
	
	/**
	 * Stub method
	 * @param {String} urlToLoad
	 */
	public boolean shouldVetoNavigation(String urlToLoad) {
		return false;
	}
}
