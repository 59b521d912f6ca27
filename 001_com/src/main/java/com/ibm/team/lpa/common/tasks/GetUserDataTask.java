/*
 * Searches the server's users by e-mail address and records what it finds. runTask authenticates,
 * then sends a findUsers GET on the admin HTTP context with pageSize 50, the input user id
 * URL-encoded as searchTerm, and emailAddress as searchField. It reads the elements array from the
 * JSON reply. For each element it fills the output with the archived flag, user id, state id, item
 * id, e-mail address and name, and sets all but the archived flag as process variables. Each later
 * element is written over the same keys. A non-200 reply or any exception becomes a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetUserDataTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetUserDataTaskOutput;

import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetUserDataTask extends AbstractTask implements
        ITask {

    private static final String PAGE_SIZE = "pageSize";
    private static final String SEARCH_FIELD = "searchField";
    private static final String SEARCH_TERM = "searchTerm";
    private static final String NAME = "name";
    private static final String FIFTY = "50";
    private static final String EMAIL_ADDRESS = "emailAddress";
    private static final String ITEM_ID = "itemId";
    private static final String STATE_ID = "stateId";
    private static final String USER_ID = "userId";
    private static final String ARCHIVED = "archived";
    private static final String ELEMENTS = "elements";

    /**
     * This is the client for the single findUsers request. It comes from the constructor.
     */
    private HttpClient fHttpClient;

    public GetUserDataTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        GetUserDataTaskInput taskInput = (GetUserDataTaskInput)getIO(context, true); 

        try {
            // ensure auth
            authenticate(taskInput, context);

            GetUserDataTaskOutput taskOutput;

            HttpHost host = new HttpHost(taskInput.getHost(), taskInput.getPort(), taskInput.getScheme());
            // The search runs on the admin HTTP context, not the user context.
            HttpContext httpContext = taskInput.getAdminHttpContext(context);

            String taskPath = "com.ibm.team.repository.service.internal.userSearchRestService/findUsers" ;
            // The user id passes through String.valueOf and URLEncoder. An id of jo smith gives
            // pageSize=50&searchTerm=jo+smith&searchField=emailAddress once the next line is
            // added.
            String queryString = "pageSize=50&searchTerm=" + URLEncoder.encode(String.valueOf(taskInput.getUserId()), HTTP.UTF_8) + "&";
            queryString += "searchField=" + "emailAddress";
            HttpRequest httpRequest = new BasicHttpRequest(HttpMethod.GET.toString(), taskPath + "?" + queryString);

            HttpResponse httpResponse = fHttpClient.execute(host, httpRequest, httpContext);

            // Only status 200 is parsed. Any other status, or a missing status line, becomes the
            // error below.
            if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                // The body is read as UTF-8 and must be a JSON object with an elements array. A
                // missing elements key makes getJSONArray throw, and the catch turns that into a
                // TaskException.
                JSONObject json = new JSONObject(new JSONTokener(new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8)));
                JSONArray elements = json.getJSONArray(ELEMENTS);
                // An empty elements array leaves the output and the process variables untouched
                // and raises no error.
                for (int i = 0;i < elements.length();i++) {
                    JSONObject user = elements.getJSONObject(i);
                    taskOutput = (GetUserDataTaskOutput)getIO(context, false);
                    // archived is stored as the text true or false. getBoolean and each getString
                    // throw when their field is missing, which stops the loop part way through.
                    taskOutput.setIsArchived(elements.getJSONObject(i).getBoolean(ARCHIVED) ? "true" : "false");
                    taskOutput.setUserId(user.getString(USER_ID));
                    taskOutput.setStateId(user.getString(STATE_ID));
									  taskOutput.setItemId(user.getString(ITEM_ID));
									  taskOutput.setEmailAddress(user.getString(EMAIL_ADDRESS));
									  taskOutput.setName(user.getString(NAME));
									  setProcessVar(context, USER_ID, user.getString(USER_ID));
									  setProcessVar(context, STATE_ID, user.getString(STATE_ID));
										setProcessVar(context, ITEM_ID, user.getString(ITEM_ID));
										setProcessVar(context, EMAIL_ADDRESS, user.getString(EMAIL_ADDRESS));
									  setProcessVar(context, NAME, user.getString(NAME));
                }
            } else {
                throw new TaskException(HttpResponseUtil.getErrorText(host, httpRequest, httpResponse, "Error querying users for e-mail address"));
            }

        } catch (Exception e) {
            // Every failure, including the TaskException from the else branch, leaves as a
            // TaskException that keeps the message and the cause.
            throw new TaskException(e.getMessage(),e);
        }
    }

    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetUserDataTaskInput(context);
    }

    @Override
    public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetUserDataTaskOutput(context);
    }

}
