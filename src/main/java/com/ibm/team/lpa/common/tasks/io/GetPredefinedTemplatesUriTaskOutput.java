/*
 * Holds the single URI result of the predefined templates lookup as an attribute whose key is this
 * class's canonical name followed by ".PREDEFINED_TEMPLATES_URI". The setter stores it, the getter
 * reads it and clear removes it.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

/**
 * Output for {@link com.ibm.team.lpa.common.tasks.GetPredefinedTemplatesUriTask}
 *
 */
public class GetPredefinedTemplatesUriTaskOutput extends AbstractTaskIO {

    private static final String NS = GetPredefinedTemplatesUriTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String PREDEFINED_TEMPLATES_URI = NS + "PREDEFINED_TEMPLATES_URI"; //$NON-NLS-1$

    public GetPredefinedTemplatesUriTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(PREDEFINED_TEMPLATES_URI);
    }

    public URI getPredefinedTemplatesUri() {
        return getUriAttribute(PREDEFINED_TEMPLATES_URI);
    }

    /**
     * Unlike GetProcessUriTaskOutput.setProcessUri, this setter passes a null argument straight to
     * setAttribute instead of turning it into a removal.
     */
    public void setPredefinedTemplatesUri(URI predefinedTemplatesUri) {
        setAttribute(PREDEFINED_TEMPLATES_URI, predefinedTemplatesUri);
    }

}
