/*
 * Per-thread flag that grants friend item access only while a callable runs inside
 * allowFriendItemAccess.
 */
package com.ibm.team.repository.service.internal.discovery;

import java.util.concurrent.Callable;

class FriendItemAccessController {

	private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();
	
	public static <V> V allowFriendItemAccess(Callable<V> callable) throws Exception {
		
		// A non-null value means a grant is already active; nesting is refused so an inner finally
		// cannot clear the outer grant.
		if (accessControl.get() != null) {
			throw new IllegalStateException("This method cannot be nested inside itself");
		}
		
		accessControl.set(Boolean.TRUE);
		try {
			return callable.call();
		} finally {
			accessControl.set(null);
		}
	}

	public static boolean isCurrentThreadAllowedAccess() {
		Boolean isAllowed = accessControl.get();
		return Boolean.TRUE.equals(isAllowed);
	}
}
