/*
 * Pairs OAuth properties with an access token in two package-private fields. The constructor sets
 * both, and either can be replaced later through its setter. No null checks are made, so both the
 * constructor and the setters accept null and the getters return it unchanged.
 */
package com.ibm.team.integration.lqe.lib.auth.oauth;

public class OAuthCredentials implements IOAuthCredentials
{

    // our consumer object
    IOAuthProperties _consumer;

    // our token object
    IAccessToken _token;

    /**
     * Constructor
     * 
     * @param consumer
     * @param token
     */
    public OAuthCredentials(IOAuthProperties consumer, IAccessToken token)
    {

        super();
        _consumer = consumer;
        _token = token;
    }

    public IAccessToken getOAuthAccessToken()
    {
        return _token;
    }

    public void setOAuthAccessToken(IAccessToken token)
    {
        _token = token;
    }

    public void setOAuthProperties(IOAuthProperties consumer)
    {
        _consumer = consumer;
    }

    public IOAuthProperties getOAuthProperties()
    {
        return _consumer;
    }
}
