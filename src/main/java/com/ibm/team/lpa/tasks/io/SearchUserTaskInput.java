/*
 * Carries the inputs of a user search: the user id to look for, the URI used to fetch the user and
 * the HTTP context for the request. Each setter stores its value under a key prefixed with this
 * class's canonical name. The getters read it back with a cast or through the inherited URI and
 * HTTP context helpers, and clear removes all three keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class SearchUserTaskInput extends AbstractTaskIO {

    private static String NS = (new StringBuilder(String.valueOf(SearchUserTaskInput.class.getCanonicalName()))).append(".").toString();
    private static String USER_ID;
    private static String GET_USER_URI;
    private static String HTTP_CONTEXT;

    /**
     * Assigns the three static keys; they hold null until an instance exists, and every
     * construction writes the same values.
     */
    public SearchUserTaskInput(IExecutionContext context) {
        super(context);
        USER_ID = (new StringBuilder(String.valueOf(NS))).append( "USER_ID" ).toString();
        GET_USER_URI = (new StringBuilder(String.valueOf(NS))).append( "GET_USER_URI" ).toString();
        HTTP_CONTEXT = (new StringBuilder(String.valueOf(NS))).append( "HTTP_CONTEXT" ).toString();
    }

    @Override
    public void clear() {
        removeAttribute(USER_ID);
        removeAttribute(GET_USER_URI);
        removeAttribute(HTTP_CONTEXT);
    }

    public void setUserId(String userId)    {
    	setAttribute(USER_ID, userId );
    }
    
    /**
     * The cast throws ClassCastException if the stored value is not a String.
     */
    public String getUserId()    {
        return (String)getAttribute( USER_ID );
    }

    public void setGetUserUri(java.net.URI getUserUri)    {
    	setAttribute(GET_USER_URI, getUserUri );
    }
    
    /**
     * Read through getUriAttribute under the GET_USER_URI key that setGetUserUri writes.
     */
    public java.net.URI getGetUserUri()    {
        return getUriAttribute(GET_USER_URI);
    }

    public HttpContext getHttpContext()    {
        return (HttpContext)getHttpContextAttribute(HTTP_CONTEXT);
    }
    
    public void setHttpContext(HttpContext httpContext)    {
        setAttribute(HTTP_CONTEXT, httpContext);
    }
}
