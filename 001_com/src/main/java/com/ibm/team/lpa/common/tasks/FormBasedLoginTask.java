/*
 * Logs in through a form-based welcome page and then confirms the session. runTask GETs the input
 * URL with the admin HttpContext through the CommonHttpClient. Only when that returns 200 does it
 * send a second GET to the OAuth URL with the same host and context, and a 200 there is taken as
 * proof of authentication. A non-200 at either step throws a TaskException carrying that status
 * and the response text.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.clients.CommonHttpClient;
import com.ibm.team.lpa.common.tasks.io.FormBasedLoginTaskInput;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HttpContext;

/**
 * Task that logs in via the welcome page. 
 *
 */
public class FormBasedLoginTask extends AbstractTask implements ITask {

    /**
     * Client passed in by the caller; both GETs of a run go through it.
     */
    private CommonHttpClient fHttpClient;
    
    
    /**
     * Constructor
     */
    public FormBasedLoginTask(CommonHttpClient httpClient) {
        super();
        this.fHttpClient = httpClient;
    }
    
       
    /**
     * Task execution
     * @throws TaskException
     */
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        final FormBasedLoginTaskInput input = (FormBasedLoginTaskInput) getTaskInput(context);
        // The same context is passed to both requests, so any state the first response leaves in
        // it is present for the second.
        final HttpContext httpContext = input.getAdminHttpContext();
         
        final HttpHost host = new HttpHost(input.getHostname(), input.getPort()); 
        HttpRequestBase method = new HttpGet(input.getUrl());
        context.log(Constants.PERFORMING_FORM_BASED_LOGIN);
        HttpResponse response = fHttpClient.execute(host, method, httpContext);
        final int statusCode = response.getStatusLine().getStatusCode();
        if(statusCode == HttpStatus.SC_OK){
            context.log(Constants.SUCCESSFUL_GET_RESPONSE);
        
            context.log(Constants.CHECKING_IS_AUTHENTICATED);
            // This check runs only after the first GET returned 200, and it reuses the host built
            // from the input.
            method = new HttpGet(input.getOauthUrl());
            response = fHttpClient.execute(host, method, httpContext);
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                context.log(Constants.IS_AUTHENTICATED);
            }else{
                final String responseString = HttpResponseUtil.getResponseText(response);
                // The exception carries the status of this second response, not of the first.
                throw new TaskException(this, response.getStatusLine().getStatusCode(), responseString);
            }
        }else{
            final String responseString = HttpResponseUtil.getResponseText(response);
            throw new TaskException(this, statusCode, responseString);
        }
    }


    /**
     * Return the input object
     */
    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Every call builds a fresh FormBasedLoginTaskInput from the given context.
        return new FormBasedLoginTaskInput(context);
    }  
    
    
    
    /**
     * Returns null.
     */
    @Override
	public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // The task produces no output object.
        return null;
    }
}
