/*
 * Declares a task class that extends AbstractTask, implements ITask and takes an HttpClient, but
 * its single constructor and every method throw java.lang.Error with a fixed message, so no
 * request is ever issued. A subclass constructor must chain to this one, so no instance can be
 * created by direct construction or by subclassing. Unlike the constants in the neighbouring task
 * classes, the three string constants here carry no //$NON-NLS-1$ markers.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import org.apache.http.client.HttpClient;

public class RegisterConsumerTask extends AbstractTask implements ITask {
    
    // Built against unresolved dependencies, so every entry point fails.
    public RegisterConsumerTask(HttpClient httpClient) {
        // The superclass's no-argument constructor runs to completion before the Error on the next
        // line; httpClient is never assigned to a field.
        super();
        // Error does not extend Exception, so this escapes handlers written for Exception or
        // TaskException and needs a catch of Error or Throwable.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RegisterConsumerTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHTTP cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tCannot reduce the visibility of the inherited method from AbstractTask\n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Does not look at context and throws Error rather than returning an AbstractTaskIO.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Throws Error the same way getTaskInput does, for any context value.
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
    }

    public void runTask(IExecutionContext context) throws TaskException {
        // The declared TaskException is never raised here. The Error thrown instead is not caught
        // by TaskException handlers.
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type RegisterConsumerTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHTTP cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
    }
    
    /**
     * These literals lack //$NON-NLS-1$ markers, so Eclipse's externalization check, if it is
     * enabled, may flag them.
     */
    private static final String NAME = "name";
    private static final String PRE_AUTHORIZED_USER_ID = "preAuthorizedUserId"; 
    private static final String CONSUMER_SECRET = "consumerSecret"; 
    
    private HttpClient fHttpClient;
}
