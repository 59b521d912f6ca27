/*
 * Sends one GET to the application-about endpoint with a single LQEHttpClient that is built once
 * for the class, and asserts that the response has a body and a 200 status. This class is not
 * parameterized, so no per-test context is used.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.http.client.LQEHttpClient;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.IOException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteApplicationAboutServiceTest 
{

    private static HttpClient httpClient = null;
    private static Configuration config = null;
    private static String SERVLET_URI = null;

    @BeforeClass
    public static void initialize() throws IOException, ConfigurationException
    {
        config = TestUtils.getTestConfiguration();
        // Static and created in @BeforeClass, so every test in the class shares this client until
        // cleanup.
        httpClient = new LQEHttpClient(config);
        SERVLET_URI = config.getString(TestUtils.LQE_ROOT_PROP_NAME) + "/application-about";
    }

    @Test
    public void fetchApplicationAbout() throws ClientProtocolException, IOException 
    {
        HttpGet get = new HttpGet(SERVLET_URI);
        // Runs without an explicit context, so the request uses whatever defaults the client
        // applies.
        HttpResponse response = httpClient.execute(get);
        Assert.assertTrue(response.getEntity() != null);
        Assert.assertTrue(response.getStatusLine().getStatusCode() == 200);
    }
    
    @AfterClass
    public static void cleanup() 
    {
        // Runs once after all tests and shuts down the shared client's connection manager, closing
        // its pooled connections.
        httpClient.getConnectionManager().shutdown();
    }

}
