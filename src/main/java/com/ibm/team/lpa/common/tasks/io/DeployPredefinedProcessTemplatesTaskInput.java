/*
 * Carries the inputs for deploying predefined process definitions, an HTTP context and a URI. Each
 * is stored as an attribute under a key prefixed with this class's canonical name, and clear()
 * removes both keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class DeployPredefinedProcessTemplatesTaskInput extends AbstractTaskIO {

	private static final String NS = DeployPredefinedProcessTemplatesTaskInput.class.getCanonicalName() + ".";
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
	private static final String DEPLOY_PREDEFINED_PROCESS_DEFS_URI = NS + "DEPLOY_PREDEFINED_PROCESS_DEFS_URI";

	public DeployPredefinedProcessTemplatesTaskInput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(DEPLOY_PREDEFINED_PROCESS_DEFS_URI);
	}

	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}

	/**
	 * Reads through getUriAttribute, so the value is expected to have been stored as a URI by
	 * setDeployPredefinedProcessDefsUri.
	 */
	public URI getDeployPredefinedProcessDefsUri() {
		return getUriAttribute(DEPLOY_PREDEFINED_PROCESS_DEFS_URI);
	}

	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	public void setDeployPredefinedProcessDefsUri(URI deployPredefinedProcessDefsUri) {
		setAttribute(DEPLOY_PREDEFINED_PROCESS_DEFS_URI, deployPredefinedProcessDefsUri);
	}

}
