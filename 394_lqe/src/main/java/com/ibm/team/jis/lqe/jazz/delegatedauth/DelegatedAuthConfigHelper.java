package com.ibm.team.jis.lqe.jazz.delegatedauth;

import com.ibm.team.jis.lqe.jazz.discovery.JazzDiscoveryUtil;
import com.ibm.team.jis.lqe.oauth.OAuthAccessToken;
import com.ibm.team.jis.lqe.oauth.OAuthConsumerProperties;
import com.ibm.team.jis.lqe.oauth.OAuthHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * A utility class containing methods used by classes involved with
 * LQE/JTS integration and configuration
 */
public class DelegatedAuthConfigHelper {

    /**
     * Sends a test request to the JTS configuration stored in the specified
     * {@link Configuration} to validate the configuration is correct
     * 
     * @param config
     *            the configuration object that will be used to authenticate the
     *            request
     * @throws IOException
     * @throws ClientProtocolException
     * @throws URISyntaxException
     */
    public static void validateJtsConfig(Configuration config) throws IOException, ClientProtocolException,
            URISyntaxException {
        // A missing key yields null here, and it is passed on as is.
        OAuthConsumerProperties consumer = new OAuthConsumerProperties(config.getString("jts.consumerKey"),
                config.getString("jts.consumerSecret"));

        URI currentUserUri = URI.create(JazzDiscoveryUtil.getCurrentUserServiceUrl(config,
                config.getString("jts.discoveryService")));
        HttpHost host = new HttpHost(currentUserUri.getHost(), currentUserUri.getPort(), currentUserUri.getScheme());
        HttpGet request = new HttpGet(currentUserUri);

        // Signs with the consumer credentials only; the access token and secret are both empty
        // strings.
        OAuthHelper.addAuthorizationHeader(request, host, consumer, new OAuthAccessToken("", ""));

        // The returned principal is discarded. Only a thrown exception signals that the
        // configuration is rejected.
        OAuthHelper.getPrincipalFromRequest(config, request, host,
                JazzDiscoveryUtil.getCheckAuthUrl(config, config.getString("jts.discoveryService")));

    }

    /**
     * Defaults to true when the key is absent. Any value other than "true", ignoring case, gives
     * false.
     */
    public static boolean isAuthTypeDelegated(Configuration config) {
        return Boolean.valueOf(config.getString("lqe.authtype.delegated", "true")).booleanValue();
    }

    /**
     * Check the config file to see if it contains enough data to be considered
     * delegated auth configured
     * 
     * @return true if the config file has registration data
     */
    public static boolean isDelegatedAuthConfigured(Configuration config) {
        // All five keys must be non-empty. A single missing or empty one reports not configured.
        if (isEmpty(config, "jts.consumerKey") == false && isEmpty(config, "jts.consumerSecret") == false
                && isEmpty(config, "jts.discoveryService") == false && isEmpty(config, "jts.rootUrl") == false
                && isEmpty(config, "jts.rootServices") == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both a missing key and an empty string count as empty.
     */
    private static boolean isEmpty(Configuration config, String key) {
        String value = config.getString(key);
        if (value != null && value.length() > 0)
            return false;
        return true;
    }

}
