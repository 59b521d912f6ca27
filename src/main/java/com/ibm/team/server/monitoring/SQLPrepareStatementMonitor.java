/*
 * Records Connection statement-preparation calls as monitored resources. Before an outermost
 * matching call, it builds a prepare-statement resource from the SQL argument and the connection's
 * resource and starts recording; after the call, it stops recording. Each advice method either
 * runs its body directly or passes it in a closure to ErrorHandling's around method. One instance
 * is created during class initialization and returned by aspectOf.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.resources.ISQLStatementResource;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;

import java.sql.Connection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.CFlowCounter;
import org.aspectj.runtime.reflect.Factory;

/**
 * Monitors {@link Connection#prepareStatement(String)} resources.
 * 
 */
@SuppressAjWarnings("adviceDidNotMatch")
@Aspect
public class SQLPrepareStatementMonitor extends AbstractSQLStatementMonitor {
	
	// A startup exception captured here is reported later by aspectOf
	private static Throwable initFailureCause;
	public static SQLPrepareStatementMonitor ajc$perSingletonInstance;
	public static CFlowCounter ajc$cflowCounter$0;
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	static {
		// ajc$preClinit runs outside the try, so only a failure while creating the instance is
		// kept for aspectOf.
		ajc$preClinit();
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
		}
	}
	
	/**
	 * Throws NoAspectBoundException, carrying the kept startup cause, when no instance exists.
	 */
	public static SQLPrepareStatementMonitor aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_team_server_monitoring_SQLPrepareStatementMonitor", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new SQLPrepareStatementMonitor();
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("SQLPrepareStatementMonitor.aj", SQLPrepareStatementMonitor.class);
		ajc$tjp_0 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_SQLPrepareStatementMonitor$1$bd8417b0", "com.ibm.team.server.monitoring.SQLPrepareStatementMonitor", "java.lang.String:java.sql.Connection", "sql:connection", "", "void"), 24);
		ajc$tjp_1 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_SQLPrepareStatementMonitor$2$bd8417b0", "com.ibm.team.server.monitoring.SQLPrepareStatementMonitor", "java.lang.String:java.sql.Connection", "sql:connection", "", "void"), 33);
		ajc$cflowCounter$0 = new CFlowCounter();
	}

	
	/**
	 * Uses the same condition as the after advice, so a start and a stop bracket the same call.
	 * The negated inPrepareStatement excludes matching calls nested inside another.
	 */
	@Before(value="!inPrepareStatement() && prepareStatement(sql, connection) && monitorEnabled()", argNames="sql,connection")
	public void ajc$before$com_ibm_team_server_monitoring_SQLPrepareStatementMonitor$1$bd8417b0(String sql, Connection connection) {
		// Run the advice body through the error handling aspect when it applies
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_0)) {
			ErrorHandling handling = ErrorHandling.aspectOf();
			// The order (monitor, sql, connection) must match the indexes read by
			// SQLPrepareStatementMonitor$AjcClosure1.run.
			Object[] state = new Object[] { this, sql, connection };
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new SQLPrepareStatementMonitor$AjcClosure1(state), ajc$tjp_0);
			// Returning here keeps the body from also running directly below.
			return;
		}
		beforePrepareStatementBody(this, sql, connection);
  	}

	@After(value="!inPrepareStatement() && prepareStatement(sql, connection) && monitorEnabled()", argNames="sql,connection")
	public void ajc$after$com_ibm_team_server_monitoring_SQLPrepareStatementMonitor$2$bd8417b0(String sql, Connection connection) {
		// Run the advice body through the error handling aspect when it applies
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_1)) {
			ErrorHandling handling = ErrorHandling.aspectOf();
			// The order must match the indexes read by SQLPrepareStatementMonitor$AjcClosure3.run.
			Object[] state = new Object[] { this, sql, connection };
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new SQLPrepareStatementMonitor$AjcClosure3(state), ajc$tjp_1);
			return;
		}
		afterPrepareStatementBody(this, sql, connection);
	}

	static final void beforePrepareStatementBody(SQLPrepareStatementMonitor aspectOf, String sql, Connection connection) {
		// The SQL text is the bound call argument, so no cache lookup is needed, unlike in the
		// execute monitor.
		ISQLStatementResource resource = ResourceFactory.newSQLPrepareStatementResource(aspectOf.getConnectionResource(connection), sql);
		aspectOf.startRecording(resource);
	}

	static final void afterPrepareStatementBody(SQLPrepareStatementMonitor aspectOf, String sql, Connection connection) {
		// The sql and connection arguments are unused here; only the recording is stopped.
		aspectOf.stopRecording();
	}
	
}
