package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.utils.ExportUtil;
import com.ibm.team.integration.reporting.db.connection.IDbResultSet;
import com.ibm.team.integration.reporting.model.beans.QueryBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

/**
 * This class implements the IQueryResults interface for performing queries.
 * 
 */
public class QueryResults implements IQueryResults {

    private enum ResultsState {
        NoData, Active, DeletePending, Deleted, Error
    }

    private static Logger logger = Logger.getLogger(QueryResults.class.getName());

    private static final String CacheFileExt = ".xml"; //$NON-NLS-1$

    private IQueryResultProcessor resultProcessor = null;
    private String charset = "UTF-8"; //$NON-NLS-1$
    private String configurationURI = null;
    private QueryBean query = null;
    protected File fileCache = null;
    protected boolean cachingComplete = false;
    private long createTimeInSeconds = 0;
    protected List<QueryResultsEntry> memoryCache = null;
    private Map<String, Object> extraData = null;
    private int resultsTruncated = -1;
    private int iteratorCounter = 0;
    /**
     * Guards extraData and iteratorCounter. The delayed delete thread also calls dispose under it.
     */
    private Object LOCK = new Object();
    private ResultsState state = ResultsState.NoData;
    private String queryResponseError = null;

    /**
     * Construct a QueryResults object that indicates the query execution caused an error.
     * 
     * @param e Exception that indicates the error condition.
     * @param query Query that caused the error.
     */
    public QueryResults(Exception e, QueryBean query) {

        this.query = query;

        // The message is reported later by hasQueryResponseError.
        this.queryResponseError = e.getMessage();

        resultProcessor = new EmptyQueryResultProcessor(query);

        createTimeInSeconds = System.currentTimeMillis() / 1000;
        state = ResultsState.Error;
    }

    /**
     * Construct a QueryResults object from the results of a query
     *
     * @param queryResponse Response from a query.
     * @param query Query that was executed.
     * @throws IOException When a SPARQL query returns an error.
     * @throws XMLStreamException When a SPARQL query returns invalid results data.
     * @throws QueryRunningException When a query returns invalid results data.
     * @throws SQLException When a SQL query returns a SQL error.
     */
    public QueryResults(Object queryResponse, QueryBean query) throws IOException, XMLStreamException, QueryRunningException, SQLException {
        this(queryResponse, query, null);
    }

    /**
     * Construct a QueryResults object from the results of a query
     * 
     * @param queryResponse Response from a query.
     * @param query Query that was executed.
     * @param configurationURI URI of the configuration containing the query.
     * @throws IOException When a SPARQL query returns an error.
     * @throws XMLStreamException When a SPARQL query returns invalid results data.
     * @throws QueryRunningException When a query returns invalid results data.
     * @throws SQLException When a SQL query returns a SQL error.
     */
    public QueryResults(Object queryResponse, QueryBean query, String configurationURI) throws IOException, XMLStreamException, QueryRunningException,
            SQLException {

        this.query = query;
        this.configurationURI = configurationURI;

        createTimeInSeconds = System.currentTimeMillis() / 1000;

        if (queryResponse instanceof HttpResponse) {

            // SPARQL query deals with triples
            HttpResponse sparqlResults = (HttpResponse) queryResponse;

            String contentType = HttpUtil.getContentType(sparqlResults);

            // Any other content type is treated as having no results.
            if (contentType != null && contentType.toLowerCase(Locale.ENGLISH).contains("application/sparql-results+xml")) { //$NON-NLS-1$

                resultProcessor = new SparqlQueryResultProcessor(sparqlResults, query, getConfigurationURI());

                // Check the returned content type for the character set used.
                // If no charset is specified the UTF-8 is assumed.  
                // Format is: <content type>;charset=<charset specifier>
                String[] temp = contentType.split(";"); //$NON-NLS-1$
                if (temp.length > 1) {
                    int index = temp[1].indexOf('=');
                    if (index > 0) {
                        charset = temp[1].substring(index + 1);
                    }
                }

            } else {
                resultProcessor = new EmptyQueryResultProcessor(query);
            }

        } else if (queryResponse instanceof IDbResultSet) {

            // SQL query deals with a query result
            IDbResultSet sqlResults = (IDbResultSet) queryResponse;

            resultProcessor = new SqlQueryResultProcessor(sqlResults, query);

        } else if (queryResponse == null) {

            resultProcessor = new EmptyQueryResultProcessor(query);
        }

        state = ResultsState.Active;
    }

