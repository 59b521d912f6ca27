/*
 * Lets around advice proceed into SystemMonitor's getPublicURI body, using the monitor stored in
 * state slot zero.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class SystemMonitor$AjcClosure9 extends AroundClosure {

	public SystemMonitor$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object r = SystemMonitor.getPublicURI_aroundBody8((SystemMonitor) state[0]);
		return r;
	}
}
