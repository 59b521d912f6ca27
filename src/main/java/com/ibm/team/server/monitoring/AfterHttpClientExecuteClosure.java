/*
 * Holds the HTTPMonitor and HttpRequest in the closure's state array so ErrorHandling's around
 * advice can run the monitor's after-execute body.
 */
package com.ibm.team.server.monitoring;

import org.apache.http.HttpRequest;
import org.aspectj.runtime.internal.AroundClosure;

public class AfterHttpClientExecuteClosure extends AroundClosure {

	public AfterHttpClientExecuteClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		HTTPMonitor.afterHttpClientExecuteBody((HTTPMonitor) state[0],(HttpRequest) state[1]);
		return null;
	}
}
