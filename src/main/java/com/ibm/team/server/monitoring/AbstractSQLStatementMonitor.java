/*
 * Abstract AspectJ aspect for monitoring SQL statements: its pointcuts select `Connection` calls
 * that take SQL text and return a `PreparedStatement`, and code running beneath such calls. It
 * serves the shared DB statement managed monitor from the factory and builds connection resources
 * and per-statement rollups through `ResourceFactory`. Each public or protected method hands off
 * to a private static body method.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IDBConnectionResource;
import com.ibm.team.server.monitoring.resources.ISQLStatementResource;
import com.ibm.team.server.monitoring.resources.ISQLStatementResourceRollup;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;

import java.sql.Connection;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public abstract class AbstractSQLStatementMonitor extends AbstractActiveResourceMonitor<ISQLStatementResource> {

  @Pointcut("if(void java.lang.Object.if_())")
  @Override
  protected
  void isMonitorEnabled() {
  }

  @Override
  public
  IResourceManagedMonitor doGetManagedMonitor() {
    // Every call returns the factory's DB statement monitor, and `AbstractMonitor` keeps the first
    // result in its field.
    return (IResourceManagedMonitor) doGetManagedMonitorBody(this);
  }
  
  /**
   * Matches any `Connection` method whose first argument is a `String` and whose return type is
   * `PreparedStatement` or a subtype, binding that SQL text and the target connection.
   */
  @Pointcut("(call(java.sql.PreparedStatement+ java.sql.Connection.*(java.lang.String, ..)) && (args(sql, ..) && target(connection)))")
  protected void prepareStatement(String sql, Connection connection) {}

  /**
   * `cflowbelow` selects join points nested inside such a call but not the call itself.
   */
  @Pointcut("cflowbelow(call(java.sql.PreparedStatement+ java.sql.Connection.*(..)))")
  protected void inPrepareStatement() {}

  public static String stripAfterWhere(String sql) {
    return (String)stripAfterWhereBody(sql);
  }

  /**
   * Creates a connection resource for the given connection.
   * @return {@link IDBConnectionResource} object for the connection.
   */
  protected IDBConnectionResource getConnectionResource(Connection connection) {
    return (IDBConnectionResource)getConnectionResourceBody(this, connection);
  }

  @Override
  protected IManagedRollup<ISQLStatementResource> newChildRollup(ISQLStatementResource resource) {
    return (IManagedRollup<ISQLStatementResource>)newChildRollupBody(this, resource);
  }

  public static final boolean dbStatementMonitorEnabled() {
    return ManagedMonitorFactory.INSTANCE.getDBStatementMonitor().isEnabled();
  }

  final private static IResourceManagedMonitor doGetManagedMonitorBody(AbstractSQLStatementMonitor monitor) {
    return ManagedMonitorFactory.INSTANCE.getDBStatementMonitor();
  }

  private final static String stripAfterWhereBody(String sql) {

    String results = sql;
    int pos;

    // `pos + 4` stays below the length, so the four-character substring is always in range; inputs
    // shorter than five characters come back unchanged.
    for (pos = 0; pos < results.length() - 4; ++pos) {
      if ((results.charAt(pos) == 'w' || results.charAt(pos) == 'W') &&
          (results.substring(pos + 1, pos + 5).equalsIgnoreCase("here"))) {

        // Truncating makes the length equal `pos`, so the loop ends at the first match. For
        // example, "SELECT a FROM t WHERE id=?" becomes "SELECT a FROM t " with its trailing
        // space. A match inside a word such as "nowhere" also cuts the string.
        results = results.substring(0,pos);
      }
    }
    return results;
  }

  final private static IDBConnectionResource getConnectionResourceBody(AbstractSQLStatementMonitor monitor,
                                                                       Connection connection) {
    // A new resource is made on each call.
    return ResourceFactory.newDBConnectionResource(connection);
  }

  final private static IManagedRollup newChildRollupBody(AbstractSQLStatementMonitor monitor, ISQLStatementResource resource) {
    ISQLStatementResourceRollup results = ResourceFactory.newSQLStatementResourceRollup(resource);
    return results;
  }
}