    @Override
    public String getResultsCharSet() {
        return charset;
    }

    @Override
    public int getResultsAgeInSeconds() {
        long currentTimeInSeconds = System.currentTimeMillis() / 1000;
        // Whole seconds since construction; both times are truncated to seconds before
        // subtracting.
        return (int) (currentTimeInSeconds - createTimeInSeconds);
    }

    @Override
    public String getConfigurationURI() {
        return configurationURI;
    }

    @Override
    public QueryBean getQuery() {
        return query;
    }

    @Override
    public void setData(String key, Object data) {
        synchronized (LOCK) {
            if (extraData == null) {
                extraData = new HashMap<String, Object>();
            }
            extraData.put(key, data);
        }
    }

    @Override
    public Object getData(String key) {
        Object data = null;
        synchronized (LOCK) {
            if (extraData != null) {
                data = extraData.get(key);
            }
        }
        return data;
    }

    @Override
    public int resultsTruncated() {
        return resultsTruncated;
    }

    @Override
    public Iterator<QueryResultsEntry> iterator() {

        // The live processor can be read only once, so it goes to the first caller and is cleared.
        // Later calls get results only after caching completes; otherwise they get an empty
        // iterator.
        IQueryResultProcessor processor = resultProcessor;
        resultProcessor = null;

        // A completed cache is re-read on every call. The memory-cache iterator is not counted in
        // iteratorCounter, so dispose never waits for it.
        if (cachingComplete) {

            if (memoryCache != null) {

                // If values were cached in memory, use the memory cache to return the iterator
                return memoryCache.iterator();

            } else if (fileCache != null && fileCache.exists()) {

                // If values were cached in a disk file, use a FileQueryResultProcessor to return the iterator
                try {
                    processor = new FileQueryResultProcessor(fileCache, true);
                } catch (Exception e) {
                    String message = ErrorMsgWithCode.getExceptionMsg("QueryResults_processor_create_error"); //$NON-NLS-1$
                    logger.error(message, e);
                    processor = null;
                }

            }
        }

        if (processor != null) {

            // We have a valid processor to use

            adjustIteratorCounter(true);

            final IQueryResultProcessor iterProcessor = processor;

            return new Iterator<QueryResultsEntry>() {

                private boolean hasMoreData = true;

                @Override
                public boolean hasNext() {
                    // Once the results are deleted, iterators stop without touching the processor.
                    if (state == ResultsState.Deleted) {
                        hasMoreData = false;
                    } else {
                        // The count is released when the processor first reports no more data.
                        hasMoreData = iterProcessor.hasNext();
                        if (!hasMoreData) {
                            adjustIteratorCounter(false);
                        }
                    }
                    return hasMoreData;
                }

                @Override
                public QueryResultsEntry next() {
                    QueryResultsEntry result = null;
                    // After disposal, or when a read fails, next returns null rather than
                    // throwing.
                    if (state != ResultsState.Deleted) {
                        try {
                            result = iterProcessor.next();
                        } catch (Exception e) {
                            String message = ErrorMsgWithCode.getExceptionMsg("QueryResults_processor_read_error"); //$NON-NLS-1$
                            logger.error(message, e);
                        }
                    }
                    return result;
                }

                @Override
                protected void finalize() throws Throwable {
                    if (hasMoreData && state != ResultsState.Deleted) {
                        adjustIteratorCounter(false);
                    }
                    super.finalize();
                }

                @Override
                public void remove() {
                }
            };

        } else {

            // There is no valid processor to use

            return new Iterator<QueryResultsEntry>() {

                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public QueryResultsEntry next() {
                    return null;
                }

                @Override
                public void remove() {
                }

            };
        }
    }

