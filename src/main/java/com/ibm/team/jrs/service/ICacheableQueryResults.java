package com.ibm.team.jrs.service;

import com.ibm.team.jrs.service.cache.ICachedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;

/**
 * This API represents the stored results from a query.  The query results are stored in the order determined by the query.
 *
 * To support paging large result sets, this API supports the concept of a page size.  By default, the page is the same size
 * as the result set.  However, if a page size ({@link #setPageSize(int)}) is specified, the query will page the results according
 * to the specified page size.
 *
 */
public interface ICacheableQueryResults<A extends IJRSQueryPage> extends ICachedItem {
    /**
     * @return The query provider name
     */
    public String getProviderName();

    /**
     * @return A label describing the query
     */
    public String getQueryDisplayLabel();

    /**
     * @return The page size for query paging.
     */
    public int getPageSize();

    /**
     * Sets the page size for query paging.
     * @param pageSize
     */
    public void setPageSize(int pageSize);

    /**
     * @return The length of the result set
     */
    public int length();

    /**
     * @return An iterator on the stored results
     */
    public Iterator<?> iterator();

    /**
     * Close the result set and free any resources associated with it.
     */
    public void close();

    /**
     * Fetch the page at startPosition in the results.
     * @param startPosition Position in the results
     * @param pageSize Size of the page
     * @return The query results for the page beginning at the startPosition of size pageSize.
     * @throws TeamRepositoryException
     */
    public A fetchPage(int startPosition, int pageSize) throws TeamRepositoryException;
}
