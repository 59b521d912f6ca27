/*
 * Carries the inputs for finding the predefined templates URI: an HTTP context and the URI of all
 * process definitions. Both are stored as attributes under keys prefixed with this class's
 * canonical name. Both are set before the task reads them, and clear removes both keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Input for {@link com.ibm.team.lpa.common.tasks.GetPredefinedTemplatesUriTask}
 *
 */
public class GetPredefinedTemplatesUriTaskInput extends AbstractTaskIO {

    private static final String NS = GetPredefinedTemplatesUriTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    /**
     * GetProcessUriTaskInput uses the same two short names, but the prefix makes the full keys
     * differ, so each class has to be filled on its own.
     */
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$
    private static final String ALL_PROCESS_DEFINITIONS_URI = NS + "ALL_PROCESS_DEFINITIONS_URI"; //$NON-NLS-1$

    public GetPredefinedTemplatesUriTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(ALL_PROCESS_DEFINITIONS_URI);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public URI getAllProcessDefinitionsUri() {
        return getUriAttribute(ALL_PROCESS_DEFINITIONS_URI);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setAllProcessDefinitionsUri(URI allProcessDefinitionsUri) {
        setAttribute(ALL_PROCESS_DEFINITIONS_URI, allProcessDefinitionsUri);
    }

}
