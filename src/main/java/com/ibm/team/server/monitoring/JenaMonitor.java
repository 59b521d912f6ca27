/*
 * Aspect singleton that records Jena query executions as active resources and supplies the Jena
 * managed monitor. When an exec method of a QueryExecution runs, the before advice wraps the
 * serialized query in a new IActiveJenaQuery and starts recording it, and the after advice stops
 * recording. The real work of each method sits in a static *_aroundBody method, reached through a
 * JenaMonitor$AjcClosure object that holds this monitor and the argument. newChildRollup and
 * doGetManagedMonitor always go through ErrorHandling's around advice, while the two advice
 * methods do so only when ErrorHandling's condition for their join point holds.
 */
package com.ibm.team.server.monitoring;

import com.hp.hpl.jena.query.QueryExecution;
import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IActiveJenaQuery;
import com.ibm.team.server.monitoring.resources.IActiveJenaQueryRollup;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.reflect.Factory;

@SuppressAjWarnings("adviceDidNotMatch")
@Aspect
public class JenaMonitor extends AbstractActiveResourceMonitor<IActiveJenaQuery> {
	private static Throwable ajc$initFailureCause;
	public static JenaMonitor ajc$perSingletonInstance;
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;

	static {
		// Join point descriptions are built before the singleton is created, so they are ready by
		// the time the singleton can run advice.
		ajc$preClinit();
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			// Keeping the cause lets the class load; aspectOf then throws NoAspectBoundException
			// carrying it instead of returning null.
			ajc$initFailureCause = e;
		}
	}

	/**
	 * Only track query execution.
	 */
	@Pointcut(value = "(execution(* com.hp.hpl.jena.query.QueryExecution+.exec*(..)) && this(queryExecution))", argNames = "queryExecution")
	public void ajc$pointcut$$callQueryExecution$42a(QueryExecution queryExecution) {
	}

	/**
	 * Create a query execution resource and start recording.
	 * 
	 * @param queryExecution
	 *            When Query execution starts start recording
	 */
	@Before(value = "(callQueryExecution(queryExecution) && monitorEnabled())", argNames = "queryExecution")
	public void ajc$before$com_ibm_team_server_monitoring_JenaMonitor$1$9720f5a(QueryExecution queryExecution) {
		// ErrorHandling's condition for this advice's join point picks the path: when true, the
		// body runs inside the around advice through a closure and the method returns; otherwise
		// the body is called directly below.
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_0)) {
			ErrorHandling handling = ErrorHandling.aspectOf();
			// JenaMonitor$AjcClosure1 casts state[0] to the monitor and state[1] to the
			// QueryExecution, so this order must be kept.
			Object[] args = new Object[2];
			args[0] = this;
			args[1] = queryExecution;
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
					new JenaMonitor$AjcClosure1(args), ajc$tjp_0);
			return;
		}
		ajc$before$com_ibm_team_server_monitoring_JenaMonitor$1$9720f5a_aroundBody0(this, queryExecution);
	}

	/**
	 * Stop recording the query execution resource.
	 * 
	 * @param queryExecution
	 *            for after query execution
	 */
	@After(value = "(callQueryExecution(queryExecution) && monitorEnabled())", argNames = "queryExecution")
	public void ajc$after$com_ibm_team_server_monitoring_JenaMonitor$2$9720f5a(QueryExecution queryExecution) {
		// Same choice as in the before advice, but with ajc$tjp_1, so ErrorHandling sees the after
		// advice's own join point.
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_1)) {
			ErrorHandling handling = ErrorHandling.aspectOf();
			Object[] args = new Object[2];
			args[0] = this;
			args[1] = queryExecution;
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
					new JenaMonitor$AjcClosure3(args), ajc$tjp_1);
			return;
		}
		ajc$after$com_ibm_team_server_monitoring_JenaMonitor$2$9720f5a_aroundBody2(this, queryExecution);
	}

	@Override
	protected IManagedRollup<IActiveJenaQuery> newChildRollup(IActiveJenaQuery resource) {
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = resource;
		// The around advice returns Object, so its result is cast back and becomes this method's
		// result.
		return (IManagedRollup) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
				new JenaMonitor$AjcClosure5(args), ajc$tjp_2);
	}

	@Override
	public IResourceManagedMonitor doGetManagedMonitor() {
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[1];
		args[0] = this;
		return (IResourceManagedMonitor) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
				new JenaMonitor$AjcClosure7(args), ajc$tjp_3);
	}

	@Pointcut(value = "if(void java.lang.Object.if_())", argNames = "")
	protected void isMonitorEnabled() {
	}

	/**
	 * Condition of the isMonitorEnabled pointcut: the Jena managed monitor is enabled.
	 */
	public static final boolean ajc$if$baff665b() {
		return ManagedMonitorFactory.INSTANCE.getJenaMonitor().isEnabled();
	}

	public static JenaMonitor aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_team_server_monitoring_JenaMonitor", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new JenaMonitor();
	}

	static final void ajc$before$com_ibm_team_server_monitoring_JenaMonitor$1$9720f5a_aroundBody0(JenaMonitor ajc$this,
			QueryExecution queryExecution) {
		// The active query resource is identified by the serialized text of the query being
		// executed; a null query from getQuery would throw here.
		ajc$this.startRecording(ResourceFactory.newActiveJenaQuery(queryExecution.getQuery().serialize()));
	}

	static final void ajc$after$com_ibm_team_server_monitoring_JenaMonitor$2$9720f5a_aroundBody2(JenaMonitor ajc$this,
			QueryExecution queryExecution) {
		// Pairs with startRecording in the before advice on the same exec join point; as an @After
		// advice it runs whether exec returns or throws, so recording stops in both cases.
		ajc$this.stopRecording();
	}

	static final IManagedRollup newChildRollup_aroundBody4(JenaMonitor ajc$this, IActiveJenaQuery resource) {
		IActiveJenaQueryRollup rollup = ResourceFactory.newActiveJenaQueryRollup(resource);
		// register the new rollup with JMX
		SmarterServerJMX.aspectOf().ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$1$a8e21eff(
				rollup);
		// The rollup passed to JMX is the same object returned here, so JMX and the caller share
		// one instance.
		return rollup;
	}

	static final IResourceManagedMonitor doGetManagedMonitor_aroundBody6(JenaMonitor ajc$this) {
		return ManagedMonitorFactory.INSTANCE.getJenaMonitor();
	}

	private static void ajc$preClinit() {
		// The static parts name the join points ErrorHandling receives: ajc$tjp_0 and ajc$tjp_1
		// for the two advice executions, and ajc$tjp_2 and ajc$tjp_3 for the two method
		// executions.
		Factory factory = new Factory("JenaMonitor.aj", JenaMonitor.class);
		ajc$tjp_0 = factory.makeSJP("adviceexecution",
				factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_JenaMonitor$1$9720f5a",
						"com.ibm.team.server.monitoring.JenaMonitor", "com.hp.hpl.jena.query.QueryExecution",
						"queryExecution", "", "void"), 26);
		ajc$tjp_1 = factory.makeSJP("adviceexecution",
				factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_JenaMonitor$2$9720f5a",
						"com.ibm.team.server.monitoring.JenaMonitor", "com.hp.hpl.jena.query.QueryExecution",
						"queryExecution", "", "void"), 31);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "newChildRollup", "com.ibm.team.server.monitoring.JenaMonitor",
						"com.ibm.team.server.monitoring.resources.IActiveJenaQuery", "resource", "",
						"com.ibm.team.server.monitoring.rollup.IManagedRollup"), 37);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "doGetManagedMonitor", "com.ibm.team.server.monitoring.JenaMonitor", "", "",
						"", "com.ibm.team.server.monitoring.management.IResourceManagedMonitor"), 42);
	}
}
