/*
 * Links a project in a source repository to a project in a target repository by POSTing a JSON
 * description to the project-link REST service of the source server. runTask takes the source
 * host, port, repository URL and admin context from the task input. It writes the source and
 * target project ids and names and the target repository address and name into a hand-built JSON
 * string, passing each value through escapeJson. The request goes through the injected client, and
 * only 200 counts as success. A failure to build the payload, or an I/O failure, becomes a
 * TaskException with code -1; any other status becomes one carrying that status and the response
 * text.
 */
package com.ibm.team.lpa.common.tasks;

import java.io.IOException;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CreateProjectLinkTaskInput;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Task that creates a project link (maps a project in one contribution/repo to another contribution/repo)
 *
 */
public class CreateProjectLinkTask extends AbstractTask  {


    /**
     * Client passed in by the caller; used for the single POST of each run.
     */
    private HttpClient fHttpClient;


    /**
     * Constructor
     */
    public CreateProjectLinkTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }


    /**
     * Task execution
     * @throws TaskException
     */
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        final CreateProjectLinkTaskInput cplInput = (CreateProjectLinkTaskInput) getTaskInput(context);
        
        final HttpContext httpContext = cplInput.getSourceAdminContext();
        final HttpHost host = new HttpHost(cplInput.getSourceHostname(), cplInput.getSourcePort());
        // Only a path is built here; the host and port reach the client separately through the
        // HttpHost passed to execute.
        final String uri = new StringBuilder(cplInput.getSourceRepo())
                .append("/service/com.ibm.team.repository.service.internal.project.links.IProjectLinkRestService").toString(); //$NON-NLS-1$
        final HttpPost method = new HttpPost(uri);
        final HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest)method;
        final StringEntity json;
        
        // Any exception thrown while the JSON string and its entity are built is wrapped as a
        // TaskException with code -1.
        try {
            // the JSON payload is built by hand
            final StringBuilder builder = new StringBuilder()
            .append("{\"sourceProject\": {\"itemId\" : \"").append(escapeJson(cplInput.getSourceProjectId()))
            .append("\", \"name\" : \"").append(escapeJson(cplInput.getSourceProjectName())).append("\"}, ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" \"repoAddress\" : \"").append(escapeJson(cplInput.getTargetRepo())).append("\",") //$NON-NLS-1$ //$NON-NLS-2$ 
            .append(" \"repoName\" : \"").append(escapeJson(cplInput.getTargetRepoName())).append("\",") //$NON-NLS-1$ //$NON-NLS-2$
            .append("\"targetProject\": {\"itemId\" : \"").append(escapeJson(cplInput.getTargetProjectId()))
            .append("\", \"name\": \"").append(escapeJson(cplInput.getTargetProjectArea())).append("\"}, ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("\"encodedCredentials\" : \"dTpw\"}"); //$NON-NLS-1$
            
            
            // The entity carries its own JSON content type with UTF-8, and a Content-Type header
            // is also added to the request below.
            json = new StringEntity(builder.toString(), "application/json", HTTP.UTF_8);
        } catch (final Exception e) {
            throw new TaskException(this, -1, e);
        }
        
        method.addHeader(Constants.ACCEPT_HEADER_NAME, Constants.WILD_CARD_TYPE);
        method.addHeader(Constants.CONTENT_TYPE_HEADER_NAME, Constants.JSON_CONTENT_TYPE);
        final String sb = new StringBuilder("creating link from ")
            .append(cplInput.getSourceRepo()).append("/").append(cplInput.getSourceProjectName())
            .append(" to ").append(cplInput.getTargetRepoName()).append("/")
            .append(cplInput.getTargetProjectArea()).toString();
       
        System.out.println(sb);
        context.log(sb);
        // The entity is attached through the entity-enclosing view of the same HttpPost that is
        // executed below.
        request.setEntity(json);
        final HttpResponse response;
        try {
            response = fHttpClient.execute(host, method, httpContext);
        } catch (final IOException e) {
            throw new TaskException(this, -1, e);
        }
        final int statusCode = response.getStatusLine().getStatusCode();
        
        // Only 200 is accepted; every other status throws with the response text.
        if (statusCode == HttpStatus.SC_OK) {
            context.log("......Success " + statusCode);
        } else {
            final String responseString = HttpResponseUtil.getResponseText(response);
            throw new TaskException(this, statusCode, responseString);
        }
        
    }
    
    /**
     * Escapes a value for use inside a JSON string literal.
     */
    private static String escapeJson(Object value) {
        // Replaces backslashes before quotes so that the backslashes added in front of quotes are
        // not doubled again: a"b\c becomes a\"b\\c. Only these two characters change, and a null
        // value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
   
    /**
     * Return the input object
     * @param context 
     */
    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Every call builds a fresh CreateProjectLinkTaskInput from the given context.
        return new CreateProjectLinkTaskInput(context);
    }  
    
    
    /**
     * Return the output object.
     * @param context
     * @return the output object
     */
    @Override
	public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // The task produces no output object.
        return null;
    }
}