    @Override
    public boolean prepareForCaching(String resultsFileName, int resultsLimit) throws QueryRunningException {

        FileQueryResultProcessor fileProcessor = null;

        if (resultProcessor != null) {

            try {

                if (resultsFileName != null) {

                    // Since the results are to be cached on disk create the FileQueryResultProcessor to use
                    // when writing the entries to disk.
                    File resultsFolder = ExportUtil.createTempFolder("QueryResultsCache", true); //$NON-NLS-1$
                    fileCache = new File(resultsFolder.getAbsolutePath() + '/' + resultsFileName + CacheFileExt);
                    int modifier = 0;
                    // Existing non-empty files are skipped by appending -1, -2, and so on. For
                    // example, if results.xml and results-1.xml both hold data, results-2.xml is
                    // used. A zero-length file, such as one left after dispose truncated it, is
                    // reused.
                    while (fileCache.exists() && fileCache.length() > 0) {
                        modifier++;
                        fileCache = new File(resultsFolder.getAbsolutePath() + '/' + resultsFileName + '-' + Integer.toString(modifier) + CacheFileExt);
                    }

                    // The writing processor is opened with false, while iterator() reads the
                    // finished file with true.
                    fileProcessor = new FileQueryResultProcessor(fileCache, false);

                } else {

                    // Since the results are to be cached in memory create the list to hold the query results
                    memoryCache = new ArrayList<QueryResultsEntry>();
                }

                int resultCount = 0;
                while (resultProcessor.hasNext()) {
                    QueryResultsEntry result = resultProcessor.next();
                    resultCount++;
                    if (fileProcessor != null) {
                        fileProcessor.writeResultEntry(result);
                    } else {
                        memoryCache.add(result);
                    }
                }

                // -1 means not truncated. If the count reaches the limit, results are treated as
                // truncated even when exactly that many existed: with limit 100 and 100 rows, this
                // is 100. A limit of 0 or less never marks truncation.
                resultsTruncated = resultsLimit > 0 && resultCount >= resultsLimit ? resultCount : -1;

                // The results have been cached.  Clean up resources as necessary.
                if (fileProcessor != null) {
                    // The file writer is given a null entry after the last result, before the
                    // cache is marked complete.
                    fileProcessor.writeResultEntry(null);
                }
                cachingComplete = true;
                // The source processor has been fully consumed, so later iterators come from the
                // cache.
                resultProcessor = null;

            } catch (Exception e) {
                QueryRunningException qre;
                // Other failures are wrapped with the cache file path, or an empty string for
                // memory caching.
                if (e instanceof QueryRunningException) {
                    qre = (QueryRunningException) e;
                } else {
                    qre = new QueryRunningException("QueryResults_processor_caching_error", e, //$NON-NLS-1$
                            new String[] { fileCache != null ? fileCache.getAbsolutePath() : "" }); //$NON-NLS-1$
                }
                throw qre;
            }
        }
        // Returns false when no source processor was left, for example after iterator() took it.
        // It stays true if caching had already completed.
        return cachingComplete;
    }

    private void adjustIteratorCounter(boolean increment) {
        synchronized (LOCK) {
            if (increment) {
                iteratorCounter++;
            } else {
                // When the last counted iterator finishes on a pending delete, the deferred
                // dispose runs here, while LOCK is held.
                iteratorCounter--;
                if (iteratorCounter <= 0 && state == ResultsState.DeletePending) {
                    dispose();
                }
            }
        }
    }

