/*
 * Declares a task class that extends AbstractTask, implements ITask and takes an HttpClient, but
 * its only constructor and each of its three methods end by throwing java.lang.Error with a fixed
 * message. No HTTP request is built or sent anywhere in this class. The constructor always throws,
 * and any subclass constructor must chain to it, so creating this task, directly or through a
 * subclass, always hands that Error to the caller.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import org.apache.http.client.HttpClient;

public class RRCConfigureJfsUrlTask extends AbstractTask implements ITask {
    
    // Built against unresolved dependencies, so every entry point fails.
    public RRCConfigureJfsUrlTask(HttpClient httpClient){
        // The super() call runs first, as Java requires, so AbstractTask's no-argument constructor
        // finishes before the throw below; the httpClient argument is never stored.
        super();
        // Error does not extend Exception, so a caller that catches only TaskException or
        // Exception will not stop it. It keeps unwinding until something catches Error or
        // Throwable.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RRCConfigureJfsUrlTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tCannot reduce the visibility of the inherited method from AbstractTask\n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }
    
    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Never returns an AbstractTaskIO. The context argument is not read, so the result is the
        // same Error whether context is null or not.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Mirrors getTaskInput: it ignores the context and throws Error instead of returning
        // output.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    public void runTask(IExecutionContext context) throws TaskException {
        // The method declares TaskException, but this body throws Error, which a catch clause for
        // TaskException does not intercept.
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RRCConfigureJfsUrlTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
    }
    
    /**
     * The //$NON-NLS-1$ markers on this line and the next tell Eclipse's string-externalization
     * check not to flag these literals for translation.
     */
    private static final String JFS_URL = "jfsUrl"; //$NON-NLS-1$
    private static final String HOST_NAME = "hostName"; //$NON-NLS-1$

    private HttpClient fHttpClient;

}
