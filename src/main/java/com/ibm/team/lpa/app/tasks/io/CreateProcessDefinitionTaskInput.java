/*
 * Holds the inputs of a process definition creation task: the URI to post to, the URL of the
 * process definition, and the HTTP context. Setters store each value as an attribute and the
 * getters read them back, the URL through a plain cast to java.net.URL. clear removes the three
 * keys.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.net.URL;

import org.apache.http.protocol.HttpContext;

public class CreateProcessDefinitionTaskInput extends AbstractTaskIO {
    private static final String NS = GetFriendsTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String POST_PROCESS_DEFINITION_URI = NS + "POST_PROCESS_DEFINITION_URI"; //$NON-NLS-1$
    private static final String PROCESS_DEFINITION_URL = "PROCESS_DEFINITION_URL"; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$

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

    /**
     * The cast throws ClassCastException if something other than a URL was stored under this key.
     */
    public URL getProcessDefinitionUrl() {
        return (URL) getAttribute(PROCESS_DEFINITION_URL);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    @Override
    public void clear() {
        removeAttribute(POST_PROCESS_DEFINITION_URI);
        removeAttribute(PROCESS_DEFINITION_URL);
        removeAttribute(HTTP_CONTEXT);
    }

}
