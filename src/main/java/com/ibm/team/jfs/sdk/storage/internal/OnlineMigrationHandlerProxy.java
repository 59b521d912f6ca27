package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.sdk.storage.IOnlineMigrationHandler;

/**
 * A holder for an online migration handler
 */
public class OnlineMigrationHandlerProxy {
    private String id;
    private IOnlineMigrationHandler handler;
    
    /**
     * Pairs an id with its handler. Neither argument is checked for null.
     */
    public OnlineMigrationHandlerProxy(String id, IOnlineMigrationHandler handler) {
        super();
        this.id = id;
        this.handler = handler;
    }
    
    /**
     * @return the id
     */
    public String getId() {
        return id;
    }
    
    /**
     * @return the handler
     */
    public IOnlineMigrationHandler getHandler() {
        return handler;
    }
}
