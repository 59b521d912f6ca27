/*
 * Supplies the input object for a composite task, built from the execution context, and supplies
 * no output object: getTaskOutput returns null.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.io.FullCreateProjectLinkTaskInput;

import org.apache.http.client.HttpClient;

public class FullCreateProjectLinkTask extends AbstractCompositeTask {

    /**
     * NS prefixes each key so that the three source keys below carry this class's qualified name.
     * For example, SOURCE_SERVICES becomes NS followed by SOURCE_SERVICES.
     */
    private static final String NS = "com.ibm.team.sandbox.tasks.FullCreateProjectLinkTask."; //$NON-NLS-1$

    private static final String SOURCE_SERVICES = NS + "SOURCE_SERVICES"; //$NON-NLS-1$
    private static final String SOURCE_DETAILS = NS + "SOURCE_DETAILS"; //$NON-NLS-1$
    private static final String SOURCE_CONSUMER_REGISTRY = NS + "SOURCE_CONSUMER_REGISTRY"; //$NON-NLS-1$

    public FullCreateProjectLinkTask(HttpClient httpClient) {
        super();
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new FullCreateProjectLinkTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return null;
    }

}
