/*
 * Supplies the request pieces for a POST that starts data warehouse jobs. The URI is built from a
 * fixed scheme, host and service path plus a port read from the execution context. The body holds
 * a single flag, and the HttpContext comes from the task input. hasResponse returns false and
 * runTask is empty, so this class adds no work beyond the AbstractPOSTTask hooks it overrides.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractPOSTTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class RunDataWarehouseJobsTask extends AbstractPOSTTask {

    public RunDataWarehouseJobsTask(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    protected URI getUri(IExecutionContext parentContext)
        throws TaskException {

        // Initialize certain constants
        int port = ClientTaskUtil.getPort(parentContext);
        // Host, scheme and path are constants; only the port varies between runs.
        String hostname = LPAResourcesMessages.DATA_WAREHOUSE_DEFAULT_HOST_NAME;
        String scheme = LPAResourcesMessages.DATA_WAREHOUSE_DEFAULT_SCHEME;
        String dataWarehouseServiceSegment = LPAResourcesMessages.DATA_WAREHOUSE_DEFAULT_SERVICE_SEGMENT;

        // attempt construction of a URI.
        URI uri = null;
        try {
            // The seven-argument URI constructor quotes illegal characters. It throws
            // URISyntaxException when a scheme is given and the path does not start with '/', or
            // when the host cannot be parsed as a server authority. A port of -1 leaves the port
            // undefined.
            uri = new URI(scheme, null, hostname, port, dataWarehouseServiceSegment, null, null);
        } catch (URISyntaxException e) {
            throw new TaskException(e.getMessage(), e);
        }
        return uri;
    }

    @Override
    protected Map<String, String> getPostBodyParams(IExecutionContext parentContext)
        throws TaskException {

        Map<String, String> postBodyParams = new HashMap<String, String>();
        // This is the only body parameter, and its value is the literal string "true".
        postBodyParams.put(RunDataWarehouseJobsTaskConstants.DW_SINGLE_JOB_EXECUTION, "true"); //$NON-NLS-1$
        return postBodyParams;
    }

    @Override
    protected HttpContext getHttpContext(IExecutionContext parentContext) {
        // The input must be a RunDataWarehouseJobsTaskInput; any other type fails this cast.
        RunDataWarehouseJobsTaskInput restApiParams = (RunDataWarehouseJobsTaskInput) parentContext.getTaskInput(getId());
        return restApiParams.getHttpContext();
    }

    @Override
    protected boolean hasResponse(IExecutionContext parentContext) {
        return false;
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext parentContext) {
        return parentContext.getTaskInput(getId(), RunDataWarehouseJobsTaskInput.class);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext parentContext) {
        return parentContext.getTaskOutput(getId(), RunDataWarehouseJobsTaskOutput.class);
    }

    @Override
    public void runTask(IExecutionContext parentContext) throws TaskException {
      //Empty implementation
    }
}
