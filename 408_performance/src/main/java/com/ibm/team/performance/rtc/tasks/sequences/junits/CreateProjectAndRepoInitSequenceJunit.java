/*
 * JUnit tests that create a project through CreateProject.main and drive RepoInitFilesSequence
 * through the RTC sequence driver. Each test logs a message and stack trace and fails if an
 * exception escapes.
 */
package com.ibm.team.performance.rtc.tasks.sequences.junits;

import static org.junit.Assert.assertEquals;

import com.ibm.team.performance.rpp.base.sequences.SequenceDriver;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.sequences.RTCSequence;
import com.ibm.team.performance.rtc.tasks.sequences.RepoInitFilesSequence;
import com.ibm.team.performance.rtc.tasks.utils.CreateProject;

import org.junit.Assert;
import org.junit.Test;

public class CreateProjectAndRepoInitSequenceJunit extends RTCJunitSequence {

	@Test
	public void testCreateProjectSetup() {
		SharedLogWriter.output("running createProject junit..");

		String[] args = new String[] {};
		try {
			// Failure is detected only by a thrown exception, since main returns nothing to check.
			CreateProject.main(args);
		} catch (Exception e) {
			final String msg = "Error: failed to run createProject\n " + e.getMessage();
			SharedLogWriter.output(msg);
			SharedLogWriter.outputStackTrace(e);
			Assert.fail(msg);
		}

		Assert.assertTrue("finished createProject", true);

	}

	@SuppressWarnings("rawtypes")
	@Test
	public void testRepoInit() {
		SharedLogWriter.output("running repoInit..");
		String[] args = new String[] {};
		try {
			SequenceDriver driver = RTCSequence.driver(RepoInitFilesSequence.class, null);
			// Any exception reported by the driver fails the test; the resulting AssertionError is
			// not caught by the Exception handler below.
			assertEquals((float) 0.0, driver.getTotalExceptionCount().intValue(), (float) 0.0);

		} catch (Exception e) {
			final String msg = "Error: failed to run repoInit\n " + e.getMessage();
			SharedLogWriter.output(msg);
			SharedLogWriter.outputStackTrace(e);
			Assert.fail(msg);
		}

		Assert.assertTrue("finished repoinit", true);

	}
}
