/*
 * Runs queries against the JFS query and search services over HTTP and turns their responses into
 * query results. The public run methods check their input, may rewrite the URI or SPARQL through
 * mapping services from the configuration, build a request, attach the caller's headers and hand
 * it to executeQuery. executeQuery retries on HTTP 412 with growing sleeps. The Last-Modified
 * value of each successful response is kept in a static field shared by all instances and sent as
 * If-Modified-Since on later queries that carry none of their own. setRequestContext must be
 * called before any query method, because each one reads the configuration and the HTTP service
 * from the context.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.client.methods.JfsDescribeQuery;
import com.ibm.team.jfs.app.http.client.methods.JfsPageQuery;
import com.ibm.team.jfs.app.http.client.methods.JfsSparqlQuery;
import com.ibm.team.jfs.app.http.client.methods.JfsTextSearch;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.jfs.app.query.results.QueryResultsFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.query.ISparqlJPIMappingService;
import com.ibm.team.vvc.server.common.metrics.JfsMetrics;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.internal.ServiceUtil;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryResponse;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryService;
import com.ibm.team.vvc.server.common.util.ServerLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;

/**
 * The Query Service wrapper.
 */
public class JfsQueryServiceImpl implements JfsQueryService {

    private static final ServerLog LOG = ServerLog.getLog(JfsQueryServiceImpl.class);

    /**
     * maximun time, in milliseconds, for the incremental wait inside a 412 handling.
     */
    private static final int QUERY_RETRY_TIMEOUT = Integer.getInteger(
            "vvc.server.queries.retry.timeout", 5000);

    /**
     * maximun number of attempts dealing with HTTP 412.<br>
     * <b>-1</b> means no limit.
     */
    private static final int QUERY_MAX_RETRIES = Integer
            .getInteger("vvc.server.queries.retry.maxTimes", -1);

    /**
     * last-modified value of queryService
     */
    private static String lastModified = null;

    /**
     * Holds the configuration and HTTP service used by every query; it is null until
     * setRequestContext is called, so a query made before that fails when it dereferences the
     * field.
     */
    private RequestContext context;

    /**
     * A response with no Last-Modified header, or one with a null value, leaves the previous value
     * in place, so the cached timestamp is only ever replaced and never cleared.
     */
    static void updateLastModified(HttpResponse response) {
        Header header = response.getFirstHeader("Last-Modified");
        if (header != null) {
            String value = header.getValue();
            if (value != null) {
                lastModified = value;
            }
        }
    }

    /**
     * Run a DESCRIBE query.
     * 
     * @param frontUri
     *            the front URI to describe
     * @param headers
     *            optional headers
     * @return an http response
     * @throws ServerRuntimeException
     *             for runtime errors
     */
    @Override
    public HttpResponse runDescribe(String frontUri, Header... headers)
            throws ServerRuntimeException {
        // Rejects an empty URI before any configuration is read.
        ServiceUtil.checkNotEmpty("frontUri", frontUri);
        ConfigService config = context.getConfigService();
        IJPIMappingService mapping = config.getJPIMappingService();
        // With no JPI mapping service the URI is described as given; with one, a mapping failure
        // is rethrown as a ServerRuntimeException.
        if (mapping != null) {
            try {
                frontUri = mapping.urlToJpi(frontUri);
            } catch (TeamRepositoryException e) {
                throw new ServerRuntimeException(e);
            }
        }
        JfsDescribeQuery request;
        try {
            // The DESCRIBE goes to the query service URL from configuration, with
            // application/rdf+xml passed to the request as the media type.
            request = new JfsDescribeQuery(config.getQueryServiceUrl(), frontUri, "application/rdf+xml");
        } catch (UnsupportedEncodingException e) {
            throw new ServerRuntimeException(e);
        } catch (URISyntaxException e) {
            throw new ServerRuntimeException(e);
        }
        // The varargs array is null when a caller passes null explicitly, as the string helpers
        // below do, so it is checked before the loop.
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        // Returns the raw response unparsed and does not clean it up here; it uses the waiting
        // mode, so a 412 is retried rather than reported.
        return executeQuery(request, false);
    }

