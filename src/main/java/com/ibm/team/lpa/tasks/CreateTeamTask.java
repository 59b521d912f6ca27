/*
 * Creates a team area under a project area by POSTing a URL-encoded form, and returns the new
 * team's identifier through the task output. The task input supplies the target URI, the team
 * name, summary and optional description, the project UUID and a member set. These are gathered
 * into a map of form fields, three of which carry compact JSON objects. The JSON reply is walked
 * through nested keys to reach the value stored as the team UUID, and the response is released in
 * finally.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.CreateTeamTaskInput;
import com.ibm.team.lpa.tasks.io.CreateTeamTaskOutput;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class CreateTeamTask extends AbstractTask implements ITask {

    /**
     * These keys serve both as form field names and as keys inside the JSON values. ITEM_ID
     * appears twice: as the form's itemId set to "new", and as the parent area's id.
     */
    private static final String           ADD                    = "add"; //$NON-NLS-1$
    private static final String           DESCRIPTION            = "description"; //$NON-NLS-1$
    private static final String           ITEM_ID                = "itemId"; //$NON-NLS-1$
    private static final String           JSON_ADMINS            = "jsonAdmins"; //$NON-NLS-1$
    private static final String           JSON_MEMBERS           = "jsonMembers"; //$NON-NLS-1$
    private static final String           JSON_PARENT_PROCESS_AREA = "jsonParentProcessArea"; //$NON-NLS-1$
    private static final String           NAME                   = "name"; //$NON-NLS-1$
    private static final String           NEW                    = "new"; //$NON-NLS-1$
    private static final String           PROJECT_AREA           = "projectArea"; //$NON-NLS-1$
    private static final String           SUMMARY                = "summary"; //$NON-NLS-1$
    private static final String           TYPE                   = "type"; //$NON-NLS-1$
    private final HttpClient fHttpClient;

    public CreateTeamTask(HttpClient httpClient) {
        fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        CreateTeamTaskInput input = new CreateTeamTaskInput(context);
        // The output is created up front so the team UUID can be set once the reply has been
        // parsed.
        CreateTeamTaskOutput output = new CreateTeamTaskOutput(context);
        HttpContext httpContext = input.getHttpContext();
        URI teamCreationUri = input.getTeamCreationUri();
        String name = input.getTeamName();
        String summary = input.getTeamSummary();
        String description = input.getTeamDescription();
        Set<String> members = input.getMembers();
        HttpResponse createTeamResponse = null;

        try {
            HttpHost host = new HttpHost(teamCreationUri.getHost(), teamCreationUri.getPort(), teamCreationUri.getScheme());
            HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), teamCreationUri.toString(), context);
            addPreventCSRFHeader(req);

            // Setup POST parameters
            Map<String, String> postBodyParams = new HashMap<String, String>();
            postBodyParams.put(ITEM_ID, NEW);
            postBodyParams.put(NAME, name);
            postBodyParams.put(SUMMARY, summary);
            // A null description leaves the field out of the form entirely. Name and summary are
            // put as given.
            if (description != null) {
                postBodyParams.put(DESCRIPTION, description);
            }

            // The admin field is always sent as {"add":[]}, so this request names no
            // administrators.
            JSONObject jsonAdmins = new JSONObject();
            JSONArray adminUuids = new JSONArray();
            jsonAdmins.put(ADD, adminUuids);
            postBodyParams.put(JSON_ADMINS, jsonAdmins.toString(false));

            // The parent is identified as {"type":"projectArea","itemId":<project UUID>},
            // serialized with toString(false) like the other JSON fields.
            JSONObject parentProcessArea = new JSONObject();
            parentProcessArea.put(TYPE, PROJECT_AREA);
            parentProcessArea.put(ITEM_ID, input.getProjectUuid());
            postBodyParams.put(JSON_PARENT_PROCESS_AREA, parentProcessArea.toString(false));

            JSONObject jsonMembers = new JSONObject();
            JSONArray memberUuids = new JSONArray();

            // A null member set yields the same empty add array as the admins field. Members
            // {"u1","u2"} yield {"add":["u1","u2"]}, in the Set's iteration order.
            if (members != null) {
                for (String member : members) {
                    memberUuids.add(member);
                }
            }

            jsonMembers.put(ADD,  memberUuids);
            postBodyParams.put(JSON_MEMBERS, jsonMembers.toString(false));

            // The content type passed to createEntity declares a URL-encoded form in UTF-8. The
            // map holds at most seven fields.
            req.setEntity(createEntity(postBodyParams, "application/x-www-form-urlencoded;charset=UTF-8")); //$NON-NLS-1$

            req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$

            createTeamResponse = fHttpClient.execute(host, req, httpContext);
            int sc = createTeamResponse.getStatusLine().getStatusCode();

            // Only 200 counts as success; other codes go to handleError in AbstractTask.
            if (sc != HttpStatus.SC_OK) {
                handleError(req, createTeamResponse, context);
            }

            // The reply must have the shape soapenv:Body → response → returnValue → value. Each
            // level is cast straight to JSONObject, and the innermost value is cast to String.
            JSONObject responseObj = JSONObject.parse(new InputStreamReader(createTeamResponse.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
            JSONObject body = (JSONObject)responseObj.get("soapenv:Body"); //$NON-NLS-1$
            JSONObject response = (JSONObject)body.get("response"); //$NON-NLS-1$
            JSONObject returnValue = (JSONObject)response.get("returnValue"); //$NON-NLS-1$
            String value = (String)returnValue.get("value"); //$NON-NLS-1$
            output.setTeamUuid(value);

        } catch (IOException e) {
            // Only an IOException is wrapped here; other exceptions propagate unchanged.
            throw new TaskException(e);
        } finally {
            HttpResponseUtil.finalize(createTeamResponse);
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
