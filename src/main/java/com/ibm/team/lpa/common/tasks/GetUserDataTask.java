/*
 * Fetches the record of one user by user id. runTask builds a contributor search query from the
 * input and sends it with the injected HTTP client under the admin HTTP context taken from the
 * input. The reply is JSON, and its elements array is reached through nested soapenv:Body,
 * response, returnValue and value objects. From the first element whose userId equals the input
 * id, the id, mail, archived flag, item id, name and state id are copied to the output. Any
 * failure surfaces as a TaskException, and the response is handed to HttpResponseUtil.finalize in
 * every case.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GetUserDataTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetUserDataTaskOutput;
import com.ibm.team.lpa.common.util.RequestUtil;

import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class GetUserDataTask extends AbstractTask implements ITask {

    private static final String ARCHIVED = "archived"; //$NON-NLS-1$

	private static final String ELEMENTS = "elements"; //$NON-NLS-1$

	private static final String EMAIL_ADDRESS = "emailAddress"; //$NON-NLS-1$

	private static final String ITEM_ID = "itemId"; //$NON-NLS-1$

	private static final String NAME = "name"; //$NON-NLS-1$

	/**
	 * Sent as the page size, so at most the first 50 search results are examined, and a matching
	 * user beyond them is not found.
	 */
	private static final String FIFTY = "50"; //$NON-NLS-1$

	private static final String PAGE_SIZE = "pageSize"; //$NON-NLS-1$

	private static final String SEARCH_FIELD = "searchField"; //$NON-NLS-1$

	private static final String SEARCH_TERM = "searchTerm"; //$NON-NLS-1$

	private static final String STATE_ID = "stateId"; //$NON-NLS-1$

	private static final String USER_ID = "userId"; //$NON-NLS-1$

	/**
	 * Supplied by the caller and used for the single search request, while each run passes its own
	 * HttpContext from the task input.
	 */
	private final HttpClient fHttpClient;

    /**
     * Task constructor
     * 
     * @param httpClient HTTP client used to query the contributors
     */
    public GetUserDataTask(HttpClient httpClient) {
        fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        GetUserDataTaskInput input = new GetUserDataTaskInput(context);
        GetUserDataTaskOutput output = new GetUserDataTaskOutput(context);

        final HttpContext httpContext = input.getAdminHttpContext();
        final URI searchContributorsUri = input.getSearchContributorsUri();
        final String userId = input.getUserId();
        
        // Declared outside the try so the finally block can release it whether the task returns on
        // a match, falls through, or throws.
        HttpResponse response = null;
        try {
			HttpHost host = new HttpHost(searchContributorsUri.getHost(), searchContributorsUri.getPort(), searchContributorsUri.getScheme());
			
			Map<String, String> queryParams = new HashMap<String, String>();
			// The search term is the input id and the field is fixed to userId. An input of u1
			// gives the query searchTerm=u1, searchField=userId and pageSize=50, joined by
			// RequestUtil after a question mark.
			queryParams.put(SEARCH_TERM, userId);
			queryParams.put(SEARCH_FIELD, "userId"); //$NON-NLS-1$
			queryParams.put(PAGE_SIZE, FIFTY);
			
			String reqString = searchContributorsUri.toString() + "?" + RequestUtil.getSingleValueQueryString(queryParams); //$NON-NLS-1$
			HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), reqString);
			req.addHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
			response = fHttpClient.execute(host, req, httpContext);
			
			// A missing level or a value of an unexpected type makes this chain of lookups and
			// casts fail, and the failure reaches the caller as a TaskException.
			JSONObject jsonResp = JSONObject.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
			JSONObject soapBody = (JSONObject) jsonResp.get("soapenv:Body"); //$NON-NLS-1$
			JSONObject responseJson = (JSONObject) soapBody.get("response"); //$NON-NLS-1$
			JSONObject returnValue = (JSONObject) responseJson.get("returnValue"); //$NON-NLS-1$
			JSONObject value = (JSONObject) returnValue.get("value"); //$NON-NLS-1$
			JSONArray elements = (JSONArray) value.get(ELEMENTS);
			
			for (int i = 0; i < elements.size(); i++) {
				JSONObject userData = (JSONObject) elements.get(i);
				// Exact equality is required, so returned entries with any other userId are
				// skipped. When none matches, the loop ends without touching the output.
				if (userId.equals(userData.get(USER_ID))) {
		            output.setUserId((String)userData.get(USER_ID));
		            output.setMail((String)userData.get(EMAIL_ADDRESS));
		            // The archived value must be a JSON boolean for this cast to hold.
		            output.setArchived((Boolean)userData.get(ARCHIVED));
		            output.setItemId((String)userData.get(ITEM_ID));
		            output.setName((String)userData.get(NAME));
		            output.setStateId((String)userData.get(STATE_ID));
					return;
				}
			}
		} catch (Exception e) {
			throw new TaskException(e);
		} finally {
			HttpResponseUtil.finalize(response);
		}
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetUserDataTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetUserDataTaskOutput(context);
    }
}
