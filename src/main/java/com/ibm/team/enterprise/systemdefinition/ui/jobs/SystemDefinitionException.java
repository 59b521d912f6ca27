/*
 * Defines the TeamRepositoryException raised for system definition work and lets callers classify
 * it. Each check walks the cause chain from this exception and stops at the first match or when
 * getCause returns null.
 */
package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public class SystemDefinitionException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public SystemDefinitionException(String msg) {
        super(msg);
    }

    public SystemDefinitionException(String msg, Throwable t) {
        super(msg, t);
    }

    public SystemDefinitionException(Throwable t) {
        super(t);
    }

    /**
     * True for a java.net ConnectException, a repository ConnectionException, or a
     * SystemDefinitionException whose message mentions java.net.ConnectException. The last case
     * catches a connect failure kept only as text.
     */
    public boolean isConnectException() {
        Throwable t = this;
        while (t != null) {
            if (t instanceof ConnectException)
                return true;
            if (t instanceof ConnectionException)
                return true;
            if (t instanceof SystemDefinitionException
                    && t.getMessage() != null
                    && t.getMessage().indexOf("java.net.ConnectException") > -1) //$NON-NLS-1$
                return true;
            t = t.getCause();
        }
        return false;
    }

    public boolean isUnknownHostException() {
        Throwable t = this;
        while (t != null) {
            if (t instanceof UnknownHostException)
                return true;
            t = t.getCause();
        }
        return false;
    }

    public boolean isMalformedUrlException() {
        Throwable t = this;
        while (t != null) {
            if (t instanceof MalformedURLException)
                return true;
            t = t.getCause();
        }
        return false;
    }

    /**
     * Matches on text alone, so any message in the chain that contains 404 anywhere counts.
     */
    public boolean isHttpNotFoundException() {
        Throwable t = this;
        while (t != null) {
            if (t.getMessage() != null && t.getMessage().indexOf("404") > -1) //$NON-NLS-1$
                return true;
            t = t.getCause();
        }
        return false;
    }
}
