/*
 * Invalid signature as an unauthorized error; catching OAuthUnauthorizedException or its HTTP
 * parent also catches this.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

public class OAuthInvalidSignatureException extends OAuthUnauthorizedException {

    private static final long serialVersionUID = -1837649047010298772L;

    public OAuthInvalidSignatureException() {
        super();
    }

    public OAuthInvalidSignatureException(String message, Throwable cause) {
        super(message, cause);
    }

    public OAuthInvalidSignatureException(String message) {
        super(message);
    }
}
