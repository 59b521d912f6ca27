/*
 * Writes one agent's console log under a results folder, runs the checker on that folder, and
 * checks both the summary it prints and the checkLogs.txt report it writes inside the folder. The
 * report groups exceptions by task and type with a count, lists schedules with their user count,
 * and repeats the task timing rows.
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

public class CheckLogsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reportsTheExceptionsSchedulesAndTaskTimesOfEachAgentLog() throws Exception {
		File agent = folder.newFolder("results", "agent1");
		// Exception lines give the task in parentheses, then type and message; the tab-separated
		// rows after the Task header are the timings.
		Files.write(new File(agent, "TestHarnessConsole.log").toPath(), ("start\n"
				+ "Exception during Task(Login): java.io.IOException, Message: refused\n"
				+ "Starting schedule-class exec ScheduleWrapper BuildSchedule\n"
				+ "Task\tCount\tAvg_Time(s)\tStd_Dev(s)\tMin_Time(s)\tMax_Time(s)\tTotal_Time(s)\tElapsed_Time(hr)\n"
				+ "Login\t4\t0.5\t0.1\t0.4\t0.6\t2.0\t1.0\nend\n").getBytes(StandardCharsets.UTF_8));

		// The results folder is named relative to the working folder, and the report lands inside
		// it.
		ProgramRun run = ProgramRun.run(folder.getRoot(), CheckLogs.class, "results");
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("<t task=\"Login\" count=\"1\" type=\"java.io.IOException\" msg=\"refused\"/>"));
		String report = new String(Files.readAllBytes(new File(folder.getRoot(), "results/checkLogs.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("Task: Login(1) java.io.IOException:refused\n::: TOTAL EXCEPTIONS: 1"));
		assertTrue(report, report.contains("<user type=\"BuildSchedule\" users=\"1\"/>"));
		// Timings are rewritten with three decimals, so 4 becomes 4.000 and 0.5 becomes 0.500.
		assertTrue(report, report.contains("\nLogin\t4.000\t0.500\t0.100\t0.400\t0.600\t2.000\t1.000\n"));
	}
}
