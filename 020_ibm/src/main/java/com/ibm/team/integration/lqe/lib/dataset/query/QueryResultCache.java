/*
 * Caches query results in a key-value store, one serialized entry per key. Each key is built from
 * this cache's name plus a query string, PRG set, FTS flag and GC scope, so a write and a later
 * lookup with the same values compute the same key string. Entries are written as UTF-8 bytes of
 * compact JSON and parsed back into QueryResultCacheEntry on read. Store, encoding and JSON
 * failures are rethrown as QueryResultCacheException, while a lookup of an absent key returns
 * null.
 */
package com.ibm.team.integration.lqe.lib.dataset.query;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class QueryResultCache implements IQueryResultCache {

    private static final Log                  _log = LogFactory.getLog(QueryResultCache.class.getName());
    
    private final IKeyValueStore<CacheStoreId> _cacheStore;
    /**
     * Passed into every key this instance builds, in place of any cache name the entry itself
     * carries.
     */
    private final String                       _name;

    public QueryResultCache(String name, IKeyValueStore<CacheStoreId> cacheStore) {
        if (name == null)
            throw new IllegalArgumentException("name must not be null");
        if (cacheStore == null)
            throw new IllegalArgumentException("cacheStore must not be null");
        
        _name = name;
        _cacheStore = cacheStore;
    }
    
    @Override
    public void updateCachedQueryResult(IQueryResultCacheEntry result) throws QueryResultCacheException {
        try {
            // The key comes from the entry's own query string, PRG, FTS flag and GC scope, so the
            // entry's getCacheName value plays no part; only _name does.
            QueryResultCacheEntryKey key = new QueryResultCacheEntryKey(_name, result.getQueryString(), result.getPRG(), result.isFTS(), result.getGCScope() );
            // The bytes written here are the same compact JSON that the
            // QueryResultCacheEntry(byte[]) constructor parses on a later hit.
            _cacheStore.forceSet(key.toString(), result.toJSON().toString(false).getBytes("UTF-8"));
            if (_log.isDebugEnabled())
                _log.debug("Updated result cache entry " + key.toString());
        } catch (KeyValueStoreException e) {
            throw new QueryResultCacheException(e);
        } catch (UnsupportedEncodingException e) {
            throw new QueryResultCacheException(e);
        } catch (JSONException e) {
            throw new QueryResultCacheException(e);
        }
    }

    @Override
    public IQueryResultCacheEntry getCachedQueryResult(String query, Set<String> prg, boolean isFTS, String gcScope, boolean allowCached)
            throws QueryResultCacheException {
        QueryResultCacheEntryKey key = new QueryResultCacheEntryKey(_name, query, prg, isFTS, gcScope);
        // Stays null when the key is absent, so callers must treat a null return as a cache miss.
        IQueryResultCacheEntry entry = null;
        
        try {
            KeyValuePair kvp = _cacheStore.get(key.toString());
            // A stored value that is not valid entry JSON fails here and surfaces as
            // QueryResultCacheException rather than a miss.
            entry = new QueryResultCacheEntry(kvp.value);
            if (_log.isDebugEnabled())
                _log.debug("Result cache HIT " + key.toString());
        } catch (KeyValueStoreException e) {
            throw new QueryResultCacheException(e);
        } catch (JSONException e) {
            throw new QueryResultCacheException(e);
        } catch (KeyNotFoundException e) {
            if (_log.isDebugEnabled())
                _log.debug("Result cache MISS " + key.toString());
        }
        
        return entry;
    }

    @Override
    public void deleteCachedQueryResult(String query, Set<String> prg, boolean isFTS, String gcScope) throws QueryResultCacheException {
        try {
            // Built from the same four values as a lookup, so passing the values used in
            // getCachedQueryResult removes exactly that entry.
            QueryResultCacheEntryKey key = new QueryResultCacheEntryKey(_name, query, prg, isFTS, gcScope);
            _cacheStore.forceDelete(key.toString());
            if (_log.isDebugEnabled())
                _log.debug("Deleted result cache entry " + key.toString());
        } catch (KeyValueStoreException e) {
            throw new QueryResultCacheException(e);
        }
    }

}
