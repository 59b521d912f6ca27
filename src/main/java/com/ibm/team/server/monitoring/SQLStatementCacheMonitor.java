/*
 * Remembers the SQL text behind each JDBC Statement so that other code can ask getSql which SQL a
 * statement runs. Advice on Connection calls that return a PreparedStatement, and on execute calls
 * that take a String, records the text in a shared static map, and advice on Statement.close
 * removes the entry. The advice bodies run inside the ErrorHandling aspect's around advice when
 * its test passes, while the cache update, the lookup and the managed-monitor lookup always do;
 * each passes its arguments in a closure whose run calls the matching static body.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.management.IManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.internal.lang.annotation.ajcDeclarePrecedence;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.CFlowCounter;
import org.aspectj.runtime.reflect.Factory;

@SuppressAjWarnings({"adviceDidNotMatch"})
@Aspect()
public class SQLStatementCacheMonitor extends AbstractMonitor<IManagedMonitor> {
    
    // Shared across all threads for the life of the class and keyed by the statement object; the
    // close advice is the only code that removes entries.
    private static Map<Statement, StatementCacheInfo> statementCache;
    // Set only when the guarded part of static initialization throws; aspectOf passes it on as the
    // cause of NoAspectBoundException.
    private static Throwable initFailureCause;
    // Stays null if creating the map throws, which makes hasAspect return false and aspectOf
    // throw.
    public static SQLStatementCacheMonitor ajc$perSingletonInstance;
    // Track, per thread, whether execution is already inside a matched prepare or execute call,
    // for the cflowbelow pointcuts.
    public static CFlowCounter ajc$cflowCounter$0;
    public static CFlowCounter ajc$cflowCounter$1;
    // Descriptors 0, 2 and 3 stand for the three advice methods; 1, 4 and 5 stand for
    // updateSqlInCache, getSql and doGetManagedMonitor.
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    static {
        // Runs outside the try, so an exception here is not stored in initFailureCause and instead
        // fails class initialization.
        ajc$preClinit();
        try {
            statementCache = new ConcurrentHashMap<Statement, StatementCacheInfo>();
            // The singleton is created only after the map exists, so an instance never sees a null
            // cache.
            ajc$postClinit();
        }
        catch (Throwable t) {
            // Caught so that the class still loads; the failure shows up later, when aspectOf is
            // called.
            initFailureCause=t;
        }
    }
    // Value held in the map; sql stays null when the no-argument constructor is used.
    static class StatementCacheInfo {
        public String sql=null;
        public StatementCacheInfo() {}
        public StatementCacheInfo(String sql_p) {
            this.sql=sql_p;
        }
    }
    
    // Gives this aspect precedence over every other aspect at join points they share.
    @ajcDeclarePrecedence("(com.ibm.team.server.monitoring.SQLStatementCacheMonitor, *)")
    void declarePrecedence() {}
    
    // Matches any call to close() on Statement or a subtype and binds the receiver.
    @Pointcut(value="(call(void java.sql.Statement+.close()) && target(statement))", argNames="statement")
    public void ajc$pointcut$$closeStatement$478(Statement statement) {}
    
    // Matches Connection methods that return a PreparedStatement or a subtype and whose first
    // argument is a String, binding that String as the SQL along with the receiving connection.
    @Pointcut(value="(call(java.sql.PreparedStatement+ java.sql.Connection.*(java.lang.String, ..)) && (args(sql, ..) && target(connection)))", argNames="sql,connection")
    protected void ajc$pointcut$$prepareStatement$50f(String sql, Connection connection) {}
    
    // True anywhere below a prepare call that is still running, so a Connection implementation
    // that calls another Connection's prepare method has its SQL recorded only at the outermost
    // call.
    @Pointcut(value="cflowbelow(call(java.sql.PreparedStatement+ java.sql.Connection.*(..)))", argNames="")
    protected void ajc$pointcut$$inPrepareStatement$5e3() {}
    
    // Lets the execute advice skip execute calls nested inside an outer execute call.
    @Pointcut(value="cflowbelow(call(* java.sql..*.execute*(..)))", argNames="")
    protected void ajc$pointcut$$inExecuteStatement$662() {}
    
    // Matches methods whose names start with execute on java.sql types, or on types in its
    // subpackages, but only when the target is a Statement.
    @Pointcut(value="(call(* java.sql..*.execute*(..)) && target(statement))", argNames="statement")
    protected void ajc$pointcut$$executeStatement$6f6(Statement statement) {}
    
    @Pointcut(value="if(void java.lang.Object.if_())", argNames="")
    protected void isMonitorEnabled() {}
    
    // Runs before close, so the entry is already gone even if close then throws.
    @Before(value="closeStatement(statement)", argNames="statement")
    public void ajc$before$com_ibm_team_server_monitoring_SQLStatementCacheMonitor$1$e15e440b(Statement statement) {
        // The body runs inside the ErrorHandling advice when that aspect applies here
        if (ErrorHandling.ajc$if$474a3967(ajc$tjp_0)) {
            ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                    new SQLStatementCacheMonitor$AjcClosure1(new Object[] {this, statement}), ajc$tjp_0);
            // Stops the body from also being called directly; whether it runs is then up to the
            // around advice.
            return;
        }
        onCloseStatementBody(this, statement);
    }
    
    // Removing a statement with no entry does nothing; a null statement makes ConcurrentHashMap
    // throw NullPointerException.
    static final void onCloseStatementBody(SQLStatementCacheMonitor monitor, Statement statement) {
        statementCache.remove(statement);
    }
    
    private void updateSqlInCache(Statement statement, String sql) {
        ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new SQLStatementCacheMonitor$AjcClosure3(new Object[] {this, statement, sql}), ajc$tjp_1);
    }
    
    static final void updateSqlInCacheBody(SQLStatementCacheMonitor monitor, Statement statement, String sql) {
        // Keeps only the first SQL seen for a statement: preparing "SELECT 1" and then calling
        // execute("SELECT 2") on the same object leaves "SELECT 1" cached until close.
        StatementCacheInfo cacheInfo = statementCache.get(statement);
        if (cacheInfo==null)
            statementCache.put(statement, new StatementCacheInfo(sql));
    }
    
    
    // Fires only after the prepare call returns normally, so a failed prepare records nothing; the
    // returned object becomes the map key.
    @AfterReturning(pointcut="(!inPrepareStatement() && (prepareStatement(sql, connection) && monitorEnabled()))", returning="statement", argNames="sql,connection,statement")
    public void ajc$afterReturning$com_ibm_team_server_monitoring_SQLStatementCacheMonitor$2$bd8417b0(String sql, Connection connection, PreparedStatement statement) {
        if (ErrorHandling.ajc$if$474a3967(ajc$tjp_2)) {
            ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                    new SQLStatementCacheMonitor$AjcClosure5(new Object[] {this, sql, connection, statement}), ajc$tjp_2);
            return;
        }
        onPrepareStatementReturnedBody(this, sql, connection, statement);
    }
    
    static final void onPrepareStatementReturnedBody(SQLStatementCacheMonitor monitor, String sql, Connection connection, PreparedStatement statement) {
        monitor.updateSqlInCache(statement, sql);
    }
    
    // Fires before execute calls whose first argument is a String, such as Statement.execute(sql);
    // a no-argument PreparedStatement.execute() does not match, so its SQL must come from the
    // prepare advice.
    @Before(value="(!inExecuteStatement() && (monitorEnabled() && (executeStatement(statement) && args(sql, ..))))", argNames="statement,sql")
    public void ajc$before$com_ibm_team_server_monitoring_SQLStatementCacheMonitor$3$ddb2d2e(Statement statement, String sql) {
        if (ErrorHandling.ajc$if$474a3967(ajc$tjp_3)) {
            ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                    new SQLStatementCacheMonitor$AjcClosure7(new Object[] {this, statement, sql}), ajc$tjp_3);
            return;
        }
        onExecuteStatementBody(this, statement, sql);
    }
    
    static final void onExecuteStatementBody(SQLStatementCacheMonitor monitor, Statement statement, String sql) {
        monitor.updateSqlInCache(statement, sql);
    }
    
    // The result comes back from the around advice as an Object and is cast to String.
    public String getSql(Statement s) {
        return (String) ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new SQLStatementCacheMonitor$AjcClosure9(new Object[] {this, s}), ajc$tjp_4);
    }
    
    static final String getSqlBody(SQLStatementCacheMonitor monitor, Statement s) {
        // A null result means either no entry exists or the entry was made with the no-argument
        // constructor.
        String result=null;
        StatementCacheInfo info = statementCache.get(s);
        if (info!=null) result=info.sql;
        return result;
    }
    
    // Queries the flag afresh on every call, so each call sees the monitor's current enabled
    // state.
    public static final boolean ajc$if$6eea5030() {
        return ManagedMonitorFactory.INSTANCE.getDBStatementMonitor().isEnabled();
    }

    @Override
    public IManagedMonitor doGetManagedMonitor() {
        return (IManagedMonitor) ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
                new SQLStatementCacheMonitor$AjcClosure11(new Object[] {this}), ajc$tjp_5);
    }
    
    static final IManagedMonitor doGetManagedMonitorBody(SQLStatementCacheMonitor monitor) {
        // The same managed monitor whose enabled flag ajc$if$6eea5030 reads.
        return ManagedMonitorFactory.INSTANCE.getDBStatementMonitor();
    }
    
    // Callers that must not throw can check hasAspect first.
    public static SQLStatementCacheMonitor aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_team_server_monitoring_SQLStatementCacheMonitor", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
    
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new SQLStatementCacheMonitor();
    }
    
    // Static join point descriptors handed to the ErrorHandling aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("SQLStatementCacheMonitor.aj", SQLStatementCacheMonitor.class);
        ajc$tjp_0 = factory.makeSJP("adviceexecution",
                factory.makeAdviceSig("1",
                "ajc$before$com_ibm_team_server_monitoring_SQLStatementCacheMonitor$1$e15e440b",
                "com.ibm.team.server.monitoring.SQLStatementCacheMonitor", "java.sql.Statement", "statement", "",
                "void"), 56);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "updateSqlInCache",
                "com.ibm.team.server.monitoring.SQLStatementCacheMonitor", "java.sql.Statement:java.lang.String",
                "statement:sql", "", "void"), 78);
        ajc$tjp_2 = factory.makeSJP("adviceexecution",
                factory.makeAdviceSig("1",
                "ajc$afterReturning$com_ibm_team_server_monitoring_SQLStatementCacheMonitor$2$bd8417b0",
                "com.ibm.team.server.monitoring.SQLStatementCacheMonitor",
                "java.lang.String:java.sql.Connection:java.sql.PreparedStatement", "sql:connection:statement", "",
                "void"), 85);
        ajc$tjp_3 = factory.makeSJP("adviceexecution",
                factory.makeAdviceSig("1",
                "ajc$before$com_ibm_team_server_monitoring_SQLStatementCacheMonitor$3$ddb2d2e",
                "com.ibm.team.server.monitoring.SQLStatementCacheMonitor", "java.sql.Statement:java.lang.String",
                "statement:sql", "", "void"), 93);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSql", "com.ibm.team.server.monitoring.SQLStatementCacheMonitor",
                "java.sql.Statement", "s", "", "java.lang.String"), 102);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "doGetManagedMonitor",
                "com.ibm.team.server.monitoring.SQLStatementCacheMonitor", "", "", "",
                "com.ibm.team.server.monitoring.management.IManagedMonitor"), 109);
        // Built before the map and the singleton, as part of the unguarded first step of static
        // initialization.
        ajc$cflowCounter$1 = new CFlowCounter();
        ajc$cflowCounter$0 = new CFlowCounter();
    }
    
}
