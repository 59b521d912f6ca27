/*
 * Pairs OAuth properties with an access token, each readable and replaceable through a getter and
 * setter.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

public interface IOAuthCredentials {
    public IOAuthProperties getOAuthProperties();

    public void setOAuthProperties(IOAuthProperties consumer);

    public OAuthAccessToken getOAuthAccessToken();

    public void setOAuthAccessToken(OAuthAccessToken token);
}
