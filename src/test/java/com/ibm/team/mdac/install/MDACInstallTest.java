/*
 * Runs the installer check with a folder and a version string and reads its console output.
 * Version 2.8 is reported and the install is skipped, and 2.53 is reported as below the 2.7
 * minimum and installation starts. A string in another form counts as no version found.
 */
package com.ibm.team.mdac.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class MDACInstallTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void installsOnlyBelowTheMinimumVersion() throws Exception {
		File dir = folder.getRoot();
		// Arguments are the folder and the version text as the check sees it.
		ProgramRun run = ProgramRun.run(dir, MDACInstall.class, dir.getPath(), "MDACVer.Version.2.8");
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("found on the system is 2.8\n"));
		assertTrue(run.output, run.output.contains("Skipping MDAC Installation."));
		assertFalse(run.output, run.output.contains("Installing"));

		// Below 2.70, and no version at all: the installer is started (cmd, which only Windows has)
		run = ProgramRun.run(dir, MDACInstall.class, dir.getPath(), "MDACVer.Version.2.53");
		assertTrue(run.output, run.output.contains("found on the system is 2.53\nThis is below the minimum required MDAC version of 2.7\nInstalling MDAC package\n"));
		// The same number written another way is not recognised, so the output opens with the
		// no-version message.
		run = ProgramRun.run(dir, MDACInstall.class, dir.getPath(), "ADO 2.8");
		assertTrue(run.output, run.output.startsWith("No MDAC version was found on the system.\nInstalling MDAC package\n"));
	}
}
