/*
 * Builds a run folder as the analyzer reads it and runs it with no arguments. rpp.properties names
 * a data folder, a baseline counter file and the output folder, which holds two counter snapshots
 * and one agent log. The test checks the RunReport.xml written to the output folder: run length,
 * calibration against the baseline, exceptions and task times.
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

public class ToolsRTCAnalyzeDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates parent folders first so nested paths work, and returns the file so callers can set
	 * its modified time.
	 */
	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void writesTheRunReportOfTheCountersAndAgentLogsOfARun() throws Exception {
		File out = new File(folder.getRoot(), "out");
		write("machineLab.xml", "");
		// The output path uses forward slashes because a properties file treats a backslash as an
		// escape.
		write("rpp.properties", "ANALYSIS_DATADIR=Data\nANALYSIS_BASELINE=base__2users_1hrs.txt\nSEQ_REPO_URL=https://host:9443/jazz\n"
				+ "PATH_OUTPUT_DIR=" + out.getPath().replace("\\", "/") + "\n");
		String before = "counter\nheader\nx.Svc.get\t4\t10\t30\t1\t2\t40\t4\t100\t200\t50\t10\t400\t4\t20\t30\t10\t5\t80\n";
		write("Data/base__2users_1hrs.txt", before);
		write("out/srv.jazz/CounterContentServer1.html", before).setLastModified(1700000000000L);
		write("out/srv.jazz/CounterContentServer2.html", "counter\nheader\nx.Svc.get\t10\t10\t30\t1\t2\t100\t10\t100\t200\t50\t10\t1000\t10\t20\t30\t10\t5\t200\n")
				.setLastModified(1700000000000L + 2 * 3600000L);
		write("out/agent1/TestHarnessConsole.log", "Exception during Task(Login): java.io.IOException, Message: refused\n"
				+ "Task\tCount\tAvg_Time(s)\tStd_Dev(s)\tMin_Time(s)\tMax_Time(s)\tTotal_Time(s)\tElapsed_Time(hr)\n"
				+ "Login\t4\t0.5\t0.1\t0.4\t0.6\t2.0\t1.0\nend\n");

		ProgramRun run = ProgramRun.run(folder.getRoot(), ToolsRTCAnalyzeData.class);
		assertEquals(run.output, 0, run.exitCode);
		String report = new String(Files.readAllBytes(new File(out, "RunReport.xml").toPath()), StandardCharsets.UTF_8);
		// Snapshots modified two hours apart give RunDurationHrs 2.00.
		assertTrue(report, report.contains("  RunDurationHrs=\"2.00\"\n"));
		// Calibration names the baseline by its prefix before the double underscore, base.
		assertTrue(report, report.contains("<UserCalibration fileName=\"base\" countBased=\"2\" timeBased=\"2\" downloadBased=\"2\" uploadBased=\"2\"/>"));
		assertTrue(report, report.contains("<e type=\"java.io.IOException\" count=\"1\" msg=\"refused\"/>"));
		// Task values come from the agent log's timing row, rewritten with three decimals.
		assertTrue(report, report.contains("<task name=\"Login\" count=\"4.000\" stddev=\"0.100\" avg=\"0.500\" min=\"0.400\" max=\"0.600\" tot=\"2.000\" elapsed=\"1.000\"/>"));
	}
}
