/*
 * Runs the counter comparison tool through ProgramRun in a temporary folder and checks the table
 * it writes: a baseline found by name in the configured data folder is compared with a test run
 * given by its path.
 */
package com.ibm.team.performance.rtc.tasks.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class ToolsRTCCompareServiceCountersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void comparesATestRunsCountersPerUserHourWithTheBaseline() throws Exception {
		write("machineLab.xml", "");
		// rpp.properties names Data as the analysis data folder, which is why the baseline is
		// passed below by its bare name.
		write("rpp.properties", "ANALYSIS_DATADIR=Data\n");
		folder.newFolder("Data");
		write("Data/base__2users_1hrs.txt", "counter\nheader\nx.Svc.get\t4\t10\t30\t1\t2\t40\t4\t100\t200\t50\t10\t400\t4\t20\t30\t10\t5\t80\n");
		File test = write("test.txt", "counter\nheader\nx.Svc.get\t10\t10\t30\t1\t2\t100\t10\t100\t200\t50\t10\t1000\t10\t20\t30\t10\t5\t200\n");
		File result = new File(folder.getRoot(), "result.txt");

		ProgramRun run = ProgramRun.run(folder.getRoot(), ToolsRTCCompareServiceCounters.class, "compare", "base__2users_1hrs.txt",
				test.getPath(), "2", result.getPath());
		assertEquals(run.output, 0, run.exitCode);
		String table = new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8);
		assertTrue(table, table.startsWith("counter (" + test.getPath() + " vs base)\tUsersCount\tUsersTime\t"));
		// The row lists the baseline's 4, 40, 400 and 80, then 5, 50, 500 and 100, half of the
		// test run's 10, 100, 1000 and 200.
		assertTrue(table, table.contains("\nx.Svc.get\t2\t2\t2\t2\t1\t2.000\t20.000\t200.000\t40.000\t10.000\t4\t40\t400\t80\t10\t5\t50\t500\t100\t10\n"));
	}
}
