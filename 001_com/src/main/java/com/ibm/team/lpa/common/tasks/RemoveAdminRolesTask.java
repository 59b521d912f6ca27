/*
 * Declares a task class that extends AbstractTask, implements ITask and takes an HttpClient, but
 * its only constructor and its three methods end by throwing java.lang.Error with a fixed message,
 * and no HTTP request is made. Because every subclass must call that constructor, creating this
 * task in any form ends with the Error reaching the caller. This class declares no string
 * constants.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import org.apache.http.client.HttpClient;

public class RemoveAdminRolesTask extends AbstractTask implements ITask {
    
    // Built against unresolved dependencies, so every entry point fails.
    public RemoveAdminRolesTask(HttpClient httpClient){
        // AbstractTask's no-argument constructor has already completed when the next line throws;
        // the httpClient argument is dropped.
        super();
        // Thrown unconditionally. As an Error rather than an Exception, it passes through catch
        // blocks for TaskException or Exception.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RemoveAdminRolesTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tCannot reduce the visibility of the inherited method from AbstractTask\n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Ignores the context, so null and non-null values both produce the same Error instead of
        // an AbstractTaskIO.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Matches getTaskInput: it throws Error and returns no output.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    public void runTask(IExecutionContext context) throws TaskException {
        // TaskException is declared, but an Error is thrown instead, so callers that handle only
        // TaskException are bypassed.
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RemoveAdminRolesTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
    }

    private HttpClient fHttpClient;
}
