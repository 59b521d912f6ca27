/*
 * Carries one SPARQL query request from its query string through parsing and execution to close,
 * then records what happened. Callers set the string, user, free-text flag and timeout, and call
 * getQuery to validate the string and cap its row count. They then attach the QueryExecution and
 * its ACP filter and store either a result or an error. setRunningMetrics publishes an in-progress
 * entry in the shared runningMetrics map, keyed by this exchange's random UUID, and close removes
 * that entry while writing final metrics to the metrics store. Static counters tally every
 * exchange constructed and every exchange closed with a stored error.
 */
package com.ibm.team.jis.lqe.dataset.query;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.DatasetUtil;
import com.ibm.team.jis.lqe.dataset.tdb.AcpQuadFilter;
import com.ibm.team.jis.lqe.dataset.tdb.AcpQuadFilterMetrics;
import com.ibm.team.jis.lqe.dataset.tdb.QueryLogEntry;
import com.ibm.team.jis.lqe.dataset.tdb.QueryMetrics;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.ExceptionUtils;

import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a single query request on a given dataset.
 */
public class QueryExchange extends SPARQLResult
{
   private static Log _log = LogFactory.getLog(QueryExchange.class);

   protected final Configuration _config;
   protected final IMetricsStore   _metricsStore;

   protected String      _sparql;
   protected Principal   _user;
   protected boolean     _isFTS;
   protected volatile boolean _overdue = false;
   protected long        _timeoutMs = 0;
   protected float       _timeoutPadding = 1.01f;
   protected String      _textQuery = null;
   protected QueryExecution _qexec = null;
   protected AcpQuadFilter  _quadFilter = null;
   protected long           _queryStart;
   protected long           _queryStartNanos;
   protected long           _queryStop;
   protected long           _queryStopNanos;
   protected Throwable      _error = null;
   /**
    * Guards close so its work runs once; volatile so other threads see the flag.
    */
   protected volatile boolean _isClosed = false;

   /**
    * Random per-exchange key for this query's entry in runningMetrics.
    */
   private final UUID _uuid;

   private static final AtomicLong _queryCount = new AtomicLong(0);
   private static final AtomicLong _queryFailureCount = new AtomicLong(0);
   
   /**
    * Shared across all exchanges and threads: setRunningMetrics adds an entry, and
    * writeQueryMetrics removes it when close runs for a non-internal user.
    */
   public static final ConcurrentHashMap<UUID,JSONObject> runningMetrics = new ConcurrentHashMap<UUID,JSONObject>();

   /**
    * Start is stamped twice: wall-clock milliseconds for the reported start and stop times, and
    * nanoTime for the elapsed duration, which wall-clock adjustments do not affect.
    */
   public QueryExchange(final Configuration config, IMetricsStore metricsStore) {
      super();
      _queryCount.incrementAndGet();
      _config = config;
      _metricsStore = metricsStore;
      _queryStart = System.currentTimeMillis();
      _queryStartNanos = System.nanoTime();
      _uuid = UUID.randomUUID();
   }

   /**
    * Set the query string.
    */
   public void setQueryString(final String sparql)
   {
      this._sparql = sparql;
   }
   
   public String getQueryString()
   {
      return _sparql;
   }

   public void setUser(final Principal user)
   {
      this._user = user;
   }
   public Principal getUser()
   {
      return _user;
   }

   /**
    * Note that this is going to be a free text search.
    */
   public void setFTS(final boolean isFTS)
   {
      this._isFTS = isFTS;
   }
   public boolean isFTS()
   {
      return _isFTS;
   }


   /**
    * Set the query timeout.
    */
   public void setTimeout(final long timeoutMs)
   {
      this._timeoutMs = timeoutMs;
   }

   /**
    * After the query connection has been acquired
    */
   public void setQueryExcecution(final QueryExecution qexec)
   {
      this._qexec = qexec;
   }
   public QueryExecution getQueryExcecution()
   {
      return _qexec;
   }

   public void setTextQuery(String text) {
      _textQuery = text;
   }

