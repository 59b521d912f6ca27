package com.ibm.team.enterprise.systemdefinition.ui.editors;

/**
 * A generic listener interface that defines a single method
 * for firing changes.
 * 
 */
public interface IGenericListener  {

	/**
	 * Notifies the listener that content was modified.
	 */
	public void contentsModified();
}
