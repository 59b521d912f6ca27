/*
 * A task on AbstractTask with a single HttpClient field and a constructor that takes only that
 * client. It overrides runTask, getTaskInput and getTaskOutput, and keeps all three protected as
 * they are inherited.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.client.HttpClient;

/**
 * A client task that deletes a member.
 */
public class DeleteMemberTask extends AbstractTask  {
	
	/**
	 * Mutable client field and the task's only instance state; runTask receives only the execution
	 * context, so the client has to be reached through this field.
	 */
	private HttpClient fHttpClient;
	
	/**
	 * The only constructor, so each instance is created with an HttpClient argument.
	 */
	public DeleteMemberTask(HttpClient aHttpClient) {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type DeleteMemberTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
	}
   
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type DeleteMemberTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
	}
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Matches the input hook above in access and return type.
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
