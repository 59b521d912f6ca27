/*
 * Triggers the data warehouse jobs with an empty POST through the shared POST task flow. It does
 * not read a reply. A failure caused by a socket timeout is downgraded to a logged warning. Every
 * other failure still propagates.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.lpa.app.tasks.io.RunDataWarehouseJobsTaskInput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.AbstractPOSTTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

/**
 * Run the data warehouse ETL jobs.
 *
 */
public class RunDataWarehouseJobsTask extends AbstractPOSTTask {

    public RunDataWarehouseJobsTask(IHttpClient httpClient) {
        super(httpClient);
    }

    @Override
    protected URI getUri(IExecutionContext context) throws TaskException {

        RunDataWarehouseJobsTaskInput input = new RunDataWarehouseJobsTaskInput(context);
        // The target URI comes entirely from the task input.
        return input.getPostRunDataWarehouseJobsUri();
    }

    @Override
    protected Map<String, String> getPostBodyParams(IExecutionContext context) throws TaskException {

        // Sends a POST with no body parameters.
        return Collections.emptyMap();
    }

    @Override
    protected boolean hasResponse(IExecutionContext context) {

        // False means the base flow does not parse a response body.
        return false;
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {

        return new RunDataWarehouseJobsTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {

        return null;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {

        try {
            // The jobs may run longer than the client's socket timeout, so a timeout alone does
            // not fail the task.
            super.runTask(context);
        } catch (TaskException e) {
            /*
             * A socket timeout only produces a warning; any other failure is rethrown.
             */
            if (e.getCause() instanceof SocketTimeoutException) {
                LoggingConcerns.TEMPLATES.warn(e);
            } else {
                throw e;
            }
        }
    }

}
