/*
 * Invalid or expired token as an unauthorized error; catching OAuthUnauthorizedException or its
 * HTTP parent also catches this.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

public class OAuthInvalidOrExpiredTokenException extends OAuthUnauthorizedException {

    private static final long serialVersionUID = -8665530522175068275L;

    public OAuthInvalidOrExpiredTokenException() {
        super();
    }

    public OAuthInvalidOrExpiredTokenException(String message, Throwable cause) {
        super(message, cause);
    }

    public OAuthInvalidOrExpiredTokenException(String message) {
        super(message);
    }
}
