/*
 * Runs SPARQL queries through an ISparqlQueryService and returns results either as an in-memory
 * QueryResults or as a rendered feed string. Both public paths build a collector and pass it to
 * commonQueryImpl. That method builds the query with an optional baseline and index time, sets a
 * one-second retry up to queryIndexingTimeout, and executes it, so the service hands each result
 * row to the collector. SelectResultCollector stores rows as SelectResult objects, while
 * SelectResultFeedCollector renders each row to a feed writer whose footer is written only when
 * getResults is called. Following a paging link is rejected with an exception.
 */
package com.ibm.team.enterprise.jfs.commons.query;

import com.ibm.team.enterprise.common.common.PerfCounter;
import com.ibm.team.enterprise.jfs.commons.JfsUtil;
import com.ibm.team.enterprise.jfs.commons.SelectResultFeedWriter;
import com.ibm.team.enterprise.jfs.commons.sdk.QueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.jfs.sdk.query.DefaultSparqlCollector;
import com.ibm.team.jfs.sdk.query.ISparqlBinding;
import com.ibm.team.jfs.sdk.query.ISparqlCollector;
import com.ibm.team.jfs.sdk.query.ISparqlQuery;
import com.ibm.team.jfs.sdk.query.ISparqlQueryService;
import com.ibm.team.jfs.sdk.query.ISparqlSelectResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a simple wrapping of functions into one class for easy access to
 * run operations on JFS queries.
 * 
 * This class is used to perform queries in Jazz File Service.
 * 
 *
 */
public class JfsQueryAPI extends JfsQueryUtil {
  
  public static Log logger = LogFactory.getLog(JfsQueryAPI.class);

  /**
   * Milliseconds given to setRetryFrequency as the retry limit; the constructors without a timeout
   * argument set 30000.
   */
  protected long queryIndexingTimeout;

  private static class SelectResultCollector extends DefaultSparqlCollector {

    private QueryResults results;
    /**
     * Counts accepted rows: each row is titled with the count before it is bumped ("Result 0",
     * "Result 1", ...), and the bumped count becomes the size, so three rows give size 3.
     */
    int resultCounter = 0;

    public SelectResultCollector(JfsQueryUtil jfsQueryUtil) {
      results = new QueryResults(jfsQueryUtil);
    }

    @Override
    public boolean acceptResult(ISparqlSelectResult result) {
      SelectResult selectResult = new SelectResult();
      List<ISparqlBinding> bindings = result.getBindings();
      for (ISparqlBinding binding : bindings) {
        // Literal bindings keep their lexical form; all other bindings are stored by URI.
        String value = binding.isLiteral() ? binding.getLiteralLexicalForm() : binding.getURI();
        selectResult.add(new Binding(binding.getName(), value));
      }
      selectResult.setTitle("Result " + resultCounter);
      results.getResults().add(selectResult);
      results.setSize(++resultCounter);
      return true;
    }
  }

  private static class SelectResultFeedCollector extends DefaultSparqlCollector {
    SelectResultFeedWriter results;
    int row = 0;

    /**
     * If the writer can't be created or its header fails to render, the error is only logged and
     * construction still completes.
     */
    SelectResultFeedCollector(String repositoryContextRoot, String query) {
      try {
        results = new SelectResultFeedWriter(repositoryContextRoot, query);
        results.renderHeader();
      } catch (Exception e) {
        logger.error("Couldn't initialize SelectResultFeedCollector", e);
      }
    }

    @Override
    public boolean acceptResult(ISparqlSelectResult result) {
      SelectResult selectResult = new SelectResult();
      List<ISparqlBinding> bindings = result.getBindings();
      try {
        // row is the zero-based index of the row being rendered; after the last row it equals the
        // number of rows.
        results.render(bindings, row++);
      } catch (IOException e) {
        logger.error("Error in SelectResultFeedCollector.acceptResult", e);
      }
      return true;
    }

    /**
     * Writes the page numbers and footer, so it belongs after execute has delivered every row; for
     * 5 rows this calls renderPageNumbers(5, 0, 5).
     */
    public SelectResultFeedWriter getResults() {
     try {
        results.renderPageNumbers(row, 0, row);
        results.renderFooter();
      } catch (IOException e) {
        logger.error("Error in SelectResultFeedCollector.getResult", e);
      }
      return results;
    }
  }

