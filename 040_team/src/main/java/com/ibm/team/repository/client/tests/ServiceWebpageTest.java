/*
 * Checks that service web pages can be reached over HTTP by sending a GET to "service/<name>/"
 * under the repository URI and asserting the returned status. Each test names a service interface
 * and calls the one-argument helper, which expects status 200 for user "ADMIN" and passes these to
 * the full helper. The full helper sends the user identity in one of two ways: basic credentials
 * with preemptive authentication when oidcEnabled() is true, or a user id header otherwise.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.transport.auth.TransportAuthUtil;
import com.ibm.team.repository.transport.client.LenientSecureProtocolSocketFactory;
import com.ibm.team.repository.transport.client.TransportUtils;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Test to assert that various web pages defined by services can be accessed
 */
public class ServiceWebpageTest extends AbstractClientTest {

	public ServiceWebpageTest(String name) {
		super(name);
	}
	
	public void testCounterPage() throws IOException {
		assertServicePage("com.ibm.team.repository.service.internal.counters.ICounterContentService");
	}
	
	public void testStateCacheCounterPage() throws IOException {
		assertServicePage("com.ibm.team.repository.service.internal.counters.IStateCacheCounterContentService");
	}

	public void testMappingDisplayServicePage() throws IOException {
		assertServicePage("com.ibm.team.repository.service.internal.rdbmap.util.IMappingDisplayService");	
	}
	
	private void assertServicePage(String serviceName) throws IOException {
		assertServicePage(serviceName, 200, "ADMIN");	
	}
	
	private void assertServicePage(String serviceName, int httpReturnCodeExpected, String userId) throws IOException   {
		String uri = getRepositoryURI();
		// A trailing slash is needed so that "service/" is appended as a path segment, for example
		// ".../team" becomes ".../team/service/<name>/".
		if (!uri.endsWith("/")) {
			uri += "/";
		}
		// Note that the get servlet is not in the client package so need to 
		// build the URL appropriately.
		GetMethod countersGet = new GetMethod(uri + "service/" + serviceName + "/");

		try {
			HttpClient client = new HttpClient();
			if (oidcEnabled()) {
				URL url = new URL(uri);

				Protocol protocol;
	            // The scheme decides the socket factory and default port: https uses the lenient
	            // secure factory with 443, anything else uses a plain socket factory with 80.
	            if ("https".equalsIgnoreCase(url.getProtocol()))
	            {
	                protocol = new Protocol("https", 
	                                        LenientSecureProtocolSocketFactory.getFactory(),
	                                        443);
	            }
	            else
	            {
	                protocol = new Protocol("http", 
	                                        new DefaultProtocolSocketFactory(),
	                                        80);
	            }
	            
	            HostConfiguration config = new HostConfiguration();
	            config.setHost(url.getHost(), url.getPort(), protocol);
	            
	            // A null user id becomes the empty string so the credentials below can still be
	            // built.
	            if (userId == null) {
	            	userId = "";
	            }
	            // The user id is passed as both user name and password, with the scope limited to
	            // the configured host and port.
	            TransportAuthUtil.setCredentials(client,
	                    new AuthScope(config.getHost(), config.getPort()), userId, userId);
	            // Preemptive authentication sends the credentials on the first request instead of
	            // waiting for a challenge.
	            client.getParams().setAuthenticationPreemptive(true);
	            countersGet.setDoAuthentication(true);
			} else {
				TransportUtils.addUseridHeader(userId, countersGet);
			}

			// With redirects off, a redirect response comes back as its own status and fails the
			// 200 check.
			countersGet.setFollowRedirects(false); // Don't want to expand out form authentication redirects
           	int status = client.executeMethod(countersGet);
			try {
    			assertEquals("return status", httpReturnCodeExpected, status);
            } finally {
            	// The body is read even when the status assertion fails, so the response is
            	// consumed before the connection is released.
            	countersGet.getResponseBodyAsString();
            }
		} finally {
			// This runs even if executeMethod throws, so the connection is always handed back.
			countersGet.releaseConnection();
		}
		
	}

}
