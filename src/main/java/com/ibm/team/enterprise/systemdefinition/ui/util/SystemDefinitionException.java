/*
 * Wraps repository failures as a TeamRepositoryException and adds queries that classify the
 * failure as a connection, unknown host, malformed URL or not-found problem. Each query walks the
 * cause chain starting at this exception itself, following getCause until it reaches null, and
 * returns true at the first link that matches. The connection and not-found checks also search a
 * link's message text, while the host and URL checks go only by class.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public class SystemDefinitionException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;


    public SystemDefinitionException(String message) {
        super(message);
    }

    public SystemDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemDefinitionException(Throwable cause) {
        super(cause);
    }

    
    /**
     * Determine whether this exception or any of its causes is a 
     * java.net.ConnectException or a ConnectionException.
     * @return boolean
     */
    public boolean isConnectException() {
        // Starting at this rather than at getCause lets the exception's own type and message count
        // as a match.
        Throwable cause = this;
        while (cause != null) {
            if (cause instanceof ConnectException) {
                return true;
            }
            if (cause instanceof ConnectionException) {
                return true;
            }
            // A connection failure may survive only as text in a SystemDefinitionException
            // message, so such a link is also matched when its message names the connection
            // exception class.
            if (cause instanceof SystemDefinitionException) {
                if (cause.getMessage() != null) {
                    if (cause.getMessage().indexOf("java.net.ConnectException") > -1) {
                        return true;
                    }
                }
            }
            // The loop ends when a link has no cause; a chain with no match returns false.
            cause = cause.getCause();
        }
        return false;
    }
    
    /**
     * Determine whether this exception or any of its causes is a 
     * java.net.UnknownHostException.
     * @return boolean
     */
    public boolean isUnknownHostException() {
        Throwable cause = this;
        while (cause != null) {
            if (cause instanceof UnknownHostException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }


    /**
     * Determine whether this exception or any of its causes is a 
     * java.net.MalformedURLException.
     * @return boolean
     */
    public boolean isMalformedUrlException() {
        Throwable cause = this;
        while (cause != null) {
            if (cause instanceof MalformedURLException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Looks only at message text, never at types: any link whose message contains 404 anywhere
     * makes this return true, and links with a null message are skipped.
     */
    public boolean isHttpNotFoundException() {
        Throwable cause = this;
        while (cause != null) {
            if (cause.getMessage() != null) {
                if (cause.getMessage().indexOf("404") > -1) {
                    return true;
                }            
            }
            cause = cause.getCause();
        }
        return false;
    }
    
}
