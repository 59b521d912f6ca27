/*
 * JUnit test that runs the benchmark sequence through the RTC sequence driver with no arguments.
 * It passes only if the driver reports zero total exceptions. Any exception thrown while driving
 * is logged with its stack trace and turned into a test failure carrying its message.
 */
package com.ibm.team.performance.rtc.tasks.sequences.junits;

import static org.junit.Assert.assertEquals;

import com.ibm.team.performance.rpp.base.sequences.SequenceDriver;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.sequences.BenchmarkSequence;
import com.ibm.team.performance.rtc.tasks.sequences.RTCSequence;

import org.junit.Assert;
import org.junit.Test;

public class BenchmarkSequenceJunit extends RTCJunitSequence {

    @SuppressWarnings("rawtypes")
    @Test
    public void testBenchmark() {
        SharedLogWriter.output("running Benchmark sequence..");
        String[] args = new String[] {};
        try {
            SequenceDriver driver = RTCSequence.driver(BenchmarkSequence.class, args);
            // The count is compared as a float against 0 with zero tolerance, so any nonzero count
            // fails; that AssertionError is not an Exception and passes the catch below.
            assertEquals((float) 0.0, driver.getTotalExceptionCount().intValue(), (float) 0.0);

        } catch (Exception e) {
            final String msg = "Error: failed to run BenchmarkSequence: " + e.getMessage();
            SharedLogWriter.output(msg);
            SharedLogWriter.outputStackTrace(e);
            Assert.fail(msg);
        }

    }
}
