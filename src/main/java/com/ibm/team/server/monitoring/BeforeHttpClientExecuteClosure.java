/*
 * Holds the HTTPMonitor and HttpRequest in state so ErrorHandling's around advice can run the
 * monitor's before-execute body for the newer client API.
 */
package com.ibm.team.server.monitoring;

import org.apache.http.HttpRequest;
import org.aspectj.runtime.internal.AroundClosure;

public class BeforeHttpClientExecuteClosure extends AroundClosure {

	public BeforeHttpClientExecuteClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		HTTPMonitor.beforeHttpClientExecuteBody((HTTPMonitor) state[0], (HttpRequest) state[1]);
		return null;
	}
}
