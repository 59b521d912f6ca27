/*
 * A GET-style task on AbstractGETTask. Its constructor hands the HttpClient to the base class. It
 * overrides hooks for the request URI, the HTTP context and the task input and output. Its
 * handleResponse hook receives the response already as a JSONObject together with the execution
 * context. Two string keys name an OAuth consumer key and a root services URL.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractGETTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.client.HttpClient;

import unnamed.HttpContext;

/**
 * 
 * A client task that gets the consumer key for the server.
 */
public class GetConsumerKeyTask extends AbstractGETTask {

	/**
	 * Camel-case key string; the trailing marker excludes it from translation checks.
	 */
	private static final String OAUTH_CONSUMER_KEY = "oAuthConsumerKey"; //$NON-NLS-1$
	/**
	 * Same literal, rootServicesURL, as the constant of this name in GetFriendsTask.
	 */
	private static final String ROOT_SERVICES_URL = "rootServicesURL"; //$NON-NLS-1$
	
	/**
	 * Constructor.
	 * 
	 * @param aHttpClient the http client
	 */
	public GetConsumerKeyTask(HttpClient aHttpClient) {
		// The client is passed to the AbstractGETTask constructor first, because Java requires the
		// super call to be the first statement of a constructor.
		super(aHttpClient);
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tHTTP cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContext() from the type GetConsumerKeyTaskInput refers to the missing type HttpContext\n");
	}

	/** {@inheritDoc} */
	@Override
	protected URI getUri(IExecutionContext context) throws TaskException {
		throw new Error("Unresolved compilation problem: \n\tHTTP cannot be resolved\n");
	}

	/** {@inheritDoc} */
	@Override
	protected void handleResponse(JSONObject responseAsJson, IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}

    /** {@inheritDoc} */
	@Override
	protected HttpContext getHttpContext(IExecutionContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContext() from the type GetConsumerKeyTaskInput refers to the missing type HttpContext\n");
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
