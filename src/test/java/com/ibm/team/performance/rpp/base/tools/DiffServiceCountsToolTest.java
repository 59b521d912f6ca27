/*
 * Places counter snapshots 1 and 3 in a server folder and runs the tool with the data folder, the
 * two numbers and an output folder. It checks the delta file written for that server folder, named
 * with the folder, a user count and the hours between the snapshots' modified times. The file
 * holds the section headers and each counter's differences.
 */
package com.ibm.team.performance.rpp.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class DiffServiceCountsToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Prefixes the two header lines the counter format starts with and sets the modified time that
	 * the run length is taken from.
	 */
	private void counters(File dir, String name, long time, String rows) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), ("counter\nheader\n" + rows).getBytes(StandardCharsets.UTF_8));
		file.setLastModified(time);
	}

	@Test
	public void writesTheDeltaOfTheTwoSnapshotsOfEachServerFolder() throws Exception {
		File server = folder.newFolder("data", "srv.a");
		Files.write(new File(server, "ServerInfo.xml").toPath(), "<info/>".getBytes(StandardCharsets.UTF_8));
		long start = 1700000000000L;
		counters(server, "CounterContentServer1.html", start, "x.Svc.get\t4\t10\t30\t1\t2\t40\t4\t100\t200\t50\t10\t400\t4\t20\t30\t10\t5\t80\n");
		counters(server, "CounterContentServer3.html", start + 2 * 3600000L,
				"x.Svc.get\t10\t10\t30\t1\t2\t100\t10\t100\t200\t50\t10\t1000\t10\t20\t30\t10\t5\t200\n");

		// 1 and 3 pick CounterContentServer1 and CounterContentServer3 from the server folder.
		ProgramRun run = ProgramRun.run(folder.getRoot(), DiffServiceCountsTool.class, "data", "1", "3", "out");
		assertEquals(run.output, 0, run.exitCode);
		String delta = new String(Files.readAllBytes(new File(folder.getRoot(), "out/srv.a__1users_2hrs.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(delta, delta.startsWith("<DATA_TABLE name=\"asynchronous tasks\"/>\n"));
		assertTrue(delta, delta.contains("<DATA_TABLE name=\"web service\"/>\n"));
		// Counts and totals are differences: 10-4=6, 100-40=60, 1000-400=600, 200-80=120;
		// averages, minima and maxima match in both snapshots, so they stay at values such as 10.0
		// and 30.0; the service name gains com.ibm.team.
		assertTrue(delta, delta.contains("\ncom.ibm.team.x.Svc.get\t\t6.0\t10.0\t30.0\t1.0\t2.0\t60.0\t\t6.0\t100.0\t200.0\t50.0\t10.0\t600.0\t\t6.0\t20.0\t30.0\t10.0\t5.0\t120.0\n"));
	}
}
