/*
 * Writes a dump of every live JVM thread to a commons-logging Log at error level.
 * dumpAllThreadsToLog gathers thread ids from the platform ThreadMXBean and, for each, appends the
 * name, state, blocking and waiting counters and the full stack to one StringWriter, which is then
 * logged as a single message after a header line.
 */
package com.ibm.team.repository.common.tests.utils;

import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.apache.commons.logging.Log;

public class TestInformationDumper {

    public TestInformationDumper() {
    }

    public static void dumpAllThreadsToLog(Log log)
    {
        StringWriter stringWriter = new StringWriter();

        ThreadMXBean m = ManagementFactory.getThreadMXBean();
        for (long threadId : m.getAllThreadIds())
        {
            appendSingleThreadManagementInformation(stringWriter, m, threadId);
        }

        log.error("Dumping all threads...");
        log.error(stringWriter.toString());
    }

    private static void appendSingleThreadManagementInformation(StringWriter stringWriter, ThreadMXBean m, long threadId) {
        // Integer.MAX_VALUE as the depth asks for the whole stack; the result is null for a thread
        // that ended after the ids were read, and that thread is skipped.
        ThreadInfo info = m.getThreadInfo(threadId, Integer.MAX_VALUE);
        if (info == null) {
            return;
        }

        // Blocked and waited times are -1 when thread contention monitoring is not enabled in the
        // JVM.
        stringWriter
            .append(info.getThreadName())
            .append(" (")
            .append(info.getThreadState().toString())
            .append("):\n")

            .append("\tBlocked count = ")
            .append(Long.toString(info.getBlockedCount()))
            .append('\n')
            .append("\tBlocked time = ")
            .append(Long.toString(info.getBlockedTime()))
            .append('\n')
            .append("\tWaited count = ")
            .append(Long.toString(info.getWaitedCount()))
            .append('\n')
            .append("\tWaited time = ")
            .append(Long.toString(info.getWaitedTime()))
            .append('\n')
            .append("\tIn native = ")
            .append(Boolean.toString(info.isInNative()))
            .append('\n')
            .append("\tSuspended = ")
            .append(Boolean.toString(info.isSuspended()))
            .append('\n');
        appendThreadStack(stringWriter, info);
    }

    private static void appendThreadStack(StringWriter stringWriter, ThreadInfo info) {
        StackTraceElement[] frames = info.getStackTrace();
        // The Stack header is written only when at least one frame is present.
        if (frames.length > 0) {
            stringWriter.append("\tStack:\n");

            for (StackTraceElement frame : frames)
            {
                stringWriter.append("\t\t").append(frame.toString()).append('\n');
            }
        }
    }
}
