package com.ibm.team.integration.lqe.lib.auth.oauth;

/**
 * Consumer key and secret used to sign every request. Fields are final and unchecked.
 */
public class OAuthConsumerProperties
{

    // our constructor
    public OAuthConsumerProperties(String consumerKey, String consumerSecret)
    {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    // our member fields

    // the consumer key
    public final String consumerKey;

    // the consumer secret
    public final String consumerSecret;

}
