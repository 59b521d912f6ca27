/*
 * Holds the consumer key and secret that getAuthorizationHeaderInternal hands to the OAuth library
 * when signing requests.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

public class OAuthConsumerProperties {

    public final String consumerKey;
    public final String consumerSecret;

    public OAuthConsumerProperties(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
