/*
 * Synchronized cache from string keys to lists of link results, with the ISelfAwarePublishData
 * lifecycle.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of link results, keyed by string.
 *
 */
public class SelfAwareLinksMap extends SelfAwareObjectsCollection implements ISelfAwarePublishData {
    
    private Map<String,List<Result>> linksMap = new HashMap<String,List<Result>>();

    public synchronized void put(String key, List<Result> value){
        linksMap.put(key, value);
        // Any put marks the cache as no longer needing initialization.
        this.setRequiresInitialization(false);
    }
    
    public synchronized List<Result> get(String key) {
        return linksMap.get(key);
    }
    
    /*
     * @see com.ibm.rdm.fronting.server.rrs.publish.internal.ISelfAwarePublishData#purge()
     */
    @Override
    public synchronized void purge(){
        // A purge is refused and logged while initialization is in progress.
        if (this.initializationInProgress()) {
            PublishService.logger.warn("The links cache is being initialized. It cannot be purged at this time.");
            return;
        }

        // A new map is installed before the old one is cleared, so every later get sees the empty
        // map; the base purge then runs.
        Map<String, List<Result>> oldMap = this.linksMap;
        this.linksMap = new HashMap<String,List<Result>>();
        oldMap.clear();
        super.purge();
        PublishService.logger.info("Links cache purge complete");
    }
    
    /*
     * @see com.ibm.rdm.fronting.server.rrs.publish.internal.ISelfAwarePublishData#isEmpty()
     */
    @Override
    public synchronized boolean isEmpty(){
        return this.linksMap.isEmpty();
    }
}
