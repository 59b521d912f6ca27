/*
 * Carries the inputs of a project data lookup as named attributes: a project resources URI, a
 * project name, a reference id and an admin HTTP context. Each setter stores its value through the
 * inherited setAttribute under a key built from this class's name. The matching getter reads it
 * back through a typed helper or a cast, so a caller fills the object before the task reads it.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class GetProjectDataTaskInput extends AbstractTaskIO {

    /**
     * Prefix for every key: the canonical class name plus a dot, so PROJECT_NAME becomes that name
     * followed by ".PROJECT_NAME" and cannot match a PROJECT_NAME key built by another class.
     */
    private static String NS = (new StringBuilder(String.valueOf(GetProjectDataTaskInput.class.getCanonicalName()))).append(".").toString();
    private static String REF_ID; 
    private static String PROJECT_RESOURCES_URI;
    private static String PROJECT_NAME ;  
    private static String ADMIN_CONTEXT ; 
    
    /**
     * The keys are static but assigned here, so they are only set once an instance has been
     * constructed; later constructions write the same strings again.
     */
    public GetProjectDataTaskInput(IExecutionContext context) {
        super(context);
        REF_ID = (new StringBuilder(String.valueOf(NS))).append( "REF_ID" ).toString();
        PROJECT_RESOURCES_URI = (new StringBuilder(String.valueOf(NS))).append( "PROJECT_RESOURCES_URI" ).toString();
        PROJECT_NAME = (new StringBuilder(String.valueOf(NS))).append( "PROJECT_NAME" ).toString();
        ADMIN_CONTEXT = (new StringBuilder(String.valueOf(NS))).append( "ADMIN_CONTEXT" ).toString();
    }

    @Override
    public void clear() {
        removeAttribute(PROJECT_RESOURCES_URI);
        removeAttribute(REF_ID);
        removeAttribute(PROJECT_NAME);
    }

    
    
	public void setProjectResourcesUri(java.net.URI projectResourcesUri)    {
        	setAttribute(PROJECT_RESOURCES_URI, projectResourcesUri );
    }
    
    public java.net.URI getProjectResourcesUri()    {
    	return getUriAttribute(PROJECT_RESOURCES_URI);
    }
    
    public void setProjectName(String projectName)    {
    	setAttribute(PROJECT_NAME, projectName );
    }
    
    public String getProjectName()    {
    	// The cast throws ClassCastException if something other than a String was stored under
    	// this key.
    	return (String) getAttribute(PROJECT_NAME);
    }

    public HttpContext getAdminHttpContext()    {
        return (HttpContext)getHttpContextAttribute( ADMIN_CONTEXT );
    }
    
    /**
     * Pairs with getAdminHttpContext: both use the ADMIN_CONTEXT key, despite the different method
     * names.
     */
    public void setHttpContext(HttpContext adminHttpContext)    {
        setAttribute(ADMIN_CONTEXT, adminHttpContext);
    }

	public String getRefId() {
		return (String) getAttribute(REF_ID);
	}

	public void setRefId(String refId) {
        setAttribute(REF_ID, refId);
	}
}
