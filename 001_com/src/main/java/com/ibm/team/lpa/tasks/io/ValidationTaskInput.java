package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

/**
 * Input for the validation task
 * 
 */
public class ValidationTaskInput extends AbstractTaskIO {
    private static String NS;
    private static String HTTP_CONTEXT;
    private static String ROOTSERVICES_URI;
    
    public ValidationTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        // Resets the context and the URI on both inputs and outputs, so nothing from an earlier
        // use is left behind.
        HttpContext hc = null;
        this.inputs.setHttpContextAttribute(HTTP_CONTEXT, hc);
        this.outputs.setHttpContextAttribute(HTTP_CONTEXT, hc);
        URI uri = null;
        this.inputs.setUri(uri);
        this.outputs.setUri(uri);
    }

    /**
     * @return current http context
     */
    public HttpContext getHttpContext() {
        return this.inputs.getHttpContextAttribute(HTTP_CONTEXT);
    }

    /**
     * @return rootservices uri
     */
    public URI getRootServicesUri() {
        return this.inputs.getUri();
    }

    /**
     * @param httpContext context to set in the task
     */
    public void setHttpContext(HttpContext httpContext) {
        // The setters write to outputs, while getHttpContext and getRootServicesUri read inputs.
        this.outputs.setHttpContextAttribute(HTTP_CONTEXT, httpContext);
    }

    /**
     * @param uri rootservices uri to set in the task
     */
    public void setRootServicesUri(URI uri) {
        this.outputs.setUri(uri);
    }

}
