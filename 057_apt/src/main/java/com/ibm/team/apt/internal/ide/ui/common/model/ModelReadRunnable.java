package com.ibm.team.apt.internal.ide.ui.common.model;

/**
 * Read-only callback run while the model lock is held; it may return V or throw E.
 */
public interface ModelReadRunnable<V, E extends Exception> {
	
	/**
	 * Lock is held at this point and will be released when method returns.
	 * 
	 * @param reader
	 */
	public V run(IOutlineModelReader reader) throws E;
	
}
