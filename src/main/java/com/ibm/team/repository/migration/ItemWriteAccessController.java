package com.ibm.team.repository.migration;

/**
 * Internal class to control write access to the database.
 *
 */
public class ItemWriteAccessController {

	/**
	 * Per-thread flag; an unset value (null) means no write access. Pooled threads keep the value,
	 * so each grant needs a matching reset, typically in a finally block.
	 */
	private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();

	/**
	 * Pushes the information into the request that access to write has been
	 * allowed. This method must not be called without permission from the
	 * database team.
	 * 
	 * @return which old state of the write access mode to pass to the
	 *         resetCurrentThreadAllowedAccess() method.
	 */

	public static Boolean setCurrentThreadAllowedAccess() {
		// The previous value is returned so nested grants can be undone in reverse order.
		Boolean oldValue = accessControl.get();
		accessControl.set(Boolean.TRUE);
		return oldValue;
	}

	/**
	 * Resets the information in the request that access to write has been
	 * allowed. This method must not be called without permission from the
	 * database team.
	 * 
	 * @param oldValue
	 *            Previously returned from a setCurrentThreadAllowedAccess()
	 *            method.
	 */
	public static void resetCurrentThreadAllowedAccess(Boolean oldValue) {
		// Passing back null restores the unset state, not FALSE.
		accessControl.set(oldValue);
	}

	/**
	 * To be called by items when checking for write access to the database.
	 * 
	 * @return True if the current thread has access to write items, false
	 *         otherwise
	 */
	public static boolean isCurrentThreadAllowedAccess() {
		Boolean isAllowed = accessControl.get();
		// An unset flag reads as false.
		return Boolean.TRUE.equals(isAllowed);
	}

}
