package com.ibm.ram.brinonix.policy;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ibm.rational.rcpr.ProgramRun;

/** ProjectLauncher's program, as the README runs it against the build server on this machine. */
public class ProjectLauncherTest {

	@Test
	public void theProgramReachesTheServerAndIsRefusedWithoutAUser() throws Exception {
		File folder = Files.createTempDirectory("launcher").toFile();
		ProgramRun run = ProgramRun.run(folder, ProjectLauncher.class, "-DProjectLauncher.host=localhost");
		assertTrue(run.output, run.output.contains("No user to sign in"));
	}
}
