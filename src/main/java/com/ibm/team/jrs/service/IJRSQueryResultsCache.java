package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.QueryExpiredException;

/**
 * The Query Results Manager API is used to keep objects that are the result of executing a query. This is
 * used to avoid re-executing the query.
 *
 */
public interface IJRSQueryResultsCache {
    /**
     * Puts the selected result into the store.
     *
     * @param result the query results
     * @return the key using which the results can be retrieved.
     */
    String put(ICacheableQueryResults<?> result);

    /**
     * Retrieves the selected result from the store.
     * @param key the key of the results being retrieved
     *
     * @return the query results
     * @throws QueryExpiredException
     */
    ICacheableQueryResults<?> get(String key) throws QueryExpiredException;

    /**
     * Removes the element with the selected key from the results.
     * @param key the query results key
     */
    void remove(String key);

    /**
     * Removes all expired query stored results from the results.
     */
    void purge();
}
