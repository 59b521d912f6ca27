package com.ibm.team.jfs.app.distributed;

/**
 * A single value that the nodes of a cluster share, changed atomically.
 *
 * @param <V> the value type
 * @param <E> the exception its operations throw when the shared store fails
 */
public interface IDistributedValue<V, E extends Exception> {

	/** @return the value, or null if none is set */
	V get() throws E;

	/**
	 * Sets the value to update if it is expect (null: no value set; an update of null removes it).
	 *
	 * @return whether the value was set
	 */
	boolean compareAndSet(V expect, V update) throws E;

	/** Lets go of this node's resources for the value. */
	void destroy() throws E;
}
