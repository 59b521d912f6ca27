package com.ibm.team.repository.rcp.ui.operations;

/**
 * Accepts {@link Operation operations} that can be enqueued. The enqueued operations will
 * eventually be <code>run</code>.
 * 
 * @see JobRunner
 */
public interface IOperationRunner {
	/**
	 * Adds <code>op</code> to the queue of operations.
	 * 
	 * @param name
	 *            The task name of the operation to be added to the queue.
	 * @param op
	 *            The operation to be added. If the queue already contains
	 *            <code>op</code>, nothing changes.
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>name</code> is <code>null</code>,
	 *                <code>IllegalArgumentException</code> will be thrown.
	 */
	public void enqueue(String name, Operation op);

  	/**
	 * Dequeues <code>op</code>.
	 * 
	 * @param op
	 *            The operation to be dequeued.
	 */
	public void dequeue(Operation op);
}
