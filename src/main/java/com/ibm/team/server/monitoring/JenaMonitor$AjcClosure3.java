/*
 * Closure that runs JenaMonitor's after-advice body, which stops recording, reading the monitor
 * from state[0] and the QueryExecution from state[1].
 */
package com.ibm.team.server.monitoring;

import com.hp.hpl.jena.query.QueryExecution;

import org.aspectj.runtime.internal.AroundClosure;

public class JenaMonitor$AjcClosure3 extends AroundClosure {

	public JenaMonitor$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		JenaMonitor.ajc$after$com_ibm_team_server_monitoring_JenaMonitor$2$9720f5a_aroundBody2((JenaMonitor) state[0], (QueryExecution) state[1]);
		return null;
	}

}
