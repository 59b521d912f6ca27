/*
 * Creates a user by POSTing form-encoded fields to the contributor URI taken from
 * CreateUserTaskInput, then reads the new contributor's id from a JSON response. It sends through
 * the IHttpClient passed to the constructor and handles the HttpResponse directly, releasing it in
 * a finally block. Licenses and roles are encoded as JSON strings inside single form fields. The
 * password and photo fields are included only when non-null. A non-200 status goes to handleError;
 * otherwise the parsed contributorId is stored as the user UUID in CreateUserTaskOutput.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskInput;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskOutput;

import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class CreateUserTask extends AbstractTask implements ITask{
	
	/**
	 * Form field names of the contributor request. ADD and REMOVE are keys inside the jsonLicenses
	 * object, and NEW is the value sent for itemId.
	 */
	private static final String ADD = "add"; //$NON-NLS-1$
	private static final String EMAIL_ADDRESS = "emailAddress"; //$NON-NLS-1$
	private static final String ITEM_ID = "itemId"; //$NON-NLS-1$
	private static final String JSON_LICENSES = "jsonLicenses"; //$NON-NLS-1$
	private static final String JSON_ROLES = "jsonRoles"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String NEW = "new"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$
	private static final String PHOTO_CHECKSUM = "photoChecksum"; //$NON-NLS-1$
	private static final String PHOTO_CONTENT_TYPE = "photoContentType"; //$NON-NLS-1$
	private static final String PHOTO_LOCATION = "photoLocation"; //$NON-NLS-1$
	private static final String PHOTO_SIZE = "photoSize"; //$NON-NLS-1$
	private static final String REMOVE = "remove"; //$NON-NLS-1$
	private static final String REPO_ONLY = "repoOnly"; //$NON-NLS-1$
	private static final String USER_ID = "userId"; //$NON-NLS-1$

	/**
	 * Client supplied through the constructor and used for the single send in runTask.
	 */
	private final IHttpClient fHttpClient;

	/**
    *
    * @param httpClient the client used to send the request
    */
	public CreateUserTask(final IHttpClient httpClient) {
        this.fHttpClient = httpClient;
    }

	@Override
	public void runTask(final IExecutionContext context) throws TaskException {
		
		CreateUserTaskInput input = new CreateUserTaskInput(context);
		
        String userId = input.getUserId();
        String password = input.getPassword();
        String name = input.getName();
        String mail = input.getMail();
        String photoLocation = input.getPhotoLocation();
        String photoSize = input.getPhotoSize();
        String photoContentType = input.getPhotoContentType();
        String photoChecksum = input.getPhotoChecksum();
        
        Set<String> roles = input.getRoles();
        Set<String> licenses = input.getLicenses();
        Boolean repoOnly = input.getRepoOnly();
        
        // Declared outside the try so the finally block can release whatever response was
        // received, including when parsing fails after the send.
        HttpResponse resp = null;

        try {
        	URI postContributorUri = input.getPostContributorUri();
        	
            HttpPost req = createPostRequest(postContributorUri.toString());
            Map<String,String> postBodyParams = new HashMap<String, String>();
            
            postBodyParams.put(ITEM_ID, NEW);
            
            // Licenses go into an object whose add array holds every input license and whose
            // remove array is always empty. For example, licenses {L1} give add ["L1"] and remove
            // [].
            JSONObject licensesObj = new JSONObject();
            JSONArray licensesAdd = new JSONArray();
            licensesAdd.addAll(licenses);
            licensesObj.put(ADD, licensesAdd);
            licensesObj.put(REMOVE, new JSONArray());
            postBodyParams.put(JSON_LICENSES, licensesObj.toString(false));
            
            // Roles are sent as a plain JSON array, with no add/remove split.
            JSONArray rolesArray = new JSONArray();
            rolesArray.addAll(roles);
            postBodyParams.put(JSON_ROLES, rolesArray.toString(false));

            postBodyParams.put(NAME, name);
            
            // The password and the photo fields are optional: a null value leaves the key out of
            // the form instead of sending an empty field.
            if (password != null) {
            	postBodyParams.put(PASSWORD, password);
            }
            postBodyParams.put(USER_ID, userId);
            
            postBodyParams.put(EMAIL_ADDRESS, mail);
            if (photoLocation != null) {
            	postBodyParams.put(PHOTO_LOCATION, photoLocation);
            }
            if (photoSize != null) {
            	postBodyParams.put(PHOTO_SIZE, photoSize);
            }
            if (photoContentType != null) {
            	postBodyParams.put(PHOTO_CONTENT_TYPE, photoContentType);
            }
            if (photoChecksum != null) {
            	postBodyParams.put(PHOTO_CHECKSUM, photoChecksum);
            }
            // repoOnly is always sent, as the string "true" or "false".
            postBodyParams.put(REPO_ONLY, Boolean.toString(repoOnly));

            // HashMap gives no fixed order, so the order of fields in the body is not defined.
            req.setEntity(createEntity(postBodyParams,"application/x-www-form-urlencoded;charset=UTF-8")); //$NON-NLS-1$
            // Asks for JSON, which is the only format the parsing below handles.
            req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
            resp = this.fHttpClient.send(req);
            
            int sc = resp.getStatusLine().getStatusCode();
 
			// Only 200 OK counts as success here, unlike the 201 expected when creating a project.
			if (sc != HttpStatus.SC_OK) {
				handleError(req, resp, context);
			}
			
			// The reply is a JSON form of a SOAP envelope. The id sits at soapenv:Body, response,
			// returnValue, value, contributorId, and a missing level fails in this chain and is
			// turned into a TaskException by the catch.
			JSONObject responseObj = JSONObject.parse(new InputStreamReader(resp.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
			JSONObject body = (JSONObject)responseObj.get("soapenv:Body"); //$NON-NLS-1$
			JSONObject response = (JSONObject)body.get("response"); //$NON-NLS-1$
			JSONObject returnValue = (JSONObject)response.get("returnValue"); //$NON-NLS-1$
			JSONObject value = (JSONObject)returnValue.get("value"); //$NON-NLS-1$
			String contributorId = (String)value.get("contributorId"); //$NON-NLS-1$
			
			CreateUserTaskOutput output = new CreateUserTaskOutput(context);
			output.setUserUuid(contributorId);
        } catch (Exception e) {
        	// A TaskException, including one thrown by handleError, is rethrown unchanged; every
        	// other exception is wrapped once.
        	if (e instanceof TaskException) {
        		throw (TaskException)e;
        	} else {
        		throw new TaskException(e);
        	}
        } finally {
            // Runs on every path, so the response is released after both success and failure.
            HttpResponseUtil.finalize(resp);
        }
	}

	@Override
	protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
		return new CreateUserTaskInput(context);
	}
	
	@Override
	protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
		return new CreateUserTaskOutput(context);
	}
}
