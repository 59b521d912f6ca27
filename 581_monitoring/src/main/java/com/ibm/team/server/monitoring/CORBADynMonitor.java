/*
 * Monitors dynamic CORBA requests with one aspect instance per target object rather than a
 * singleton. The first time ajc$perObjectBind is called on a CORBADynMonitor_ target, it stores a
 * new monitor there, and aspectOf and hasAspect read that monitor back. The pointcuts cover
 * creating a request, invoking it and fetching its result. getType reports "CORBA" through
 * ErrorHandling's around advice.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.error.ErrorHandling;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.reflect.Factory;

/**
 * Aspect dealing with dynamic CORBA invocation against orb (org.omg.CORBA.Object e.g.)
 * 
 */
@SuppressWarnings("nls")
@Aspect("pertarget(corbaObjectInstance())")
public class CORBADynMonitor extends CORBAMonitorBase {
	private static JoinPoint.StaticPart ajc$tjp_0;

	static {
		// Only the join point part is built here; no instance is created at class initialisation,
		// since instances come from ajc$perObjectBind.
		ajc$preClinit();
	}
	
	/**
	 * Binds the target object and the operation string of a _create_request call on any CORBA
	 * object subtype.
	 */
	@Pointcut(value = "(call(org.omg.CORBA.Request org.omg.CORBA.Object+._create_request(*, java.lang.String, ..)) && (args(operation) && target(obj)))", argNames = "obj,operation")
	public void ajc$pointcut$$corbaRequest$254(org.omg.CORBA.Object obj, String operation) {}
	
	@Pointcut(value = "(call(* org.omg.CORBA.Request+.invoke()) && target(obj))", argNames = "obj")
	public void ajc$pointcut$$corbaInvoke$31b(org.omg.CORBA.Object obj) {}
	
	@Pointcut(value = "(call(* org.omg.CORBA.Request+.result()) && target(obj))", argNames = "obj")
	public void ajc$pointcut$$corbaResult$390(org.omg.CORBA.Object obj) {}

	public String getType() {
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[1];
		args[0] = this;
		return (String) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
				new CORBADynMonitorGetTypeClosure(args), ajc$tjp_0);
	}

	public static CORBADynMonitor aspectOf(Object o) {
		// Throws NoAspectBoundException both when the object is not a CORBADynMonitor_ and when
		// nothing has been bound to it yet.
		if (o instanceof CORBADynMonitor_) {
			CORBADynMonitor monitor = ((CORBADynMonitor_) o)
					.ajc$com_ibm_team_server_monitoring_CORBADynMonitor$perObjectGet();
			if (monitor != null) {
				return monitor;
			}
		}
		throw new NoAspectBoundException();
	}

	public static boolean hasAspect(Object o) {
		if (o instanceof CORBADynMonitor_
				&& ((CORBADynMonitor_) o).ajc$com_ibm_team_server_monitoring_CORBADynMonitor$perObjectGet() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Synchronized, and binds only when no monitor is present, so concurrent or repeated binds on
	 * one object keep the first instance.
	 */
	public static synchronized void ajc$perObjectBind(Object o) {
		if (o instanceof CORBADynMonitor_
				&& ((CORBADynMonitor_) o).ajc$com_ibm_team_server_monitoring_CORBADynMonitor$perObjectGet() == null) {
			((CORBADynMonitor_) o)
					.ajc$com_ibm_team_server_monitoring_CORBADynMonitor$perObjectSet(new CORBADynMonitor());
		}
	}

	static final String getTypeBody(CORBADynMonitor monitor) {
		return "CORBA";
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("CORBADynMonitor.aj", CORBADynMonitor.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getType", "com.ibm.team.server.monitoring.CORBADynMonitor", "", "", "",
				"java.lang.String"), 28);
	}

	protected void ajc$pointcut$$isMonitorEnabled$ea5() {
		throw new AbstractMethodError();
	}

}
