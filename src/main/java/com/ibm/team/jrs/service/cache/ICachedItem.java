package com.ibm.team.jrs.service.cache;

/**
 * Interface for storing item in cache, and controlling their aging behavior.
 */
public interface ICachedItem {
    
    /**
     * Determine whether the item may be stored in a remote (distributed) cache.
     * 
     * @return true if remote caching is allowed for this item.
     */
    public boolean allowsRemoteCaching();
    
    /**
     * Be notified of item expiry.
     */
    public void expired();
}
