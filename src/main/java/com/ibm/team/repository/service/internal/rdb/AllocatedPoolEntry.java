/*
 * Pairs a pool entry with the name of the thread that took it and, only when traces are enabled,
 * that thread's stack at allocation; getStackTrace returns an empty array when none was captured.
 */
package com.ibm.team.repository.service.internal.rdb;

public class AllocatedPoolEntry<E> {
	
	private String threadName;
	private StackTraceElement[] stackTrace;
	private E entry;

	protected AllocatedPoolEntry(E entry, Thread t, boolean enablePoolTraces) {
		this.entry = entry;
		this.threadName = t.getName();
		if (enablePoolTraces){
			this.stackTrace = t.getStackTrace();
		}
	}

	public String getThreadName() {
		return threadName;
	}

	public StackTraceElement[] getStackTrace() {
		return stackTrace == null ? new StackTraceElement[0] : stackTrace;
	}

	public E getEntry() {
		return entry;
	}


}
