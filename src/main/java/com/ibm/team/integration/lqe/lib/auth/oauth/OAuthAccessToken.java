/*
 * Holds an access token and its secret in final fields; AbstractOAuthConsumer builds one from the
 * provider's access token response, and values, including null, are stored as given.
 */
package com.ibm.team.integration.lqe.lib.auth.oauth;

public class OAuthAccessToken implements IAccessToken
{

    // the token
    private final String token;

    // the token secret
    private final String secret;

    public OAuthAccessToken(String token, String secret)
    {
        this.token = token;
        this.secret = secret;
    }

    public String getToken()
    {
        return token;
    }

    public String getSecret()
    {
        return secret;
    }
}
