/*
 * Aspect singleton that supplies the JNDI resource managed monitor from ManagedMonitorFactory,
 * with the lookup routed through ErrorHandling's around advice. Static initialisation first builds
 * the static join point for doGetManagedMonitor and then creates the single instance that aspectOf
 * returns. doGetManagedMonitor packs this monitor into a JNDIMonitor$AjcClosure1, whose run calls
 * doGetManagedMonitor_aroundBody0 to do the factory lookup.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.reflect.Factory;

@SuppressAjWarnings("adviceDidNotMatch")
@Aspect
public class JNDIMonitor extends AbstractMonitor<IResourceManagedMonitor> {
	private static Throwable ajc$initFailureCause;
	public static JNDIMonitor ajc$perSingletonInstance;
	private static JoinPoint.StaticPart ajc$tjp_0;

	static {
		// ajc$preClinit runs first so that ajc$tjp_0 is set before the instance that passes it on
		// is created.
		ajc$preClinit();
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			// The cause is kept rather than rethrown, so the class still loads and aspectOf later
			// throws NoAspectBoundException carrying it.
			ajc$initFailureCause = e;
		}
	}

	@Pointcut(value = "if(void java.lang.Object.if_())", argNames = "")
	protected void isMonitorEnabled() {
	}

	/**
	 * Returns the JNDI managed monitor, run through the error handling advice.
	 */
	@Override
	public IResourceManagedMonitor doGetManagedMonitor() {
		ErrorHandling handling = ErrorHandling.aspectOf();
		// The closure reads this array as its state, so index 0 must hold the monitor that run
		// casts back.
		Object[] args = new Object[1];
		args[0] = this;
		return (IResourceManagedMonitor) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(
				new JNDIMonitor$AjcClosure1(args), ajc$tjp_0);
	}

	/**
	 * Condition of the isMonitorEnabled pointcut: the JNDI managed monitor is enabled.
	 */
	public static final boolean ajc$if$4e2eecc0() {
		return ManagedMonitorFactory.INSTANCE.getJNDIMonitor().isEnabled();
	}

	public static JNDIMonitor aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_team_server_monitoring_JNDIMonitor", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new JNDIMonitor();
	}

	static final IResourceManagedMonitor doGetManagedMonitor_aroundBody0(JNDIMonitor ajc$this) {
		return ManagedMonitorFactory.INSTANCE.getJNDIMonitor();
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("JNDIMonitor.aj", JNDIMonitor.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "doGetManagedMonitor", "com.ibm.team.server.monitoring.JNDIMonitor", "", "",
						"", "com.ibm.team.server.monitoring.management.IResourceManagedMonitor"), 37);
	}
}
