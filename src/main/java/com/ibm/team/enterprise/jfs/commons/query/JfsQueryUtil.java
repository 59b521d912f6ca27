package com.ibm.team.enterprise.jfs.commons.query;

import com.ibm.team.enterprise.jfs.commons.JfsUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.QueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.service.AbstractService;

import java.io.ByteArrayInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a simple wrapping of functions into one class for easy access to
 * run operations on JFS queries.
 * 
 * This class is used to perform queries in Jazz File Service.
 * 
 * i.e.,
 * https://hostname:port/jazz/jfs/query?query=<SPARQL_QUERY>
 *
 */
public abstract class JfsQueryUtil extends JfsUtil {

  private static final String UTF_8 = "UTF-8";
  private static final String EMPTY_STRING = "";
  
  /**
   * Any page size of zero or less means unpaged; JfsQuery sends such queries through the SPARQL
   * service rather than over HTTP.
   */
  public static final int NO_PAGE_SIZE = -1;
  
  public JfsQueryUtil(AbstractService service, String oauthComponentId) {
    super(service, oauthComponentId);
  }

  public static Log logger = LogFactory.getLog(JfsQueryUtil.class);

  /**
   * The useHTTPforJfs system property is read only to log a warning; the returned client is always
   * a JfsQuery with a 30000 ms indexing timeout.
   */
  public static JfsQueryUtil makeDefaultClient(AbstractService service, String oauthComponentId) {
    boolean useJfsWeb = Boolean.valueOf(System.getProperty("com.ibm.team.enterprise.storage.useHTTPforJfs"));
    if (useJfsWeb) {
      logger.warn("makeDefaultClient was requested to not use JFS API, option was ignored");
    }

    return new JfsQuery(service, oauthComponentId, 30000);
  }

  /**
   * Create the default (based on settings) query client
   * 
   * @param service
   * @param oauthComponentId
   * @param queryIndexingTimeout this value controls the timeout to wait for query indexing to
   *                 catch up (in millieseconds).
   */
  public static JfsQueryUtil makeDefaultClient(AbstractService service, String oauthComponentId, long queryIndexingTimeout) {
    // Same as above, but with a caller-chosen indexing timeout in milliseconds.
    boolean useJfsWeb = Boolean.valueOf(System.getProperty("com.ibm.team.enterprise.storage.useHTTPforJfs"));
    if (useJfsWeb) {
      logger.warn("makeDefaultClient was requested to not use JFS API, option was ignored");
    }

    return new JfsQuery(service, oauthComponentId, queryIndexingTimeout);
  }

  /**
   * Performs a SPARQL query and returns its result.
   * 
   * @param sparql The SPARQL Query
   * @return a QueryResults object that contains a String which contains results
   * in RDF XML format and also a parsed version of the results.
   * @throws Exception
   */
  public QueryResults query(String sparql) throws Exception {
    // Passes a null baseline and time, and then NO_PAGE_SIZE, so the query is unpaged and names no
    // baseline or time.
    return query(sparql, null, null);
  }
  
  /**
   * Performs a SPARQL query and returns its result.
   * 
   * @param sparql The SPARQL Query
   * @param baselineURL Query the contents of a specific baseline (or use null)
   * @param ifModifiedSince The timestamp used to determine if you have the most up-to-date results
   * @return a QueryResults object that contains a String which contains results
   * in RDF XML format and also a parsed version of the results.
   * @throws Exception
   */
  public QueryResults query(String sparql, String baselineURL, String ifModifiedSince) throws Exception {
    return query(sparql, baselineURL, ifModifiedSince, NO_PAGE_SIZE);
  }
  
  /**
   * Performs a SPARQL query and returns one page of its result.
   * 
   * @param sparql The SPARQL Query
   * @param baselineURL Query the contents of a specific baseline (or use null)
   * @param ifModifiedSince The timestamp used to determine if you have the most up-to-date results
   * @param pageSize The number of results to return in this page
   * @return a QueryResults object that contains a String which contains results
   * in RDF XML format and also a parsed version of the results.
   * @throws Exception
   */
  public QueryResults query(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception {
    return performQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize);
  }

