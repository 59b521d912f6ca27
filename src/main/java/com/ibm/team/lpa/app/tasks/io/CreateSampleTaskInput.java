/*
 * Supplies a sample creation task with its inputs: a JSON object describing the sample, the URI
 * the sample is posted to, and the HTTP context. Values are set before the task runs and read back
 * by key, and clear removes all three.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class CreateSampleTaskInput extends AbstractTaskIO {
    /**
     * Prefix for every key: the canonical class name plus a dot.
     */
    private static final String NS = CreateSampleTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String SAMPLE_CONTEXT = NS + "SAMPLE_CONTEXT"; //$NON-NLS-1$
    private static final String POST_SAMPLE_SERVICE_URI = NS + "POST_SAMPLE_SERVICE_URI"; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$

    public CreateSampleTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(SAMPLE_CONTEXT);
        removeAttribute(POST_SAMPLE_SERVICE_URI);
        removeAttribute(HTTP_CONTEXT);
    }

    public void setPostSampleServiceUri(URI sampleServiceUri) {
        setAttribute(POST_SAMPLE_SERVICE_URI, sampleServiceUri);
    }

    public URI getPostSampleServiceUri() {
        return getUriAttribute(POST_SAMPLE_SERVICE_URI);
    }

    /**
     * The JSON object is stored under SAMPLE_CONTEXT as given, and getSampleContext casts it back
     * to JSONObject.
     */
    public void setSampleContext(JSONObject context) {
        setAttribute(SAMPLE_CONTEXT, context);
    }

    public JSONObject getSampleContext() {
        return (JSONObject) getAttribute(SAMPLE_CONTEXT);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }


}
