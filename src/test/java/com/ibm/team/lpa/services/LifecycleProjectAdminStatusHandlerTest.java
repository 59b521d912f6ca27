package com.ibm.team.lpa.services;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;

public class LifecycleProjectAdminStatusHandlerTest {

	@Test
	public void redirectsToTheFrontsideAuthority() throws Exception {
		final File dir = Files.createTempDirectory("lpa-admin").toFile();
		Properties props = new Properties();
		props.setProperty("com.ibm.team.jfs.app.context.frontside.url", "https://front.example.org/admin");
		OutputStream out = new FileOutputStream(new File(dir, LpaPropertiesClient.LPA_PROPERTIES_FILENAME));
		try {
			props.store(out, null);
		} finally {
			out.close();
		}
		class Context extends BasicHttpContext implements IAppStaticContext {
			public File getAppInstallDir() { return null; }
			public File getAppConfigDir() { return null; }
			public File getAppContextConfigDir() { return dir; }
			public File getAppDataDir() { return null; }
			public File getBundleDataDir() { return null; }
			public File[] getAppDirs() { return new File[] { dir }; }
		}
		LpaPropertiesClient.instance(new Context(), new BasicHttpParams());
		ConfigurationState.INSTANCE.setReadyForBusiness();
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURI()).thenReturn("/admin/web");
		when(request.getHeader("Host")).thenReturn("internal:9443");
		HttpServletResponse response = mock(HttpServletResponse.class);

		assertTrue(new LifecycleProjectAdminStatusHandler().checkStatus(request, response));

		verify(response).setStatus(307);
		verify(response).setHeader("Location", "//front.example.org/admin/web");
	}
}