    @Override
    public JfsQueryResponse runFullTextSearchQuery(String search, int size, String securityContext,
            Header... headers) throws ServerRuntimeException {
        ServiceUtil.checkNotEmpty("search", search);
        JfsTextSearch request;
        try {
            // Unlike SPARQL and DESCRIBE, text search goes to the search service URL and skips any
            // mapping rewrite.
            request = new JfsTextSearch(context.getConfigService().getSearchServiceUrl(), search, securityContext,
                    size);
        } catch (UnsupportedEncodingException e) {
            throw new ServerRuntimeException(e);
        } catch (URISyntaxException e) {
            throw new ServerRuntimeException(e);
        }
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        // The search response goes through the same result parsing as SPARQL, and a 412 is
        // retried.
        return executeAndGetResponse(request, false);
    }

    /**
     * Run a page query.<br>
     * <br>
     * Example:<br>
     * INSTRUMENT = 'http://open-services.net/ns/asset/vv/1#wvx#1' <br>
     * && PROTOCOL = 'http+jfs' <br>
     * && BASEPOINT = 'https://host.example'
     * 
     * @param queryService
     *            the JFS query service URL
     * @param pageQuery
     *            the query terms
     * @param headers
     *            optional headers
     * @return a query response with results
     * @throws ServerRuntimeException
     *             for runtime errors, such as the query engine is not available
     */
    @Override
    public JfsQueryResponse runPageQuery(String queryService, String pageQuery,
            Header... headers) throws ServerRuntimeException {
        ServiceUtil.checkNotEmpty("queryService", queryService);
        ServiceUtil.checkNotEmpty("pageQuery", pageQuery);
        JfsPageQuery request;
        try {
            // The service URL comes from the caller, not from configuration, and the query is sent
            // without any mapping rewrite.
            request = new JfsPageQuery(queryService, pageQuery);
        } catch (URISyntaxException e) {
            throw new ServerRuntimeException(e);
        }
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        return executeAndGetResponse(request, false);
    }

    @Override
    public JfsQueryResponse runSparqlQuery(String sparqlQueryString, String securityContext,
            Header... headers) throws ServerRuntimeException {
        // The four public SPARQL overloads differ only in the waiting flag and the limit they pass
        // here; this one and the next wait through 412 responses, and -1 is the limit used when
        // the caller gives none.
        return runSparqlQuery(sparqlQueryString, securityContext, false, -1, headers);
    }

    @Override
    public JfsQueryResponse runSparqlQuery(String sparqlQueryString, String securityContext, int limit,
            Header... headers) throws ServerRuntimeException {
        return runSparqlQuery(sparqlQueryString, securityContext, false, limit, headers);
    }

    @Override
    public JfsQueryResponse runSparqlQueryNoWait(String sparqlQueryString, String securityContext,
            Header... headers) throws ServerRuntimeException {
        // The no-wait variants let the first 412 reach the caller as an exception instead of
        // sleeping and retrying.
        return runSparqlQuery(sparqlQueryString, securityContext, true, -1, headers);
    }

    @Override
    public JfsQueryResponse runSparqlQueryNoWait(String sparqlQueryString, String securityContext,
            int limit, Header... headers)
            throws ServerRuntimeException {
        return runSparqlQuery(sparqlQueryString, securityContext, true, limit, headers);
    }

    private JfsQueryResponse runSparqlQuery(String sparqlQueryString, String securityContext,
            boolean noWaiting, int limit, Header... headers) throws ServerRuntimeException {
        ServiceUtil.checkNotEmpty("sparql", sparqlQueryString);
        ConfigService config = context.getConfigService();
        ISparqlJPIMappingService mapping = config.getSparqlMappingService();
        if (mapping != null) {
            try {
                // The same SPARQL mapping service, when present, also parses the results in
                // executeAndGetResponse, so the query rewrite and the result parsing stay paired.
                sparqlQueryString = mapping.convertSparqlQuery(sparqlQueryString);
            } catch (TeamRepositoryException e) {
                throw new ServerRuntimeException(e);
            }
        }
        JfsSparqlQuery request;
        try {
            request = new JfsSparqlQuery(config.getQueryServiceUrl(), sparqlQueryString, securityContext, limit);
        } catch (UnsupportedEncodingException e) {
            throw new ServerRuntimeException(e);
        } catch (URISyntaxException e) {
            throw new ServerRuntimeException(e);
        }
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        return executeAndGetResponse(request, noWaiting);
    }

    @Override
    public void setRequestContext(RequestContext context) {
        this.context = context;
    }

