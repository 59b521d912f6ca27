/*
 * Bundles what a run-data-warehouse-jobs task needs: the URI of the service to post to and the
 * HTTP context to send the request with. Both are stored as attributes under keys prefixed with
 * this class's canonical name, and clear removes both.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Encapsulates Task input for Rundatawarehousejobs Tasks
 */
public class RunDataWarehouseJobsTaskInput extends AbstractTaskIO {

    private static final String NS = RunDataWarehouseJobsTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI = NS + "POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI"; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$

    public RunDataWarehouseJobsTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI);
        removeAttribute(HTTP_CONTEXT);
    }

    public void setPostRunDataWarehouseJobsUri(URI dataWarehouseServiceUri) {
        setAttribute(POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI, dataWarehouseServiceUri);
    }

    /**
     * Reads through getUriAttribute, so the value comes back typed as java.net.URI, matching what
     * setPostRunDataWarehouseJobsUri stores.
     */
    public URI getPostRunDataWarehouseJobsUri() {
        return getUriAttribute(POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI);
    }
    
    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

}
