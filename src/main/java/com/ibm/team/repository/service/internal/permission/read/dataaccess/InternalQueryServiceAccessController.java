package com.ibm.team.repository.service.internal.permission.read.dataaccess;

/**
 * Decides, per thread, whether the caller may use the internal query service APIs, those that
 * run without read permission checks. Only code that runs inside
 * {@link #allowCallerToRunInternalQueryServiceAPIs(Runnable)} is allowed.
 */
public class InternalQueryServiceAccessController {

    /**
     * Per-thread flag. Null means never set, which counts as not allowed.
     */
    private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();

    /**
     * Runs the runnable with access allowed on the current thread, then puts back the previous
     * value, so nested grants and a runnable that throws leave the thread as it was.
     */
    public static void allowCallerToRunInternalQueryServiceAPIs(Runnable runnable) {
        Boolean oldValue = accessControl.get();
        accessControl.set(Boolean.TRUE);
        try {
            runnable.run();
        } finally {
            accessControl.set(oldValue);
        }
    }

    public static boolean isCurrentThreadAllowedAccess() {
        return Boolean.TRUE.equals(accessControl.get());
    }
}
