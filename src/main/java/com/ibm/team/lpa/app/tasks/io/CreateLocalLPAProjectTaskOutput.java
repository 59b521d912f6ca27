/*
 * Holds the single result of the local project creation task, the created project's URL as a
 * String, under a key namespaced by this class's canonical name; clear removes it.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateLocalLPAProjectTaskOutput extends AbstractTaskIO {
    private static final String NS = CreateLocalLPAProjectTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String PROJECT_URL = NS + "PROJECT_URL"; //$NON-NLS-1$

    public CreateLocalLPAProjectTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(PROJECT_URL);
    }

    public String getProjectUrl() {
        return getStringAttribute(PROJECT_URL);
    }

    /**
     * The value is kept as a plain String, with no URL parsing, and getProjectUrl returns it
     * unchanged.
     */
    public void setProjectUrl(String value) {
        setAttribute(PROJECT_URL, value);
    }

}
