/*
 * Carries the inputs of a team data lookup: the team's URI and the HTTP context for the request.
 * The setters store each value under a key prefixed with this class's canonical name, and the
 * getters read it back through the inherited URI and HTTP context helpers.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class GetTeamDataTaskInput extends AbstractTaskIO {

    private static String NS = (new StringBuilder(String.valueOf(GetTeamDataTaskInput.class.getCanonicalName()))).append(".").toString();
    private static String TEAM_URI ; 
    private static String HTTP_CONTEXT;

    
    /**
     * Assigns the static keys on each construction; they hold null until the first instance
     * exists.
     */
    public GetTeamDataTaskInput(IExecutionContext context) {
        super(context);
        TEAM_URI = (new StringBuilder(String.valueOf(NS))).append( "TEAM_URI" ).toString();
        HTTP_CONTEXT = (new StringBuilder(String.valueOf(NS))).append( "HTTP_CONTEXT" ).toString();
    }

    @Override
    public void clear() {
        removeAttribute(TEAM_URI);
        removeAttribute(HTTP_CONTEXT);
    }

    
    
    /**
     * The cast throws ClassCastException if the helper returns an object that is not an
     * HttpContext.
     */
    public HttpContext getHttpContext()    {
        return (HttpContext)getHttpContextAttribute(HTTP_CONTEXT);
    }
    
    public java.net.URI getTeamUri()    {
    	return getUriAttribute(TEAM_URI);
    }
    
    public void setHttpContext(HttpContext httpContext)    {
        setAttribute(HTTP_CONTEXT, httpContext);
    }
    
    public void setTeamUri(java.net.URI teamUri)    {
        setAttribute(TEAM_URI, teamUri );
    }

}
