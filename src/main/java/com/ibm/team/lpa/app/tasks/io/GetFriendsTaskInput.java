package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class GetFriendsTaskInput extends AbstractTaskIO {

	public GetFriendsTaskInput(IExecutionContext context) {
		super(context);
	}

	/**
	 * The short names match GetConsumerKeyTaskInput, but the class-name prefix keeps the stored
	 * keys apart, so each input must be filled on its own.
	 */
	private static final String NS = GetFriendsTaskInput.class.getCanonicalName() + ".";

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
	 * Holds the HttpContext given to setHttpContext.
	 */
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";

	@Override
	public void clear() {
		// Removes every key declared above. A key added later must be added here too.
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
