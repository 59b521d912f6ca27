/*
 * Implements QueryService by running SPARQL through the JFS query service of the request context
 * and pulling binding values out of the returned rows. Every query method goes through doQuery, so
 * setRequestContext must be called first. syncIndex uses the system context instead.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.vvc.server.common.services.QueryService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryResponse;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class JfsQueryServiceAdapter implements QueryService {

  private RequestContext context;

  @Override
  public void setRequestContext(RequestContext context) {
    this.context = context;
  }

  @Override
  public String queryForSingleValue(Query query, String varName, QOption... options) {
    // Both zero rows and a row without varName reach this check, so either one fails.
    String value = queryForSingleOptionalValue(query, varName, options);
    assert value != null;
    if (value == null)
      throw new ServerRuntimeException("Query has not returned expected single value");
    return value;

  }

  @Override
  public String queryForSingleOptionalValue(Query query, String varName, QOption... options) {
    List<QueryResult> results = doQuery(query, options);
    // More than one row is an error; zero rows, or a row without varName, give null.
    if (results.size() > 1) {
      assert false;
      throw new ServerRuntimeException("At most one query result was expected.");
    }
    if (results.size() == 0) {
      return null;
    } else {
      QueryResult.Binding binding = results.get(0).getBindings().get(varName);
      return binding == null ? null : binding.getValue();
    }
  }

  @Override
  public QResults query(Query query, QOption... options) {
    return new JfsQueryResults(doQuery(query, options));
  }

  @Override
  public List<String> queryForValue(Query query, String varName, QOption... options) {
    List<String> results = new LinkedList<String>();
    // Rows lacking the binding are skipped, so the list can be shorter than the row count.
    for (QueryResult result : doQuery(query, options)) {
      QueryResult.Binding binding = result.getBindings().get(varName);
      if (binding != null) {
        results.add(binding.getValue());
      }
    }
    return results;
  }

  @Override
  public void syncIndex() {
    // The query's rows are discarded; syncIndex runs it through the system context, not the
    // context set on this adapter, with true as the third argument.
    String dummyQuery = "SELECT ?val WHERE { <http://dummy> <http://dummy> ?val. }";
     RequestContext.SYSTEM_CONTEXT.getJfsQueryService().getSparqlQueryResult(dummyQuery, "val", true);
  }

  private List<QueryResult> doQuery(Query query, QOption... options) {
    String securityContext = null;
    List<Header> headers = new ArrayList<Header>();
    // Options are matched by identity and read in order: a later SECURITY_CONTEXT overrides an
    // earlier one, and each IF_MODIFIED_SINCE adds its own header.
    for (QOption option : options) {
      if (option == QOption.SECURITY_CONTEXT) {
        securityContext = option.getValue();
      }
      if (option == QOption.IF_MODIFIED_SINCE) {
        headers.add(new BasicHeader("If-Modified-Since", option.getValue()));
      }
      if (option == QOption.SYNC_INDEX)
        headers.add(context.getJfsQueryService().syncHeader_Now());
    }
    // The template's SPARQL text is filled in with the query's params and then run with the
    // security context, which is null if no option gave one.
    JfsQueryResponse response = context.getJfsQueryService().runSparqlQuery(query.params.apply(query.template.sparqlTemplate), securityContext, headers.toArray(new Header[headers.size()]));
    return response.getResults();
  }
}
