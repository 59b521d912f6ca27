/*
 * Adapts one library result row to QResult, reading and writing the row's variable bindings by
 * name, with values held as strings.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.google.common.base.Preconditions;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QResult;

import java.util.Set;

class JfsQueryResult extends QResult {

  private QueryResult queryResult;

  public JfsQueryResult(QueryResult queryResult) {
    this.queryResult = Preconditions.checkNotNull(queryResult);
  }
  
  public String get(String key) {
    // A name with no binding yields null rather than an exception.
    QueryResult.Binding binding = queryResult.getBindings().get(key);
    if (binding == null)
      return null;
    else
      return binding.getValue();
  }

  @Override
  public Object getObject(String key) {
    return get(key);
  }

  public Set<String> keySet() {
    return queryResult.getBindings().keySet();
  }

  /**
   * Replaces any existing binding under key, and uses key as the new binding's name.
   */
  public void put(String key, String name) {
    QueryResult.Binding binding = new QueryResult.Binding(key);
    binding.setValue(name);
    queryResult.getBindings().put(key, binding);
  }

  public String toString() {
    return queryResult.toString();
  }

  public boolean getBoolean(String varName, boolean defaultValue) {
    QueryResult.Binding binding = queryResult.getBindings().get(varName);
    if (binding == null)
      return defaultValue;
    // Case-insensitive substring test with TRUE tried first, so a value containing both words
    // reads as true.
    if (binding.getValue().toUpperCase().contains("TRUE"))
      return true;
    if (binding.getValue().toUpperCase().contains("FALSE"))
      return false;

    // A value containing neither word trips the assertion when assertions are enabled, and
    // otherwise throws.
    assert false;
    throw new ServerRuntimeException("Unrecognized boolean value: " + binding.getValue());
  }
}
