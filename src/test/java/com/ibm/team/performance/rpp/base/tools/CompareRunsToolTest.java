/*
 * Lays out two identical runs under a runs folder, each with a report, task metrics and two
 * counter snapshots two hours apart. It then runs the compare tool to write per-counter CSV files
 * into runs/cmp. Each CSV has one column per run and a last column headed with % and the last
 * run's name.
 */
package com.ibm.team.performance.rpp.base.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class CompareRunsToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Builds runs/<name>/srv.jazz with two counter snapshots whose modified times are two hours
	 * apart; the per-hour figures below rest on that gap.
	 */
	private void run(String name) throws Exception {
		File counters = folder.newFolder("runs", name, "srv.jazz");
		write(new File(counters.getParentFile(), "RunReport.xml"), "<report/>");
		write(new File(counters.getParentFile(), "TaskMetrics.xml"), "<tasks>\n<task name=\"Login\" count=\"4\" avg=\"0.5\""
				+ " stddev=\"0.1\" min=\"0.4\" max=\"0.6\" tot=\"2.0\" elapsed=\"1.0\"/>\n</tasks>\n");
		write(new File(counters, "CounterContentServer1.html"), "counter\nheader\nx.Svc.get\t4\t10\t30\t1\t2\t40\t4\t100\t200\t50\t10\t400\t4\t20\t30\t10\t5\t80\n");
		write(new File(counters, "CounterContentServer2.html"), "counter\nheader\nx.Svc.get\t10\t10\t30\t1\t2\t100\t10\t100\t200\t50\t10\t1000\t10\t20\t30\t10\t5\t200\n");
		new File(counters, "CounterContentServer1.html").setLastModified(1700000000000L);
		new File(counters, "CounterContentServer2.html").setLastModified(1700000000000L + 2 * 3600000L);
	}

	@Test
	public void comparesTheCountersAndTaskTimesOfTheListedRuns() throws Exception {
		run("run1");
		run("run2");

		// Arguments: the output folder name, the runs with labels in parentheses, and the folder
		// holding the runs.
		ProgramRun run = ProgramRun.run(folder.getRoot(), CompareRunsTool.class, "cmp", "run1(A),run2(B)", "runs");
		assertEquals(run.output, 0, run.exitCode);
		// etCnt goes from 4 to 10 between the snapshots, 6 over 2 hours, so 3.000 per hour in both
		// runs.
		assertEquals("Counter (etCnt),A,B,% B\nx.Svc.get,3.000,3.000,100.0%\n", read("runs/cmp/service_etCnt.csv"));
		// Task counts come from TaskMetrics.xml, where Login has count 4.
		assertEquals("Counter (count),A,B,% B\nLogin,4.000,4.000,100.0%\n", read("runs/cmp/task_count.csv"));
		// an average is not divided by the run's hours, as the counts are
		assertEquals("Counter (etAvg),A,B,% B\nx.Svc.get,10.000,10.000,100.0%\n", read("runs/cmp/service_etAvg.csv"));
		// Each run's RunReport.xml is copied into RunReports under its label.
		assertEquals("<report/>", read("runs/cmp/RunReports/B.xml"));
	}

	@Test
	public void withoutLabelsTheColumnsAreNamedByTheirRuns() throws Exception {
		run("run1");
		run("run2");

		ProgramRun run = ProgramRun.run(folder.getRoot(), CompareRunsTool.class, "cmp", "run1,run2", "runs");
		assertEquals(run.output, 0, run.exitCode);
		// Without a label a column is named snap_ followed by the run's folder name.
		assertEquals("Counter (count),snap_run1,snap_run2,% snap_run2\nLogin,4.000,4.000,100.0%\n", read("runs/cmp/task_count.csv"));
	}
}
