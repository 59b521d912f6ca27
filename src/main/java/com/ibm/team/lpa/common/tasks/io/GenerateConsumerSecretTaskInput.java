/*
 * Carries the inputs for generating a consumer secret, an admin HTTP context and the
 * generate-secret URI. Each is kept as an attribute under a key prefixed with this class's
 * canonical name and removed by clear().
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class GenerateConsumerSecretTaskInput extends AbstractTaskIO {

	private static final String NS = GenerateConsumerSecretTaskInput.class.getCanonicalName() + ".";
	private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT";
	private static final String GENERATE_SECRET_URI = NS + "GENERATE_SECRET_URI";

	public GenerateConsumerSecretTaskInput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(ADMIN_CONTEXT);		
		removeAttribute(GENERATE_SECRET_URI);
	}

	/**
	 * Reads the ADMIN_CONTEXT key written by setAdminHttpContext; this class has no plain
	 * HTTP_CONTEXT key.
	 */
	public HttpContext getAdminHttpContext() {
		return getHttpContextAttribute(ADMIN_CONTEXT);
	}

	public URI getGenerateSecretUri() {
		return getUriAttribute(GENERATE_SECRET_URI);
	}

	public void setAdminHttpContext(HttpContext adminHttpContext) {
		setAttribute(ADMIN_CONTEXT, adminHttpContext);
	}

	public void setGenerateSecretUri(URI generateSecretUri) {
		setAttribute(GENERATE_SECRET_URI, generateSecretUri);
	}

}