    /**
     * Runs the request and parses the body into a JfsQueryResponse; a response with no entity, or
     * an entity with no content stream, yields the shared EMPTY_QUERY.
     */
    JfsQueryResponse executeAndGetResponse(HttpRequestBase request, boolean noWaiting) {
        HttpResponse response = null;
        try {
            response = executeQuery(request, noWaiting);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream is = entity.getContent();
                if (is != null) {
                    IQueryResults queryResults;
                    // use the mapping service if provided, otherwise default to the index query results parser
                    ConfigService config = context.getConfigService();
                    ISparqlJPIMappingService mapping = config.getSparqlMappingService();
                    if (mapping != null) {
                        // With a SPARQL mapping service the results are parsed by it; otherwise
                        // the INDEX parser from QueryResultsFactory is used.
                        queryResults = mapping.getQueryResults(is);
                    } else {
                        IQueryResults.QueryType queryType = IQueryResults.QueryType.INDEX;
                        queryResults = QueryResultsFactory.getQueryResults(queryType, is);
                    }
                    return new JfsQueryResponseImpl(request.getURI().getScheme() + "://" + request.getURI().getAuthority(), queryResults,
                            this);
                }
            }
            return JfsQueryResponseImpl.EMPTY_QUERY;
        } catch (IllegalStateException e) {
            throw new ServerRuntimeException(e);
        } catch (IOException e) {
            throw new ServerRuntimeException(e);
        } catch (TeamRepositoryException e) {
            throw new ServerRuntimeException(e);
        } finally {
            // Cleanup runs on every exit: after results are built, on the empty result, and when
            // executeQuery threw, in which case response is still null.
            context.getHttpService().cleanup(response);
        }
    }

    /**
     * Query execution.
     * <p>
     * This method is responsible to query execution, and it must deal with HTTP precondition failures (HTTP error code
     * <b>412</b> is sent by JFS server when it detects query is not up-to-date).
     * </p>
     * 
     * @param request
     *            the query to be executed.
     * @param nowait
     *            if is to respect the "no wait" semantics for the query (exposed by class client).
     * @return the response of the query execution.
     * @throws ServerRuntimeException
     *             in case of a real error.
     */
    private HttpResponse executeQuery(final HttpUriRequest request, final boolean nowait) throws ServerRuntimeException {
        // Counted on every call, including calls that end in an exception.
        JfsMetrics.instance.increment("query_numberOfQueries");
        // The cached timestamp is added only when the caller set none of these three headers, so a
        // header from syncHeader_Now takes precedence over the cached value for that request.
        if ((lastModified != null) && !request.containsHeader("If-Modified-Since")
                && !request.containsHeader("Last-Modified")
                && !request.containsHeader("X-Last-Modified-XSD"))
            request.addHeader("If-Modified-Since", lastModified);
        HttpResponse response = null;
        long start;
        start = System.currentTimeMillis();
        boolean waitingForIndexing = false;
        // The sleep doubles after each 412 and is capped by QUERY_RETRY_TIMEOUT; with the default
        // 5000 the waits are 150, 300, 600, 1200, 2400 and 4800 ms, then 5000 ms each time after
        // that.
        long waitingTime = 150L;
        try {
            // With the default -1 the counter is never decremented, so the loop stops only on
            // success or a non-412 error; with N > 0 at most N requests are made, and with 0 none
            // are made and service unavailable is thrown at once.
            int attempts = QUERY_MAX_RETRIES;
            while (attempts != 0) {
                if (attempts > 0)
                    attempts--;
                try {
                    // A 412 reaches this code as a ServerRuntimeException whose runtime cause is
                    // HttpPreconditionFailedException; exceptions of any other type propagate
                    // directly.
                    response = context.getHttpService().execute(request, null);
                    updateLastModified(response);
                    return response;
                } catch (ServerRuntimeException sre) {
                    HttpResponseUtil.finalize(response);
                    response = null;
                    if (sre.getRuntimeCause() instanceof HttpPreconditionFailedException) {
                        // No-wait mode rethrows the first 412 with minimal error reporting instead
                        // of retrying.
                        if (nowait) {
                            sre.setMinimalErrorReporting(true);
                            throw sre;
                        }
                        waitingForIndexing = true;
                        try {
                            Thread.sleep(waitingTime);
                            // The metric records the wait just slept, before it is doubled for the
                            // next attempt.
                            JfsMetrics.instance.increase("query_waitingForIndexingTime", waitingTime);
                            waitingTime = waitingTime * 2;
                            if (waitingTime > QUERY_RETRY_TIMEOUT)
                                waitingTime = QUERY_RETRY_TIMEOUT;
                            LOG.trace(String.format(
                                    "Thread [%s] has been waiting for %dms for JFS Indexing.", Thread.currentThread()
                                            .getName(), (System.currentTimeMillis() - start)));
                        } catch (InterruptedException e) {
                        }
                        // The retry reuses the same request object, so the headers added above are
                        // sent again unchanged.
                        continue; // loop again
                    }
                    // this exception is not related to http 412, rethrow it
                    throw sre;
                }
            }
            // no more attempts to retrieve query => return service unavailable
            // error (exception)
            throw new ServerRuntimeException(new HttpServiceUnavailableException("The server is too busy."));
        } finally {
            // The total time includes every sleep and is recorded whether the query succeeded or
            // threw.
            JfsMetrics.instance.increase("query_totalQueryExecutionTime", System.currentTimeMillis() - start);
            if (waitingForIndexing)
                LOG.trace(String.format("Thread [%s] has finished waiting for JFS indexing.", Thread.currentThread()
                        .getName()));
        }
    }

    /**
     * A new formatter is built on each call, and the US locale keeps day and month names in
     * English whatever the default locale is.
     */
    private static String syncTime_Now() {
        DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z", Locale.US);
        return format.format(new Date());
    }

    @Override
    public Header syncHeader_Now() {
        // Sets If-Modified-Since to the current time; executeQuery then skips adding the cached
        // Last-Modified value for that request.
        return new BasicHeader("If-Modified-Since", syncTime_Now());
    }

    // ----------------------------------------------------------------------
    // The following a re utility methods based on running SPARQL queries. They
    // convert the results into strings.
    // ----------------------------------------------------------------------

    @Override
    public String getSparqlQueryResult(String sparqlQueryString, String column) {
        // Runs without a sync header, so only the cached timestamp, if any, is sent.
        return getSparqlQueryResult(sparqlQueryString, column, false);
    }

    @Override
    public String getSparqlQueryResult(String sparqlQueryString, String column, boolean syncWithNow) {
        Header[] headers;
        // When syncWithNow is false the headers stay null, which the SPARQL runner checks before
        // attaching any.
        if (syncWithNow) {
            headers = new Header[1];
            headers[0] = syncHeader_Now();
        } else {
            headers = null;
        }
        // Runs in waiting mode with no security context and no limit (-1).
        JfsQueryResponse queryResponse = runSparqlQuery(sparqlQueryString, null, false, -1, headers);
        List<QueryResult> bindings = queryResponse.getResults();
        // No rows yields null, and one row yields that row's value for the column. A single row
        // without the column, or two or more rows, falls through to the exception.
        switch (bindings.size()) {
        case 0:
            return null;
        case 1:
            // Looks the column up in the row's bindings and casts the match to a Binding to read
            // its value.
            QueryResult.Binding binding = (QueryResult.Binding) bindings.get(0).getBindings().get(column);
            if (binding != null) {
                return binding.getValue();
            } // else throw exception below:
        }
        assert false;
        throw new ServerRuntimeException("At most one result is expected.");
    }

    @Override
    public List<String> getSparqlQueryResults(String sparqlQueryString, String column) {
        // Delegates without a sync header, so only the cached timestamp, if any, is sent.
        return getSparqlQueryResults(sparqlQueryString, column, false);
    }

    @Override
    public List<String> getSparqlQueryResults(String sparqlQueryString, String column, boolean syncWithNow) {
        Header[] headers;
        if (syncWithNow) {
            headers = new Header[1];
            headers[0] = syncHeader_Now();
        } else {
            headers = null;
        }
        // Runs in waiting mode with no security context and no limit, the same call as the
        // single-value helper.
        JfsQueryResponse queryResponse = runSparqlQuery(sparqlQueryString, null, false, -1, headers);
        List<String> results = new LinkedList<String>();
        for (QueryResult result : queryResponse.getResults()) {
            // Rows that have no binding for the column are skipped, so the list can be shorter
            // than the result set, and it is empty when there are no rows.
            QueryResult.Binding binding = (QueryResult.Binding) result.getBindings().get(column);
            if (binding != null) {
                results.add(binding.getValue());
            }
        }
        return results;
    }
}
