/*
 * Declares a task class that extends AbstractTask, implements ITask and takes an HttpClient, yet
 * its sole constructor and each of its methods terminate by throwing java.lang.Error with a fixed
 * message. No request is sent. Any subclass must chain to that constructor, so neither this class
 * nor a subclass can be created without the Error propagating. The three string constants are
 * fixed literals marked so that Eclipse's externalization check ignores them.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import org.apache.http.client.HttpClient;

public class RRCConfigureSetupTask extends AbstractTask implements ITask {
    
    // Built against unresolved dependencies, so every entry point fails.
    public RRCConfigureSetupTask(HttpClient httpClient) {
        // super() must be the first statement, so AbstractTask's no-argument constructor has
        // already run when the Error is thrown on the next line; httpClient is discarded.
        super();
        // This throw is unconditional. Error is not an Exception, so only a catch of Error or
        // Throwable stops it.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RRCConfigureSetupTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpStatus cannot be resolved\n\tHTTP cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tCannot reduce the visibility of the inherited method from AbstractTask\n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Throws Error for any context value, including null, instead of producing an
        // AbstractTaskIO.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Like getTaskInput, it throws Error and never returns task output.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    public void runTask(IExecutionContext context) throws TaskException {
        // Declares TaskException but raises Error, so code that only handles TaskException lets
        // this failure propagate.
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RRCConfigureSetupTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpStatus cannot be resolved\n\tHTTP cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
    }
    
    /**
     * The //$NON-NLS-1$ markers on this line and the two that follow keep Eclipse's
     * string-externalization check quiet for these literals.
     */
    private static final String SETUP = "setup"; //$NON-NLS-1$
    private static final String COMPLETE = "complete"; //$NON-NLS-1$
    private static final String TRUE = "true"; //$NON-NLS-1$
    
    private HttpClient fHttpClient;
}
