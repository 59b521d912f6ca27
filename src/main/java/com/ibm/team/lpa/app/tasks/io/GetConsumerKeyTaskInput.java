package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class GetConsumerKeyTaskInput extends AbstractTaskIO {

	public GetConsumerKeyTaskInput(IExecutionContext context) {
		super(context);
	}

	/**
	 * The short key names match those in GetFriendsTaskInput, but the class-name prefix makes them
	 * separate keys. Values set on one input are not visible through the other.
	 */
	private static final String NS = GetConsumerKeyTaskInput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */

	/**
	 * The get friends {@link URI}
	 */
	private static final String GET_FRIENDS_URI = NS + "GET_FRIENDS_URI";

	/**
	 * The root services {@link URI}
	 */
	private static final String ROOT_SERVICES_URI = NS + "ROOT_SERVICES_URI";

	/**
	 * Holds the HttpContext passed to setHttpContext and read back by getHttpContext.
	 */
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";

	@Override
	public void clear() {
		// Every declared key must be removed here for clear() to leave nothing behind.
		removeAttribute(GET_FRIENDS_URI);
		removeAttribute(ROOT_SERVICES_URI);
		removeAttribute(HTTP_CONTEXT);
	}

	/**
	 * The get friends {@link URI}
	 * @param getFriendsUri
	 */
	public void setGetFriendsUri(URI getFriendsUri) {
		setAttribute(GET_FRIENDS_URI, getFriendsUri);
	}

	/**
	 * The get friends {@link URI}
	 * @return
	 */
	public URI getGetFriendsUri() {
		return getUriAttribute(GET_FRIENDS_URI);
	}

	/**
	 * The root services {@link URI}
	 * @param rootServicesUri
	 */
	public void setRootServicesUri(URI rootServicesUri) {
		setAttribute(ROOT_SERVICES_URI, rootServicesUri);
	}

	/**
	 * The root services {@link URI}
	 * @return
	 */
	public URI getRootServicesUri() {
		return getUriAttribute(ROOT_SERVICES_URI);
	}

	/**
	 * The HTTP context
	 * @return
	 */
	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}

	/**
	 * The HTTP context
	 * @param httpContext
	 */
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

}
