/*
 * Runs an ApacheBench load test against the CLM configuration named by system properties. Class
 * setup first preauthorizes the test user against each of the CCM, RRC and RQM TRS endpoints that
 * the test configuration defines, then creates the shared client that the test method needs. The
 * test reads the configuration name, duration and concurrency from lqe.test.* system properties
 * and hands an ABTest for the clm/ path, together with that client, to runApacheBench.
 */
package com.ibm.team.jis.lqe.perf.clm;

import com.ibm.team.jis.lqe.http.client.LQEHttpClient;
import com.ibm.team.jis.lqe.perf.ABTest;
import com.ibm.team.jis.lqe.perf.AbstractTrsTest;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.IOException;

import junit.framework.Assert;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.junit.BeforeClass;
import org.junit.Test;

public class RunTestConfig extends AbstractTrsTest {
	
	/**
	 * Set only by setup and read by the test, which asserts it is non-null before use.
	 */
	private static LQEHttpClient httpClient = null;
	
	@BeforeClass
	public static final void setup() throws ClientProtocolException, ConfigurationException, IOException, HttpException {
		preauth(TestUtils.CCM_TRS_URL_PROP_NAME, TestUtils.CCM_USERNAME_PROP_NAME, TestUtils.CCM_PASSWORD_PROP_NAME);
		preauth(TestUtils.RRC_TRS_URL_PROP_NAME, TestUtils.RRC_USERNAME_PROP_NAME, TestUtils.RRC_PASSWORD_PROP_NAME);
		preauth(TestUtils.RQM_TRS_URL_PROP_NAME, TestUtils.RQM_USERNAME_PROP_NAME, TestUtils.RQM_PASSWORD_PROP_NAME);
		httpClient = TestUtils.getAuthenticatedHttpClient();
	}
	
	private static void preauth(String urlProp, String usernameProp, String passwordProp) throws ConfigurationException, ClientProtocolException, IOException, HttpException {
		Configuration config = TestUtils.getTestConfiguration();
		String url = config.getString(urlProp, null);
		String user = config.getString(usernameProp, null);
		String pass = config.getString(passwordProp, null);
		// An endpoint is skipped when its URL, user or password property is missing; the three
		// values only decide whether the step runs, and the client comes from
		// getAuthenticatedHttpClient.
		if (url != null && user != null && pass != null) {
			LQEHttpClient httpClient = TestUtils.getAuthenticatedHttpClient();
			Assert.assertTrue("Failed to preauthorize test user", TestUtils.preAuthorize(httpClient, null, url));
		}
	}
	
	@Test
	public final void testPerformanceQuery1() throws ConfigurationException, IOException {
		Assert.assertNotNull(httpClient);
		String testconfig = System.getProperty("lqe.test.config");
		Assert.assertNotNull(testconfig);
		String dur = System.getProperty("lqe.test.dur");
		Assert.assertNotNull(dur);
		// A value that is not numeric makes parseInt throw NumberFormatException, which errors the
		// test instead of failing an assertion.
		int duration = Integer.parseInt(dur);
		String con = System.getProperty("lqe.test.con");
		Assert.assertNotNull(con);
		int concurrency = Integer.parseInt(con);
		runApacheBench(new ABTest(duration, concurrency, "clm/" + testconfig), httpClient);
	}
}
