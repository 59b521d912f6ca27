/*
 * Declares a task class that extends AbstractTask, implements ITask and takes an HttpClient, but
 * its only constructor and its three methods each finish by throwing java.lang.Error with a fixed
 * message. No HTTP traffic happens here. The constructor always throws, and every subclass
 * constructor has to call it, so any attempt to create the task ends with that Error reaching the
 * caller.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import org.apache.http.client.HttpClient;

public class RRCConfigureKeyAndSecretTask extends AbstractTask implements ITask {
    
    // Built against unresolved dependencies, so every entry point fails.
    public RRCConfigureKeyAndSecretTask(HttpClient httpClient) {
        // AbstractTask's no-argument constructor completes before the Error below is raised; the
        // httpClient parameter is not kept.
        super();
        // Error sits outside the Exception hierarchy, so handlers written for TaskException or
        // Exception let it pass through to the caller.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RRCConfigureKeyAndSecretTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tCannot reduce the visibility of the inherited method from AbstractTask\n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }
    
    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Ignores context, null or not, and throws Error instead of returning an AbstractTaskIO.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Behaves like getTaskInput: it does not read context and throws the same kind of Error.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    public void runTask(IExecutionContext context) throws TaskException {
        // Although TaskException is declared, this body raises Error, so catch blocks that expect
        // TaskException do not see this failure.
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RRCConfigureKeyAndSecretTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
    }
    
    /**
     * The //$NON-NLS-1$ markers here and on the next line keep Eclipse's externalization check
     * from reporting these literals.
     */
    private static final String KEY = "k"; //$NON-NLS-1$
    private static final String SECRET = "s"; //$NON-NLS-1$
    
    private HttpClient fHttpClient;

}
