package com.ibm.team.jis.lqe.auth.outbound;

import java.io.IOException;

/**
 * An exception that indicates a JLIP-related issue with the configuration.
 *
 */
public class JlipAuthInvalidConfigException extends IOException {
    private static final long serialVersionUID = 1L;

    public JlipAuthInvalidConfigException(final String message) {
        super(message);
    }


}
