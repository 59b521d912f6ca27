package com.ibm.team.repository.service.mapping;

/**
 * During a server rename, only some queries will succeed. This flag is used to indicate whether the query is eligible
 * or not
 */
public class QueryDuringServerRenameAccessController {

    /**
     * Per-thread flag. Null means never set, which counts as not allowed.
     */
    private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();

    /**
     * Returns the previous value so the caller can restore it with
     * resetCurrentThreadAllowedAccess, which keeps nested grants correct.
     */
    public static Boolean setCurrentThreadAllowedAccess() {
        Boolean oldValue = accessControl.get();
        accessControl.set(Boolean.TRUE);
        return oldValue;
    }

    public static void resetCurrentThreadAllowedAccess(Boolean oldValue) {
        accessControl.set(oldValue);
    }

    public static boolean isCurrentThreadAllowedAccess() {
        Boolean isAllowed = accessControl.get();
        return Boolean.TRUE.equals(isAllowed);
    }
}
