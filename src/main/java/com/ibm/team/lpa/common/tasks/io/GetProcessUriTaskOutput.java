/*
 * Holds the resolved process URI as a String attribute, not as a java.net.URI as in
 * GetCatalogUriTaskOutput and GetPredefinedTemplatesUriTaskOutput. The key is prefixed with this
 * class's canonical name.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

/**
 * Output for {@link com.ibm.team.lpa.common.tasks.GetProcessUriTask}
 *
 */
public class GetProcessUriTaskOutput extends AbstractTaskIO {

    private static final String NS = GetProcessUriTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String PROCESS_URI = NS + "PROCESS_URI"; //$NON-NLS-1$

    public GetProcessUriTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(PROCESS_URI);
    }

    public String getProcessUri() {
        return getStringAttribute(PROCESS_URI);
    }

    public void setProcessUri(String processUri) {
        // A null value removes the key instead of being stored. After setProcessUri(null) the key
        // is absent, just as it is after clear.
        if (processUri == null) {
            removeAttribute(PROCESS_URI);
        } else {
            setAttribute(PROCESS_URI, processUri);
        }
    }

}
