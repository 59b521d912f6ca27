/*
 * Common parent of the consumer-key, token and signature errors here, extending the HTTP
 * unauthorized exception so generic handlers catch all three.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

import com.ibm.team.jis.lqe.http.error.HttpUnauthorizedException;

public class OAuthUnauthorizedException extends HttpUnauthorizedException {

    private static final long serialVersionUID = -393603580226205468L;

    public OAuthUnauthorizedException() {
        super();
    }

    public OAuthUnauthorizedException(String message) {
        super(message);
    }

    public OAuthUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
