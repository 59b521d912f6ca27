/*
 * Token and secret pair fixed at construction; the access-token exchange leaves either empty when
 * the reply lacks it.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

public class OAuthAccessToken {

    public final String token;
    public final String secret;

    public OAuthAccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

}
