package com.ibm.team.server.embedded.jetty;

import org.mortbay.jetty.servlet.ServletHandler;

/**
 * Hook for supplying the servlet handler the embedded server uses.
 */
public interface IServletHandlerExtension {
    /**
     * Adapter class hook to allow overriding the server servlet handler with a suitable
     * override.
     * @return the servlet handler to use
     */
    ServletHandler createServletHandler();

}
