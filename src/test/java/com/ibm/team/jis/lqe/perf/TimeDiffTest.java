/*
 * Runs TimeDiff with two millisecond instants and checks that it prints their difference in days,
 * hours, mins, secs and ms.
 */
package com.ibm.team.jis.lqe.perf;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.ibm.rational.rcpr.ProgramRun;

public class TimeDiffTest {

	@Test
	public void printsTheTimeBetweenTwoInstantsInUnits() throws Exception {
		File here = new File(".").getAbsoluteFile();
		// 1 day, 2 hours, 3 minutes, 4 seconds and 5 ms after 500 ms
		ProgramRun run = ProgramRun.run(here, TimeDiff.class, "500", String.valueOf(500L + 86400000L + 2 * 3600000L + 3 * 60000L + 4000L + 5L));
		assertEquals(run.output, 0, run.exitCode);
		assertEquals("1 days, 2 hours, 3 mins, 4 secs, 5 ms", run.output.trim());

		// 3661000 - 1000 = 3660000 ms, which is 1 hour and 1 minute; the units that come to zero
		// are left out.
		run = ProgramRun.run(here, TimeDiff.class, "1000", "3661000");
		assertEquals("1 hours, 1 mins", run.output.trim());
	}
}
