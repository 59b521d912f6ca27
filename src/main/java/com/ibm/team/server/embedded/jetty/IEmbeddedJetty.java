package com.ibm.team.server.embedded.jetty;

/**
 * Marker interface for an embedded instance of jetty
 */
public interface IEmbeddedJetty {
    
}
