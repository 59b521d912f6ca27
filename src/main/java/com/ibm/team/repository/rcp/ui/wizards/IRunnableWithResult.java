package com.ibm.team.repository.rcp.ui.wizards;

/**
 * An analog for {@link org.eclipse.jface.operation.IRunnableWithProgress}, but returns a result
 */
public interface IRunnableWithResult<T> {
	/**
	 * Returns its result directly; no progress monitor is passed.
	 */
	T run();
}