  /**
   * Performs a SPARQL query and returns its result.
   * 
   * @param sparql The SPARQL Query
   * @return a String in RDF/Atom XML format.
   * @throws Exception
   */
  public String performSELECTQuery(String sparql) throws Exception {
    return performSELECTQuery(sparql, null, null);
  }
  
  /**
   * Performs a SPARQL query and returns its result.
   * 
   * @param sparql The SPARQL Query
   * @param baselineURL Query the contents of a specific baseline (or use null)
   * @param ifModifiedSince The timestamp used to determine if you have the most up-to-date results
   * @return a String in RDF/Atom XML format.
   * @throws Exception
   */
  public String performSELECTQuery(String sparql, String baselineURL, String ifModifiedSince) throws Exception {
    return performSELECTQuery(sparql, baselineURL, ifModifiedSince, NO_PAGE_SIZE);
  }
  
  /**
   * Performs a SPARQL query and returns its result.
   * 
   * @param sparql The SPARQL Query
   * @param baselineURL Query the contents of a specific baseline (or use null)
   * @param ifModifiedSince The timestamp used to determine if you have the most up-to-date results
   * @return a String in RDF/Atom XML format.
   * @throws Exception
   */
  public String performSELECTQuery(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception {
    return performSELECTQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize);
  }
  
  /**
   * Follow the paging link to the next page of results
   *
   * @param pagingLink the link (in Atom format) to the next page of results
   * @return the sparql query results in RDF/Atom XML format.
   */
  public abstract String runPagingQuery(String pagingLink) throws Exception;

  /**
   * Parse RDF/Atom XML data into a SPARQL QueryResults object
   * @param sparqlQueryResults the response string from query() operations
   * @return parsed QueryResults from the passed in sparqlQueryResults
   */
  public QueryResults parse(String sparqlQueryResults) {
    // Errors, including null input, are logged rather than thrown, and the QueryResults is
    // returned as far as it was filled before the failure.
    QueryResults results = new QueryResults(this);
    
    try {
      SelectResultFeedParser parser = new SelectResultFeedParser();
      // Encoded as UTF-8 so the bytes match the feed text, which the query methods decode as
      // UTF-8.
      results.setResults(parser.parse(new ByteArrayInputStream(sparqlQueryResults.getBytes(UTF_8))));
      results.setSize(parser.getTotalResults());
      results.setPagingLink(parser.getNextPagingLink());
    } catch (Exception e) {
      logger.error("Exception trying to parse sparqlQueryResults into QueryResults", e);
    }
    
    return results;
  }

  /**
   * Short label for perf tracing. It takes the text from SELECT up to WHERE, e.g. "SELECT ?s WHERE
   * { ?s ?p ?o }" gives "SELECT ?s". Without SELECT and WHERE it takes from the last "/>" to the
   * next "{", and failing that the first 500 characters.
   */
  protected static String fingerprintQuery(String sparql) {
    String result = EMPTY_STRING;
    try {
      int startIndex = sparql.indexOf("SELECT");
      int endIndex = startIndex >= 0 ? sparql.indexOf("WHERE", startIndex) : -1;

      if (endIndex < 0) {
        startIndex = sparql.lastIndexOf("/>");
        if (startIndex >= 0) {
          endIndex = sparql.indexOf("{", startIndex);
        }
      }

      // A query shorter than 500 characters with neither marker makes substring throw, which
      // yields the empty string.
      if (endIndex < 0) {
        startIndex = 0;
        endIndex = 500;   // length to show
      }

      result = sparql.substring(startIndex, endIndex).trim();
    }
    catch (Exception e) {
      result = EMPTY_STRING;
    }

    return result;
  }

  protected abstract String performSELECTQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception;
  protected abstract QueryResults performQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception;


}
