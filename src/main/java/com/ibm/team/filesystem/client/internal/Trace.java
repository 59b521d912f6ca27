package com.ibm.team.filesystem.client.internal;

import org.eclipse.core.runtime.Platform;

/**
 * Times the long operations of the file system client (refreshes, queries) where the debug option
 * <code>com.ibm.team.filesystem.client/trace.elapsedtime</code> is "true": the caller takes the start
 * time from {@link #startTrace()} and hands it back to {@link #endTrace(long, String)}, which
 * writes the elapsed milliseconds and the operation's label to the log of this class.
 */
public class Trace {

    public static final boolean LOG_ELAPSED_TIME = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.client/trace.elapsedtime")); //$NON-NLS-1$ //$NON-NLS-2$

    private Trace() {
    }

    /**
     * @return the start time, in milliseconds, to hand to {@link #endTrace(long, String)}
     */
    public static long startTrace() {
        return System.currentTimeMillis();
    }

    /**
     * Writes the time elapsed since the start time and the label to the log.
     */
    public static void endTrace(long start, String label) {
        long elapsed = System.currentTimeMillis() - start;
        LoggingHelper.getLog(Trace.class).info(label + " " + elapsed + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
