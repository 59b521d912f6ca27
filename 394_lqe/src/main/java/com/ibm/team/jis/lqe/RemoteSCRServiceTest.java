package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Test the URL '/scr' urlPattern on the LQE server.  The request is expected to
 * succeed with a non-empty response.
 * 
 */
@RunWith(Parameterized.class)
public class RemoteSCRServiceTest extends RemoteAbstractTest {

    private HttpClient httpClient = null;
    private HttpContext httpContext = null;
    Configuration config = null;
    /**
     * Static, but rewritten by every constructor with the same value for each parameter set.
     */
    private static String SERVLET_URI = null;
    
    public RemoteSCRServiceTest(HttpClient client, HttpContext context) throws MalformedURLException, ConfigurationException 
    {
        this.httpClient = client;
        this.httpContext = context;
        config = TestUtils.getTestConfiguration();
        // The trailing slash lets tests append a bare path; a root of "R" gives "R/scr".
        SERVLET_URI = config.getString(TestUtils.LQE_ROOT_PROP_NAME) + "/";
    }

    @Test
    public void testFetchSCR() throws ClientProtocolException, IOException 
    {
        HttpGet get = new HttpGet(SERVLET_URI + "scr");
        HttpResponse response = httpClient.execute(get, httpContext);
        // A 200 status is required for both the basic and the OAuth parameter sets.
        Assert.assertTrue(response.getStatusLine().getStatusCode() == 200);
        Assert.assertTrue(response.getEntity() != null);
        // TODO: only the contents of the resource fetched will tell us if we're fetching the 
        // correct resource
    }

}
