/*
 * Drives an OAuth handshake through a proxy using the raw REST client. The test first starts two
 * OSGi bundles and clears earlier friend registrations for the secure server's rootservices URL.
 * It then registers a new OAuth consumer and a friend, and requests the server-status service,
 * which must fail with an AuthenticationException that carries an authorization URL header. A
 * second, secure login posts to that URL and must get a 302 with a Location header. Following that
 * Location with the first client must return 200.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.tests.util.FriendsAdminClient;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.apache.commons.httpclient.Header;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class TeamRawRestServiceClientTests extends AbstractAutoLoginClientTest {

    // ensure that the proxy can be started properly in the test
    private static final String PROXY_BUNDLE = "net.galbenia.ajax.service";
    /**
     * This bundle is started together with the proxy bundle in ensureProxyIsStarted.
     */
    private static final String HTTPCLIENT_BUNDLE = "com.ibm.team.http.client.impl";

    public TeamRawRestServiceClientTests(String name) {
        super(name);
    }

    public void testAccessThroughProxy() throws Exception {
        ensureProxyIsStarted();

        ITeamRawRestServiceClient rawRestServiceClient = repo.getRawRestServiceClient();

        String secureURI = Helper.getServerUri(true);
        // Without the trailing slash, the later concatenations would merge the base path with
        // rootservices or service into one path segment.
        if (!secureURI.endsWith("/")) {
            secureURI = secureURI + '/';
        }
        String rootServices = secureURI + "rootservices";

        FriendsAdminClient client = new FriendsAdminClient(rawRestServiceClient);

        // delete any registrations that an earlier run has made
        JSONArray friends = client.getAllFriends();
        // getAllFriends may return null, in which case there is nothing to remove.
        if (friends != null) {
            for (JSONObject obj : friends) {
                // equals is called on rootServices, so an entry with no rootServicesURL simply
                // does not match.
                if (rootServices.equals(obj.get("rootServicesURL"))) {
                    client.removeFriendByTitle((String) obj.get("title"));
                }
            }
        }

        String consumerSecret = "secret";
        String consumerName = "name";
        // The key returned by this registration is needed for the friend registration on the next
        // line.
        String consumerKey = client.registerNewOAuthConsumer(consumerSecret, consumerName);

        client.registerNewFriend(rootServices, consumerKey, consumerSecret);

        // now try to make a request and get the oauth info
        secureURI = secureURI + "service/com.ibm.team.repository.service.ITeamServerStatusContentService/";
        try {
            // The proxy must refuse this first request. Its AuthenticationException carries the
            // headers that hold the authorization URL.
            rawRestServiceClient.getConnection(new URI(secureURI)).doGet();

            // fail throws an AssertionFailedError, which is not an AuthenticationException, so it
            // escapes the catch.
            fail("The initial request should not have succeeded");
        } catch (AuthenticationException exp) {
            Header[] headers = exp.getHeaders();
            headers.clone();
            String authURL = findHeaderValue(headers, "X-jazz-web-oauth-url");
            assertNotNull("AuthenticationException was thrown but no authorization URL was provided from the proxy", authURL);

            // we have an OAuth URL; log in to a secure repository so we can hit the
            // authorization page.
            ITeamRepository secureRepo = Helper.login(true);
            ITeamRawRestServiceClient client2 = secureRepo.getRawRestServiceClient();
            // authorize=true is appended with an ampersand, so it joins a query string already
            // present in authURL.
            ITeamRawRestServiceClient.IRawRestClientConnection conn2 = client2.getConnection(new URI(authURL + "&authorize=true"));

            // go to the authorization page to complete
            try {
                // Posts an empty body of length 0. The authorization page must answer with a
                // redirect, which surfaces here as a TeamServiceException.
                conn2.doPost(new ByteArrayInputStream(new byte[0]), 0, "application/unknown");
                fail("The response to the OAuth authorization page should have been a redirect");
            } catch (TeamServiceException exp2) {
                assertEquals("The response to the OAuth authorization page should have been a redirect but was some other error", 302, exp2.getStatusCode());

                String location = findHeaderValue(exp2.getHeaders(), "Location");
                assertNotNull("A redirect was returned but no Location: header was given", location);

                // ensure that the test repository is logged in
                if (!repo.loggedIn()) {
                    repo.login(null);
                }

                // at this point we should be done authenticating against the oauth proxy
                ITeamRawRestServiceClient.IRawRestClientConnection conn = rawRestServiceClient.getConnection(new URI(location));
                ITeamRawRestServiceClient.IRawRestClientConnection.Response resp = conn.doGet();
                assertEquals("response code", 200, resp.getStatusCode());
            }

        }
    }

    /**
     * Bundles that are not installed are skipped. start throws BundleException if a bundle cannot
     * be started.
     */
    private void ensureProxyIsStarted() throws BundleException {
        Bundle bundle = Platform.getBundle(PROXY_BUNDLE);
        if (bundle != null) {
            bundle.start();
        }

        bundle = Platform.getBundle(HTTPCLIENT_BUNDLE);
        if (bundle != null) {
            bundle.start();
        }

    }

    /**
     * Scans every header and compares names with equals, so the match is case-sensitive. Returns
     * the value of the last matching header, or null if none matches.
     */
    private String findHeaderValue(Header[] headers, String headerName) {
        String authURL = null;
        for (Header header : headers) {
            if (headerName.equals(header.getName())) {
                authURL = header.getValue();
            }
        }
        return authURL;
    }
}
