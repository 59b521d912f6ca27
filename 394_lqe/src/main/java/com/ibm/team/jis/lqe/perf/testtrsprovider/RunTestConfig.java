/*
 * Runs an ApacheBench load test against the test TRS provider. Class setup creates the shared
 * authenticated client and asserts that the test user can be preauthorized against the configured
 * TRS URL. The test then passes the /testtrsprovider/ path plus the lqe.test.config property to
 * runApacheBench.
 */
package com.ibm.team.jis.lqe.perf.testtrsprovider;

import com.ibm.team.jis.lqe.http.client.LQEHttpClient;
import com.ibm.team.jis.lqe.perf.AbstractTrsTest;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.IOException;

import junit.framework.Assert;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.junit.BeforeClass;
import org.junit.Test;

public class RunTestConfig extends AbstractTrsTest {
	
	private static LQEHttpClient httpClient = null;
	
	@BeforeClass
	public static final void setup() throws ClientProtocolException, ConfigurationException, IOException, HttpException {
		httpClient = TestUtils.getAuthenticatedHttpClient();
		final String trsUrl = TestUtils.getTrsUrl();
		Assert.assertTrue("Failed to preauthorize test user", TestUtils.preAuthorize(httpClient, null, trsUrl));
	}
	
	@Test
	public final void testPerformanceQuery1() throws ConfigurationException, IOException {
		Assert.assertNotNull(httpClient);
		String testconfig = System.getProperty("lqe.test.config");
		Assert.assertNotNull(testconfig);
		// Unlike the ABTest form, this call supplies no duration or concurrency.
		runApacheBench("/testtrsprovider/" + testconfig, httpClient);
	}
}
