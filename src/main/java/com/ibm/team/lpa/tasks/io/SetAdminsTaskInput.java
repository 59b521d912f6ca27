/*
 * Carries the inputs for adding admins: the URI of the admins collection, an HTTP context and the
 * set of admin URIs to add. Each setter stores its value under a key prefixed with this class's
 * canonical name. The getters read it back through the inherited URI and HTTP context helpers or
 * through getAttribute with a cast, and clear removes all three keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class SetAdminsTaskInput extends AbstractTaskIO {

    private static String NS = (new StringBuilder(String.valueOf(SetAdminsTaskInput.class.getCanonicalName()))).append(".").toString();
    private static String HTTP_CONTEXT; 
    private static String ADMINS_COLLECTION_URI;
    private static String ADDED_ADMINS; 
  
    /**
     * Assigns the static keys on each construction; before the first instance they are null.
     */
    public SetAdminsTaskInput(IExecutionContext context) {
        super(context);
        HTTP_CONTEXT = (new StringBuilder(String.valueOf(NS))).append( "HTTP_CONTEXT" ).toString();
        ADMINS_COLLECTION_URI = (new StringBuilder(String.valueOf(NS))).append( "ADMINS_COLLECTION_URI" ).toString();
        ADDED_ADMINS = (new StringBuilder(String.valueOf(NS))).append( "ADDED_ADMINS" ).toString();
    }

    @Override
    public void clear() {
        removeAttribute(ADDED_ADMINS);
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(ADMINS_COLLECTION_URI);
    }

    
    public void setAdminsCollectionUri(java.net.URI adminsCollectionUri)    {
		setAttribute(ADMINS_COLLECTION_URI, adminsCollectionUri );
	}
	
	public java.net.URI getAdminsCollectionUri()    {
		return getUriAttribute(ADMINS_COLLECTION_URI);
	}


 	
    public HttpContext getHttpContext()    {
        return (HttpContext)getHttpContextAttribute( HTTP_CONTEXT );
    }
    
    public void setHttpContext(HttpContext httpContext)    {
        setAttribute(HTTP_CONTEXT, httpContext);
    }
    
    /**
     * Stores the set under ADDED_ADMINS for getAddedAdmins to read back.
     */
    public void setAddedAdmins(Set<java.net.URI> admins)    {
    	setAttribute(ADDED_ADMINS, admins );
    }
    
    /**
     * The generic cast is unchecked: a Set holding other element types passes here, and the error
     * only appears as a ClassCastException when an element is used as a URI.
     */
    @SuppressWarnings("unchecked")
    public Set<java.net.URI> getAddedAdmins()    {
            return (Set<java.net.URI>)getAttribute(ADDED_ADMINS);
    }
}
