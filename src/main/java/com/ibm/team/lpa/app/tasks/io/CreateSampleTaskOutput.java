/*
 * Returns the results of a sample creation task: the resulting JSON object and a flag telling
 * whether the sample service was not found.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateSampleTaskOutput extends AbstractTaskIO {
    private static final String NS = CreateSampleTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String SAMPLE_CONTEXT = NS + "SAMPLE_CONTEXT"; //$NON-NLS-1$
    private static final String SAMPLE_SERVICE_NOT_FOUND = NS + "SAMPLE_SERVICE_NOT_FOUND"; //$NON-NLS-1$

    public CreateSampleTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(SAMPLE_CONTEXT);
    }

    public void setSampleContext(JSONObject context) {
        setAttribute(SAMPLE_CONTEXT, context);
    }

    public JSONObject getSampleContext() {
        return (JSONObject) getAttribute(SAMPLE_CONTEXT);
    }

    /**
     * Stores the flag autoboxed to Boolean under its own key, and sampleServiceNotFound reads it
     * with getBooleanAttribute.
     */
    public void setSampleServiceNotFound(boolean b) {
        setAttribute(SAMPLE_SERVICE_NOT_FOUND, b);
    }

    public boolean sampleServiceNotFound() {
        return getBooleanAttribute(SAMPLE_SERVICE_NOT_FOUND);
    }


}
