package com.ibm.team.connector.scm.cc.ide.ui;

/**
 * Anything with a display name; ISynchronizedStream extends it.
 */
public interface IInteropObject 
{
	/**
	 * Returns the name used to display this object.
	 * 
	 * @return
	 */
	public String getDisplayName();
}
