package com.ibm.team.repository.client.internal;

/**
 * The limit on the content transfers (stores and retrievals) that the repositories of this client
 * run at once; a transfer beyond it waits until another ends.
 */
public final class ContentTransferLimit {

	/** The highest limit that can be set. */
	public static final int MAX_LIMIT = 50;

	private static final Object LOCK = new Object();

	private static int limit = Math.max(1, Math.min(MAX_LIMIT, Runtime.getRuntime().availableProcessors()));

	private static int running;

	private ContentTransferLimit() {
		// statics only
	}

	public static int getLimit() {
		synchronized (LOCK) {
			return limit;
		}
	}

	/**
	 * @param newLimit the most transfers at once, kept within 1 and {@link #MAX_LIMIT}
	 */
	public static void setLimit(int newLimit) {
		synchronized (LOCK) {
			limit = Math.max(1, Math.min(MAX_LIMIT, newLimit));
			LOCK.notifyAll();
		}
	}

	/**
	 * Waits until a transfer may start, and counts it as running.
	 */
	static void begin() throws InterruptedException {
		synchronized (LOCK) {
			while (running >= limit) {
				LOCK.wait();
			}
			running++;
		}
	}

	/**
	 * Counts a transfer as ended.
	 */
	static void end() {
		synchronized (LOCK) {
			running--;
			LOCK.notifyAll();
		}
	}
}
