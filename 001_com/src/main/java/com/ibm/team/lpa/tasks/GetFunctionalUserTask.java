/*
 * A task that extends AbstractTask and also lists ITask in its implements clause, keeping an
 * HttpClient and a ClientExecutionContext as fields. runTask is public here, which Java allows
 * because an override may widen the inherited access. A private getFunctionalUser helper takes a
 * service address string, an admin HttpContext and the execution context, and may throw
 * TaskException. getTaskInput and getTaskOutput complete the inherited hooks.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.client.HttpClient;

import unnamed.HttpContext;

/**
 * A client task that gets the functional user.
 */
public class GetFunctionalUserTask extends AbstractTask implements ITask {

    /**
     * Mutable client field, one of the two pieces of instance state the task holds.
     */
    private HttpClient fHttpClient;
    /**
     * Holds the concrete ClientExecutionContext given at construction, separate from the
     * IExecutionContext that runTask receives on each call.
     */
    private ClientExecutionContext fContext;

    /**
     * Takes a context at construction as well as the client, unlike the single-argument
     * constructors of most other tasks in this package.
     */
    public GetFunctionalUserTask(HttpClient aHttpClient, ClientExecutionContext context) {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.HttpVersion cannot be resolved\n\tThe import org.apache.http.message cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContext() from the type GetFunctionalUserTaskInput refers to the missing type HttpContext\n\tRootServicesUtil cannot be resolved to a type\n\tRootServicesUtil cannot be resolved\n\tIStatus cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tBasicHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpVersion cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tNLS cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpStatus cannot be resolved\n\tNLS cannot be resolved\n");
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContext() from the type GetFunctionalUserTaskInput refers to the missing type HttpContext\n\tRootServicesUtil cannot be resolved to a type\n\tRootServicesUtil cannot be resolved\n\tIStatus cannot be resolved to a type\n");
	}


    /**
     * Gets the functional user from the given current user service.
     */
	private void getFunctionalUser(String currentUserService, HttpContext adminContext,
			IExecutionContext context) throws TaskException {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tBasicHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpVersion cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tNLS cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpStatus cannot be resolved\n\tNLS cannot be resolved\n");
	}

    /** {@inheritDoc} */
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
    /** {@inheritDoc} */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
