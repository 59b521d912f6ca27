/*
 * Closure that lets ErrorHandling's around advice run the JNDI doGetManagedMonitor body on the
 * monitor held in state[0].
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class JNDIMonitor$AjcClosure1 extends AroundClosure {

	public JNDIMonitor$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		return JNDIMonitor.doGetManagedMonitor_aroundBody0((JNDIMonitor) this.state[0]);
	}

}
