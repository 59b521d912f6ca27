/*
 * Closure that lets ErrorHandling's around advice run JenaMonitor's doGetManagedMonitor body on
 * the monitor in state[0].
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class JenaMonitor$AjcClosure7 extends AroundClosure {

	public JenaMonitor$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		return JenaMonitor.doGetManagedMonitor_aroundBody6((JenaMonitor) this.state[0]);
	}

}
