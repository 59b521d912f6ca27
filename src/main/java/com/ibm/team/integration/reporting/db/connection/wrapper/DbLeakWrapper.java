package com.ibm.team.integration.reporting.db.connection.wrapper;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Base of the database wrappers that are watched for leaks: each keeps the time and the stack of
 * its creation and a sequence number, so that one left open can be reported with the place that
 * made it.
 */
public abstract class DbLeakWrapper {

	private static final Logger logger = Logger.getLogger(DbLeakWrapper.class.getName());

	private static final AtomicLong sequence = new AtomicLong();

	private final long creationTime;
	private final Exception creationStack;
	private final long wrapperSequenceNumber;

	protected DbLeakWrapper() {
		this.creationTime = getCurrentTime();
		this.wrapperSequenceNumber = sequence.incrementAndGet();
		this.creationStack = new Exception("Creation stack of " + getClass().getSimpleName() + " #" + wrapperSequenceNumber); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The current system time in milliseconds, the unit of the creation and idle times.
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * An exception made when the wrapper was created; its stack trace is the creation stack.
	 */
	public Exception getCreationStack() {
		return creationStack;
	}

	public long getWrapperSequenceNumber() {
		return wrapperSequenceNumber;
	}

	/**
	 * Logs the message as a warning, with the stack of the wrapper's creation.
	 */
	public void wrapperWarnWithCreationStack(String message) {
		logger.warn(message, creationStack);
	}
}
