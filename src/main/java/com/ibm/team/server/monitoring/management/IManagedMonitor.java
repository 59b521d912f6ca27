/*
 * Names the monitor kinds as string constants and collects them in ALL_MONITORS, for monitors that
 * are managed items and can also be adapted through IAdaptable.
 */
package com.ibm.team.server.monitoring.management;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Implemented by the objects [monitors] that can become managed items
 * 
 */
public interface IManagedMonitor extends IManagedItem, IAdaptable {

    String CACHE = "Cache";
    String CORBA = "CORBA";
    String DB_STATEMENT = "DB Statement";
    String HTTP_CLIENT_REQUEST = "HTTP Client Request";
    String JENA = "SPARQL";
    String JNDI = "JNDI";
    String DB_CONNECTION_POOL = "Pool";
    String HTTP_SERVER_REQUEST = "Request";
    String SERVICE = "Service";
    String SYSTEM = "Application";
    String SCENARIO = "Scenario";
    String ASYNCH_TASK = "AsynchTask";
    
    /**
     * Holds all twelve constants above in declaration order, so a new kind must also be added here
     * to appear in it.
     */
    String[] ALL_MONITORS = { CACHE, CORBA, DB_STATEMENT, HTTP_CLIENT_REQUEST,
            JENA, JNDI, DB_CONNECTION_POOL, HTTP_SERVER_REQUEST, SERVICE,
            SYSTEM, SCENARIO, ASYNCH_TASK };

}
