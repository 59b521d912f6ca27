/*
 * Carries the input for creating a sample: a JSON sample context, the URI to POST the sample to,
 * and the HttpContext for the request. Each value is kept through the inherited attribute helpers
 * under a key prefixed with this class's canonical name, and clear removes all three keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * 
 * Wrapper for task input
 */
public class CreateSampleTaskInput extends AbstractTaskIO {
	
	private static String NS = CreateSampleTaskInput.class.getCanonicalName()+".";
	private static String SAMPLE_CONTEXT = NS+"SAMPLE_CONTEXT";
	private static String POST_SAMPLE_SERVICE_URI = NS + "POST_SAMPLE_SERVICE_URI";

	private static String HTTP_CONTEXT = NS+"HTTP_CONTEXT";

	public CreateSampleTaskInput(IExecutionContext context) {
		super(context);
	}
	
	@Override
	public void clear() {
		removeAttribute(SAMPLE_CONTEXT);
		removeAttribute(POST_SAMPLE_SERVICE_URI);
		removeAttribute(HTTP_CONTEXT);

	}
	
	public void setPostSampleServiceUri(URI sampleServiceUri) {
		setAttribute(POST_SAMPLE_SERVICE_URI, sampleServiceUri);		
	}

	public URI getPostSampleServiceUri() {
		return getUriAttribute(POST_SAMPLE_SERVICE_URI);
	}

	/**
	 * The JSON object is stored as given and read back by getSampleContext with the untyped
	 * getAttribute and a cast to JSONObject.
	 */
	public void setSampleContext(JSONObject context) {
		setAttribute(SAMPLE_CONTEXT, context);		
	}

	public JSONObject getSampleContext() {
		return (JSONObject) getAttribute(SAMPLE_CONTEXT);
	}
	
	public HttpContext getHttpContext() {
		return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
	}
	
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

}