   public String getTextQuery() {
      return _textQuery;
   }

   public void setAcpQuadFilter(AcpQuadFilter quadFilter) {
      _quadFilter = quadFilter;
   }

   protected AcpQuadFilter getAcpQuadFilter() {
      return _quadFilter;
   }

   public AcpQuadFilterMetrics getAcpMetrics() {
      return getAcpQuadFilter() == null ? null : getAcpQuadFilter().getMetrics();
   }

   /**
    * Get the query.
    */
   public Query getQuery()
      throws DatasetProviderException
   {
      final String sparql = getQueryString();
      // A null, empty or whitespace-only string is rejected before any parsing.
      if (sparql == null || sparql.trim().length() == 0) {
         throw new MissingQueryStringException();
      }

      // Is this a free text query
      if (isFTS()) {
         // This can (and will) throw an exception on invalid syntax
         setTextQuery(validateFTSQuery(getQueryString()));
      }

      Query query = null;
      try {
         // Any parser failure is rethrown as QueryParseException, keeping its message and cause.
         query = QueryFactory.create(getQueryString(), Syntax.syntaxSPARQL_11);
      }
      catch (final Exception e) {
         throw new QueryParseException(e.getMessage(), e);
      }

      // Should we limit the number of rows returned?
      // Default to the system limit if it has no limit or one larger
      // than the result set limit
      final long resultSetLimit = DatasetUtil.getResultSetLimit(_config);
      // Example with a system limit of 10000: LIMIT 100 stays 100, while no LIMIT or LIMIT 50000
      // becomes 10000.
      if (!query.hasLimit() || query.getLimit() > resultSetLimit) {
         query.setLimit(resultSetLimit);
      }

      return query;
   }

   /**
    * These overloads hand the result to SPARQLResult.set: a boolean for ASK, a Model for CONSTRUCT
    * or DESCRIBE, a ResultSet for SELECT.
    */
   public void setResult(final boolean result)
   {
      set(result);
   }
   public void setResult(final Model result)
   {
      set(result);
   }
   public void setResult(final ResultSet result)
   {
      set(result);
   }
   
   /**
    * Save the thrown error
    */
   public void setError(final Throwable t)
   {
      this._error = t;
   }
   public Throwable getError()
   {
      return _error;
   }

   public static long getQueryCount()
   {
      return _queryCount.get();
   }
   public static long getQueryFailureCount()
   {
      return _queryFailureCount.get();
   }

   /**
    * Closes the query execution once and records the query metrics.
    */
   public synchronized void close()
   {
      // The check and the set happen under the method's lock, so only the first close closes the
      // execution, counts a failure and writes metrics.
      if (_isClosed) {
         return;
      }
      _isClosed = true;

      if (_log.isDebugEnabled()) {
         _log.debug("Closing QueryExchange");
      }

      // The finally block records stop times and metrics even if closing the execution throws;
      // that exception still propagates afterwards.
      try {
         if (getQueryExcecution() != null) {
            getQueryExcecution().close();
         }
      }
      finally {
         // Stop times are taken after the execution is closed, so the duration includes closing
         // it.
         _queryStopNanos = System.nanoTime();
         _queryStop = System.currentTimeMillis();

         String errorInfo = null;
         Throwable error  = getError();
         try {
            if (error != null) {
               // Failures are counted for any stored error, whatever the user.
               _queryFailureCount.incrementAndGet();

               _log.warn(error);

               // Get the error in a string format
               errorInfo = ExceptionUtils.errorToJSONObject(ExceptionUtils.toError(error, null), true, DatasetUtil.getQueryLogStringLimit(_config)).toString();
            }

            // Metrics are built only for a known user other than the internal one, the same users
            // for whom setRunningMetrics adds an entry.
            if (getUser() != null && !Constants.INTERNAL_USER.getName().equals(getUser().getName()))
            {
               final int slowAcpThreshold      = DatasetUtil.getSlowAcpThreshold(_config);
               final int maxSlowAcpReports     = DatasetUtil.getMaxSlowAcpReports(_config);
               final int maxFailedAcpReports   = DatasetUtil.getMaxFailedAcpReports(_config);

               // Get some query metrics
               final QueryLogEntry queryLog = getQueryString() == null ? null : new QueryLogEntry(getQueryString());
               // Duration is the nanoTime difference; status is "failed" whenever an error was
               // stored.
               final QueryMetrics queryMetrics = new QueryMetrics(
                  (error == null) ? "success" : "failed",
                  _queryStart,
                  _queryStop,
                  _queryStopNanos - _queryStartNanos,
                  getUser(),
                  isFTS(),
                  getTextQuery(),
                  queryLog == null ? null : queryLog.getQueryId(),
                  errorInfo,
                  getAcpMetrics(),
                  slowAcpThreshold,
                  maxSlowAcpReports,
                  maxFailedAcpReports
               );

               // Log the metrics
               if (error != null) {
                  _log.warn(queryMetrics.toString());
               } else if (_log.isTraceEnabled()) {
                  _log.trace(queryMetrics.toString());
               }

               writeQueryMetrics(queryMetrics, queryLog);
            }
         }
         catch (Exception e) {
            _log.warn(e);
         }
      }
   }
   
