package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * This service is built on top of the ca.jfs.foundation.query ontology which is
 * a Jazz Foundation Server added to RTC's JFS Ontology
 */
public interface JfsQueryService extends UsesRequestContext {

    /**
     * Use with runSparqlQuery() methods to indicate that you want all results
     * from the server (no item cap)
     */
    public static final int UNLIMITED = -1;

    /**
     * Runs a query on the Jazz Foundation Server's query endpoint
     * <code>/jfs/q</code>
     * <p>
     * This will return a queryResults object or throw exceptions
     * 
     */
    public JfsQueryResponse runSparqlQuery(String query, String storageName,
            Header... extraHeaders) throws ServerRuntimeException;

    /**
     * Runs a query on the Jazz Foundation Server's query endpoint
     * <code>/jfs/q</code> while capping the total number of returned results by
     * <code>itemsPerPage</code> per page
     * <p>
     * This will return a queryResults object or throw exceptions
     * 
     */
    public JfsQueryResponse runSparqlQuery(String query, String storageName,
            int itemsPerPage, Header... extraHeaders)
            throws ServerRuntimeException;

    /**
     * Runs a query on the Jazz Foundation Server's query endpoint
     * <code>/jfs/q</code> with a <code>waitFor=0</code> header so that only
     * ready entries will be counted for this query.
     * <p>
     * This will return a queryResults object or throw exceptions
     * 
     */
    public JfsQueryResponse runSparqlQueryNoWait(String query, String storageName,
            Header... extraHeaders) throws ServerRuntimeException;

   /**
     * Runs a query on the Jazz Foundation Server's query endpoint
     * <code>/jfs/q</code> while capping the total number of returned results by
     * <code>itemsPerPage</code> per page
     * with a <code>waitFor=0</code> header so that only
     * ready entries will be counted for this query.
     * <p>
     * This will return a queryResults object or throw exceptions
     * 
     */
    public JfsQueryResponse runSparqlQueryNoWait(String query, String storageName,
            int itemsPerPage, Header... extraHeaders)
            throws ServerRuntimeException;

    /**
     * Runs a query on the Jazz Foundation Server's page endpoint
     * <code>/jfs/page</code>
     * <p>
     * This will return a queryResults object or throw exceptions
     */
    public JfsQueryResponse runPageQuery(String query, String storageName,
            Header... extraHeaders) throws ServerRuntimeException;

    /**
     * Runs a describe query and returns the raw HTTP response.
     */
    public HttpResponse runDescribe(String query,
            Header... extraHeaders) throws ServerRuntimeException;

    /**
     * Performs a full text search on the specified storage area
     * 
     * @param searchText
     *            - The search text
     * @param itemsPerPage
     *            - Max items per page to return
     * @param storageArea
     * @return The query response
     * 
     */
    JfsQueryResponse runFullTextSearchQuery(String searchText,
            int itemsPerPage, String storageArea, Header... extraHeaders)
            throws ServerRuntimeException;

    /**
     * Run the query and get the value of the returned result
     * 
     * @throws ServerRuntimeException
     *             if the query returns zero results or more than 1
     **/
    public String getSparqlQueryResult(String query, String storageName);

    /**
     * Run the query and get all the values of the returned results. The caller
     * of this service cannot know when all the results have been
     * returned (may require paging) at which point the error state must be
     * checked
     * 
     **/
    public List<String> getSparqlQueryResults(String query, String storageName);

    /**
     * Run the query and get the value of the returned result
     * 
     * @throws ServerRuntimeException
     *             if the query returns zero results or more than 1
     **/
    public String getSparqlQueryResult(String query, String storageName,
            boolean toUpperCase);

    /**
     * Run the query and get all the values of the returned results. The caller
     * of this service cannot know when all the results have been
     * returned (may require paging) at which point the error state must be
     * checked
     * 
     **/
    public List<String> getSparqlQueryResults(String query, String storageName,
            boolean toUpperCase);

	/**
	 * Returns a Header, the same type the query methods accept in their extraHeaders varargs;
	 * those methods also work with no extra headers at all.
	 */
	Header syncHeader_Now();

}
