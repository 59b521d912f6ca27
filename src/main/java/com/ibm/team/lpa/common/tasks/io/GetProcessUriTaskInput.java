/*
 * Collects the inputs for resolving one process URI: an HTTP context, the URI listing all process
 * definitions and a process id string. Each is kept as an attribute under a key prefixed with this
 * class's canonical name. The caller sets all three before the task reads them through the
 * getters, and clear removes the three keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Input for {@link com.ibm.team.lpa.common.tasks.GetProcessUriTask}
 *
 */
public class GetProcessUriTaskInput extends AbstractTaskIO {

    private static final String NS = GetProcessUriTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$
    private static final String ALL_PROCESS_DEFINITIONS_URI = NS + "ALL_PROCESS_DEFINITIONS_URI"; //$NON-NLS-1$
    /**
     * The only key here that GetPredefinedTemplatesUriTaskInput does not also use. It is read with
     * getStringAttribute, so it holds a String, not a URI.
     */
    private static final String PROCESS_ID = NS + "PROCESS_ID"; //$NON-NLS-1$

    public GetProcessUriTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(ALL_PROCESS_DEFINITIONS_URI);
        removeAttribute(PROCESS_ID);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public URI getAllProcessDefinitionsUri() {
        return getUriAttribute(ALL_PROCESS_DEFINITIONS_URI);
    }

    public String getProcessId() {
        return getStringAttribute(PROCESS_ID);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setAllProcessDefinitionsUri(URI allProcessDefinitionsUri) {
        setAttribute(ALL_PROCESS_DEFINITIONS_URI, allProcessDefinitionsUri);
    }

    public void setProcessId(String processId) {
        setAttribute(PROCESS_ID, processId);
    }

}
