package com.ibm.team.repository.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleServerDescriptionTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void appConfigDirIsTheLastSegmentOfTheServerUriUnderJazzHome() throws Exception {
		System.clearProperty("com.ibm.team.repository.provision.context.path");
		System.setProperty("JAZZ_HOME", home.getRoot().getAbsolutePath());
		System.setProperty("server.uri", "https://host.example.org:9443/ccm");
		try {
			File dir = SimpleServerDescription.INSTANCE.getAppConfigDir();

			assertEquals(new File(home.getRoot(), "ccm"), dir);
			assertTrue(dir.isDirectory());
		} finally {
			System.clearProperty("JAZZ_HOME");
			System.clearProperty("server.uri");
		}
	}
}
