/*
 * Creates a team area under a project area and reports its UUID. runTask builds a map of form
 * fields: item id "new", name, summary, an optional description, and three JSON-encoded fields.
 * These hold an empty admin list, the parent project area given by its UUID from the input, and
 * the member UUIDs from the input. The map is posted form-urlencoded to the team creation URI
 * through the authenticating client service. On status 200 the response processor walks
 * soapenv:Body, response and returnValue down to value and stores that string as the team UUID.
 * Other statuses go to handleError.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.tasks.io.CreateTeamTaskInput;
import com.ibm.team.lpa.app.tasks.io.CreateTeamTaskOutput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class CreateTeamTask extends AbstractTask implements ITask {

    /**
     * These constants are the form field names and the JSON keys of the POST body. ITEM_ID is used
     * both as a form field and as a key inside the parent process area object.
     */
    private static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
    private static final String JSON_PARENT_PROCESS_AREA = "jsonParentProcessArea"; //$NON-NLS-1$
    private static final String JSON_MEMBERS = "jsonMembers"; //$NON-NLS-1$
    private static final String SUMMARY = "summary"; //$NON-NLS-1$
    private static final String NEW = "new"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String ITEM_ID = "itemId"; //$NON-NLS-1$
    private static final String TYPE = "type"; //$NON-NLS-1$
    private static final String ADD = "add"; //$NON-NLS-1$
    private static final String JSON_ADMINS = "jsonAdmins"; //$NON-NLS-1$
    private static final String DESCRIPTION = "description"; //$NON-NLS-1$
    

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        final LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        final IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
        CreateTeamTaskInput input = new CreateTeamTaskInput(context);
        // The output is created before the request and is final, so that the anonymous response
        // processor can write the team UUID into it.
        final CreateTeamTaskOutput output = new CreateTeamTaskOutput(context);
        final IExecutionContext ctx = context;
        URI teamCreationUri = input.getTeamCreationUri();
        String name = input.getTeamName();
        String summary = input.getTeamSummary();
        String description = input.getTeamDescription();
        Set<String> members = input.getMembers();
        try {
            HttpHost host = new HttpHost(teamCreationUri.getHost(), teamCreationUri.getPort(), teamCreationUri.getScheme());
            final HttpPost req = createPostRequest(teamCreationUri.toString());
            // A HashMap gives the fields no fixed order. The map is handed to createEntity
            // together with the form-urlencoded UTF-8 content type.
            Map<String,String> postBodyParams = new HashMap<String, String>();
            postBodyParams.put(ITEM_ID, NEW);
            postBodyParams.put(NAME, name);
            postBodyParams.put(SUMMARY, summary);
            // Only the description is left out when it is null. Name and summary are put into the
            // map even if the input returned null for them.
            if(description != null) {
                postBodyParams.put(DESCRIPTION, description);
            }
            // The admins field always carries an object whose add array is empty.
            JSONObject jsonAdmins = new JSONObject();
            JSONArray adminUuids = new JSONArray();
            jsonAdmins.put(ADD, adminUuids); // no Admins are set explicitly
            postBodyParams.put(JSON_ADMINS, jsonAdmins.toString(false));
            // The parent process area is named by type and by the project UUID taken from the
            // input.
            JSONObject parentProcessArea = new JSONObject();
            parentProcessArea.put(TYPE, PROJECT_AREA);
            parentProcessArea.put(ITEM_ID, input.getProjectUuid());
            postBodyParams.put(JSON_PARENT_PROCESS_AREA, parentProcessArea.toString(false));
            JSONObject jsonMembers = new JSONObject();
            JSONArray memberUuids = new JSONArray();
            // When the input has no member set, the field is still sent, with an empty add array.
            // Because the members come from a Set, the array has no duplicate UUIDs.
            if(members != null) {
                for(String member : members) {
                    memberUuids.add(member);
                }
            }
            jsonMembers.put(ADD, memberUuids);
            postBodyParams.put(JSON_MEMBERS, jsonMembers.toString(false));
            req.setEntity(createEntity(postBodyParams, "application/x-www-form-urlencoded;charset=UTF-8")); //$NON-NLS-1$
            req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
            addPreventCSRFHeader(req);
            authenticatingClientService.send(host,req, false, new IResponseProcessor() {
                @Override
                public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                    int sc = response.getStatusLine().getStatusCode();
                    // Any status other than 200 is handed to handleError, and its TaskException is
                    // rewrapped for the processor signature.
                    if (sc != 200) {
                        try {
                            handleError(req, response, ctx);
                        } catch (TaskException e) {
                            throw new TeamRepositoryException(e);
                        }
                    } else {
                        	// Each step of the chain assumes the level exists and is a JSON
                        	// object. A missing level causes a NullPointerException, and a value
                        	// of another type causes a ClassCastException.
                        	JSONObject responseObj = JSONObject.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
                        	JSONObject body = (JSONObject) responseObj.get("soapenv:Body"); //$NON-NLS-1$
                        	JSONObject resp = (JSONObject) body.get("response"); //$NON-NLS-1$
                        	JSONObject returnValue = (JSONObject) resp.get("returnValue"); //$NON-NLS-1$
                        	String value = (String) returnValue.get("value"); //$NON-NLS-1$
                        	output.setTeamUuid(value);
                    }
                }
            });
        } catch (Exception e) {
            // Errors from building the request, sending it or handling the response all reach the
            // caller as a TaskException.
            throw new TaskException(e);
        }
    }
    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new CreateTeamTaskInput(context);
    }
    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new CreateTeamTaskOutput(context);
    }

}
