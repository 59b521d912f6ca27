/*
 * Carries the input for creating a process definition: the URI to POST to, the URL of the
 * definition itself, and the HttpContext for the request. Values are stored through the inherited
 * attribute helpers, each setter paired with a getter on the same key.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.net.URL;

import org.apache.http.protocol.HttpContext;

/**
 * CreateProcessDefinitionTask input
 */
public class CreateProcessDefinitionTaskInput extends AbstractTaskIO {

	private static String NS = CreateProcessDefinitionTaskInput.class.getCanonicalName() + ".";
	private static String POST_PROCESS_DEFINITION_URI = NS + "POST_PROCESS_DEFINITION_URI";
	/**
	 * Unlike the other keys, this one has no class prefix and is the bare string
	 * PROCESS_DEFINITION_URL. It is read back with the untyped getAttribute and cast to URL.
	 */
	private final static String PROCESS_DEFINITION_URL = "PROCESS_DEFINITION_URL"; //$NON-NLS-1$
	private static String HTTP_CONTEXT = NS+"HTTP_CONTEXT";

	public CreateProcessDefinitionTaskInput(IExecutionContext context) {
		super(context);
	}
	
	public void setPostProcessDefinitionUri(URI uri) {
		setAttribute(POST_PROCESS_DEFINITION_URI, uri);
	}

	public URI getPostProcessDefinitionUri() {
		return getUriAttribute(POST_PROCESS_DEFINITION_URI);
	}
	
	public void setProcessDefinitionUrl(URL url) {
		setAttribute(PROCESS_DEFINITION_URL, url);
	}
	
	public URL getProcessDefinitionUrl() {
		return (URL) getAttribute(PROCESS_DEFINITION_URL);
	}

	public HttpContext getHttpContext() {
		return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
	}
	
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}
	
	@Override
	public void clear() {
		removeAttribute(POST_PROCESS_DEFINITION_URI);
		removeAttribute(HTTP_CONTEXT);		
	}
}
