package com.ibm.team.vvc.server.core.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.ibm.team.jfs.app.IAppStaticContext;

import java.io.File;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;

public class AppConfigServiceTest {

	private static class Context extends BasicHttpContext implements IAppStaticContext {
		public File getAppInstallDir() { return null; }
		public File getAppConfigDir() { return null; }
		public File getAppContextConfigDir() { return null; }
		public File getAppDataDir() { return null; }
		public File getBundleDataDir() { return null; }
		public File[] getAppDirs() { return new File[0]; }
	}

	@Test
	public void notReadyWhileTheConfigurationDoesNotSayInstalled() throws Exception {
		IAppStaticContext context = new Context();
		new AppInitializer().init(new BasicHttpParams(), context);
		assertSame(context, AppConfigService.getApplicationContext());

		// No configuration properties service is registered, so no property marks the
		// application installed.
		assertFalse(new AppConfigService().isAppInstalledAndReady());
	}
}
