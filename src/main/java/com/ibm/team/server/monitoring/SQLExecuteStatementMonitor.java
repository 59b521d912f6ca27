/*
 * Records SQL execute calls as monitored resources. Before an outermost execute-named call on a
 * Statement, it looks up the cached SQL text and starts recording a resource tied to the
 * statement's connection; after the call, it stops recording. Each advice method depends on
 * ErrorHandling's check: it either runs its body directly or packs it in a closure for
 * ErrorHandling's around method. One instance is created during class initialization and reached
 * through aspectOf.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.nls.Messages;
import com.ibm.team.server.monitoring.resources.ISQLStatementResource;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.CFlowCounter;
import org.aspectj.runtime.reflect.Factory;

/**
 * Monitors {@link Statement Statement.execute*} resources.
 * 
 */
@SuppressAjWarnings("adviceDidNotMatch")
@Aspect
public class SQLExecuteStatementMonitor extends AbstractSQLStatementMonitor {

	private static Log LOGGER = null;
	public static SQLExecuteStatementMonitor ajc$perSingletonInstance;
	public static CFlowCounter ajc$cflowCounter$0;
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	static {
		// Errors during initialization are kept so aspectOf can report them.
		ajc$preClinit();
		// ajc$preClinit sits outside the try, so its failures escape class initialization. Since
		// getLog runs before ajc$postClinit, a logger failure also leaves the instance null.
		try {
			LOGGER = Activator.getLog(SQLExecuteStatementMonitor.class);
			ajc$postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
		}
	}
	// A startup exception captured here is reported later by aspectOf
	private static Throwable initFailureCause;
	
	/**
	 * Throws NoAspectBoundException, with any kept startup exception as its cause, when no
	 * instance was created; otherwise returns the one instance.
	 */
	public static SQLExecuteStatementMonitor aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_team_server_monitoring_SQLExecuteStatementMonitor", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new SQLExecuteStatementMonitor();
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("SQLExecuteStatementMonitor.aj", SQLExecuteStatementMonitor.class);
		ajc$tjp_0 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_SQLExecuteStatementMonitor$1$11cb4440", "com.ibm.team.server.monitoring.SQLExecuteStatementMonitor", "java.sql.Statement", "statement", "", "void"), 42);
		ajc$tjp_1 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_SQLExecuteStatementMonitor$2$11cb4440", "com.ibm.team.server.monitoring.SQLExecuteStatementMonitor", "java.sql.Statement", "statement", "", "void"), 63);
		ajc$cflowCounter$0 = new CFlowCounter();
	}
	

	/**
	 * Matches join points strictly inside an execute-named java.sql call. Through its negation in
	 * the advice, an execute call made while another is running (for example by a driver's own
	 * execute method) is not recorded twice.
	 */
	@Pointcut(value="cflowbelow(call(* java.sql..*.execute*(..)))", argNames="")
	protected void inExecuteStatement() {}
	
	/**
	 * Matches calls to any method whose name starts with execute on a java.sql type, and binds the
	 * call target. The Statement parameter limits matches to Statement targets.
	 */
	@Pointcut(value="call(* java.sql..*.execute*(..)) && target(statement)", argNames="statement")
	protected void executeStatement(java.sql.Statement statement) {}
		
	@Before(value="(!inExecuteStatement() && (executeStatement(statement) && (monitorEnabled() && if(void java.lang.Object.if_()))))", argNames="statement")
	public void ajc$before$com_ibm_team_server_monitoring_SQLExecuteStatementMonitor$1$11cb4440(java.sql.Statement statement) {
		// Run the advice body through the error handling aspect when it applies
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_0)) {
			// When the check passes, the body runs only through the closure handed to
			// ErrorHandling, and the return keeps it from also running directly below.
			ErrorHandling handling = ErrorHandling.aspectOf();
			// The element order must match the indexes read by
			// SQLExecuteStatementMonitor$AjcClosure1.run.
			Object[] state = new Object[] { this, statement };
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new SQLExecuteStatementMonitor$AjcClosure1(state), ajc$tjp_0);
			return;
		}
		beforeExecuteStatementBody(this, statement);
	}

	@After(value="(!inExecuteStatement() && (executeStatement(statement) && (monitorEnabled() && if(void java.lang.Object.if_()))))", argNames="statement")
	public void ajc$after$com_ibm_team_server_monitoring_SQLExecuteStatementMonitor$2$11cb4440(java.sql.Statement statement) {
		// Run the advice body through the error handling aspect when it applies
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_1)) {
			ErrorHandling handling = ErrorHandling.aspectOf();
			// The element order must match the indexes read by
			// SQLExecuteStatementMonitor$AjcClosure3.run.
			Object[] state = new Object[] { this, statement };
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new SQLExecuteStatementMonitor$AjcClosure3(state), ajc$tjp_1);
			return;
		}
		afterExecuteStatementBody(this, statement);
	}

	/**
	 * Both methods return true only for a non-null statement and test nothing else.
	 */
	public final static boolean ajc$if$2$500f1057(java.sql.Statement statement) {
		return statement!=null;
	}
	public final static boolean ajc$if$1$500f1057(java.sql.Statement statement) {
		return statement!=null;
	}

	static final void beforeExecuteStatementBody(SQLExecuteStatementMonitor aspectOf, java.sql.Statement statement) {
		// The SQL comes from a cache keyed by the statement; when getSql returns null, no
		// recording starts.
		String sql = SQLStatementCacheMonitor.aspectOf().getSql(statement);
		if (sql!=null) {
			try {
				// getConnection can throw SQLException. It is caught and logged, so it never
				// reaches the execute call, and no recording starts.
				Connection connection = statement.getConnection();
				ISQLStatementResource resource = ResourceFactory.newSQLExecuteStatementResource(aspectOf.getConnectionResource(connection), sql);
				aspectOf.startRecording(resource);
			} catch (SQLException ex) {
				LOGGER.error(Messages.getString("SQLExecuteStatementMonit.0"), ex);			//$NON-NLS-1$
			}
		}
	}

	static final void afterExecuteStatementBody(SQLExecuteStatementMonitor aspectOf, java.sql.Statement statement) {
		aspectOf.stopRecording();
	}

}
