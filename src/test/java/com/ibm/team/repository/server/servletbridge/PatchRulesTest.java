/*
 * Each test gets temporary home and work folders, with JAZZ_HOME pointing at home. The Launcher
 * subclass mocks a servlet context whose temp dir is the work folder and whose WAR reports build
 * v1. deployClearsWorkArea writes a build stamp and a marker file into the work folder, runs
 * deploy, and reports whether the marker is gone. The tests cover clearing on patch changes and
 * build changes, and the list of provisioned names kept by PatchProperties.
 */
package com.ibm.team.repository.server.servletbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The patch folder and its properties: when the launcher clears the framework's work area.
 */
public class PatchRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File home;
	private File work;

	@Before
	public void setUp() throws IOException {
		home = folder.newFolder("home");
		work = folder.newFolder("work");
		// The patch folder and patch.properties are placed under this home, where the launcher is
		// expected to look.
		System.setProperty("JAZZ_HOME", home.getPath());
	}

	@After
	public void tearDown() {
		// Cleared so the home of one test does not reach the next.
		System.clearProperty("JAZZ_HOME");
	}

	/** The launcher as the bridge servlet inits it, on a context whose WAR is of build "v1". */
	private class Launcher extends JazzFrameworkLauncher {
		Launcher() {
			context = mock(ServletContext.class);
			// The standard servlet temp-dir attribute points the launcher at the work folder.
			when(context.getAttribute("javax.servlet.context.tempdir")).thenReturn(work);
			when(context.getContextPath()).thenReturn("/jazz");
			// Only the build stamp resource has content, "v1"; every other resource path answers
			// null.
			when(context.getResourceAsStream(anyString())).thenAnswer(i -> "/WEB-INF/built-on.txt".equals(i.getArgument(0))
					? new ByteArrayInputStream("v1\n".getBytes(StandardCharsets.UTF_8)) : null);
			when(context.getResourcePaths(anyString())).thenReturn(Collections.emptySet());
			config = mock(ServletConfig.class);
			resourceBase = "/WEB-INF/eclipse/";
		}
	}

	private boolean deployClearsWorkArea() throws IOException {
		return deployClearsWorkArea("v1");
	}

	/** Deploys over a work area of the given build that holds a file; answers whether it was cleared. */
	private boolean deployClearsWorkArea(String workAreaBuild) throws IOException {
		// A stamp equal to the WAR's "v1" means no build change, so only the patches can cause a
		// clear.
		Files.write(new File(work, "built-on.txt").toPath(), (workAreaBuild + "\n").getBytes(StandardCharsets.UTF_8));
		File marker = new File(work, "eclipse/marker");
		marker.getParentFile().mkdirs();
		// The marker stands for the framework's files; deploy removing it means the work area was
		// cleared.
		marker.createNewFile();
		new Launcher().deploy();
		return !marker.exists();
	}

	private File patch(String name, int size) throws IOException {
		File patchDir = new File(home, "jazz/patch");
		patchDir.mkdirs();
		File zip = new File(patchDir, name);
		// Patches are zero-filled files; the tests change a patch by changing its size.
		Files.write(zip.toPath(), new byte[size]);
		return zip;
	}

	@Test
	public void workAreaIsClearedOnlyWhenThePatchesChange() throws IOException {
		// Without any patch folder, deploy keeps the work area.
		assertFalse("no patches: the work area stays", deployClearsWorkArea());

		File a = patch("a.zip", 10);
		File b = patch("b.zip", 20);
		// Patches exist but none are recorded yet, so they count as new.
		assertTrue("a patch folder but no patch.properties: new patches", deployClearsWorkArea());

		PatchProperties pp = new PatchProperties(new File(home, "jazz/patch.properties"));
		// Recorded in the reverse of their creation order, to show that order does not matter.
		pp.setActivePatches(new File[] { b, a });
		pp.save();
		assertFalse("the recorded patches, in any order: the work area stays", deployClearsWorkArea());

		// Growing b.zip from 20 to 21 bytes counts as a changed patch.
		patch("b.zip", 21);
		assertTrue("a patch that changed: the work area is cleared", deployClearsWorkArea());
	}

	@Test
	public void workAreaOfAnotherBuildIsCleared() throws IOException {
		assertTrue(deployClearsWorkArea("v0"));
		// After clearing for another build, deploy writes the WAR's build into the work area's
		// stamp.
		assertEquals("v1", new String(Files.readAllBytes(new File(work, "built-on.txt").toPath()), StandardCharsets.UTF_8).trim());
	}

	@Test
	public void provisionedNamesAreSavedOnceInTheirOrder() throws IOException {
		File file = new File(home, "patch.properties");
		PatchProperties pp = new PatchProperties(file);
		// A fresh file has nothing provisioned, not even the empty name.
		assertFalse(pp.isProvisioned(""));
		pp.addProvisioned("ccm");
		pp.addProvisioned("jts");
		// The duplicate "ccm" is not added again, so the saved list is "ccm,jts".
		pp.addProvisioned("ccm");
		pp.save();
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			saved.load(in);
		}
		assertEquals("ccm,jts", saved.getProperty("provisioned"));

		// A new instance reads back what was saved.
		pp = new PatchProperties(file);
		assertTrue(pp.isProvisioned("jts"));
		pp.removedProvisioned("jts");
		// setProvisioned replaces the list, so "ccm" is gone afterwards.
		pp.setProvisioned("qm");
		assertFalse(pp.isProvisioned("ccm"));
		assertTrue(pp.isProvisioned("qm"));
	}
}
