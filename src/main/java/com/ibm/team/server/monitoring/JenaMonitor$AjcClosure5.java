/*
 * Closure that runs JenaMonitor's newChildRollup body, reading the monitor from state[0] and the
 * IActiveJenaQuery to roll up from state[1].
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveJenaQuery;

import org.aspectj.runtime.internal.AroundClosure;

public class JenaMonitor$AjcClosure5 extends AroundClosure {

	public JenaMonitor$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return JenaMonitor.newChildRollup_aroundBody4((JenaMonitor) state[0], (IActiveJenaQuery) state[1]);
	}

}
