/*
 * JUnit 3 tests that each run one RTC sequence through the sequence driver with a null second
 * argument. A test passes only when the driver reports no exceptions, and the build test also
 * reads a BuildCompleted flag from the run results.
 */
package com.ibm.team.performance.rtc.tasks.sequences.junits;

import com.ibm.team.performance.rpp.base.sequences.SequenceDriver;
import com.ibm.team.performance.rtc.tasks.sequences.BuildJavaSequence;
import com.ibm.team.performance.rtc.tasks.sequences.ContributorSequence;
import com.ibm.team.performance.rtc.tasks.sequences.FeedsSequence;
import com.ibm.team.performance.rtc.tasks.sequences.RTCSequence;

public class SampleSequenceJunit extends RTCJunitSequence {
	public void testBuilds() {
		SequenceDriver driver = RTCSequence.driver(BuildJavaSequence.class, null);
		// The exception count is compared with zero tolerance, so a single exception fails the
		// test.
		assertEquals(0f, driver.getTotalExceptionCount(), 0f);
		Boolean buildCompleted = (Boolean) driver.runResults.get("BuildCompleted");
		assert (buildCompleted);
	}

	public void testFeeds() {
		SequenceDriver driver = RTCSequence.driver(FeedsSequence.class, null);
		assertEquals(0f, driver.getTotalExceptionCount(), 0f);
	}

	public void testContributor() {
		SequenceDriver driver = RTCSequence.driver(ContributorSequence.class, null);
		assertEquals(0f, driver.getTotalExceptionCount(), 0f);
	}
}
