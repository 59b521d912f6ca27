/*
 * Defines an automation task that implements ITask on top of AbstractTask and holds an HttpClient
 * given at construction. Its three overridden methods each take an IExecutionContext. getTaskInput
 * and getTaskOutput return AbstractTaskIO views for that context. runTask is the task's entry
 * point and declares TaskException as its checked failure. Four string constants carry literal
 * keys for the data the task works with.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import org.apache.http.client.HttpClient;

public class UpdateConfigTask extends AbstractTask implements ITask {
	/**
	 * These keys are bare literals such as "name" and "value", with no class-name prefix.
	 * CommonTaskInput's keys do carry such a prefix, so these must be matched exactly as written.
	 */
	private static final String NAME = "name";
	private static final String SERVICE_IMPLEMENTATION_NAME = "serviceImplementationName";
	private static final String UPDATES = "updates";
	private static final String VALUE = "value";
	
	/**
	 * The HttpClient passed to the constructor; it is the task's only instance field.
	 */
	private HttpClient fHttpClient;

	public UpdateConfigTask(HttpClient httpClient) {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type UpdateConfigTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tCannot reduce the visibility of the inherited method from AbstractTask\n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
	}
	
	@Override
	public AbstractTaskIO getTaskInput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
	}

	@Override
	public AbstractTaskIO getTaskOutput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractTask\n");
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getAdminHttpContext() from the type UpdateConfigTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tThe method createEntity(Map<String,String>, String) from the type AbstractTask refers to the missing type HttpEntity\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
	}

}
