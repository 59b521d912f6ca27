/*
 * Reports an OAuth bad request by extending the HTTP bad-request exception, so handlers catching
 * that type also catch this.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

import com.ibm.team.jis.lqe.http.error.HttpBadRequestException;

public class OAuthBadRequestException extends HttpBadRequestException {

    private static final long serialVersionUID = 5037792722133303595L;

    public OAuthBadRequestException(String message) {
        super(message);
    }

    public OAuthBadRequestException(String message, Throwable cause) {
        super(message, cause);
    }

}
