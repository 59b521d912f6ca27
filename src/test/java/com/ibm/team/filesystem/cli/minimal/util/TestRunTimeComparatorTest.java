/*
 * Runs TestRunTimeComparator on two JUnit XML reports that list the same tests in different
 * orders, and checks the CSV it writes. The CSV has a header naming both files, then one row per
 * class.name test giving the time in each run, their difference, and a two-letter outcome.
 */
package com.ibm.team.filesystem.cli.minimal.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class TestRunTimeComparatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Wraps the given lines in a testsuite element, one line each.
	 */
	private File report(String name, String... testcases) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n<testsuite>\n  " + String.join("\n  ", testcases) + "\n</testsuite>\n")
				.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void writesEachTestsTimesTheirDifferenceAndOutcomes() throws Exception {
		File run1 = report("run1.xml", "<testcase name=\"testA\" classname=\"p.ATest\" time=\"1.5\"/>",
				"<testcase name=\"testB\" classname=\"p.ATest\" time=\"0.25\">", "<failure message=\"x\"/>", "</testcase>");
		File run2 = report("run2.xml", "<testcase name=\"testB\" classname=\"p.ATest\" time=\"0.75\"/>",
				"<testcase name=\"testA\" classname=\"p.ATest\" time=\"1.0\">", "<error/>", "</testcase>");
		File csv = new File(folder.getRoot(), "compare.csv");

		ProgramRun run = ProgramRun.run(folder.getRoot(), TestRunTimeComparator.class, run1.getPath(), run2.getPath(), csv.getPath());
		assertEquals(run.output, 0, run.exitCode);
		// testA gives 1.5 - 1.0 = 0.5, and it passed and then had an error, so "pf". testB gives
		// 0.25 - 0.75 = -0.5 with a failure and then a pass, so "fp". An error counts as f just as
		// a failure does.
		assertEquals("Test, run1.xml, run2.xml, \np.ATest.testA, 1.5, 1.0, 0.5, pf\np.ATest.testB, 0.25, 0.75, -0.5, fp\n",
				new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
	}
}
