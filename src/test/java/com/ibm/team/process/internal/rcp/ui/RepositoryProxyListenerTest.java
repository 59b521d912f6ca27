package com.ibm.team.process.internal.rcp.ui;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;

/**
 * With the workbench's proxies on, a repository added to the client sends its requests through
 * the proxy.
 */
public class RepositoryProxyListenerTest {

	@Before
	public void setUp() {
		TeamPlatform.startup();
	}

	@After
	public void tearDown() {
		TeamPlatform.shutdown();
	}

	@Test
	public void anAddedRepositorySendsItsRequestsThroughTheProxy() throws Exception {
		try (final ServerSocket proxy = new ServerSocket(0)) {
			final BlockingQueue<String> requestLines = new LinkedBlockingQueue<String>();
			Thread server = new Thread() {
				public void run() {
					try {
						while (true) {
							try (Socket socket = proxy.accept()) {
								requestLines.add(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine());
								OutputStream out = socket.getOutputStream();
								out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
								out.flush();
							}
						}
					} catch (Exception e) {
						// the proxy is closed
					}
				}
			};
			server.setDaemon(true);
			server.start();
			IProxyData proxyData = mock(IProxyData.class);
			when(proxyData.getHost()).thenReturn("127.0.0.1"); //$NON-NLS-1$
			when(proxyData.getPort()).thenReturn(proxy.getLocalPort());
			when(proxyData.getType()).thenReturn(IProxyData.HTTP_PROXY_TYPE);
			IProxyService proxyService = mock(IProxyService.class);
			when(proxyService.isProxiesEnabled()).thenReturn(true);
			when(proxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE)).thenReturn(proxyData);
			BundleContext context = mock(BundleContext.class);
			ServiceReference reference = mock(ServiceReference.class);
			when(context.getServiceReference(anyString())).thenReturn(reference);
			when(context.getService(reference)).thenReturn(proxyService);
			RepositoryProxyListener listener = new RepositoryProxyListener(context);
			ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository("http://repository.invalid/ccm"); //$NON-NLS-1$
			repository.setLoginInfo(new UsernameAndPasswordLoginInfo("jdoe", "secret")); //$NON-NLS-1$ //$NON-NLS-2$
			repository.setConnectionTimeout(5);

			listener.addedRepository(repository);
			try {
				repository.login(null);
			} catch (Exception e) {
				// the proxy refuses the request: only what reached it counts here
			} finally {
				TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(listener);
			}

			assertEquals("GET http://repository.invalid/ccm/secure/authenticated/identity HTTP/1.1", requestLines.poll(10, TimeUnit.SECONDS)); //$NON-NLS-1$
		}
	}
}
