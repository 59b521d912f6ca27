/*
 * An HttpResponseException whose status code is always 400, for OAuth requests the server
 * rejected.
 */
package com.ibm.team.integration.lqe.lib.httpcontext.oauth.error;

import org.apache.http.client.HttpResponseException;

public class OAuthBadRequestException extends HttpResponseException {

    private static final long serialVersionUID = 5037792722133303595L;

    public OAuthBadRequestException(String message) {
        super(400, message);
    }

    public OAuthBadRequestException(String message, Throwable cause) {
        super(400, message);
        // The cause is attached with initCause because the superclass constructor takes only a
        // code and a message.
        initCause(cause);
    }

}
