/*
 * Exposes cache statistics as a rollup by forwarding every counter getter and every per-method
 * cache event to one CacheRollup created in the constructor. Event methods pass the cached
 * method's name through, and getCacheMethodStats returns the rollup's per-method figures as
 * tabular data.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.jmx.beans.cache.CompositeCacheRollupMBean;
import com.ibm.team.server.monitoring.resources.IActiveCache;
import com.ibm.team.server.monitoring.rollup.CacheRollup;

import javax.management.openmbean.TabularDataSupport;

public abstract class AbstractCacheResourceRollup extends ActiveResourceRollup<IActiveCache, CacheRollup> implements CompositeCacheRollupMBean {

    private static final long serialVersionUID = 1L;

    public AbstractCacheResourceRollup(String name) {
        // The CacheRollup made here is the one every getter and event method below reaches through
        // getRollup, so the values this MBean reports are that object's counts.
        super(name, new CacheRollup());
    }

    public String getType() {
        return "Cache";
    }

    public TabularDataSupport getCacheMethodStats() {
        return getRollup().getCacheMethodStats();
    }

    public long getCacheInvalidated() {
        return getRollup().getCacheInvalidated();
    }

    public long getCacheMiss() {
        return getRollup().getCacheMiss();
    }

    public long getCacheHit() {
        return getRollup().getCacheHit();
    }

    public long getCacheAdded() {
        return getRollup().getCacheAdded();
    }

    public long getAutoUpdated() {
        return getRollup().getAutoUpdated();
    }

    public void cacheInvalidated(String methodName) {
        getRollup().cacheInvalidated(methodName);
    }

    public void cacheMiss(String methodName) {
        getRollup().cacheMiss(methodName);
    }

    public void cacheHit(String methodName) {
        getRollup().cacheHit(methodName);
    }

    public void cacheAdded(String methodName) {
        getRollup().cacheAdded(methodName);
    }

    public void cacheAutoUpdated(String methodName) {
        getRollup().cacheAutoUpdated(methodName);
    }

    @Override
    public Object getAdapter(Class adapter) {
        // Callers asking for CacheRollup.class get the underlying rollup directly; any other class
        // falls back to the parent's adapter lookup.
        if(adapter.equals(CacheRollup.class)) {
            return (CacheRollup)getRollup();
        }

        return super.getAdapter(adapter);
    }

}
