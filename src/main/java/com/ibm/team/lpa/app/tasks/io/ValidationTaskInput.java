/*
 * Carries the inputs for a validation task: an HTTP context and the URI of a rootservices
 * document. Each is stored under a key prefixed with this class's canonical name and read back by
 * its paired getter, and clear removes both values.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Encapsulates Task input for Validation Tasks
 */
public class ValidationTaskInput extends AbstractTaskIO {

	private static final String NS = ValidationTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$
	private static final String ROOTSERVICES_URI = NS + "ROOTSERVICES_URI"; //$NON-NLS-1$
	
	public ValidationTaskInput(IExecutionContext context) {
		super(context);
	}
	
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(ROOTSERVICES_URI);
	}

    public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}
	
	/**
	 * Typed as java.net.URI through getUriAttribute, whereas LicenseValidationTaskInput keeps its
	 * rootservices address as a String.
	 */
	public URI getRootServicesUri() {
        return getUriAttribute(ROOTSERVICES_URI);
	}
	
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	public void setRootServicesUri(URI uri) {
		setAttribute(ROOTSERVICES_URI, uri);
	}

}
