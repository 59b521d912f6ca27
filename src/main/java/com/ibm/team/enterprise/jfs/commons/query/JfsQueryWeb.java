package com.ibm.team.enterprise.jfs.commons.query;

import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.sdk.QueryResults;
import com.ibm.team.repository.service.AbstractService;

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
public class JfsQueryWeb extends JfsQueryUtil {

  /**
   * Built eagerly by the OAuthInfo constructor, otherwise on first use from the service's OAuth
   * setup.
   */
  Query query;
  
  public JfsQueryWeb(AbstractService service, String oauthComponentId) {
    super(service, oauthComponentId);
  }

  /**
   * Performing JFS queries 
   * 
   * @param oauth The OAuth information used to authenticate the requests
   */
  public JfsQueryWeb(OAuthInfo oauth) {
    super(null, null);
    query = new Query(oauth);
  }

  private Query getQuery() {
    if (query == null) {
      query = new Query(setupOAuth(getService(), getOAuthComponentID()));
    }
    return query;
  }

  @Override
  public String runPagingQuery(String pagingLink) throws Exception {
    return getQuery().performPagingQuery(pagingLink);
  }

  protected String performSELECTQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception {
    return getQuery().performSELECTQuery(sparql, baselineURL, ifModifiedSince, pageSize);
  }
  
  /**
   * Fetches the Atom feed text and parses it, so the result carries the total count and next
   * paging link taken from the feed.
   */
  @Override
  protected QueryResults performQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception {
    String queryResults = performSELECTQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize);
    return  parse(queryResults);
  }
}