   public void setRunningMetrics(){
      // No in-progress entry is made for a missing or internal user.
      if (runningMetrics == null || getUser() == null || Constants.INTERNAL_USER.getName().equals(getUser().getName())) {
        return;
     }
      
      QueryMetrics metric = null;
      final String query = (getQueryString() != null) ? getQueryString() : "";
      String queryId = "";
      if (getQueryString() != null) {
         final QueryLogEntry log = new QueryLogEntry(getQueryString());
         queryId = log.getQueryId();
      }
      // The in-progress record carries the stop time as it stands, zero unless close has run, a
      // duration of 0, and the full query string under "query".
      if (getUser() != null) {
         metric = new QueryMetrics(
            "INPROGRESS",
            _queryStart,
            _queryStop,
            0,
            getUser(),
            isFTS(),
            getTextQuery(),
            queryId,
            null,
            getAcpMetrics(),
            DatasetUtil.getSlowAcpThreshold(_config),
            DatasetUtil.getMaxSlowAcpReports(_config),
            DatasetUtil.getMaxFailedAcpReports(_config)
         );
         metric.put("query", getQueryString());
       }
      if (metric != null){
          // Calling again replaces this exchange's earlier entry, because the key is the same
          // UUID.
          runningMetrics.put(_uuid, metric);
      }
   }
   
   /**
    * Write the given query details to the metrics store.
    */
   private void writeQueryMetrics(final QueryMetrics metric, final QueryLogEntry query)
   {
      // The in-progress entry is removed first, so it goes away even when there is no metrics
      // store.
      if (runningMetrics != null) { 
         runningMetrics.remove(_uuid);
      }
      // Two records are written: the query text, truncated to the log limit and tagged with its
      // hash, then the metrics stamped with the query end time.
      if (query != null && _metricsStore != null) {
         _log.trace("Adding query log " + _uuid.toString());
         final LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
         params.put("type", "sparqlquery");
         params.put("sparqlHash", query.getQueryId());
         _metricsStore.add("metric", params, query.getQuery(DatasetUtil.getQueryLogStringLimit(_config)));
      }
      
      if (metric != null && _metricsStore != null) {
         final LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
         params.put("type", "query");
         _metricsStore.add("metric", params, metric.getEndTime(), metric.toString(false));
      }
   }
   
   /**
    * Parses the supplied FTS query and validates its syntax
    * @throws DatasetProviderException if the query syntax is invalid
    */
   private static String validateFTSQuery(final String query)
      throws DatasetProviderException
   {
      // matches requires the whole string to fit the pattern; group 2 of the match is returned as
      // the text query.
      final Matcher matcher = Constants.FTS_QUERY_PATTERN.matcher(query);
      if (!matcher.matches()) {
         throw new InvalidTextQuerySyntax();
      }

      return matcher.group(2);
   }
}
