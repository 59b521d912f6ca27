/*
 * Registers a friend on a server by POSTing a title, an internal flag fixed to false and an OAuth
 * consumer key and secret to the server-info REST service under the input URL. runTask reads every
 * value from a task input built from the execution context. It sends one request through the
 * injected HttpClient with the admin HttpContext and logs the status code to the context and to
 * standard output. Only 201 Created counts as success; any other status, or an I/O failure, ends
 * in a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CreateFriendTaskInput;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HttpContext;

/**
 * Task to create a "Friend" within a contrib
 *
 */
public class CreateFriendTask extends AbstractTask implements ITask {
    
    //input keys 
    private static final String ROOT_SERVICES = "rootServices"; //$NON-NLS-1$
    private static final String INTERNAL = "internal"; //$NON-NLS-1$
    private static final String TITLE = "title"; //$NON-NLS-1$
    private static final String FALSE = "false"; //$NON-NLS-1$
    private static final String OAUTH_CONSUMER_KEY = "oauthConsumerKey"; //$NON-NLS-1$
    private static final String OAUTH_CONSUMER_SECRET = "oauthConsumerSecret"; //$NON-NLS-1$
    /**
     * Client passed in by the caller; the single request of each run goes through it.
     */
    private HttpClient fHttpClient;
    
    /**
     * Constructor
     */
    public CreateFriendTask(HttpClient httpClient) {
        super();
        this.fHttpClient = httpClient;     
    }

    /**
     * Task execution
     * 
     * @throws TaskException
     */
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        // A new input object is built from the context on every run, so its values are read again
        // each time.
        final CreateFriendTaskInput input = (CreateFriendTaskInput) getTaskInput(context);
        final HttpHost host = new HttpHost(input.getHostname(), input.getPort());
        final HttpContext httpContext = input.getAdminHttpContext();
        // The appended path begins with a slash, so an input URL that already ends in one produces
        // a double slash in the target.
        final StringBuilder location = new StringBuilder(input.getUrl()).append("/service/com.ibm.team.repository.service.internal.IServerInfoRestService"); //$NON-NLS-1$

        // the friend is posted with the internal flag set to false
        HttpRequestBase method;
        // A HashMap keeps one value per key and no fixed order, so the entity cannot depend on the
        // order of these puts.
        final Map<String,String> values = new HashMap<String, String>();
        values.put(TITLE, input.getFriendTitle());
        values.put(INTERNAL, FALSE);
        values.put(OAUTH_CONSUMER_KEY, input.getOauthConsumerKey());
        values.put(OAUTH_CONSUMER_SECRET, input.getOauthConsumerSecret());
        // The inherited createEntity turns the map into the request body; the second argument is
        // null here, while the user task passes a serialization constant.
        final HttpEntity entity = createEntity(values, null);
        // The HttpPost is used through its entity-enclosing view to attach the body, then kept as
        // the general request type for execute.
        final HttpEntityEnclosingRequest postMethod = (HttpEntityEnclosingRequest) new HttpPost(location.toString());
        postMethod.addHeader(Constants.CONTENT_TYPE_HEADER_NAME, Constants.XML_TYPE);
        postMethod.setEntity(entity);
        method = (HttpRequestBase) postMethod;
        final HttpResponse response;
        try {
            response = fHttpClient.execute(host, method, httpContext);
        } catch (final IOException e) {
            // Transport failures carry code -1 because no HTTP status was received.
            throw new TaskException(this, -1, e);
        }
        final String message = "creating friend with title " + input.getFriendTitle() +  //$NON-NLS-1$
            "\ninto rootServices at " + input.getUrl() + "\nwith statusCode: " + response.getStatusLine().getStatusCode(); 
        context.log(message);
        System.out.println(message);

        // Only 201 is accepted here, so a 200 reply also throws, unlike the other tasks in this
        // package that expect 200.
        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED){
            context.log("Rootservices posting was successful.");
            System.out.println("Rootservices posting was successful.");
        }else{
            // The response text becomes the exception message with the status code, so a 409 reply
            // ends as TaskException(this, 409, body).
            final String responseString = HttpResponseUtil.getResponseText(response);
            throw new TaskException(this, response.getStatusLine().getStatusCode(), responseString);
        }
    }

   
    

    
    /**
     * Return the input object
     * @param context 
     */
    @Override
	public AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Every call builds a fresh CreateFriendTaskInput from the given context.
        return new CreateFriendTaskInput(context);
    }  
    
    
    
    /**
     * Return the output object
     * @param context 
     */
    @Override
	public AbstractTaskIO getTaskOutput(IExecutionContext context) {        
        // The task produces no output object.
        return null;
    }
   
}
