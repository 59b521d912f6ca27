/*
 * Supplies the inputs for looking up a user: the user id to search for, the URI of the get-user
 * service and the HTTP context for the request. Each value sits under a key formed from this
 * class's canonical name, is written by its setter and read by the paired getter, and clear
 * removes all three.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * This class define input values for get user incoming data
 */
public class SearchUserTaskInput extends AbstractTaskIO {
    private static final String NS = SearchUserTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$

    private static final String USER_ID = NS + "USER_ID"; //$NON-NLS-1$
    private static final String GET_USER_URI = NS + "GET_USER_URI"; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$

    public SearchUserTaskInput(final IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(USER_ID);
        removeAttribute(GET_USER_URI);
        removeAttribute(HTTP_CONTEXT);
    }
    
    public void setUserId(final String userId) {
        setAttribute(USER_ID, userId);
    }
    
    public String getUserId() {
        return getStringAttribute(USER_ID);
    }
    
    public void setGetUserUri(final URI getUserUri) {
        setAttribute(GET_USER_URI, getUserUri);
    }
    
    /**
     * Returns the value stored by setGetUserUri, typed as java.net.URI by the inherited
     * getUriAttribute.
     */
    public URI getGetUserUri() {
        return getUriAttribute(GET_USER_URI);
    }
    
    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public void setHttpContext(final HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }
    
}
