package com.ibm.team.repotools.commands.upgrade.steps.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repotools.commands.upgrade.UpgradeExecutionContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryCopyUpgradeStepTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The step copies the source directory into the target one and is reported as completed. */
	@Test
	public void copiesDirectoryIntoTarget() throws Exception {
		File source = folder.newFolder("old", "conf");
		Files.write(new File(source, "teamserver.properties").toPath(), "a=b".getBytes(StandardCharsets.UTF_8));
		File target = folder.newFolder("new");

		UpgradeExecutionContext context = new UpgradeExecutionContext();
		context.addProperty("old.conf.dir", source.getAbsolutePath());
		DirectoryCopyUpgradeStep step = new DirectoryCopyUpgradeStep("old.conf.dir", target.getAbsolutePath(), null);
		step.setId("copy.conf");
		step.setDisplayName("Copy the configuration directory");

		assertEquals(0, step.execute(context));
		File copied = new File(new File(target, "conf"), "teamserver.properties");
		assertTrue(copied.isFile());
		assertEquals("a=b", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
		assertEquals(1, context.getProgressMonitor().getNumStepsCompleted());
	}
}
