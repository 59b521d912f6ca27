/*
 * Combines one request's HTTP request, response and context with the current user, a property map
 * and session metrics, on top of the service lookup it inherits.
 */
package com.ibm.team.vvc.server.common.services;

import com.ibm.team.vvc.server.common.services.internal.RequestContextFactory;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public interface RequestContext extends ServiceProvider {

    /**
     * A shared instance taken from the factory once, when the interface is initialized.
     */
    public static final RequestContext SYSTEM_CONTEXT = RequestContextFactory.getSystemContext();

    public HttpRequest getRequest();

    public HttpResponse getResponse();

    public HttpContext getHttpContext();

    public JfsUser getCurrentUser();

    public Map<String, Object> getProperties();

    public SessionMetricsInfo getSessionMetricsInfo();

}
