/*
 * Answers queries by running the query's template name as a MyBatis statement, with the query
 * parameters passed as a map. Each call opens a pooled session and releases it afterwards. Rows
 * come back as column maps, which are either wrapped as query results or reduced to one column.
 * One template name is handled in code instead, by running the flat-configuration lookup against a
 * configuration and then against its base. There is no index to maintain, so syncIndex is empty.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.QueryService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QParams;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationMappingsFinder;
import com.ibm.team.vvc.server.core.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class RdbQueryService implements QueryService, UsesRequestContext {

  @SuppressWarnings("unused")
  private RequestContext context;
  
  @Override
  public void setRequestContext(RequestContext context) {
    this.context = context;
  }

  @Override
  public void syncIndex() {
    // nothing to do
  }

  @Override
  public String queryForSingleValue(Query query, String columnName, QOption... options) {
    // A null here means no row, a null row or a null column value, and all three fail the
    // assertion.
    String value = queryForSingleOptionalValue(query, columnName, options);
    Util._assert(value != null, "Exactly one result is expected to be returned by query " + query);
    return value;
  }

  @Override
  public String queryForSingleOptionalValue(Query query, String columnName, QOption... options) {
    SqlSession session =  RdbService.instance.openSession();
    try {
      List<Map<String, Object>> res = session.selectList(query.template.sqlTemplate, query.params.asMap());
      if (res.isEmpty()) {
        return null;
      }
      // More than one row fails the assertion rather than one row being chosen.
      Util._assert(res.size() == 1, "At most one result is expected to be returned by query " + query);
      Map<String, Object> map = res.get(0);
      if (map == null) {
        return null;
      }
      return new SqlQueryResult(map).get(columnName);
    } finally {
      RdbService.instance.closeSession(session);
    }    
  }

  @Override
  public QResults query(Query query, QOption... options) {
    // This template is intercepted before any session is opened, so MyBatis never runs a statement
    // by this name.
    if (query.template.sqlTemplate.equals("ConfigurationMappingsFinder.findVersionInIncrementalConf")) {
      return findVersionInIncrementalConf(query.params);
    }
    SqlSession session =  RdbService.instance.openSession();
    try {
      List<Map<String, Object>> res = session.selectList(query.template.sqlTemplate, query.params.asMap());
      return new SqlQueryResults(res);
    } finally {
      RdbService.instance.closeSession(session);
    }    
  }

  @Override
  public List<String> queryForValue(Query query, String columnName, QOption... options) {
    SqlSession session =  RdbService.instance.openSession();
    try {
      List<Map<String, Object>> list = session.selectList(query.template.sqlTemplate, query.params.asMap());
      List<String> res = new ArrayList<String>(list.size());
      // Adds one entry per row, in row order, holding the named column's value.
      for (Map<String, Object> map : list) {
        res.add(new SqlQueryResult(map).get(columnName));
      }
      return res;
    } finally {
      RdbService.instance.closeSession(session);
    }    
  }

  /**
   * Looks the concept up in the given configuration first and, only if that yields nothing, in the
   * base configuration. Each lookup goes back through query and opens its own session. For
   * example, a concept missing from the configuration but present in its base returns the base's
   * results.
   */
  private QResults findVersionInIncrementalConf(QParams params) {
    Map<String, Object> map = params.asMap();
    QResults qResults = query(new Query(ConfigurationMappingsFinder.findVersionInFlatConf, 
        QParams.of("configuration", map.get("configuration"), "concept", map.get("concept"))));
    if (!qResults.isEmpty()) {
      return qResults;
    }
    qResults = query(new Query(ConfigurationMappingsFinder.findVersionInFlatConf, 
        QParams.of("configuration", map.get("base"), "concept", map.get("concept"))));
    return qResults; // May be empty.
  }

}
