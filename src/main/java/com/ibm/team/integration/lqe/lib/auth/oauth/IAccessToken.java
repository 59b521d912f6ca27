package com.ibm.team.integration.lqe.lib.auth.oauth;

/**
 * Token and secret pair returned by the provider's access token endpoint.
 */
public interface IAccessToken
{

    public final static String TYPE = "accesstoken";

    /**
     * @return the token
     */
    public String getToken();

    /**
     * @return the token secret
     */
    public String getSecret();
}
