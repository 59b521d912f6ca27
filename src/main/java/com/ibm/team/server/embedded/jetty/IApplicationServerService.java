package com.ibm.team.server.embedded.jetty;

import org.mortbay.jetty.Server;

/**
 * Applications that wish to be notified of Jetty start and stop can implement
 * this interface.
 */
public interface IApplicationServerService {
    /**
     * A context for the server, which this service can use to get access to the
     * actual server.
     */
    public interface IServerContext {
        /**
         * Gives the service the Jetty Server it is being started or stopped with.
         */
        public Server getServer();
    }
    
    /**
     * The name of this service.
     */
    public String getName();
    
    /**
     * Called when jetty starts up.
     * @param context the context in which the service is running
     */
    public void start(IServerContext context) throws Exception;
    
    /**
     * Called when jetty shuts down.
     * @param context the context in which the service is shutting down
     */
    public void stop(IServerContext context) throws Exception;
}
