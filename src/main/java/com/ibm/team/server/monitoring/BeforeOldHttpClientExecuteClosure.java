/*
 * Holds the HTTPMonitor, HttpMethod and HttpClient in state, in that order, so ErrorHandling's
 * around advice can run the old-API before-execute body; run ignores its own argument.
 */
package com.ibm.team.server.monitoring;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.aspectj.runtime.internal.AroundClosure;

public class BeforeOldHttpClientExecuteClosure extends AroundClosure {

	public BeforeOldHttpClientExecuteClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		HTTPMonitor.beforeOldHttpClientExecuteBody((HTTPMonitor) state[0], (HttpMethod) state[1], (HttpClient) state[2]);
		return null;
	}
}
