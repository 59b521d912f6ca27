package com.ibm.team.lpa.app;

import static org.junit.Assert.assertEquals;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.LpaConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;

public class LPAInitializerTest {

	/** A context whose only configuration directory is the given one. */
	private static IAppStaticContext contextWithConfigDir(final File dir) {
		class Context extends BasicHttpContext implements IAppStaticContext {
			public File getAppInstallDir() { return null; }
			public File getAppConfigDir() { return null; }
			public File getAppContextConfigDir() { return dir; }
			public File getAppDataDir() { return null; }
			public File getBundleDataDir() { return null; }
			public File[] getAppDirs() { return new File[] { dir }; }
		}
		return new Context();
	}

	@Test
	public void initReadsTheStorageAreaFromTeamserverProperties() throws Exception {
		File dir = Files.createTempDirectory("lpa-config").toFile();
		Properties props = new Properties();
		props.setProperty("com.ibm.team.lpa.storage.area.name", "com.ibm.team.lpa.test-area");
		props.setProperty("com.ibm.team.lpa.storage.area.label", "Test area");
		OutputStream out = new FileOutputStream(new File(dir, "teamserver.properties"));
		try {
			props.store(out, null);
		} finally {
			out.close();
		}

		new LPAInitializer().init(new BasicHttpParams(), contextWithConfigDir(dir));

		assertEquals("com.ibm.team.lpa.test-area", LpaConfiguration.getStorageAreaName());
		assertEquals("Test area", LpaConfiguration.getStorageAreaLabel());
		assertEquals(ConfigurationState.State.READY_FOR_BUSINESS, ConfigurationState.INSTANCE.getCurrentState());
	}
}
