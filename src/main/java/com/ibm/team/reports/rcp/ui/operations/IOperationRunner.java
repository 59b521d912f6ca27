package com.ibm.team.reports.rcp.ui.operations;

import com.ibm.team.reports.rcp.ui.internal.operations.Operation;

/**
 * Runs the operations queued on it, each under a task name, at some later time.
 */
public interface IOperationRunner {

	/**
	 * Queues the operation under the given task name; an operation already queued keeps its
	 * place. A null name is refused with an IllegalArgumentException.
	 */
	public void enqueue(String name, Operation op);

	/**
	 * Takes the operation off the queue if it has not been started yet.
	 */
	public void dequeue(Operation op);
}
