package com.ibm.team.server.monitoring.resources.cache;

import com.ibm.team.server.monitoring.resources.IObjectResolver;

/**
 * Interface to be implemented by an object that can resolve objects that should
 * be cached.
 *
 * @param <T> the object type of the instance that is to be resolved.
 */
public interface ICacheObjectResolver<T> extends IObjectResolver<T> {
    /**
     * Store the current state of the resolved object in the cache.
     */
    public void updateInCache();
}
