package com.ibm.team.jis.lqe.auth.oauth10a;

/**
 * Request token and its secret, with the verifier the provider handed back when the user
 * authorized the token (null when there was none).
 */
public class OAuthRequestToken extends com.ibm.team.jfs.app.oauth.OAuthRequestToken {

    public final String verifier;

    public OAuthRequestToken(String token, String secret) {
        this(token, secret, null);
    }

    public OAuthRequestToken(String token, String secret, String verifier) {
        super(token, secret);
        this.verifier = verifier;
    }

}