  private ISparqlQueryService queryService;

  /**
   * Performing JFS queries using the default query timeout
   * 
   * @param service The service handle to perform the requests
   * @param oauthComponentId The OAuth ID assigned for this component (optional)
   */
  @Deprecated
  public JfsQueryAPI(AbstractService service, String oauthComponentId) {
    super(service, oauthComponentId);
    // Looks up the query service through the given service's getService.
    this.queryService = getQueryService(service);
    queryIndexingTimeout = 30000;
  }
  
  /**
   * Performing JFS queries 
   * 
   * @param service The service handle to perform the requests
   * @param oauthComponentId The OAuth ID assigned for this component (optional)
   * @param queryIndexingTimeout This value (in millieseconds) controls the timeout to wait 
   *                 (with 1000 milliesecond sleeps) for the query indexing to
   *                 catch up.
   */
  public JfsQueryAPI(AbstractService service, String oauthComponentId, long queryIndexingTimeout) {
    super(service, oauthComponentId);
    this.queryService = getQueryService(service);
    this.queryIndexingTimeout = queryIndexingTimeout;
  }
  /**
   * Performing JFS queries using the default query timeout
   * 
   * @param service The SPARQL query service to perform the requests
   */
  public JfsQueryAPI(ISparqlQueryService service) {
    // No service or OAuth ID reaches the base class; performSELECTQueryImpl handles a null service
    // by using "/" as the context root.
    super(null, null);
    this.queryService = service;
    queryIndexingTimeout = 30000;
  }

  private static ISparqlQueryService getQueryService(AbstractService service) {
    return (ISparqlQueryService)service.getService(ISparqlQueryService.class);
  }

  @Override
  public QueryResults performQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception {
    SelectResultCollector resultCollector = new SelectResultCollector(this);
    commonQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize, resultCollector);
    
    // Filled by acceptResult while commonQueryImpl runs execute.
    return resultCollector.results;
  }
  
  @Override
  protected String performSELECTQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception {
    AbstractService svc = getService();
    String repo = svc == null ? "/" : svc.getRepositoryContextRoot();
    SelectResultFeedCollector resultCollector = new SelectResultFeedCollector(repo, sparql);
    commonQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize, resultCollector);

    // getResults runs after commonQueryImpl so that the footer follows all rendered rows.
    return resultCollector.getResults().toString();    
  }
  
  protected void commonQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize, ISparqlCollector collector) throws Exception { 
    
    if (logger.isDebugEnabled()) {
      logger.debug("issuing query " + sparql);
    }

    ISparqlQuery query = queryService.newQuery(sparql);

    // Only a single baseline is ever set on the query.
    if (baselineURL != null) {
    	ArrayList<String> baselines = new ArrayList<String>(1);
    	baselines.add(baselineURL);
    	query.setBaselines(baselines);
    }

    if (ifModifiedSince != null) {
      // The text is turned into a Timestamp by JfsUtil.parseTime and set as the query's index
      // time.
      Timestamp timestamp = JfsUtil.parseTime(ifModifiedSince);
      query.setIndexTime(timestamp);
    }

    // retry every second until the indexing timeout is reached
    query.setRetryFrequency(1000, queryIndexingTimeout);

    // Timing runs only with debug logging on; the subcontext is the query fingerprint, such as the
    // text from SELECT up to WHERE.
    boolean perfTracing = logger.isDebugEnabled();
    PerfCounter perfCounter = perfTracing ? new PerfCounter(logger, "Query.performSELECTQuery") : null;
    String subcontext = perfTracing ? fingerprintQuery(sparql) : null;

    if (perfTracing) {
      perfCounter.start(subcontext);
    }
    // The collector receives the rows during this call; if it throws, stop is skipped and the
    // exception reaches the caller.
    queryService.execute(query, collector);
    if (perfTracing) {
      perfCounter.stop(subcontext);
    }

    if (logger.isDebugEnabled()) {
      logger.debug("query finished");
    }

  }

  @Override
  public String runPagingQuery(String pagingLink) throws Exception {
    // JfsQuery overrides this to follow paging links through its HTTP client instead.
    throw new TeamRepositoryException("JfsQueryAPI.runPagingQuery() isn't supported");
  }
}
