package com.ibm.team.repository.server.servletbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.servletbridge.BridgeServlet;
import org.eclipse.equinox.servletbridge.FrameworkLauncher;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * Starts the web application as the README's start command does (target/webapp, context /jazz,
 * on localhost) and sends a request through the filters and the bridge servlet to the framework.
 */
public class ServerStartTest {

	@Test(timeout = 120000)
	public void requestReachesFrameworkAfterProvisioning() throws Exception {
		File tempDir = Files.createTempDirectory("jazz-work").toFile();
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext(System.getProperty("webapp.dir", "target/webapp"), "/jazz");
		webapp.setParentLoaderPriority(true);
		webapp.setTempDirectory(tempDir);
		server.setHandler(webapp);
		server.start();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			// The launcher deployed the framework into the work area and started it.
			assertTrue(new File(tempDir, "built-on.txt").isFile());
			assertTrue(new File(tempDir, "eclipse/plugins").isDirectory());
			assertTrue(new File(tempDir, "eclipse/configuration/org.eclipse.osgi").isDirectory());

			final URL url = new URL("http://localhost:" + connector.getLocalPort() + "/jazz/repo");
			Future<String> answer = executor.submit(new Callable<String>() {
				public String call() throws Exception {
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
					return status + " " + (scanner.hasNext() ? scanner.next() : "");
				}
			});
			// The first request hands the context path to the framework's provisioning, whose install
			// bundle gives the signal (nothing to provision without JAZZ_HOME); the framework's
			// HttpService then answers.
			String response = answer.get(60, TimeUnit.SECONDS);
			assertTrue(new File(tempDir, "eclipse/plugins/com.ibm.team.jfs.app.install_1.0.0.jar").isFile());
			assertEquals("/jazz", JazzServlet.getCallback().getContextPath());
			assertTrue(response, response.startsWith("404 "));
			assertTrue(response, response.contains("ProxyServlet: /repo"));
			// The framework started the repository service's bundle, whose activator starts the
			// service framework's registries.
			assertEquals("ACTIVE", bundleState("com.ibm.team.repository.service"));
		} finally {
			executor.shutdownNow();
			server.stop();
		}
	}

	/**
	 * The state of the framework's bundle of that name, read through the bridge servlet's launcher.
	 */
	private static String bundleState(String symbolicName) throws Exception {
		Object servlet = field(BridgeServlet.class, "instance").get(null);
		Object launcher = field(BridgeServlet.class, "framework").get(servlet);
		ClassLoader loader = (ClassLoader) field(FrameworkLauncher.class, "frameworkClassLoader").get(launcher);
		Object context = loader.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter")
				.getMethod("getSystemBundleContext").invoke(null);
		Class<?> bundleClass = loader.loadClass("org.osgi.framework.Bundle");
		for (Object bundle : (Object[]) context.getClass().getMethod("getBundles").invoke(context)) {
			if (symbolicName.equals(bundleClass.getMethod("getSymbolicName").invoke(bundle))) {
				int state = (Integer) bundleClass.getMethod("getState").invoke(bundle);
				return state == 32 ? "ACTIVE" : "state " + state;
			}
		}
		return "not installed";
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
