package com.ibm.team.integration.lqe.lib.dataset.query;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Storage key for a cached query result. It holds hex hash codes of the query text and PRG rather
 * than the values themselves, plus the full-text flag and GC scope.
 */
public class QueryResultCacheEntryKey {

    public static final String TYPE = "queryResult";
    
    /**
     * Rebuilds a key from its storage string. The parameters already hold hashes, so the
     * constructor that takes them as they are is used.
     */
    public static QueryResultCacheEntryKey fromKey(String key) {
		if (key == null)
			throw new IllegalArgumentException("key can not be null");
		return new QueryResultCacheEntryKey(
				StorageKeyFactory.getParamFromKey(key, "queryId"), // query string hash value
				StorageKeyFactory.getParamFromKey(key, "contextId"), // PRG hash value
				Boolean.parseBoolean(StorageKeyFactory.getParamFromKey(key, "isFTS")), // full-text search flag
				StorageKeyFactory.getParamFromKey(key, "gcScope")
				);
	}
    
    // TODO check use of this method
	public static QueryResultCacheEntryKey fromResultCacheEntry(IQueryResultCacheEntry result) {
		// Built from the same four fields that QueryResultCache uses when storing the entry.
		if (result == null)
			throw new IllegalArgumentException("result can not be null");
		return new QueryResultCacheEntryKey(
				result.getQueryString(),
				result.getPRG(),
				result.isFTS(),
				result.getGCScope());
	}
    
    private final String queryId;
    private final String contextId;
    private final boolean isFTS;
    private final String gcScope;

    
    /**
     * Creates a QueryResultCacheEntryKey from the given query ID and context ID.
     * 
     * @param   queryId hash code of query text, not the query text itself; 
     *          must not be null
     * @param   contextId hash code of the PRG, not the set itself; 
     *          must not be null
     * @throws  IllegalArgumentException
     *          if queryId or contextId is null
     */
    protected QueryResultCacheEntryKey(String queryId, String contextId, boolean isFTS, String gcScope) {
        if (queryId == null) {
            throw new IllegalArgumentException("queryId must not be null");
        }
        if (contextId == null) {
            throw new IllegalArgumentException("contextId must not be null");
        }
        this.queryId = queryId;
        this.contextId = contextId;
        this.isFTS = isFTS;
        this.gcScope = gcScope;
    }
    
    
    /**
     * Creates a QueryResultCacheEntryKey from the given query and set of PRG URIs.
     * 
     * @param   query query text; must not be null
     * @param   prg PRG URIs; must not be null
     * @throws  IllegalArgumentException if query or prg is null
     */
    public QueryResultCacheEntryKey(String query, Set<String> prg, boolean isFTS, String gcScope) {
        // String.hashCode is rendered as unsigned hex, so a hash of -1 becomes "ffffffff". The PRG
        // hash is the sum of element hashes, so {"a","b"} gives 97+98=195, "c3", in any order.
        if (query == null) {
            throw new IllegalArgumentException("query must not be null");
        }
        if (prg == null) {
            throw new IllegalArgumentException("prg must not be null");
        }
        // use hash code of the query text as ID
        // TODO use better hashing function, e.g., a cryptographic hash
        this.queryId = Integer.toHexString(query.hashCode());
        // use hash code of the PRG as ID
        this.contextId = Integer.toHexString(prg.hashCode());
        this.isFTS = isFTS;
        this.gcScope = gcScope;
    }
    
    public String getQueryId() {
        return queryId;
    }
    
    public String getContextId() {
        return contextId;
    }
    
    public boolean isFTS() {
        return this.isFTS;
    }
    
    public String getGCScope() {
        return gcScope;
    }
    
    /**
     * @return  the storage key built from the type and the key parameters
     */
    public String toString() {
		// Insertion order fixes the parameter sequence, so equal fields always give the same
		// storage string.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("queryId", queryId);
		params.put("contextId", contextId);
		params.put("isFTS", Boolean.toString(isFTS));
		params.put("gcScope", gcScope);
		return StorageKeyFactory.createStorageKey(TYPE, params);
	}
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + queryId.hashCode();
        result = prime * result + contextId.hashCode();
        result = prime * result + ((Boolean)isFTS).hashCode();
        // A null gcScope adds nothing, matching equals, which treats two null scopes as equal.
        if (gcScope != null)
        	result = prime * result + gcScope.hashCode();
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        QueryResultCacheEntryKey other = (QueryResultCacheEntryKey) obj;
        if (!queryId.equals(other.queryId))
            return false;
        if (!contextId.equals(other.contextId))
            return false;
        if (isFTS != other.isFTS)
            return false;
        if ((gcScope == null) && (other.gcScope != null))
        	return false;
        if ((gcScope != null) && (!gcScope.equals(other.gcScope)))
        	return false;
        return true;
    }
    
}