    @Override
    public void dispose() {

        if (state == ResultsState.Deleted) {
            return; // We are already disposed
        }

        // Clearing these makes any later iterator() call return an empty iterator.
        resultProcessor = null;
        cachingComplete = false;

        if (iteratorCounter <= 0) {

            if (fileCache != null) {
                try {
                    // The file is truncated before deletion. If delete fails, the leftover
                    // zero-length file can be reused by prepareForCaching.
                    FileOutputStream fos = new FileOutputStream(fileCache);
                    fos.write(new byte[] {});
                    fos.flush();
                    fos.close();
                    fileCache.delete();
                } catch (Exception e) {
                    // Failure to remove the cache file is ignored
                }
                fileCache = null;
            }

            if (memoryCache != null) {
                memoryCache.clear();
                memoryCache = null;
            }

            state = ResultsState.Deleted;

        } else {

            // Only the first dispose during iteration starts the timer. Repeated calls while a
            // delete is pending do nothing.
            if (state != ResultsState.DeletePending) {
                // We are in the middle of iterating so we will wait a minute to give any currently
                // running threads an opportunity to finish.
                Thread deleteResultsThread = new Thread("JRS Query Results Pending Delete") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        try {
                            // After 60 seconds, any iterators still counted are abandoned. The
                            // counter is forced to 0 so the cache is released.
                            sleep(60000L);
                            synchronized (LOCK) {
                                iteratorCounter = 0;
                                dispose();
                            }
                        } catch (InterruptedException e) {
                            // we were interrupted ... so go away
                        }
                    }
                };
                // While this state is set, the last iterator to finish triggers dispose without
                // waiting for the timer.
                state = ResultsState.DeletePending;
                deleteResultsThread.start();
            }
        }
    }

    @Override
    public IQueryResults filter(final String varName, String... varValues) {

        QueryResults filteredResults = null;

        // Filtering needs a completed cache because it reads through iterator(). Otherwise null is
        // returned.
        if (cachingComplete && varName != null && varValues != null) {

            try {
                // A null response gives an empty processor. The filtered copy is served only from
                // its own memory cache.
                filteredResults = new QueryResults(null, query, configurationURI);

                filteredResults.memoryCache = new ArrayList<QueryResultsEntry>();
                Iterator<QueryResultsEntry> thisIterator = iterator();
                while (thisIterator.hasNext()) {
                    QueryResultsEntry entry = thisIterator.next();

                    String value = entry.get(varName);
                    boolean match = false;
                    for (String varValue : varValues) {
                        // The value "IS_NULL" selects entries where the variable has no value.
                        if (varValue.equals(value) || varValue.equals("IS_NULL") && value == null) { //$NON-NLS-1$
                            match = true;
                            break;
                        }
                    }

                    if (match) {
                        filteredResults.memoryCache.add(entry);
                    }
                }
                filteredResults.cachingComplete = true;

            } catch (Exception e) {
                String message = ErrorMsgWithCode.getExceptionMsg("QueryResults_processor_read_error"); //$NON-NLS-1$
                logger.error(message, e);
                // Any read failure yields null rather than a partial result.
                filteredResults = null;
            }
        }

        return filteredResults;
    }

    @Override
    public QueryResultsList convertResultsToList() {

        QueryResultsList resultsList = new QueryResultsList();

        // Without a memory cache, this consumes iterator(). Before caching completes, that uses up
        // the one-shot processor.
        if (memoryCache == null) {

            // Iterate through the query results converting its contents into a list.
            // TODO: Apply an upper limit to number of elements in the list?
            Iterator<QueryResultsEntry> results = iterator();
            while (results.hasNext()) {
                QueryResultsEntry oneResult = results.next();
                resultsList.add(oneResult);
            }

        } else {

            // TODO: apply an upper limit to the number of elements in the list?
            resultsList.addAll(memoryCache);
        }

        return resultsList;
    }

    @Override
    public String toString() {
        StringBuilder theString = new StringBuilder();
        String queryIndex = query != null ? Integer.toString(query.getIndex()) : "<internal>"; //$NON-NLS-1$
        theString.append("QueryResults: query # ").append(queryIndex); //$NON-NLS-1$
        QueryRunner.CachingType cacheType = QueryRunner.CachingType.NoCaching;
        if (fileCache != null) {
            cacheType = QueryRunner.CachingType.DiskCaching;
        } else if (memoryCache != null) {
            cacheType = QueryRunner.CachingType.MemoryCaching;
        }
        theString
                .append("  cacheType=").append(cacheType.name()).append(cachingComplete ? "  complete" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        if (fileCache != null) {
            theString.append("\n    cache file=").append(fileCache.getAbsolutePath()); //$NON-NLS-1$
        }

        return theString.toString();
    }

    @Override
    public String hasQueryResponseError() {
        return queryResponseError;
    }

}
