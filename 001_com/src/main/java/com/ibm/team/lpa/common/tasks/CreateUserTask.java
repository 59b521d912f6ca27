/*
 * Creates a user by POSTing to the user registry REST service with commitInfo=true. runTask fills
 * a map with the email address, user id, name and password from the task input, plus eleven more
 * keys set to empty strings. It hands the map to createEntity together with a JSON serialization
 * constant, and sends the result with JSON Accept and Content-Type headers through the injected
 * client. Only 200 counts as success; other statuses and I/O failures end in a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskInput;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HttpContext;

/**
 * Task to create a user
 *
 */
public class CreateUserTask extends AbstractTask implements ITask{

    /**
     * Field names sent in the request body; the value map below is filled under each of these
     * keys.
     */
    private static final String REMOVE = "remove"; //$NON-NLS-1$
    private static final String ADD = "add"; //$NON-NLS-1$
    private static final String NEW = "new"; //$NON-NLS-1$
    private static final String REPO_ONLY = "repoOnly"; //$NON-NLS-1$
    private static final String JSON_ROLES = "jsonRoles"; //$NON-NLS-1$
    private static final String JSON_LICENSES = "jsonLicenses"; //$NON-NLS-1$
    private static final String PHOTO_SIZE = "photoSize"; //$NON-NLS-1$
    private static final String PHOTO_LOCATION = "photoLocation"; //$NON-NLS-1$
    private static final String PHOTO_CHECKSUM = "photoChecksum"; //$NON-NLS-1$
    private static final String PHOTO_CONTENT_TYPE = "photoContentType"; //$NON-NLS-1$
    private static final String ITEM_ID = "itemId"; //$NON-NLS-1$
    private static final String PASSWORD = "password"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String USER_ID = "userId"; //$NON-NLS-1$
    private static final String EMAIL_ADDRESS = "emailAddress"; //$NON-NLS-1$
    /**
     * Client passed in by the caller; used for the single POST of each run.
     */
    private HttpClient fHttpClient;



    /**
     * Constructor
     */
    public CreateUserTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }


    /**
     * Task execution
     * @throws TaskException
     */
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        final CreateUserTaskInput input = (CreateUserTaskInput) getTaskInput(context);
        final HttpContext httpContext = input.getHttpContext();
        final HttpHost host = new HttpHost(input.getHostname(), input.getPort());
        final String location = new StringBuilder(input.getUrl()).append("service/com.ibm.team.repository.service.UserRegistryRestService/items?commitInfo=true").toString(); //$NON-NLS-1$
        final HttpPost method = new HttpPost(location);
        // A HashMap keeps one value per key, and the order of the puts does not carry into the
        // map.
        final Map<String,String> values = new HashMap<String, String>();
        values.put(EMAIL_ADDRESS, input.getEmailAddress());
        values.put(USER_ID, input.getUserId());
        values.put(NAME, input.getName());
        values.put(PASSWORD, input.getPassword());
        // The remaining eleven fields are sent as empty strings: item id, four photo fields,
        // licenses, roles, the repo-only flag and the new, add and remove entries.
        values.put(ITEM_ID, StringUtils.EMPTY);
        values.put(PHOTO_CONTENT_TYPE, StringUtils.EMPTY);
        values.put(PHOTO_CHECKSUM, StringUtils.EMPTY);
        values.put(PHOTO_LOCATION, StringUtils.EMPTY);
        values.put(PHOTO_SIZE, StringUtils.EMPTY);
        values.put(JSON_LICENSES, StringUtils.EMPTY);
        values.put(JSON_ROLES, StringUtils.EMPTY);
        values.put(REPO_ONLY, StringUtils.EMPTY);
        values.put(NEW, StringUtils.EMPTY);
        values.put(ADD, StringUtils.EMPTY);
        values.put(REMOVE, StringUtils.EMPTY);
        
        // The serialization constant passed as the second argument is what distinguishes this
        // entity from the friend task, which passes null.
        final HttpEntity entity = createEntity(values, Constants.JSON_SERIALIZATION_COMMITINFO_USER);
        
        final HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest)method;

        method.addHeader(Constants.ACCEPT_HEADER_NAME, Constants.JSON_CONTENT_TYPE);
        method.addHeader(Constants.CONTENT_TYPE_HEADER_NAME, Constants.JSON_CONTENT_TYPE);
        // The log line uses the task's own getHostname, not the host name read from the input.
        context.log("creating user: " + this.getHostname());
        request.setEntity(entity);
        final HttpResponse response;
        try {
            response = fHttpClient.execute(host, method, httpContext);
        } catch (final IOException e) {
            // Transport failures carry code -1 because no HTTP status was received.
            throw new TaskException(this, -1, e);
        }
        final int statusCode = response.getStatusLine().getStatusCode();
        // Only 200 is accepted; any other status throws with the response text as the message.
        if(statusCode == HttpStatus.SC_OK){
            context.log("......Success");
        }else{
            final String responseString = HttpResponseUtil.getResponseText(response);
            throw new TaskException(this, statusCode, responseString);
        }
        
    }
    
   
    
    
    /**
     * Return the input object
     * @param context 
     */
    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Every call builds a fresh CreateUserTaskInput from the given context.
        return new CreateUserTaskInput(context);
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
