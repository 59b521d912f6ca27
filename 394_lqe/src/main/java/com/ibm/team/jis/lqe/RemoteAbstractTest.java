package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.http.client.LQEHttpClient;
import com.ibm.team.jis.lqe.oauth.OAuthConsumerProperties;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.runners.Parameterized;

/**
 * Base class to be extended for test cases which rely on a server to be available to run against.
 * Provides a <code>@Parameters</code> method to allow parameterization of test cases with
 * one or more httpClient/httpContext pair.  
 * 
 */
public abstract class RemoteAbstractTest 
{
    public RemoteAbstractTest() 
    {
        // Parameterized creates a fresh instance for each parameter set and test method, so
        // logging is enabled for every one.
        TestUtils.enableTestLogging();
    }
    /**
     * Each Object[] becomes the constructor arguments of a subclass, so its order must stay client
     * first, then context.
     */
    @Parameterized.Parameters
    public static Collection<Object[]> getClientAndContext() throws ConfigurationException, 
                                                                    ClientProtocolException, 
                                                                    IOException, 
                                                                    HttpException, 
                                                                    URISyntaxException 
    {
        HttpClient client = null;
        HttpContext context = null;
        client = TestUtils.getAuthenticatedHttpClient();
        // This context starts empty, so in this set the authentication is carried by the client.
        context = new BasicHttpContext();
        // Parameters for the test, an array of parameter sets
        ArrayList<Object[]> data = new ArrayList<Object[]>();
        // Authenticated HttpClient/Context (basic auth)
        data.add(new Object[] {
            client, 
            context
        });  
        // If OAuth credentials are configured, test with an OAuth client and context as well
        OAuthConsumerProperties consumer = TestUtils.getConsumerProperties();
        // The OAuth set is added only when a non-empty consumer key is configured, so each test
        // runs once without one and twice with one.
        if (consumer != null && consumer.consumerKey != null && consumer.consumerKey.length() > 0) {
            // OAuth client
            client = new LQEHttpClient(TestUtils.getTestConfiguration());
            // Get context for oauth access
            context = TestUtils.getAuthenticatedHttpContext();
            // In this set the context carries the OAuth access.
            data.add(new Object[] { 
                client,
                context                
            });            
        }
        return data;
    }
}
