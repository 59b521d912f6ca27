package com.ibm.team.apt.internal.ide.ui.common.model;

/**
 * Counterpart of the read and update runnables, for work that must run with the lock released.
 */
public interface ModelUnlockedRunnable<V, E extends Exception> {
	
	/**
	 * Lock is *not* held at this point.
	 */
	public V run() throws E;
	
}
