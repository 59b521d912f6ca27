/*
 * Signals a failed form login by putting the auth domain into DEFAULT_MESSAGE; for example, domain
 * "example" gives "Form authentication failed: example", and a null domain shows as "null".
 */
package com.ibm.team.lpa.common.auth;

import java.text.MessageFormat;

public class FormAuthFailedException extends AuthenticationException {

    private static final long serialVersionUID = 1L;
    protected static final String DEFAULT_MESSAGE = "Form authentication failed: {0}";

    public FormAuthFailedException(String authDomain) {
        super(MessageFormat.format(DEFAULT_MESSAGE, authDomain));
    }

    public FormAuthFailedException(String authDomain, Throwable cause) {
        super(MessageFormat.format(DEFAULT_MESSAGE, authDomain), cause);
    }
}
