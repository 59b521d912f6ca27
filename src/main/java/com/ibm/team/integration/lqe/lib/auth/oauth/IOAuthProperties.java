package com.ibm.team.integration.lqe.lib.auth.oauth;

/**
 * OAuth properties are the parts needed to determine whether or not an OAuth token is applied to a particular request.
 * 
 * They hold the consumer key and secret, the OAuth endpoint URLs and the domains this property applies to.
 * 
 */
public interface IOAuthProperties
{

    /**
     * 
     * get the consumer key
     * 
     * @return the consumer key
     */
    public String getKey();

    /**
     * 
     * get the consumer secret
     * 
     * @return the consumer secret
     */
    public String getSecret();

    /**
     * 
     * Get the request token URL
     * 
     * @return the request token URL
     */
    public String getRequestTokenUrl();

    /**
     * 
     * Get the user authorization URL
     * 
     * @return the user authorization URL
     */
    public String getUserAuthorizationUrl();

    /**
     * 
     * Get the access token URL
     * 
     * @return the access token URL
     */
    public String getAccessTokenUrl();

    /**
     * Get domains that the oauth properties acts upon.
     */
    public String getDomains();
}
