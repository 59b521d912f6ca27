/*
 * Closure that runs JenaMonitor's before-advice body, which starts recording a query, reading the
 * monitor from state[0] and the QueryExecution from state[1].
 */
package com.ibm.team.server.monitoring;

import com.hp.hpl.jena.query.QueryExecution;

import org.aspectj.runtime.internal.AroundClosure;

public class JenaMonitor$AjcClosure1 extends AroundClosure {

	public JenaMonitor$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		JenaMonitor.ajc$before$com_ibm_team_server_monitoring_JenaMonitor$1$9720f5a_aroundBody0((JenaMonitor) state[0], (QueryExecution) state[1]);
		return null;
	}

}
