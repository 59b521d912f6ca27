package com.ibm.team.apt.internal.ide.ui.common.model;

/**
 * Write callback; every change made through the updater happens under the model lock.
 */
public interface ModelUpdateRunnable<V, E extends Exception> {
	
	/**
	 * Lock is held at this point and will only be released when method returns.
	 */
	public V run(IOutlineModelUpdater updater) throws E;
	
}
