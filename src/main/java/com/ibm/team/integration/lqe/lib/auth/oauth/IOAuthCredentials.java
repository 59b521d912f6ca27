package com.ibm.team.integration.lqe.lib.auth.oauth;

/**
 * 
 * This interface describes an OAuth credential. That contains both OAuth consumer properties, and the OAuth access token belongs to this consumer.
 * (The OAuth consumer key and secret) The consumer key is strongly associated with the consumer secret. However, the access token is NOT necessarily
 * strongly associated with the consumer. i.e., it is possible to associate a foreign access token with the consumer key.
 * 
 */
public interface IOAuthCredentials
{

    /**
     * 
     * Get the oauth provider properties
     * 
     */
    public IOAuthProperties getOAuthProperties();

    /**
     * 
     * Set the oauth provider properties
     * 
     * @param properties
     */
    public void setOAuthProperties(IOAuthProperties properties);

    /**
     * 
     * Get the access token associated with this consumer.
     */
    public IAccessToken getOAuthAccessToken();

    /**
     * 
     * Set the access token
     * 
     * @param token
     */
    public void setOAuthAccessToken(IAccessToken token);
}
