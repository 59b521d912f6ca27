/*
 * Rejected consumer key as an unauthorized error; catching OAuthUnauthorizedException or its HTTP
 * parent also catches this.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

public class OAuthInvalidConsumerKeyException extends OAuthUnauthorizedException {

    private static final long serialVersionUID = 5927568334951585012L;

    public OAuthInvalidConsumerKeyException() {
        super();
    }

    public OAuthInvalidConsumerKeyException(String message) {
        super(message);
    }

    public OAuthInvalidConsumerKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
