/*
 * Carries the inputs for running data warehouse jobs: the URI of the service that receives the run
 * request and the HTTP context to send it with. Each setter stores its value under a key prefixed
 * with this class's canonical name, and the getters read it back through the inherited URI and
 * HTTP context helpers. clear removes both keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class RunDataWarehouseJobsTaskInput extends AbstractTaskIO {

    /**
     * Prefix that keeps this class's HTTP_CONTEXT key distinct from the HTTP_CONTEXT keys that
     * other input classes build from their own names.
     */
    private static String NS = (new StringBuilder(String.valueOf(RunDataWarehouseJobsTaskInput.class.getCanonicalName()))).append(".").toString();
    private static String POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI; 
    private static String HTTP_CONTEXT; 
    
    /**
     * Rebuilds both static keys on each construction; they are null until the first instance is
     * made.
     */
    public RunDataWarehouseJobsTaskInput(IExecutionContext context) {
        super(context);
        POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI = (new StringBuilder(String.valueOf(NS))).append( "POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI" ).toString();
        HTTP_CONTEXT = (new StringBuilder(String.valueOf(NS))).append( "HTTP_CONTEXT" ).toString();

    }

    @Override
    public void clear() {
        removeAttribute(POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI   );
        removeAttribute(HTTP_CONTEXT   );
    }

    
    
	/**
	 * Stored under the same key that getPostRunDataWarehouseJobsUri reads, so the pair round-trips
	 * the URI.
	 */
	public void setPostRunDataWarehouseJobsUri(java.net.URI dataWarehouseServiceUri)    {
        setAttribute(POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI, dataWarehouseServiceUri );
    }
    
	public java.net.URI getPostRunDataWarehouseJobsUri()    {
        return getUriAttribute(POST_RUN_DATAWAREHOUSE_JOBS_SERVICE_URI);
    }

	public HttpContext getHttpContext()    {
        return (HttpContext)getHttpContextAttribute(HTTP_CONTEXT);
    }
    
    public void setHttpContext(HttpContext httpContext)    {
        setAttribute(HTTP_CONTEXT, httpContext);
    }
}
