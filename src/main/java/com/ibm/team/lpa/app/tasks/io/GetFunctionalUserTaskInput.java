package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class GetFunctionalUserTaskInput extends AbstractTaskIO {

	public GetFunctionalUserTaskInput(IExecutionContext context) {
		super(context);
	}

	/**
	 * The key text here is "ROOTSERVICES_URI", unlike "ROOT_SERVICES_URI" in the friends and
	 * consumer key inputs. With the class prefix, these are distinct keys either way.
	 */
	private static final String NS = GetFunctionalUserTaskInput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */

	/**
	 * The HTTP context
	 */
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";

	/**
	 * The rootservices {@link URI}
	 */
	private static final String ROOTSERVICES_URI = NS + "ROOTSERVICES_URI";

	@Override
	public void clear() {
		// Removes both keys. Any new key needs a line here.
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(ROOTSERVICES_URI);
	}

	/**
	 * The HTTP context
	 * @return
	 */
	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}

	/**
	 * The rootservices {@link URI}
	 * @return
	 */
	public URI getRootServicesUri() {
		return getUriAttribute(ROOTSERVICES_URI);
	}

	/**
	 * The HTTP context
	 * @param httpContext
	 */
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	/**
	 * The rootservices {@link URI}
	 * @param uri
	 */
	public void setRootServicesUri(URI uri) {
		setAttribute(ROOTSERVICES_URI, uri);
	}
}
