package com.ibm.es.nuvo.client.util;

/**
 * Holds one page of hits. The driver stops paging when the array is null.
 */
public interface ResultSet {

    /**
     * Gets an array containing the results of the query. The result is an array of
     * <code>{@link com.ibm.es.nuvo.client.util.Result}</code>.
     * */

    public abstract Result[] getResults();
}
