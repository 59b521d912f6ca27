/*
 * Holds the HTTPMonitor, HttpMethod and HttpClient in state and returns the URI that HTTPMonitor
 * builds from them, when run by ErrorHandling.
 */
package com.ibm.team.server.monitoring;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.aspectj.runtime.internal.AroundClosure;

public class GetURIClosure extends AroundClosure {

	public GetURIClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		return HTTPMonitor.getURIAroundBody((HTTPMonitor) state[0], (HttpMethod) state[1], (HttpClient) state[2]);
	}
}
