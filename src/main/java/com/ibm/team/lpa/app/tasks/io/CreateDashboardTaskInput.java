/*
 * Carries the inputs of a dashboard creation task: the dashboard resource text, the consumer key
 * of the owning application, the URI the dashboard is posted to, and the HTTP context for the
 * call. Each value sits under its own namespaced key, handled by the base class, which receives
 * the execution context. The setters must run before the task reads the getters, and clear drops
 * all four keys.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class CreateDashboardTaskInput extends AbstractTaskIO {
    /**
     * Prefix for every key below: the canonical class name plus a dot.
     */
    private static final String NS = CreateDashboardTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String DASHBOARD_RESOURCE = NS + "DASHBOARD_RESOURCE"; //$NON-NLS-1$
    private static final String OWNING_APPLICATION_CONSUMER_KEY = NS + "OWNING_APPLICATION_CONSUMER_KEY"; //$NON-NLS-1$
    private static final String POST_DASHBOARD_SERVICE_URI = NS + "POST_DASHBOARD_SERVICE_URI"; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$

    public CreateDashboardTaskInput(IExecutionContext context) {
        super(context);
    }

    /**
     * Drops all four attributes. The order of removal carries no meaning.
     */
    @Override
    public void clear() {
        removeAttribute(DASHBOARD_RESOURCE);
        removeAttribute(POST_DASHBOARD_SERVICE_URI);
        removeAttribute(OWNING_APPLICATION_CONSUMER_KEY);
        removeAttribute(HTTP_CONTEXT);
    }

    public void setPostDashboardServiceUri(URI dashboardServiceUri) {
        setAttribute(POST_DASHBOARD_SERVICE_URI, dashboardServiceUri);
    }

    public URI getPostDashboardServiceUri() {
        return getUriAttribute(POST_DASHBOARD_SERVICE_URI);
    }

    /**
     * Stores the resource as a String under DASHBOARD_RESOURCE, and getDashboardResource reads it
     * back through the same key.
     */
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
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }
}
