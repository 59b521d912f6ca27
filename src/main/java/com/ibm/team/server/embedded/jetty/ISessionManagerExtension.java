package com.ibm.team.server.embedded.jetty;

import org.mortbay.jetty.SessionManager;

/**
 * Hook for supplying the session manager the embedded server uses.
 */
public interface ISessionManagerExtension {
    /**
     * Adapter class hook to allow overriding the server session manager with a suitable
     * override.
     * @return the session manager to use
     */
    SessionManager createSessionManager();
}
