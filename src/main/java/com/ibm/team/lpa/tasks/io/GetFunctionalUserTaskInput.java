/*
 * Carries the inputs for looking up a functional user: an HTTP context and a root-services URI,
 * each under a class-prefixed key in the inherited attribute store. clear removes both keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class GetFunctionalUserTaskInput extends AbstractTaskIO {
	private static String NS = GetFunctionalUserTaskInput.class
			.getCanonicalName() + ".";
	private static String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
	/**
	 * The suffix here is ROOTSERVICES_URI, unlike the ROOT_SERVICES_URI used in the friends and
	 * consumer-key inputs. Every key already differs by class prefix in any case.
	 */
	private static String ROOTSERVICES_URI = NS + "ROOTSERVICES_URI";

	public GetFunctionalUserTaskInput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(ROOTSERVICES_URI);
	}

	public HttpContext getHttpContext() {
			return super.getHttpContextAttribute(HTTP_CONTEXT);
	}
	
	public URI getRootServicesUri() {
		return super.getUriAttribute(ROOTSERVICES_URI);
	}

	public void setHttpContext(HttpContext httpContext) {
		super.setAttribute(HTTP_CONTEXT, httpContext);
	}
	
   /**
    * Writes the key that getRootServicesUri reads, using the base class's generic setter.
    */
   public void setRootServicesUri(URI uri) {
	   super.setAttribute(ROOTSERVICES_URI, uri);
	}

}
