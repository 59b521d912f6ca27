/*
 * Runs a Runnable with the current thread marked as allowed item access, using a thread-local flag
 * that the check method reads; calls cannot nest, and the flag is cleared even if the Runnable
 * throws.
 */
package com.ibm.team.repository.service.internal;

public class LicenseItemAccessController {
    private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();
    
    public static void allowItemAccess(Runnable runnable) {
        if (accessControl.get() != null)
            throw new IllegalStateException("This method cannot be nested inside itself");
        accessControl.set(true);
        try {
            runnable.run();
        } finally {
            accessControl.set(null);
        }
    }
    
    public static boolean isCurrentThreadAllowedAccess() {
        Boolean isAllowed = accessControl.get();
        return Boolean.TRUE.equals(isAllowed);
    }
}
