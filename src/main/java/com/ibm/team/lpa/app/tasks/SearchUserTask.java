/*
 * Looks up a user's item id by user id through a search service. The search term is URL-encoded
 * and added as a query string on the input's user URI. The reply has a SOAP-style JSON structure.
 * Its elements are scanned for an exact userId match, and the first match's itemId is stored in
 * the task output. If nothing matches, the output is left unset and no error is raised.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskOutput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.AbstractGETTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * Get a user by userId.
 * 
 */
public class SearchUserTask extends AbstractGETTask {

    private static final String COUNT = "count";

    private static final String ELEMENTS = "elements";

    private static final String ITEM_ID = "itemId";

    private static final String USER_ID = "userId";

    public SearchUserTask(IHttpClient httpClient) {
        super(httpClient);
    }

    @Override
    protected URI getUri(IExecutionContext context) throws TaskException {

        SearchUserTaskInput input = new SearchUserTaskInput(context);
        try {
            // Searches the userId field. The service may return partial matches, so the reply is
            // filtered again in handleResponse.
            String queryString = "?searchTerm=" + URLEncoder.encode(input.getUserId(), "UTF-8")
                    + "&searchField=userId";

            // Joined with plain string concatenation, so the input URI must not already carry a
            // query string.
            return URI.create(input.getGetUserUri().toString() + queryString);
        } catch (UnsupportedEncodingException e) {
            throw new TaskException(e);
        }
    }

    @Override
    protected void handleResponse(JSONObject response, IExecutionContext context) throws TaskException {

        SearchUserTaskInput input = new SearchUserTaskInput(context);
        SearchUserTaskOutput output = new SearchUserTaskOutput(context);

        // Reaches the result through soapenv:Body → response → returnValue → value. A missing
        // level causes a NullPointerException.
        JSONObject body = (JSONObject) response.get("soapenv:Body");
        JSONObject responseObj = (JSONObject) body.get("response");
        JSONObject returnValue = (JSONObject) responseObj.get("returnValue");
        JSONObject value = (JSONObject) returnValue.get("value");

        // JSON numbers are read as Long. A null or zero count means no results, and the output
        // stays unset.
        Long count = (Long) value.get(COUNT);
        if (count != null && count > 0L) {

            JSONArray elements = (JSONArray) value.get(ELEMENTS);
            if(elements != null){
                for (int i = 0; i < elements.size(); i++) {
                    JSONObject user = (JSONObject) elements.get(i);

                    String userId = (String) user.get(USER_ID);
                    String userUuid = (String) user.get(ITEM_ID);

                    // Exact, case-sensitive match. The first matching element wins and the rest
                    // are not examined.
                    if (input.getUserId().equals(userId)) {
                        output.setUserUuid(userUuid);
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {

        return new SearchUserTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {

        return new SearchUserTaskOutput(context);
    }
}
