/*
 * Checks the account endpoint against a live server once for each client and context pair that
 * RemoteAbstractTest supplies. That is basic auth always, plus OAuth when a consumer key is
 * configured. Each run expects a 200 response with a JSON body that contains the configured user
 * name.
 */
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
import org.apache.http.util.EntityUtils;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Verifies account information is returned by the server. 
 * <p>
 * The content is validated by asserting the user id held by the 
 * client is also found in the returned content.
 * 
 */
@RunWith(Parameterized.class)
public class RemoteAccountServletTest extends RemoteAbstractTest
{

    private HttpClient httpClient = null;
    private HttpContext httpContext = null;
    Configuration config = null;
    /**
     * The static field is reassigned by every constructor call, but each call reads the same
     * configuration, so its value stays the same across parameter sets.
     */
    private static String SERVLET_URI = null;
    
    public RemoteAccountServletTest(HttpClient client, HttpContext context) throws MalformedURLException, ConfigurationException 
    {
        this.httpClient = client;
        this.httpContext = context;
        config = TestUtils.getTestConfiguration();
        SERVLET_URI = config.getString(TestUtils.LQE_ROOT_PROP_NAME) + "/account";
    }

    @Test
    public void testAccountServlet() throws ClientProtocolException, IOException {
        String userName = config.getString(TestUtils.LQE_USER_NAME_PROP_NAME);
        HttpGet get = new HttpGet(SERVLET_URI);
        // The supplied context carries the pair's authentication, so the account returned is the
        // one for that credential.
        HttpResponse response = httpClient.execute(get, httpContext);
        Assert.assertTrue(response.getStatusLine().getStatusCode() == 200);
        Assert.assertTrue(response.getEntity() != null);
        // A prefix check, so a value with parameters such as "application/json; charset=UTF-8"
        // still passes.
        Assert.assertTrue(response.getEntity().getContentType().getValue().startsWith("application/json"));
        String content = EntityUtils.toString(response.getEntity());
        // A plain substring match: a configured name "bob" would also pass on content that only
        // contains "bobby".
        Assert.assertTrue(content.contains(userName));
    }
    
 

}
