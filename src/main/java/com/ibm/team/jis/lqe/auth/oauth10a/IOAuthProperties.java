/*
 * Exposes read-only OAuth settings: a key, a secret, request-token, user-authorization and
 * access-token URLs, and domains.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

public interface IOAuthProperties {

    public String getKey();

    public String getSecret();

    public String getRequestTokenUrl();

    public String getUserAuthorizationUrl();

    public String getAccessTokenUrl();

    public String getDomains();

}
