package com.ibm.rdm.fronting.server.rrs.publish.internal;

/**
 * Cached data that fulfils certain lifecycle methods should implement this interface.
 *
 */
public interface ISelfAwarePublishData {

    /**
     * Age of the cached data. resetAge restarts it.
     */
    long age();

    /**
     * Empties the cache. SelfAwareLinksMap refuses to purge while initialization is in progress.
     */
    void purge();

    boolean isEmpty();
    
    boolean requiresInitialization();

    void initialize();
    
    /** 
     * This method should be called when the initialize phase of the cache object is started.
     */
    void startInitialization();

    /**
     * This method should be called when the initialize phase of the cache object is completed.
     */
    void finishInitialization();
    
    /**
     * This method should be called to check if the initialization for this cache is in progress.
     */
    boolean initializationInProgress();
    
    /** 
     * This method should be called to reset the age of the cache.
     */
    void resetAge();
}
