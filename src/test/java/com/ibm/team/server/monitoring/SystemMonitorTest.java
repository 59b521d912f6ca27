package com.ibm.team.server.monitoring;

import static org.junit.Assert.assertEquals;

import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;
import com.ibm.team.jfs.app.config.internal.ConfigurationPropertyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemMonitorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The system monitor's advice after the configuration service is given its location: it reads
	 * the public URL of the server from the configuration properties.
	 */
	@Test
	public void takesThePublicUrlFromTheLoadedConfiguration() throws Exception {
		File file = folder.newFile("teamserver.properties"); //$NON-NLS-1$
		OutputStream out = new FileOutputStream(file);
		try {
			out.write("com.ibm.team.repository.server.webapp.url=https://jazz.example.com:9443/ccm\n".getBytes("ISO-8859-1")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			out.close();
		}
		final URL url = file.toURI().toURL();
		IDefaultConfigurationLocation location = new IDefaultConfigurationLocation() {
			public URL getLocation() {
				return url;
			}
		};
		ConfigurationPropertyService service = new ConfigurationPropertyService();
		service.setDefaultConfigurationLocation(location);

		SystemMonitor monitor = SystemMonitor.aspectOf();
		monitor.onDefaultConfigurationLocationSet(service, location);

		assertEquals("https://jazz.example.com:9443/ccm", monitor.getPublicURI()); //$NON-NLS-1$
		assertEquals("jazz.example.com", monitor.getHostname()); //$NON-NLS-1$
		assertEquals(".ccm_9443", monitor.getPublicURLContext()); //$NON-NLS-1$
		String fileUrl = url.toString();
		assertEquals(fileUrl.substring(0, fileUrl.lastIndexOf('/')), monitor.getConfigurationLocation());
	}
}
