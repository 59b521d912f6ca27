/*
 * Holds the inputs for fetching a consumer key: a friends URI, a root-services URI and an HTTP
 * context, each under a class-prefixed key in the inherited attribute store. clear removes all
 * three keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class GetConsumerKeyTaskInput extends AbstractTaskIO {

	private static String NS = GetConsumerKeyTaskInput.class
			.getCanonicalName() + ".";
	/**
	 * These suffixes match those in GetFriendsTaskInput, but the class-name prefix keeps the keys
	 * apart. For example, com.ibm.team.lpa.tasks.io.GetConsumerKeyTaskInput.GET_FRIENDS_URI is a
	 * different key from GetFriendsTaskInput's key.
	 */
	private static String GET_FRIENDS_URI = NS + "GET_FRIENDS_URI";
	private static String ROOT_SERVICES_URI = NS + "ROOT_SERVICES_URI";
	private static String HTTP_CONTEXT = NS + "HTTP_CONTEXT";

	public GetConsumerKeyTaskInput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(GET_FRIENDS_URI);
		removeAttribute(ROOT_SERVICES_URI);
		removeAttribute(HTTP_CONTEXT);
	}

	public void setGetFriendsUri(URI getFriendsUri) {
		super.setAttribute(GET_FRIENDS_URI, getFriendsUri);
	}

	public URI getGetFriendsUri() {
		return super.getUriAttribute(GET_FRIENDS_URI);
	}

	public void setRootServicesUri(URI rootServicesUri) {
		super.setAttribute(ROOT_SERVICES_URI, rootServicesUri);
	}

	public URI getRootServicesUri() {
		return super.getUriAttribute(ROOT_SERVICES_URI);
	}

	public HttpContext getHttpContext() {
            return super.getHttpContextAttribute(HTTP_CONTEXT);
	}

	public void setHttpContext(HttpContext httpContext) {
            super.setAttribute(HTTP_CONTEXT, httpContext);
	}
}
