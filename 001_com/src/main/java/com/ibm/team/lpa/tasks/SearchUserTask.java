/*
 * Looks up a user on the server and records the results in the task output. getUri URL-encodes the
 * requested user id and picks one of two query paths based on sharedContext.isJTS().
 * handleResponse walks the returned elements, records each user's id, and clears the found flag
 * when the reported count is zero. getUri, handleResponse and getHttpContext all find the input or
 * output through the same getId() key.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractGETTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class SearchUserTask extends AbstractGETTask {

    /**
     * Keys read from the search response and from each element within it.
     */
    private static final String COUNT =  "count"; //$NON-NLS-1$
    private static final String ELEMENTS =  "elements"; //$NON-NLS-1$
    private static final String USER_ID =  "userId"; //$NON-NLS-1$
    private static final String ITEM_ID =  "itemId"; //$NON-NLS-1$
    public SearchUserTask(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    protected URI getUri(IExecutionContext parentContext)
        throws TaskException {
        SearchUserTaskInput findUserReposParams = (SearchUserTaskInput) parentContext.getTaskInput(getId());
        String userId = findUserReposParams.getUserId();

        SharedClientExecutionContext sharedContext = (SharedClientExecutionContext) parentContext.getSharedContext();
        try {
            // URLEncoder turns a space into '+' and '@' into %40, so "a b@c" is sent as a+b%40c.
            String encodedUserId = URLEncoder.encode(userId, HTTP.UTF_8);
            if (sharedContext.isJTS()) {
                // When isJTS() is true the id is sent as the searchTerms query value. Otherwise it
                // is sent as itemId on the userRegistry path, along with the namespace parameters
                // shown.
                return URI.create(sharedContext.getJazzUri() + "/users?searchTerms=" + encodedUserId); //$NON-NLS-1$
            }
            return URI.create(sharedContext.getJazzUri() + "/ccm/userRegistry?itemId=" + encodedUserId + "&namespace=null&nsType=attr_url"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (UnsupportedEncodingException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    @Override
    protected void handleResponse(JSONObject responseJson, IExecutionContext parentContext)
        throws TaskException {
        SearchUserTaskOutput findUserReposResults = (SearchUserTaskOutput) parentContext.getTaskOutput(getId());

        // Default to found, with no limit on the count
        findUserReposResults.setFoundUser(true, Integer.MAX_VALUE);

        Number honeyCount = (Number) responseJson.get(COUNT);
        JSONArray honeyUsers = (JSONArray) responseJson.get(ELEMENTS);
        // The decision uses the server's count field, not the number of elements, so the two can
        // disagree without affecting the flag.
        int count = honeyCount.intValue();

        for (int i = 0; i< honeyUsers.size(); i++) {
            JSONObject jsonobject = (JSONObject) honeyUsers.get(i);
            Object userId = jsonobject.get(USER_ID);
            // This covers both an absent key (plain null) and an explicit JSON null. In either
            // case itemId is taken as the id, whatever its value.
            if (userId == JSONNull.getInstance() || userId == null ) {
                userId = jsonobject.get(ITEM_ID);
            }
            // Called once per element, so every element in the response is passed on, including
            // repeats.
            findUserReposResults.setHoneyUserFound((String) userId);
        }
        if (count == 0) {
            findUserReposResults.setFoundUser(false, 0);
        }
    }

    @Override
    protected HttpContext getHttpContext(IExecutionContext parentContext) {
        SearchUserTaskInput searchUserReposParams = (SearchUserTaskInput) parentContext.getTaskInput(getId());
        return searchUserReposParams.getHttpContext();
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext parentContext) {
        return parentContext.getTaskInput(getId(), SearchUserTaskInput.class);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext parentContext) {
        return parentContext.getTaskOutput(getId(), SearchUserTaskOutput.class);
    }

}
