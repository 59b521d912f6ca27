/*
 * Checks PerfCounter's trace for one named timer. A mark prints the time elapsed so far, and the
 * first stop prints that run's total. A later stop prints its run's elapsed time with the running
 * total. The final stop prints count, total, min, max and integer average, then the aggregate
 * time.
 */
package com.ibm.team.enterprise.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class PerfCounterTest {

	@Test
	public void tracesMarksRunsAndTheirStatistics() throws Exception {
		StringWriter trace = new StringWriter();
		PerfCounter counter = new PerfCounter(new PrintWriter(trace, true), "Res");
		counter.start(PerfCounter.CREATE);
		// Each 20 ms sleep must show as at least 15 ms, leaving room for timer granularity.
		Thread.sleep(20);
		counter.mark(PerfCounter.CREATE);
		Thread.sleep(20);
		counter.stop(PerfCounter.CREATE);
		counter.start(PerfCounter.CREATE);
		Thread.sleep(20);
		counter.stop(PerfCounter.CREATE);
		counter.stop(true);

		// Line separators become \n so the expected text matches on any platform.
		String out = trace.toString().replace(System.lineSeparator(), "\n");
		Matcher m = Pattern.compile("Res.create:  elapsed=(\\d+)\nRes.create:  total=(\\d+)\nRes.create:  elapsed=(\\d+) ").matcher(out);
		assertTrue(out, m.lookingAt());
		long mark = Long.parseLong(m.group(1)), first = Long.parseLong(m.group(2)), second = Long.parseLong(m.group(3));
		assertTrue(out, mark >= 15 && first >= mark + 15 && second >= 15);
		long total = first + second;
		// The average uses integer division: runs of 40 and 21 ms give a total of 61 and an
		// average of 61 / 2 = 30.
		assertEquals("Res.create:  elapsed=" + mark + "\nRes.create:  total=" + first + "\nRes.create:  elapsed=" + second + " total=" + total
				+ "\nRes.create:  count=2 total=" + total + " min=" + Math.min(first, second) + " max=" + Math.max(first, second) + " avg=" + total / 2
				+ "\nRes aggregate time = " + total + "\n", out);
	}
}
