package com.ibm.team.enterprise.jfs.commons.query;

import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.sdk.QueryResults;
import com.ibm.team.jfs.sdk.query.ISparqlQueryService;
import com.ibm.team.repository.service.AbstractService;

/**
 * This class is a simple wrapping of functions into one class for easy access to
 * run operations on JFS queries.
 * 
 * This class is used to perform queries in Jazz File Service.
 * 
 *
 */
public class JfsQuery extends JfsQueryAPI {

  /**
   * Created eagerly by the OAuthInfo constructor, otherwise lazily by getClientWeb on the first
   * paged query or paging link.
   */
  private JfsQueryUtil jfsQueryWeb;

  /**
   * Performing JFS queries using the default query timeout
   * 
   * @param service The service handle to perform the requests
   * @param oauthComponentId The OAuth ID assigned for this component (optional)
   */
  @Deprecated
  public JfsQuery(AbstractService service, String oauthComponentId) {
    // 30000 ms gives the indexing wait about thirty one-second retries.
    this(service, oauthComponentId, 30000);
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
  public JfsQuery(AbstractService service, String oauthComponentId, long queryIndexingTimeout) {
    super(service, oauthComponentId, queryIndexingTimeout);
  }
  /**
   * Performing JFS queries 
   * 
   * @param service The SPARQL query service used for unpaged queries
   * @param oauth The OAuth information used for paged queries over HTTP
   */
  public JfsQuery(ISparqlQueryService service, OAuthInfo oauth) {
    super(service);
    jfsQueryWeb = new JfsQueryWeb(oauth);
  }

  /**
   * Builds the HTTP client from the service and OAuth component ID only when none was given, so
   * callers that never page never set up OAuth.
   */
  protected JfsQueryUtil getClientWeb() {
    if (jfsQueryWeb == null) {
      jfsQueryWeb = new JfsQueryWeb(getService(), getOAuthComponentID());
    }
    return jfsQueryWeb;
  }

  /**
   * A page size of zero or less, including NO_PAGE_SIZE, runs through the SPARQL service; only a
   * positive size goes over HTTP.
   */
  @Override
  public QueryResults performQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception {
    return (pageSize<=0) ? super.performQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize) :
                           getClientWeb().performQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize);
  }

  @Override
  protected String performSELECTQueryImpl(String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception {
    return (pageSize<=0) ? super.performSELECTQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize) :
                           getClientWeb().performSELECTQueryImpl(sparql, baselineURL, ifModifiedSince, pageSize);
  }

  /**
   * Always goes over HTTP, since the SPARQL service path rejects paging links.
   */
  @Override
  public String runPagingQuery(String pagingLink) throws Exception {
    return getClientWeb().runPagingQuery(pagingLink);
  }

}
