package com.ibm.team.jrs.service;

/**
 * This interface provides a page of query results.
 *
 *
 */
public interface IJRSQueryPage {
    /**
     * @return Start position for this page
     */
    public int getStartPosition();

    /**
     * @return Start position the next page would start at.
     */
    public int getNextStartPosition();

    /**
     * @return The nominal size of the query result page
     */
    public int getSize();

    /**
     * @return The actual size of the query result page. May differ from the initially set page size, see {@link #getNextStartPosition()}.
     */
    public int getResultSize();

    /**
     * @return True if there is another page following the current page.
     */
    public boolean hasNext();
}
