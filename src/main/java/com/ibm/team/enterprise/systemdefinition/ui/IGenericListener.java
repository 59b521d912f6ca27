package com.ibm.team.enterprise.systemdefinition.ui;

/**
 * A listener that is notified when contents change. 
 */
public interface IGenericListener {

	/**
	 * Indicate that the contents have been changed.
	 */
	public abstract void contentsModified();
}
