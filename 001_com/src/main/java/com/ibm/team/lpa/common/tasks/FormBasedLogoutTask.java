/*
 * Logs out through the form-based auth realm's logout endpoint and then checks that the old
 * context no longer grants access. runTask POSTs to the logout path with the admin HttpContext and
 * accepts 200, 301 or 302. It then GETs the base URL with the same context. A 200 there means the
 * session still works and throws a TaskException; any other status is taken as success, after
 * which the response stream is closed and the GET aborted.
 */
package com.ibm.team.lpa.common.tasks;

import java.io.IOException;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.clients.CommonHttpClient;
import com.ibm.team.lpa.common.tasks.io.FormBasedLogoutTaskInput;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HttpContext;

/**
 * Task that logs out via the welcome page
 *
 */
public class FormBasedLogoutTask extends AbstractTask implements ITask {
    
    /**
     * Client passed in by the caller; both requests of a run go through it.
     */
    private CommonHttpClient fHttpClient;



    /**
     * Constructor
     */
    public FormBasedLogoutTask(CommonHttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }


    /**
     * Task execution
     * @throws TaskException
     */
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        final FormBasedLogoutTaskInput input = (FormBasedLogoutTaskInput) getTaskInput(context);
        final HttpContext httpContext = input.getAdminHttpContext();
        // The host, port and URL come from the task's own getters; the input supplies only the
        // HttpContext.
        final HttpHost host = new HttpHost(this.getHostname(), this.getPort());
        // The logout path is appended with no leading slash, so the task URL is expected to end
        // with one.
        final StringBuilder location = new StringBuilder(this.getUrl()).append("auth/authrealm/com.ibm.team.repository.web.auth.FormBasedAuthRealm/logout");
        HttpRequestBase method = new HttpPost(location.toString());
        final HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest)method;
        
        method.addHeader(Constants.ACCEPT_HEADER_NAME, Constants.WILD_CARD_TYPE);
        method.addHeader(Constants.CONTENT_TYPE_HEADER_NAME, Constants.JSON_CONTENT_TYPE);
        context.log("logging out of: " + location.toString());
        // The Expect header is set through the entity-enclosing view of the POST, which carries no
        // entity.
        request.setHeader("Expect", "100-continue");
        HttpResponse response = fHttpClient.execute(host, method, httpContext);
        int statusCode = response.getStatusLine().getStatusCode();
        // 301 and 302 count as a successful logout along with 200; any other status throws with
        // the response text.
        if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY){
            context.log(Constants.SUCCESS);
            
            // the previous context must no longer grant access
            method = new HttpGet(this.getUrl());
            // This call passes no HttpHost, so the client takes the target from the absolute
            // request URL rather than from the host built above.
            response = fHttpClient.execute(method, httpContext);
            statusCode = response.getStatusLine().getStatusCode();
            // A 401 or any other non-200 status goes to the else branch, which treats the old
            // context as rejected.
            if(statusCode == HttpStatus.SC_OK){
                throw new TaskException(this, statusCode, "Did not receive 401 after logging out. We are still able to access via previous context which means the logout either failed, or is async, or the underlying client is using " +
                		"the credentials instance from closer to the root auth object and sharing with the /logout object");
            }else{
                try {
                    // The content stream of the rejected response is closed before the request is
                    // aborted; an I/O error while closing becomes a TaskException with code -1.
                    response.getEntity().getContent().close();
                } catch (final IOException e) {
                    throw new TaskException(this, -1, e);
                }
                method.abort();
            }
        }else{
            final String responseString = HttpResponseUtil.getResponseText(response);
            throw new TaskException(this, statusCode, responseString);
        }
    }
   
   
    /**
     * Return the FormBasedLogoutTaskInput object
     * @param context 
     */
    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Every call builds a fresh FormBasedLogoutTaskInput from the given context.
        return new FormBasedLogoutTaskInput(context);
    }  
    
    
    /**
     * returns null.
     * @param context 
     * @return null
     */
    @Override
	public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // The task produces no output object.
        return null;
    }
    
}
