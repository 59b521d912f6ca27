/*
 * Carries the input for creating a dashboard: the dashboard resource string, the owning
 * application's consumer key, the URI to POST the dashboard to, and the HttpContext to send it
 * with. Values are kept through the inherited attribute helpers under keys prefixed with this
 * class's canonical name. Each setter has a matching getter on the same key, and clear removes all
 * four keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * 
 * Wrapper for task input
 */
public class CreateDashboardTaskInput extends AbstractTaskIO {
	
	private static String NS = CreateDashboardTaskInput.class.getCanonicalName()+".";
	/**
	 * The constant's name differs from its key string: setDasboardResource stores under the key
	 * ending in DASHBOARD_DEFINITION_URL, and getDashboardResource reads that same key.
	 */
	private static String DASHBOARD_RESOURCE = NS+"DASHBOARD_DEFINITION_URL";
	private static String OWNING_APPLICATION_CONSUMER_KEY = NS+"OWNING_APPLICATION_CONSUMER_KEY";
	private static String POST_DASHBOARD_SERVICE_URI = NS + "POST_DASHBOARD_SERVICE_URI";
	private static String HTTP_CONTEXT = NS+"HTTP_CONTEXT";

	public CreateDashboardTaskInput(IExecutionContext context) {
		super(context);
	}
	
	@Override
	public void clear() {
		removeAttribute(DASHBOARD_RESOURCE);
		removeAttribute(OWNING_APPLICATION_CONSUMER_KEY);
		removeAttribute(POST_DASHBOARD_SERVICE_URI);
		removeAttribute(HTTP_CONTEXT);
	}
	
	/**
	 * Stored as a URI and read back through getUriAttribute.
	 */
	public void setPostDashboardServiceUri(URI dashboardServiceUri) {
		setAttribute(POST_DASHBOARD_SERVICE_URI, dashboardServiceUri);		
	}

	public URI getPostDashboardServiceUri() {
		return getUriAttribute(POST_DASHBOARD_SERVICE_URI);
	}

	public void setDasboardResource(String resource) {
		setAttribute(DASHBOARD_RESOURCE, resource);		
	}

	public String getDashboardResource() {
		return getStringAttribute(DASHBOARD_RESOURCE);
	}
	
	public void setOwningApplicationConsumerKey(String key) {
		setAttribute(OWNING_APPLICATION_CONSUMER_KEY, key);		
	}
	
	public String getOwningApplicationConsumerKey() {
		return getStringAttribute(OWNING_APPLICATION_CONSUMER_KEY);
	}
	
	public HttpContext getHttpContext() {
		return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
	}
	
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}
}
